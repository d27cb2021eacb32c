/*
 * Configures the iFlytek speech evaluator and colors evaluated text by score. The constructor
 * registers the SDK with the app id from resources and creates one evaluator with fixed
 * voice-detection settings. Each startEvaluating call then sets language, category, audio path and
 * timeout on that same instance, and starts it after a short delay. highlightWords does not use
 * the instance; it maps per-word scores from a result back onto the original text.
 */
package com.valnoto.yyb.main.sentence.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.evaluation.BaseEvalResult;
import com.valnoto.yyb.base.evaluation.SentenceDetail;
import com.valnoto.yyb.base.evaluation.WordDetail;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.audio.SoundEffects;

public class SpeechEvaluatorHelper {
    private Activity activity;
    private String recordDir;
    private String tag;
    private SpeechEvaluator evaluator;

    public SpeechEvaluatorHelper(Activity activity, String recordDir, String tag) {
        this.recordDir = recordDir;
        this.tag = tag;
        this.activity = activity;
        SpeechUtility.createUtility(this.activity, "appid=" + this.activity.getResources().getString(R.string.iflytek_appid));
        initEvaluator();
    }

    /**
     * Walks the words of all sentences in order and searches for each one in the lowercased
     * content, starting after the previous match, so repeated words map to successive occurrences.
     * Words that are not found get no span and do not move the search position. Scores of 3.5 or
     * more color the match green and lower scores color it red. Any exception shows a toast and
     * returns the spans added so far.
     */
    public static SpannableString highlightWords(Context context, String content, BaseEvalResult result) {
        String lowerContent = content.toLowerCase();
        int index = 0;
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(content);
            for (int i = 0; i < result.sentences.size(); i++) {
                SentenceDetail sentenceDetail = result.sentences.get(i);
                for (int j = 0; j < sentenceDetail.words.size(); j++) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.textPrimary));
                    WordDetail wordDetail = sentenceDetail.words.get(j);

                    int start_text = lowerContent.indexOf(wordDetail.text, index);
                    if (start_text == -1) {//没找到，或者是'这种字符,sentence中是’这种字符
                        start_text = lowerContent.indexOf(wordDetail.text.replaceAll("'", "\u2019"), index);
                    }
                    if (start_text != -1) {
                        if (wordDetail.score >= 3.5) {
                            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.green9));
                        } else {
                            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red));
                        }
                        // Moving past the match keeps a later word from matching inside this one;
                        // for example, a match for "good" at 4 moves the search start to 8.
                        index = start_text + wordDetail.text.length();
                        spannableString.setSpan(colorSpan, start_text, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.showToastIfNotEmpty(context, e.getMessage());
            e.printStackTrace();
        }
        return spannableString;
    }


    //语言 设置
    private void setLanguage(int i) {
        String language = "";
        String[] languageValues = activity.getResources().getStringArray(R.array.ise_language_values);

        // Index i picks a value from the language resource array, and startEvaluating always
        // passes 0.
        language = languageValues[i];
        evaluator.setParameter("language", language);

    }

    //评测类型 设置
    private void setCategory(int i) {
        String[] category = activity.getResources().getStringArray(R.array.category_values);
        evaluator.setParameter("category", category[i]);
    }

    //音频保存格式和路径 设置
    private void setAudioPath(String audioPath) {
        String saveVoiceType = activity.getResources().getString(R.string.saveVoiceType);
        evaluator.setParameter("audio_format", saveVoiceType);//音频保存格式
        evaluator.setParameter("ise_audio_path", audioPath);
    }

    //初始化语音评测 Evaluator
    private void initEvaluator() {
        // The parameters set below persist on this one instance, but speech_timeout is overwritten
        // on every startEvaluating call.
        evaluator = SpeechEvaluator.createEvaluator(activity, null);
        // 设置语音评测service需要的参数
        evaluator.setParameter("text_encoding", "utf-8");
        evaluator.setParameter("vad_bos", "5000");// 设置前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        evaluator.setParameter("vad_eos", "1800");// 设置后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        evaluator.setParameter("speech_timeout", "-1");//开启语音自动截断模式，需要配合VAD_EOS参数使用
        evaluator.setParameter("result_level", "complete");
    }

    public String getRecordPath(String randomId) {
        // recordDir is joined without a separator, so it must end with one for the file to land
        // inside it. The extension comes from the same saveVoiceType string that is set as the
        // audio format.
        return recordDir + randomId + "." + activity.getResources().getString(R.string.saveVoiceType);
    }

    public void stopEvaluating() {
        // Stops only when a session is active, so calling it with nothing running does nothing.
        if (null != evaluator && evaluator.isEvaluating()) {
            evaluator.stopEvaluating();
        }
    }

    public void startEvaluating(int category, final String randomId, String content, int timeout, EvaluatorListener listener) {
        setLanguage(0);
        setCategory(category);
        setAudioPath(getRecordPath(randomId));

        // For the read_word category, the text gets a [word] header line in front of it.
        if (evaluator.getParameter("category").equals("read_word")) {
            content = "[word]\n" + content;
        }

        // Hyphens become spaces, so well-known is evaluated as well known.
        content = content.replaceAll("-", " ");


        // A zero or negative timeout falls back to 3000.
        evaluator.setParameter("speech_timeout", timeout <= 0 ? 3000+"" : timeout + "");
        final String finalContent = content;
        final EvaluatorListener finalListener = listener;
        SoundEffects.playDingSecondary();
        // The Handler binds to the calling thread's Looper, so this method has to run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            //播放音效需要时间,所以语音评测推迟500毫秒
            public void run() {
                if (activity.isFinishing()) return;//activity已经关闭
                if (evaluator != null) {
                    evaluator.startEvaluating(finalContent, null, finalListener);
                }
            }
        }, 500);
    }

    public boolean isEvaluating() {
        return evaluator != null ? evaluator.isEvaluating() : false;
    }

}
