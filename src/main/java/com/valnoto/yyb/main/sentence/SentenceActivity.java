/*
 * Shows one sentence item passed in through newIntent, plays its reference audio, records and
 * scores the user's reading of it, and plays that recording back. The reference audio is cached at
 * cachePath. onNoticeRemoved either builds speechPlayer from the cached file or offers a download,
 * and the download's completion calls back into onNoticeRemoved. The evaluation button toggles
 * SentencePresenter's evaluation. evaluatorListener receives the speech events and, on the final
 * result, highlights the sentence text, shows the score and builds playbackPlayer from the
 * recorded file. onDestroy pauses the download and releases both players and the presenter.
 */
package com.valnoto.yyb.main.sentence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.evaluation.BaseEvalResult;
import com.valnoto.yyb.book.speechevaluation.MyResultMsgDialog;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.utils.parser.EvaluationResultParser;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleProgressView;
import com.valnoto.yyb.main.sentence.model.SentenceItem;
import com.valnoto.yyb.main.sentence.model.SentenceListView;
import com.valnoto.yyb.main.sentence.model.SentencePresenter;
import com.valnoto.yyb.main.sentence.model.SpeechEvaluatorHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SentenceActivity extends BaseActivity<SentencePresenter> implements SentenceListView {

    private void finishEvaluation() {
    }

    /**
     * The last final evaluation result. It stays null until one arrives, so clicking the score box
     * before then opens nothing.
     */
    private BaseEvalResult evaluationResult;

    private ImageView speechImage, evaluationImage, playImage;
    private TextView speechText, evaluationText;
    private CircleProgressView speechProgress, evaluationProgress, playProgress;

    private SentenceItem sentenceItem;
    /**
     * speechPlayer plays the cached reference audio and playbackPlayer plays the user's recording.
     * Each stays null until its file exists, and onClick uses that null to choose between
     * preparing the player and toggling it.
     */
    private PlayerDelegate speechPlayer, playbackPlayer;
    /**
     * Local file for the reference audio, built in initViews from the sentence download directory
     * plus the item id, so each sentence caches to its own file.
     */
    private String cachePath;
    /**
     * Parses the item's publish date in initViews, using a fixed locale rather than the device's.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Drives the reference-audio download started from the not-Wi-Fi dialog, showing its byte
     * progress on the speech ring and text.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            speechText.setVisibility(View.VISIBLE);
            // The ring's maximum is the file size in bytes, so progress can pass soFarBytes
            // directly.
            speechProgress.setMaxProgress(totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            speechProgress.setProgress(soFarBytes);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void warn(BaseDownloadTask task) {
            speechText.setVisibility(View.GONE);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Resets the ring before handing over to playback.
            speechProgress.setProgress(0);
            speechText.setVisibility(View.GONE);
            // The file now exists at cachePath, so calling onNoticeRemoved again creates
            // speechPlayer from it instead of downloading.
            onNoticeRemoved();
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            speechText.setVisibility(View.GONE);
            showError("音频下载失败");
        }
    };

    /**
     * Builds the reference player when the cached file is present, and otherwise hands a prepared
     * download task to the not-Wi-Fi dialog. Neither happens once the activity is finishing.
     */
    private void onNoticeRemoved() {
        if (!isFinishing()) {
            if (FileUtils.exists(cachePath)) {
                speechPlayer = new PlayerDelegate(this, cachePath, speechPlayerListener, true, "");
            } else {
                // The identity encoding header requests an uncompressed body, and
                // setCallbackProgressTimes limits progress callbacks to 50. The task writes to
                // cachePath, so the existence check above passes after completion.
                CommonUtils.showNotWifiDialog(this, FileDownloader.getImpl().create(sentenceItem.getFilePath())
                        .setListener(downloadListener).addHeader("Accept-Encoding", "identity").setCallbackProgressTimes(50).setPath(cachePath));
            }
        }
    }

    /**
     * Toggles evaluation. It first pauses the reference audio and drops the previous playback
     * player, which preparePlayback rebuilds after the next final result.
     */
    private void onApplySuccess() {
        if (null != speechPlayer && speechPlayer.isPlaying()) {
            speechPlayer.pause();
        }

        if (null != playbackPlayer) {
            if (playbackPlayer.isPlaying()) {
                playbackPlayer.pause();
            }
            playbackPlayer.release();
            playbackPlayer = null;
        }

        // The evaluation ring counts up to the item's audio length, matching the countdown that
        // onBeginOfSpeech starts and whose ticks arrive through updateProgress.
        evaluationProgress.setMaxProgress(sentenceItem.getMp3Time());
        if (presenter.isEvaluating()) {
            presenter.release();
            finishEvaluation();
        } else {
            // Both sentences are evaluated as one text joined with no separator, so "Hello." and
            // "Bye." become "Hello.Bye.".
            String content = sentenceItem.getContent();
            if (!TextUtils.isEmpty(sentenceItem.getContentSec())) {
                content = content + sentenceItem.getContentSec();
            }
            presenter.startEvaluating(sentenceItem.getId(), content,
                    sentenceItem.getMp3Time(), evaluatorListener);
            onSpeechStarted();
        }
    }

    private void onSpeechStarted() {
    }

    private PlayerListener speechPlayerListener = new PlayerListener() {
        @Override
        public void onPrepared(Object... args) {

        }

        @Override
        public void onStart(Object... args) {
            speechImage.setImageResource(R.drawable.icon_pause3);
            // The ring's maximum is the media duration cast to int, so onProgress positions fit
            // onto it.
            speechProgress.setMaxProgress((int) speechPlayer.getMediaDuration());
        }

        @Override
        public void onProgress(int pro, double percent, Object... args) {
            speechProgress.setProgress(pro);
        }

        @Override
        public void onPause(Object... args) {
            speechImage.setImageResource(R.drawable.icon_play3);
        }

        @Override
        public void onStop(Object... args) {
            speechImage.setImageResource(R.drawable.icon_play3);
        }

        @Override
        public void onError(int what, int extra, Object... args) {

        }

        @Override
        public void onCompletion(Object... args) {
            // Clears the ring and restores the play icon when the reference audio ends.
            speechProgress.setProgress(0);
            speechImage.setImageResource(R.drawable.icon_play3);
        }

        @Override
        public void onSeekComplete(Object... args) {

        }
    };

    private PlayerListener playbackPlayerListener = new PlayerListener() {
        @Override
        public void onPrepared(Object... args) {

        }

        @Override
        public void onStart(Object... args) {
            playImage.setImageResource(R.drawable.icon_playback_click);
            // The ring's maximum is the recording's duration cast to int, so onProgress positions
            // fit onto it.
            playProgress.setMaxProgress((int) playbackPlayer.getMediaDuration());
        }

        @Override
        public void onProgress(int pro, double percent, Object... args) {
            playProgress.setProgress(pro);
        }

        @Override
        public void onPause(Object... args) {
            playImage.setImageResource(R.drawable.icon_playback);
        }

        @Override
        public void onStop(Object... args) {
            playImage.setImageResource(R.drawable.icon_playback);
        }

        @Override
        public void onError(int what, int extra, Object... args) {

        }

        @Override
        public void onCompletion(Object... args) {
            // Clears the ring and restores the playback icon when the recording ends.
            playProgress.setProgress(0);
            playImage.setImageResource(R.drawable.icon_playback);
        }

        @Override
        public void onSeekComplete(Object... args) {

        }
    };

    private EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
        }

        @Override
        public void onBeginOfSpeech() {
            // Hides the previous score while a new recording runs, and starts the presenter's
            // countdown over the item's audio length.
            findCachedView(R.id.score_box).setVisibility(View.GONE);
            presenter.startCountdown(sentenceItem.getMp3Time());
        }

        @Override
        public void onEndOfSpeech() {
            evaluationProgress.setProgress(0);
            finishEvaluation();
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {

            // Only the last result is parsed, and earlier partial results are ignored.
            if (isLast) {
                EvaluationResultParser parser = new EvaluationResultParser();
                evaluationResult = parser.parse(evaluatorResult.getResultString());
                // The parsed score is multiplied by 20 and rounded. A score of 4.1 gives 82, which
                // is shown as a number with the boom image. A score of 3.4 gives 68, which is
                // below 70, so the red background and the 加油 text are shown instead.
                int score = Math.round(evaluationResult.score * 20);
                // Each sentence is redrawn with highlighting from the same result object, and the
                // second one only when it exists.
                SpannableString ss =
                        SpeechEvaluatorHelper.highlightWords(SentenceActivity.this,
                                sentenceItem.getContent(), evaluationResult);
                getTextView(R.id.sentence).setText(ss);
                if (!TextUtils.isEmpty(sentenceItem.getContentSec())) {
                    SpannableString ss2 =
                            SpeechEvaluatorHelper.highlightWords(SentenceActivity.this,
                                    sentenceItem.getContentSec(), evaluationResult);
                    getTextView(R.id.sentence2).setText(ss2);
                }
                findCachedView(R.id.score_box).setVisibility(View.VISIBLE);
                if (score < 70) {
                    getImageView(R.id.score_image).setImageResource(R.drawable.score_red_bg);
                    getTextView(R.id.speech_score).setText("加油");
                } else {
                    getImageView(R.id.score_image).setImageResource(R.drawable.icon_boom);
                    getTextView(R.id.speech_score).setText("" + score);
                }
                // The recording just made becomes the playback source.
                preparePlayback();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            evaluationProgress.setProgress(0);
            finishEvaluation();
            // The default message is the SDK's plain description after a fixed prefix. The listed
            // codes replace it with fixed messages, and 11403 and 11405 to 11407 share the same
            // one.
            String content = "评测失败：" + speechError.getPlainDescription(true);
            switch (speechError.getErrorCode()) {
                case 11401:
                    content = "无语音或音量太小";
                    break;
                case 11402:
                    content = "信噪比低或有效语音过短";
                    break;
                case 11403:
                    content = "评测失败";
                    break;
                case 11404:
                    content = "单词格式错误";
                    break;
                case 11405:
                case 11406:
                case 11407:
                    content = "评测失败";
                    break;
                case 11408:
                    content = "该内容无法评测";
                    break;
            }
            showError(content);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Packs the item as a parcelable extra under "item", the key that initViews reads back.
     */
    public static Intent newIntent(Context packageContext, SentenceItem sentenceItem) {
        Intent intent = new Intent(packageContext, SentenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", sentenceItem);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void showSentences(List<SentenceItem> sentenceItems) {

    }

    @Override
    public void appendSentences(List<SentenceItem> sentenceItems) {

    }

    @Override
    public void updateProgress(int total, int progress) {
        // total is ignored here, because the ring's maximum was already set from the item's audio
        // length in onApplySuccess.
        evaluationProgress.setProgress(progress);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sentence_activity;
    }

    @Override
    protected void initViews() {
        // The presenter is created here, and every later handler uses it.
        presenter = new SentencePresenter(this, this);
        // Requires the "item" extra written by newIntent.
        sentenceItem = getIntent().getParcelableExtra("item");
        Calendar calendar = Calendar.getInstance();
        // If the date does not parse, the calendar keeps the current time, so the title shows
        // today's day and weekday.
        try {
            calendar.setTime(dateFormat.parse(sentenceItem.getPublishDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setTitle2(calendar.get(Calendar.DAY_OF_MONTH) + " " + CommonUtils.getChineseWeekday(calendar));

        ImageLoader2.loadImage(getImageView(R.id.image), sentenceItem.getImagePath());
        getTextView(R.id.title).setText(sentenceItem.getTitle());
        getTextView(R.id.sentence).setText(sentenceItem.getContent());
        getTextView(R.id.translate).setText(sentenceItem.getTranslate());
        getTextView(R.id.remark).setText(sentenceItem.getUsage());

        findCachedView(R.id.score_box).setOnClickListener(this);

        // The second sentence, translation and remark blocks appear only when the item has second
        // content.
        if (!TextUtils.isEmpty(sentenceItem.getContentSec())) {
            getLinearLayout(R.id.sentence_box2).setVisibility(View.VISIBLE);
            getLinearLayout(R.id.remark_box2).setVisibility(View.VISIBLE);
            getTextView(R.id.sentence2).setText(sentenceItem.getContentSec());
            getTextView(R.id.translate2).setText(sentenceItem.getTranslateSec());
            getTextView(R.id.remark2).setText(sentenceItem.getUsageSec());
        }

        speechImage = getImageView(R.id.speech_image_speech);
        evaluationImage = getImageView(R.id.speech_image_evaluation);
        playImage = getImageView(R.id.speech_image_play);

        speechImage.setOnClickListener(this);
        evaluationImage.setOnClickListener(this);
        playImage.setOnClickListener(this);

        speechProgress = (CircleProgressView) findCachedView(R.id.speech_btn_speech);
        evaluationProgress = (CircleProgressView) findCachedView(R.id.speech_btn_evaluation);
        playProgress = (CircleProgressView) findCachedView(R.id.speech_btn_play);
        speechProgress.setProgress(0);
        evaluationProgress.setProgress(0);
        playProgress.setProgress(0);

        speechText = getTextView(R.id.speech_text_speech);
        evaluationText = getTextView(R.id.speech_text_evaluation);

        cachePath = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eSentence) + sentenceItem.getId();
    }

    @Override
    protected void initData() {
        presenter.loadSentence(sentenceItem.getId());
    }

    /**
     * The speech and playback buttons prepare their player on the first tap and afterwards toggle
     * between pause and play.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speech_image_speech:
                // No player yet means the cached audio has not been found or downloaded.
                if (null == speechPlayer) {
                    onNoticeRemoved();
                } else {
                    if (speechPlayer.isPlaying()) {
                        speechPlayer.pause();
                    } else {
                        speechPlayer.play();
                    }
                }
                break;
            case R.id.speech_image_evaluation:
                onApplySuccess();
                break;
            case R.id.speech_image_play:
                if (null == playbackPlayer) {
                    preparePlayback();
                } else {
                    if (playbackPlayer.isPlaying()) {
                        playbackPlayer.pause();
                    } else {
                        playbackPlayer.play();
                    }
                }
                break;
            case R.id.score_box:
                // Opens the result's text in a dialog, but only once a final result has arrived.
                if (null != evaluationResult) {
                    String result = evaluationResult.toString();
                    MyResultMsgDialog.showMessage(this, result);
                }
                break;
        }
    }

    /**
     * Rebuilds playbackPlayer from the presenter's record path for this item and releases any
     * earlier player first. It does nothing if no recording file exists.
     */
    private void preparePlayback() {
        if (FileUtils.exists(presenter.getRecordPath(sentenceItem.getId()))) {
            if (null != playbackPlayer) {
                if (playbackPlayer.isPlaying()) {
                    playbackPlayer.pause();
                }
                playbackPlayer.release();
            }
            playbackPlayer = new PlayerDelegate(this, presenter.getRecordPath(sentenceItem.getId()),
                    playbackPlayerListener, true, "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing by listener stops a download that may still be writing to cachePath. Both
        // players are then released and presenter.release is called.
        FileDownloader.getImpl().pause(downloadListener);
        if (null != speechPlayer) {
            speechPlayer.pause();
            speechPlayer.release();
            speechPlayer = null;
        }
        if (null != playbackPlayer) {
            playbackPlayer.pause();
            playbackPlayer.release();
            playbackPlayer = null;
        }
        presenter.release();
    }

}
