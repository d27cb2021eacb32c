// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): an evaluation result, the XML text.
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
