// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the parameter keys and values the app
// sets, with the SDK's key strings.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String LANGUAGE = "language";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String SPEECH_TIMEOUT = "speech_timeout";
    public static final String RESULT_LEVEL = "result_level";
    public static final String ISE_CATEGORY = "category";
    public static final String ISE_AUDIO_PATH = "ise_audio_path";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String TTS_AUDIO_PATH = "tts_audio_path";
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String VOLUME = "volume";
}
