/*
 * Runs a two-pass spoken dialogue exercise. After a 3-2-1 countdown it steps through the dialogue
 * items one at a time. Items whose reader matches the current role are recorded and scored; the
 * others are played from a downloaded, cached or freshly synthesized audio file. Each item ends
 * with a call to onApplySuccess: from player completion, synthesis completion, a final evaluation
 * result, or a finished download that then plays. That call advances currentIndex and so drives
 * the whole sequence. The first pass runs as role B; past the last item a role-switch animation
 * resets the index and replays the list as role A, after which the items go to the result screen.
 */
package com.valnoto.yyb.book.speechevaluation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.evaluation.BaseEvalResult;
import com.valnoto.yyb.base.evaluation.SentenceDetail;
import com.valnoto.yyb.base.evaluation.WordDetail;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.db.entity.SpokenInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.utils.audio.SoundEffects;
import com.valnoto.yyb.framework.utils.parser.EvaluationResultParser;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleProgressView;

import java.util.ArrayList;

/**
 * The player, evaluator and synthesizer are created in initViews and kept as fields so onDestroy
 * can stop and release each one.
 */
public class ManMachineDialogueActivity extends BaseActivity {

    // 开始对话倒计时
    private int countdownValue = 3;

    /**
     * Number shown on the role-switch screen; each repeat of the animator in startRoleCountdown
     * lowers it by one, and nothing resets it.
     */
    private int roleCountdown = 3;

    /**
     * Overlay for the opening countdown; it is hidden when countdownValue has reached 1 and its
     * last pulse ends.
     */
    private FrameLayout countdownLayout;
    private FrameLayout countdownBox;
    private TextView countdownText;

    // 角色切换动画
    private FrameLayout roleSwitch;
    /**
     * The two avatars trade places along opposite arcs during the role switch; the second one
     * carries the user's photo.
     */
    private ImageView roleImageFirst;
    private ImageView roleImageSecond;
    private TextView roleTime;
    /**
     * Scratch values written on each moveOnCurve frame and applied at once to the moving view;
     * both running animators write them, so they carry nothing between frames.
     */
    float moveX = 0f;
    float moveY = 0f;

    private String bookId;
    /**
     * Items in dialogue order; each is updated in place with its download path, coloured text and
     * SpokenInfo, and the same list goes on to the result screen.
     */
    private ArrayList<SpeechEvaluationDetailItem> detailItems;

    // 当前播放的条目
    private int currentIndex = -1;
    // 只有当前角色才能进行评测
    private String currentRole = "B";

    /**
     * One inflated view per item, index-aligned with detailItems so addItemView can fetch the view
     * for currentIndex.
     */
    private ArrayList<View> itemViews = new ArrayList<>();

    private ImageView dialogueImage;
    private ImageView dialogueButton;
    private LinearLayout dialogueBox;

    /**
     * The ring shows playback, synthesis, download or simulated recording progress on a 0 to 100
     * scale and is reset to 0 whenever the item changes.
     */
    private CircleProgressView progressView;
    /**
     * Only the recording progress timer posts here, so stopProgressTimer can remove its runnable
     * without touching other delayed tasks, which each use their own Handler.
     */
    private Handler handler = new Handler();
    /**
     * The timer adds 100 to elapsedTime on each 100 ms tick and stops once it reaches readTime,
     * the current item's read time.
     */
    private int elapsedTime = 0;
    private int readTime = 0;

    /**
     * The homework values are only forwarded to the result screen; challengeTimes, voicetestTimes
     * and homeworkId are read in initData only when isDoHomework is true, so otherwise they stay 0
     * or null.
     */
    private boolean isDoHomework;
    private String homeworkId;
    private int voicetestTimes;
    private int challengeTimes;
    private int completeChallengeTimes;

    /**
     * Count of consecutive evaluation failures for the current item; a final result or the exit
     * dialog sets it back to 0.
     */
    private int retryCount = 0;

    /**
     * When true the result screen receives the completeChallengeTimes that came in; otherwise it
     * receives 1.
     */
    private boolean isFromResult;

    private SpeechEvaluationListUnitItem unitItem;
    // 语音合成
    private SpeechSynthesizer synthesizer;
    // 语音评测
    private SpeechEvaluator evaluator;
    // 音频播放
    private PlayerDelegate audioPlayer;

