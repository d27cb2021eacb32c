/*
 * Pairs a return value with score2, which is printed scaled by 20, e.g. 4.2 prints 84.
 */
package com.valnoto.yyb.base.evaluation;

public class ReturnScore extends BaseEvalResult {

    /**
     * 返回值
     */
    public int returnValue;
    /**
     * 总分
     */
    public float score2;

    @Override
    public String toString() {
        return "返回值：" + returnValue + "，总分：" + Math.round(score2 * 20);
    }

}
