// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): an error of an evaluation or synthesis,
// with the SDK's codes for the cases the stand-in meets.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode) {
        this(errorCode, describe(errorCode));
    }

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPlainDescription(boolean includeCode) {
        return includeCode ? description + "(错误码:" + errorCode + ")" : description;
    }

    private static String describe(int code) {
        switch (code) {
            case 11401:
                return "无语音或音量太小";
            case 11402:
                return "信噪比低或有效语音过短";
            case 11404:
                return "文本格式错误";
            case 20006:
                return "录音失败";
            case 20009:
                return "文本为空";
            default:
                return "未知错误";
        }
    }
}