    /**
     * The book id goes in as a string extra, the unit as a Serializable and the items as a
     * Parcelable list, under the keys initViews reads back. The homework extras are absent, so
     * they read back as false, 0 or null.
     */
    public static Intent createIntent(Context context, String bookId,
                                      SpeechEvaluationListUnitItem item, ArrayList<SpeechEvaluationDetailItem> list) {
        Intent intent = new Intent(context, ManMachineDialogueActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("bookId", bookId);
        bundle.putSerializable("item", item);
        bundle.putParcelableArrayList("list", list);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same as createIntent plus the homework values: isDoHomework travels in the bundle, the
     * counters, homework id and isFromResult as direct extras. initViews and initData read them
     * all from the one intent.
     */
    public static Intent createHomeworkIntent(Context context, String bookId,
                                              SpeechEvaluationListUnitItem item, ArrayList<SpeechEvaluationDetailItem> list, boolean isDoHomework,
                                              int challengeTimes, int voicetestTimes, String homeworkId, int completeChallengeTimes, boolean isFromResult) {
        Intent intent = new Intent(context, ManMachineDialogueActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("bookId", bookId);
        intent.putExtra("voicetestTimes", voicetestTimes);
        intent.putExtra("challengeTimes", challengeTimes);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("completeChallengeTimes", completeChallengeTimes);
        intent.putExtra("isFromResult", isFromResult);
        bundle.putSerializable("item", item);
        bundle.putParcelableArrayList("list", list);
        bundle.putBoolean("isDoHomework", isDoHomework);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_man_machine_dialogue;
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected void initViews() {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The extras are read before any engine setup because setLanguage, initVoice and
        // onNoticeRemoved below need unitItem and detailItems.
        Intent intent = getIntent();
        bookId = intent.getStringExtra("bookId");
        unitItem = (SpeechEvaluationListUnitItem) intent.getSerializableExtra("item");
        detailItems = intent.getParcelableArrayListExtra("list");
        isDoHomework = intent.getBooleanExtra("isDoHomework", false);
        isFromResult = intent.getBooleanExtra("isFromResult", false);
        completeChallengeTimes = intent.getIntExtra("completeChallengeTimes", 0);
        // 设置标题
        setTitle2("人机对话");
        // 开始倒计时
        countdownLayout = (FrameLayout) findViewById(R.id.countdown);
        countdownBox = (FrameLayout) findViewById(R.id.countdown_box);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        // 角色切换动画
        roleSwitch = (FrameLayout) findViewById(R.id.role_switch);
        roleImageFirst = (ImageView) findViewById(R.id.role_image1);
        roleImageSecond = (ImageView) findViewById(R.id.role_image2);
        // The second avatar shows the user's photo; during the role switch moveOnCurve moves it to
        // where the first avatar stood.
        ImageLoader2.loadImage(roleImageSecond, UserCache.getUser().getPhoto());
        roleTime = (TextView) findViewById(R.id.role_time);

        //进度条
        progressView = (CircleProgressView) findViewById(R.id.dialogue_progress);
        progressView.setProgress(0);
        progressView.setpColor(ContextCompat.getColor(this, R.color.green2));

        // 显示和播放框
        dialogueImage = (ImageView) findViewById(R.id.dialogue_image);
        dialogueButton = (ImageView) findViewById(R.id.dialogue_btn);
        // A tap while recording stops the evaluator, whose final result then advances the
        // dialogue. Otherwise the tap toggles file playback, but only while the player's args are
        // non-empty. They are set to the item index whenever a file is started and cleared in
        // onCompletion.
        dialogueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (evaluator.isEvaluating()) {
                    evaluator.stopEvaluating();
                } else if (audioPlayer.getArgs().length > 0) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    } else {
                        audioPlayer.play();
                    }
                }
            }
        });
        dialogueBox = (LinearLayout) findViewById(R.id.dialogue_box);
        audioPlayer = new PlayerDelegate(this, playerListener);
        audioPlayer.setInterval(100);
        // 初始化语音SDK
        String appid = getResources().getString(R.string.iflytek_appid);
        SpeechUtility.createUtility(ManMachineDialogueActivity.this, "appid=" + appid);
        // 初始化评测对象
        initEvaluator();
        // 初始化合成对象
        initSynthesizer();
        // 设置评测语言参数
        setLanguage(unitItem.getLanguage());
        // 设置合成语音参数
        initVoice();
        // downloadListener has to exist before onApplySuccess starts any download; the first call
        // to it comes only after the countdown that initData schedules.
        initDownloadListener();
        // 创建对话条目视图
        onNoticeRemoved();
    }

    @Override
    protected void initData() {
        // 延迟显示倒计时
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        }, 500);
        // The homework counters are read here rather than in initViews; they are used only when
        // the result screen is launched, after both passes.
        if (isDoHomework) {
            challengeTimes = getIntent().getIntExtra("challengeTimes", 0);
            voicetestTimes = getIntent().getIntExtra("voicetestTimes", 0);
            homeworkId = getIntent().getStringExtra("homeworkId");
        }
    }

    @Override
    protected void onDestroy() {
        // Each engine is stopped, released and nulled; the runnables posted elsewhere check
        // isFinishing before they use them.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (evaluator != null) {
            evaluator.destroy();
            evaluator = null;
        }
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only file playback is paused when the screen leaves the foreground; a synthesis or
        // recording in progress carries on.
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * 初始化合成对象
     */
    protected void initSynthesizer() {
        // 获取语音合成对象实例
        synthesizer = SpeechSynthesizer.createSynthesizer(ManMachineDialogueActivity.this, null);
        // 设置使用云端引擎
        synthesizer.setParameter("engine_type", "cloud");
        // The voice is chosen later by initVoice, and the output file by onError2 just before each
        // synthesis.
        synthesizer.setParameter("speed", "0");
        synthesizer.setParameter("volume", "80");
    }

    /**
     * 播放进度监听器
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared(Object... extras) {

        }

        @Override
        public void onStart(Object... extras) {
            // The pause icon tells the user that a tap will pause this playback.
            dialogueButton.setImageResource(R.drawable.icon_pause3);
            progressView.setProgress(0);
        }

        @Override
        public void onProgress(int percent, double pos, Object... extras) {
            // Player callbacks can still arrive after finish(); the check keeps them from touching
            // views.
            if (isFinishing()) return;
            if (audioPlayer.getDuration() > 0) {
                // pos is multiplied by 100 for the ring, so 0.25 shows 25; nothing is drawn until
                // the player reports a positive duration.
                progressView.setProgress((int) (pos * 100));
            }
        }

        @Override
        public void onPause(Object... extras) {
            dialogueButton.setImageResource(R.drawable.icon_play3);
        }

        @Override
        public void onStop(Object... extras) {

        }

        @Override
        public void onCompletion(Object... extras) {
            if (isFinishing()) return;
            dialogueButton.setImageResource(R.drawable.icon_play3);
            progressView.setProgress(0);
            // 清空播放附加参数
            audioPlayer.setArgs(new Object[0]);
            // This call moves the dialogue on after every item that was played from a file.
            onApplySuccess();
        }

        @Override
        public void onError(int what, int extra, Object... extras) {

        }

        @Override
        public void onSeekComplete(Object... extras) {

        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener synthesizerListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            dialogueButton.setImageResource(R.drawable.icon_pause3);
            progressView.setProgress(0);
        }

        @Override
        public void onSpeakPaused() {
            dialogueButton.setImageResource(R.drawable.icon_play3);
        }

        @Override
        public void onSpeakResumed() {
            dialogueButton.setImageResource(R.drawable.icon_pause3);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // The synthesizer's percent already fits the ring's 0 to 100 scale, so it is passed
            // straight through.
            progressView.setProgress(percent);
        }

        @Override
        public void onCompleted(SpeechError error) {
            dialogueButton.setImageResource(R.drawable.icon_play3);
            progressView.setProgress(0);
            // The error is not inspected, so a failed synthesis still advances to the next item.
            onApplySuccess();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }
    };

    /**
     * 评测监听接口
     */
    private EvaluatorListener evaluatorListener = new EvaluatorListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            dialogueButton.setImageResource(R.drawable.icon_microphone);
            progressView.setProgress(0);
            // The simulated progress starts when speech actually begins, not when evaluateItem was
            // called.
            startProgressTimer();
        }

        @Override
        public void onEndOfSpeech() {
            dialogueButton.setImageResource(R.drawable.icon_microphone);
            progressView.setProgress(0);
            stopProgressTimer();
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the last chunk is parsed and stored; earlier partial results are ignored.
            if (isLast) {
                // A result ends the failure streak, so the next item again gets three retries.
                retryCount = 0;
                stopProgressTimer();
                String resultString = result.getResultString();
                EvaluationResultParser parser = new EvaluationResultParser();
                BaseEvalResult evalResult = parser.parse(resultString);
                final SpeechEvaluationDetailItem item = detailItems.get(currentIndex);
                item.setEvaluationProgress(0);
                item.setEvaluation(false);
                // The item's text is replaced by a copy with each recognised word coloured by its
                // score.
                item.setContextSpannable(buildHighlightedText(item, evalResult));
                // The evaluator wrote its recording to this same path, because evaluateItem passed
                // it to setAudioPath.
                item.setEvaluationPath(getEvaluatorPath(item.getId()));
                SpokenInfo spokenInfo = item.getSpokenInfo();
                if (spokenInfo == null) {
                    // An item with no earlier spoken record gets a new one tied to this unit's id.
                    spokenInfo = new SpokenInfo(item.getId(), unitItem.getOralunitId(), 0, 1, 0, "");
                }
                spokenInfo.setResult(result.getResultString());
                // The parsed score is multiplied by 20 and rounded, so 4.3 is stored as 86.
                spokenInfo.setScore(Math.round(evalResult.score * 20));
                spokenInfo.setSpeakFilePath(getEvaluatorPath(item.getId()));
                item.setSpokenInfo(spokenInfo);
                onApplySuccess();
            }
        }

        @Override
        public void onError(SpeechError error) {
            String errorMessage = "评测失败：" + error.getPlainDescription(true);
            // Known error codes replace the SDK's description with a short message; any other code
            // keeps the full description.
            switch (error.getErrorCode()) {
                case 11401:
                    errorMessage = "无语音或音量太小";
                    break;
                case 11402:
                    errorMessage = "信噪比低或有效语音过短";
                    break;
                case 11403:
                    errorMessage = "评测失败";
                    break;
                case 11404:
                    errorMessage = "单词格式错误";
                    break;
                case 11405:
                case 11406:
                case 11407:
                    errorMessage = "评测失败";
                    break;
                case 11408:
                    errorMessage = "该内容无法评测";
                    break;
            }
            CommonUtils.showToastIfNotEmpty(ManMachineDialogueActivity.this, errorMessage + "，5秒后重试~");
            // The item is captured now so the delayed retry evaluates the same item.
            final SpeechEvaluationDetailItem item = detailItems.get(currentIndex);
            // At most three retries. Failures one to three each schedule evaluateItem after 5 s
            // and raise retryCount to 1, 2 and 3. The fourth failure shows the exit dialog and
            // resets the count.
            if (retryCount < 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry is skipped if the activity finished during the 5 s wait.
                        if (!isFinishing()) {
                            evaluateItem(item);
                        }
                    }
                }, 5000);
                retryCount++;
            } else {
                retryCount = 0;
                // Confirming the dialog closes this screen without opening the result screen.
                new AlertDialog.Builder(ManMachineDialogueActivity.this)
                        .setTitle("提示")
                        .setMessage("退出挑战~")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).show();
            }
        }

        @Override
        public void onEvent(int eventType, int arg0, int arg1, Bundle bundle) {
        }

    };

    /**
     * 替换高亮文本
     */
    private SpannableString buildHighlightedText(SpeechEvaluationDetailItem item, BaseEvalResult evalResult) {
        // Words scoring 3.5 or more turn green and lower scores red; words not found in the text
        // stay uncoloured. If anything throws, a toast shows the message. The string is then
        // returned partly coloured, or null if it could not be built at all.
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(item.getText());
            // startIndex moves past each match, so repeated words match successive occurrences. In
            // "the cat and the dog" the second "the" is searched from 11 and found at 12, not at
            // 0.
            int startIndex = 0;
            for (int i = 0; i < evalResult.sentences.size(); i++) {
                SentenceDetail sentence = evalResult.sentences.get(i);
                for (int j = 0; j < sentence.words.size(); j++) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textPrimary));
                    WordDetail word = sentence.words.get(j);
                    // The search runs on the lowercase copy while the spans go on the original
                    // text, so the indices only line up when both have the same length.
                    int begin = item.getLowercaseText().indexOf(word.text, startIndex);
                    if (begin == -1) {
                        // If the word is not found, each straight apostrophe is swapped for a
                        // typographic one and the search is repeated. The swap keeps the length,
                        // so word.text.length() still gives the span end.
                        begin = item.getLowercaseText().indexOf(word.text.replaceAll("'", "’"), startIndex);
                    }
                    if (begin != -1) {
                        if (word.score >= 3.5) {
                            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.green9));
                        } else {
                            foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red));
                        }
                        startIndex = begin + word.text.length();
                        spannableString.setSpan(foregroundColorSpan, begin, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.showToastIfNotEmpty(this, e.getMessage());
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * 构建语音文件保存路径
     */
    private String buildSavePath(String id, String url) {
        String suffix = url.substring(url.lastIndexOf("."));
        String parentFile = DownLoadFileDefine.buildFilePath(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, unitItem.getOralunitId(), "synthesizer");
        // The path is the synthesizer folder plus the bare item id, so a downloaded file and a
        // synthesized id-plus-extension file in that folder have different names.
        String path = parentFile + id;
        return path;
    }

    /**
     * 初始化语音评测
     */
    private void initEvaluator() {
        // 获取语音评测对象实例
        evaluator = SpeechEvaluator.createEvaluator(ManMachineDialogueActivity.this, null);
        // 设置参与评测的文本内容编码
        String textCode = "utf-8";
        evaluator.setParameter("text_encoding", textCode);
        //设置前后端点
        int bof = 5000;
        int eof = 1800;
        // evaluateItem overwrites both end-point limits and speech_timeout with the item's read
        // time before every start, so these values never reach a started evaluation.
        evaluator.setParameter("vad_bos", String.valueOf(bof));
        evaluator.setParameter("vad_eos", String.valueOf(eof));
        //设置超时标志，-1表示一直录音，不检测
        evaluator.setParameter("speech_timeout", "-1");
        evaluator.setParameter("result_level", "complete");
    }

    /**
     * 设置评测语言参数
     */
    private void setLanguage(String language) {
        String[] languageArray = getResources().getStringArray(
                R.array.ise_language_values);
        // language must be a decimal index inside ise_language_values; parseInt throws on any
        // other text and the lookup throws on an index out of range.
        int ran = Integer.parseInt(language);
        evaluator.setParameter("language",
                languageArray[ran]);
    }

    /**
     * 设置评测内容参数
     */
    private void setCategory(String category) {
        String[] cateArray = getResources().getStringArray(R.array.category_values);
        // category is parsed the same way and must be a valid index into category_values.
        int ran = Integer.parseInt(category);
        evaluator.setParameter("category", cateArray[ran]);
    }

    /**
     * 设置参与评测的音频路径
     */
    private void setAudioPath(String path) {
        // These must be set before startEvaluating so the recording lands at the path that
        // onResult stores on the item.
        evaluator.setParameter("audio_format", getResources().getString(R.string.saveVoiceType));
        evaluator.setParameter("ise_audio_path", path);
    }

    /**
     * 设置合成语音路径
     */
    private void onError2(String itemId) {
        // Synthesized audio is saved at getTtsPath, so a later run over the same item finds that
        // file and plays it without synthesizing again.
        synthesizer.setParameter("audio_format", getResources().getString(R.string.saveVoiceType));
        synthesizer.setParameter("tts_audio_path", getTtsPath(itemId));
    }

    /**
     * 获取合成语音文件保存路径
     */
    private String getTtsPath(String itemId) {
        // Same folder as buildSavePath, but this name carries the saveVoiceType extension.
        String parentFile = DownLoadFileDefine.buildFilePath(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, unitItem.getOralunitId(), "synthesizer");
        String path = parentFile + itemId + "." + getResources().getString(R.string.saveVoiceType);
        return path;
    }

    /***
     * 获取评测语音文件保存路径
     */
    private String getEvaluatorPath(String itemId) {
        // Recordings go in their own evaluator subfolder, apart from the synthesized and
        // downloaded audio.
        String parentFile = DownLoadFileDefine.buildFilePath(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe, unitItem.getOralunitId(), "evaluator");
        String path = parentFile + itemId + "." + getResources().getString(R.string.saveVoiceType);
        return path;
    }

    /**
     * 设置合成语音参数
     */
    private void initVoice() {
        // voicerCloud is still empty at each check, so the first voice of the matching list is
        // always used: the US list for language "1" and the Chinese list for anything else.
        String voicerCloud = "";
        // 设置合成发音人，默认选择对应语言的第一个发音人
        if (unitItem.getLanguage().equals("1")) {
            String[] english_Entries = getResources().getStringArray(R.array.voicer_us_cloud_entries);
            String[] english_Vaules = getResources().getStringArray(R.array.voicer_us_cloud_values);
            if (TextUtils.isEmpty(voicerCloud)) {
                voicerCloud = english_Vaules[0];
            }
        } else {
            String[] cloud_Entries = getResources().getStringArray(R.array.voicer_cn_cloud_entries);
            String[] cloud_Vaules = getResources().getStringArray(R.array.voicer_cn_cloud_values);
            if (TextUtils.isEmpty(voicerCloud)) {
                voicerCloud = cloud_Vaules[0];
            }
        }
        setVoiceName(voicerCloud);
    }

    /**
     * 设置发音人
     */
    private void setVoiceName(String voicer) {
        synthesizer.setParameter("voice_name", voicer);
    }

    /**
     * 进入下一条对话
     */
    private void onApplySuccess() {
        // 重置进度
        progressView.setProgress(0);
        // currentIndex starts at -1, so the first call after the countdown, and the first after
        // the role switch, shows item 0.
        currentIndex++;
        SpeechEvaluationDetailItem item = null;
        // Both in-range branches do the same work: show the item's view and take the item as the
        // one to record or play.
        if (currentIndex == 0) {
            item = detailItems.get(currentIndex);
            // 显示item
            addItemView();
        } else if (currentIndex < detailItems.size()) {
            item = detailItems.get(currentIndex);
            // 显示item
            addItemView();
        } else if (currentRole == "B") {
            // 切换角色
            roleSwitch.setVisibility(View.VISIBLE);
            // 延迟显示角色切换
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The countdown's end handler switches the role and restarts the list;
                    // meanwhile the two avatars trade places along arcs bent in opposite
                    // directions.
                    startRoleCountdown();
                    // 切换动画
                    moveOnCurve(roleImageFirst, roleImageSecond, 1);
                    moveOnCurve(roleImageSecond, roleImageFirst, -1);
                }
            }, 500);
        } else {
            // 跳转评测完成
            Intent intent;
            // Reached only once role A has also run past the last item.
            if (isFromResult) {
                intent = ManMachineDialogueResultActivity.createIntent(ManMachineDialogueActivity.this, bookId, unitItem, detailItems, isDoHomework, challengeTimes, voicetestTimes, homeworkId, completeChallengeTimes);
            } else {
                intent = ManMachineDialogueResultActivity.createIntent(ManMachineDialogueActivity.this, bookId, unitItem, detailItems, isDoHomework, challengeTimes, voicetestTimes, homeworkId, 1);
            }
            // Because this screen finishes, going back from the result screen does not return to
            // this dialogue.
            finish();
            startActivity(intent);
        }
        // Items whose reader matches the current role are recorded and evaluated. All other items
        // are played, using the first audio source that exists: the downloaded file, then a
        // download (resumed from its saved path when its status is 3, otherwise started), then a cached
        // synthesized file, then live synthesis written to that cache path.
        if (item != null) {
            if (currentRole.equals(item.getReadPeople())) {
                // true flips the picture to the user's own photo, because the user speaks this
                // item.
                flipRoleImage(true, item);
                readTime = item.getReadTime();
                // A recording that is still running is stopped rather than started again.
                if (evaluator.isEvaluating()) {
                    evaluator.stopEvaluating();
                } else {
                    evaluateItem(item);
                }
            } else {
                flipRoleImage(false, item);
                if (!TextUtils.isEmpty(item.getSaveFilePath())) {
                    audioPlayer.setSource(item.getSaveFilePath());
                    // The args hold the item index and turn on the button's play/pause toggle
                    // until onCompletion clears them.
                    audioPlayer.setArgs(new Object[]{currentIndex});
                    audioPlayer.play();
                } else {
                    if (item.getDownLoadStatus() == FileDownloadStatus.progress) {
                        // The task tag is the item index, which every download callback compares
                        // with currentIndex.
                        FileDownloader.getImpl().create(item.getMp3File()).setListener(downloadListener).addHeader("Accept-Encoding", "identity").setCallbackProgressTimes(100)
                                .setPath(buildSavePath(item.getId(), item.getMp3File())).setTag(currentIndex).start();
                    } else if (!TextUtils.isEmpty(item.getMp3File())) {
                        String savePath = buildSavePath(item.getId(), item.getMp3File());
                        FileDownloader.getImpl().create(item.getMp3File()).setListener(downloadListener).addHeader("Accept-Encoding", "identity").setCallbackProgressTimes(100)
                                .setPath(savePath).setTag(currentIndex).start();
                    } else {
                        String ttsPath = getTtsPath(item.getId());
                        // A file synthesized on an earlier run is reused instead of calling the
                        // synthesizer again.
                        if (FileUtils.exists(ttsPath)) {
                            item.setFilePath(ttsPath);
                            audioPlayer.setSource(item.getFilePath());
                            audioPlayer.setArgs(new Object[]{currentIndex});
                            audioPlayer.play();
                        } else {
                            // 设置合成音频保存路径
                            onError2(item.getId());
                            synthesizer.startSpeaking(item.getText(), synthesizerListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * 清空对话框并创建各条目视图
     */
    private void onNoticeRemoved() {
        // Emptying the box detaches the views left from the first pass, so addItemView starts
        // again with no children and each view is added only once.
        dialogueBox.removeAllViews();
        itemViews = new ArrayList<>();
        for (int i = 0; i < detailItems.size(); i++) {
            SpeechEvaluationDetailItem item = detailItems.get(i);
            // Views are inflated with no parent; addItemView attaches them one at a time as their
            // items come up.
            View itemView = getLayoutInflater().inflate(R.layout.item_speech_dialogue, null);
            ((TextView) itemView.findViewById(R.id.dialogue_text)).setText(item.getText());
            itemViews.add(itemView);
        }
    }

    /**
     * 添加子项显示
     */
    private void addItemView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The box holds at most two items: the newest at full size and the one before it shrunk
        // and dimmed. A third arrival first removes the oldest.
        switch (dialogueBox.getChildCount()) {
            case 0:
                View itemView0 = itemViews.get(currentIndex);
                dialogueBox.addView(itemView0, params);
                fadeIn(itemView0);
                break;
            case 1:
                // 获取前一项
                View itemView1 = dialogueBox.getChildAt(0);
                View currentItem1 = itemViews.get(currentIndex);
                dialogueBox.addView(currentItem1, params);
                fadeOutPrevious(itemView1);
                fadeIn(currentItem1);
                break;
            case 2:
                // 删除一项
                dialogueBox.removeViewAt(0);
                // 获取前一项
                View itemView2 = dialogueBox.getChildAt(0);
                View currentItem2 = itemViews.get(currentIndex);
                dialogueBox.addView(currentItem2, params);
                fadeOutPrevious(itemView2);
                fadeIn(currentItem2);
                break;
            default:
                break;
        }
    }

    /**
     * 子项渐显
     */
    private void fadeIn(View view) {
        // 渐显动画
        ObjectAnimator alphaIn = new ObjectAnimator();
        // With a single value the animator runs from the view's current alpha up to 1 over one
        // second.
        alphaIn = ObjectAnimator.ofFloat(view, View.ALPHA, 1f);
        alphaIn.setDuration(1000);
        alphaIn.start();
    }

    /**
     * 前一子项渐隐
     */
    private void fadeOutPrevious(View view) {
        TextView textView = (TextView) view.findViewById(R.id.dialogue_text);
        AnimatorSet animatorSet = new AnimatorSet();
        // 缩放
        ObjectAnimator scaleAnim = new ObjectAnimator();
        // The textSize property goes through TextView.setTextSize(float), so 25 to 15 are
        // scaled-pixel sizes. Both animations run together for 500 ms, and the view stays at alpha
        // 0.3.
        scaleAnim = ObjectAnimator.ofFloat(textView, "textSize", 25f, 15f);
        // 渐出动画
        ObjectAnimator alphaOut = new ObjectAnimator();
        alphaOut = ObjectAnimator.ofFloat(view, View.ALPHA, 0.3f);
        animatorSet.setDuration(500);
        animatorSet.play(scaleAnim).with(alphaOut);
        animatorSet.start();
    }

    /**
     * 角色切换倒计时
     */
    private void startRoleCountdown() {
        // 字号缩放
        ObjectAnimator count = new ObjectAnimator();
        // The text pulses 100, 60, 100 once per second. With two repeats the animation lasts three
        // seconds, and each repeat lowers roleCountdown and shows it, first 2 and then 1.
        count = ObjectAnimator.ofFloat(roleTime, "textSize", 100f, 60f, 100f);
        count.setDuration(1000);
        count.setRepeatCount(2);
        count.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator callbacks can outlive the activity; the check keeps the second pass
                // from starting after finish().
                if (isFinishing()) return;
                currentRole = "A";
                roleSwitch.setVisibility(View.GONE);
                // Resetting to -1 lets onApplySuccess start again at item 0, now as role A.
                currentIndex = -1;
                // 重新创建对话条目视图
                onNoticeRemoved();
                onApplySuccess();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                roleCountdown--;
                roleTime.setText(roleCountdown + "");
            }
        });
        count.start();
    }

    /**
     * 实现双阶贝塞尔曲线移动
     */
    private void moveOnCurve(final ImageView view, ImageView target, int convexity) {
        final Coordinate start = new Coordinate();
        start.coordX = view.getX();
        start.coordY = view.getY();

        final Coordinate stop = new Coordinate();
        stop.coordX = target.getX();
        stop.coordY = target.getY();

        final Coordinate c = new Coordinate();
        // The control point lies halfway across and two view heights above the start, or below it
        // when convexity is -1.
        c.coordX = view.getX() + (stop.coordX - start.coordX) / 2;
        c.coordY = view.getY() - view.getHeight() * 2 * convexity;

        ObjectAnimator animator = new ObjectAnimator();
        animator.setFloatValues(0.0f, 1.0f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Quadratic Bezier point. Take start (0,100), stop (200,100), height 50 and
                // convexity 1: the control point is (100,0), and at value 0.5 the view is at
                // (100,50), the top of its arc.
                moveX = (1 - value) * (1 - value) * start.coordX + 2 * value * (1 - value) * c.coordX + value * value * stop.coordX;
                moveY = (1 - value) * (1 - value) * start.coordY + 2 * value * (1 - value) * c.coordY + value * value * stop.coordY;
                view.setX(moveX);
                view.setY(moveY);
            }
        });
        animator.setTarget(1);
        animator.start();
    }

    /**
     * 开始对话倒计时
     */
    private void startCountdown() {
        // Each pulse scales the box and text down and back over one second. The end listener
        // lowers countdownValue and starts a new pulse while the value is above 1. The label is
        // set to 2 and then 1, and after the third pulse the first item starts.
        AnimatorSet animatorSet = new AnimatorSet();
        // 缩放x
        ObjectAnimator scaleDownX = new ObjectAnimator();
        scaleDownX = ObjectAnimator.ofFloat(countdownBox, "scaleX", 1f, 0.5f, 1f);
        // 缩放y
        ObjectAnimator scaleDownY = new ObjectAnimator();
        scaleDownY = ObjectAnimator.ofFloat(countdownBox, "scaleY", 1f, 0.5f, 1f);
        // 缩放text
        ObjectAnimator scaleDown = new ObjectAnimator();
        scaleDown = ObjectAnimator.ofFloat(countdownText, "textSize", 100f, 80f, 100f);
        // 单次
        animatorSet.setDuration(1000);
        animatorSet.play(scaleDownX).with(scaleDownY).with(scaleDown);
        // 监听动画
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isFinishing()) return;
                if (countdownValue > 1) {
                    countdownValue = countdownValue - 1;
                    countdownText.setText(countdownValue + "");
                    startCountdown();
                } else {
                    // 删除倒计时浮层
                    countdownLayout.setVisibility(View.GONE);
                    // 动画结束开始播放
                    onApplySuccess();
                }
            }
        });
        //开始倒计时
        animatorSet.start();
    }

    /**
     * 角色图片翻转
     */
    private void flipRoleImage(final boolean flipA, final SpeechEvaluationDetailItem item) {
        // 沿y轴翻转
        ObjectAnimator flip = new ObjectAnimator();
        // The image is edge-on at 250 ms, halfway through the 500 ms turn. The delayed swap below
        // changes the picture at that moment so the change is hidden.
        flip = ObjectAnimator.ofFloat(dialogueImage, "rotationY", 0f, flipA ? 90f : -90f, 0f);
        flip.setDuration(500);
        flip.start();
        // 延迟，等待图像反转至沿y轴90度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // true shows the user's photo; otherwise the picture follows readSex, with "A"
                // giving the boy icon and any other value the girl icon.
                if (flipA) {
                    ImageLoader2.loadImage(dialogueImage, UserCache.getUser().getPhoto());
                } else if ("A".equals(item.getReadSex())) {
                    dialogueImage.setImageResource(R.drawable.icon_boy);
                } else {
                    dialogueImage.setImageResource(R.drawable.icon_girl);
                }
            }
        }, 250);
    }

    private void startProgressTimer() {
        // The runnable is built once and reused; each start sets elapsedTime back to 0 before
        // posting it again.
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // 按朗读时长模拟录音进度
                    if (elapsedTime < readTime) {
                        elapsedTime += 100;
                        // With readTime 3000, after 15 ticks elapsedTime is 1500 and the ring
                        // shows 50. A readTime of 0 or less never enters the branch, so the ring
                        // stays at 0.
                        double percent = elapsedTime / (double) (readTime);
                        progressView.setProgress((int) (percent * 100));
                        handler.postDelayed(this, 100);
                    }
                }
            };
        }
        elapsedTime = 0;
        handler.postDelayed(progressRunnable, 100);
    }

    private Runnable progressRunnable;

    private void stopProgressTimer() {
        // Removes the pending tick so the ring stops where it is; end of speech and the final
        // result both call this.
        handler.removeCallbacks(progressRunnable);
    }

    //初始化监听器
    private void initDownloadListener() {
        downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The tag holds the item index given when the task was created. Events for any
                // other index leave the screen alone, so a late download cannot change the current
                // item's controls.
                int index = (int) task.getTag();
                if (currentIndex == index) {
                    dialogueButton.setImageResource(R.drawable.icon_play3);
                    progressView.setProgress(0);
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                int index = (int) task.getTag();
                if (currentIndex == index) {
                    dialogueButton.setImageResource(R.drawable.icon_play3);
                    progressView.setProgress(0);
                    SpeechEvaluationDetailItem item = detailItems.get(index);
                    // The path is rebuilt exactly as when the task was created, so it names the
                    // downloaded file.
                    item.setSaveFilePath(buildSavePath(item.getId(), item.getMp3File()));
                    detailItems.set(index, item);
                    audioPlayer.setSource(item.getSaveFilePath());
                    audioPlayer.setArgs(new Object[]{currentIndex});
                    audioPlayer.play();
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean fromBreakpoint, int soFarBytes,
                             int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                int index = (int) task.getTag();
                if (currentIndex == index) {
                    // Bytes so far over the total, times 100: 512000 of 1024000 shows 50.
                    progressView.setProgress((int) (soFarBytes / (double) (totalBytes) * 100));
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                int index = (int) task.getTag();
                if (currentIndex == index) {
                    dialogueButton.setImageResource(R.drawable.icon_pause3);
                }
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Log.e("DownLoad", String.valueOf(e.getMessage()));
                int index = (int) task.getTag();
                // A failed download only shows a toast; the dialogue does not move on from that
                // item.
                if (currentIndex == index) {
                    CommonUtils.showToastIfNotEmpty(ManMachineDialogueActivity.this, "音频加载失败");
                }
            }
        };
    }

    /**
     * Created by initDownloadListener during initViews and shared by every download task this
     * screen starts.
     */
    private FileDownloadListener downloadListener;

    /**
     * 评测
     */
    private void evaluateItem(SpeechEvaluationDetailItem item) {
        // The item type must be a decimal index into category_values, because setCategory parses
        // it.
        setCategory(item.getType());
        setAudioPath(getEvaluatorPath(item.getId()));
        String evaluationText = item.getText();
        //单词 句子区别标注，避免混淆
        if (evaluator.getParameter("category").equals("read_word")) {
            evaluationText = "[word]" + "\n" + evaluationText;
        }
        //将句子中的-符号替换为空格
        final String text = evaluationText.replaceAll("-", " ");
        // The item's read time replaces the timeout and both end-point limits for this recording
        // only.
        evaluator.setParameter("speech_timeout", item.getReadTime() + "");
        evaluator.setParameter("vad_bos", item.getReadTime() + "");
        evaluator.setParameter("vad_eos", item.getReadTime() + "");
        // Recording starts 500 ms after the ding below begins, and not at all if the activity is
        // finishing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // 开始评测
                    evaluator.startEvaluating(text, null, evaluatorListener);
                }
            }
        }, 500);
        // 播放提示音
        SoundEffects.playDing();
    }

    /**
     * 点坐标封装类
     */
    public class Coordinate {
        /* 坐标点 */
        float coordX = 0f;
        /**
         * Plain mutable point that moveOnCurve uses for the start, control and end positions of an
         * arc.
         */
        float coordY = 0f;
    }

}
