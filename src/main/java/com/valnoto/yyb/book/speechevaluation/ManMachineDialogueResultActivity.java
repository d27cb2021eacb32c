/*
 * Shows the result of a man-machine dialogue challenge: the sentence items passed in the launching
 * intent are checked against a score threshold, listed with their recordings, played back one
 * after another, shared after an upload, retried, or submitted as homework. createIntent packs the
 * extras that initViews reads, and initData then builds the list adapter and decides success or
 * failure. Playback state is held in playIndex and the PlayerDelegate, whose listener callbacks
 * update the adapter row and chain playNext. Sharing uploads the items once, keeps the returned
 * recordId and reuses it on later shares.
 */
package com.valnoto.yyb.book.speechevaluation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.ShareDialog;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.book.homework.widget.BaseCommonFragmentDialog;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationRepository;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.db.entity.SpokenInfo;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.widget.CircleImageView;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.model.PointRulePresenter;
import com.valnoto.yyb.point.model.PointView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人机对话挑战结果页
 */
public class ManMachineDialogueResultActivity extends BaseActivity<PointRulePresenter> implements PointView {

    /**
     * Starts true and is cleared by setSuccess(false) in initData when any scored sentence falls
     * below the threshold.
     */
    private boolean success = true;
    private boolean isDoHomework;
    private String bookId;
    private SpeechEvaluationListUnitItem unitItem;
    private RelativeLayout commonLayout;
    private LinearLayout doHomeworkLayout;
    private String homeworkId;
    /**
     * The homework-only counters and homeworkId below are read from the intent only when
     * isDoHomework is true; otherwise they stay at their defaults.
     */
    private int voicetestTimes;
    private int challengeTimes;
    private int completeChallengeTimes;

    /**
     * The extra keys written here must match the ones initViews reads back. The homework extras
     * are always stored, but they are only consumed in homework mode.
     */
    public static Intent createIntent(Context mContext, String bookId, SpeechEvaluationListUnitItem item, ArrayList<SpeechEvaluationDetailItem> detailItems, boolean isDoHomework, int challengeTimes, int voicetestTimes, String homeworkId, int completeChallengeTimes) {
        Intent intent = new Intent(mContext, ManMachineDialogueResultActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("bookId", bookId);
        bundle.putSerializable("item", item);
        bundle.putParcelableArrayList("list", detailItems);
        intent.putExtra("voicetestTimes", voicetestTimes);
        intent.putExtra("challengeTimes", challengeTimes);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("completeChallengeTimes", completeChallengeTimes);
        bundle.putBoolean("isDoHomework", isDoHomework);
        intent.putExtras(bundle);
        return intent;
    }

    private LinearLayout resultBox;
    private LinearLayout detailBox;
    private ListView resultListView;
    private ImageView playButton;
    private ImageView againButton;
    private CircleImageView resultImage;
    private ImageView resultStatusImage, againImage;
    private Button shareButton, reportButton;
    /**
     * Empty until an upload succeeds. A non-empty value makes uploadAndShare skip the upload and
     * share directly.
     */
    private String recordId = "";
    private ArrayList<SpeechEvaluationDetailItem> detailItems;
    private PlayerDelegate audioPlayer;
    /**
     * Index of the row being played; -1 means no sequential playback is in progress, so the play
     * button starts from the first row.
     */
    private int playIndex = -1;
    private SpeechResultAdapter detailAdapter;
    private PopupWindow uploadPopup;
    private View uploadView;
    private ProgressBar uploadProgress;
    private TextView uploadText;
    /**
     * Counts upload completions for the progress popup. It is reset to 0 each time a new upload
     * starts.
     */
    private int uploadedCount;
    private SpeechEvaluationRepository uploadModel;

    private ShareDialog shareDialog;

    /**
     * Each callback takes the row index from args[0], which playNext sets through setArgs, and
     * mirrors the player state onto that adapter row.
     */
    private PlayerListener playListener = new PlayerListener() {
        @Override
        public void onPrepared(Object... args) {

        }

        @Override
        public void onStart(Object... args) {
            // Scrolls the list so the row that just started playing is visible.
            resultListView.setSelection(playIndex);
            playButton.setImageResource(R.drawable.icon_pause4);
            int index = (int) args[0];
            SpeechEvaluationDetailItem item = detailAdapter.getDetailItem(index);
            item.setPlayAudio(true);
            detailAdapter.setItem(index, item);
            detailAdapter.refreshItem(index);
        }

        @Override
        public void onProgress(int what, double progress, Object... args) {
            // Ignores late callbacks once the activity is finishing, and only updates when an
            // index was passed and the duration is known.
            if (isFinishing()) {
                return;
            }
            if (args.length > 0 && audioPlayer.getDuration() > 0) {
                int index = (int) args[0];
                SpeechEvaluationDetailItem item = detailAdapter.getDetailItem(index);
                // Progress arrives as a fraction and is stored as a percentage, for example 0.42
                // becomes 42.
                item.setPlayProgress((int) (progress * 100));
                detailAdapter.setItem(index, item);
                detailAdapter.updateProgress(index);
            }
        }

        @Override
        public void onPause(Object... args) {
            playButton.setImageResource(R.drawable.icon_play4);
        }

        @Override
        public void onStop(Object... args) {
            if (isFinishing() || args.length <= 0) {
                return;
            }
            // A stop clears the playing flag on the row but, unlike onCompletion, does not advance
            // to the next sentence.
            int index = (int) args[0];
            playButton.setImageResource(R.drawable.icon_play4);
            SpeechEvaluationDetailItem item = detailAdapter.getDetailItem(index);
            item.setPlayAudio(false);
            detailAdapter.setItem(index, item);
            detailAdapter.refreshItem(index);
        }

        @Override
        public void onCompletion(Object... args) {
            if (isFinishing() || args.length <= 0) {
                return;
            }
            int index = (int) args[0];
            playButton.setImageResource(R.drawable.icon_play4);
            SpeechEvaluationDetailItem item = detailAdapter.getDetailItem(index);
            item.setPlayAudio(false);
            detailAdapter.setItem(index, item);
            detailAdapter.refreshItem(index);
            // Chains to the next sentence, so one tap plays all recordings in order until playNext
            // resets playIndex to -1.
            playNext();
        }

        @Override
        public void onSeekComplete(Object... args) {

        }

        @Override
        public void onError(int what, int extra, Object... args) {
        }
    };

    /**
     * Redraws the upload popup text and bar whenever a message with what == 1 is posted from
     * onUploadComplete.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    uploadText.setText("已上传：" + uploadedCount + "; " + "剩余：" + (detailItems.size() - uploadedCount) + " 个文件");
                    // Reaching the total sets the bar to 100 directly; otherwise it shows the
                    // ratio, for example 3 of 4 gives 0.75, so the bar reads 75.
                    if (detailItems.size() == uploadedCount) {
                        uploadProgress.setProgress(100);
                    } else {
                        double took = (double) uploadedCount / (double) detailItems.size();
                        uploadProgress.setProgress((int) (took * 100));
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_man_machine_dialogue_result;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Reads the extras written by createIntent; detailItems must be non-null, because initData
        // and the adapter index it.
        bookId = intent.getStringExtra("bookId");
        unitItem = (SpeechEvaluationListUnitItem) intent.getSerializableExtra("item");
        detailItems = intent.getParcelableArrayListExtra("list");
        completeChallengeTimes = intent.getIntExtra("completeChallengeTimes", 0);
        isDoHomework = intent.getBooleanExtra("isDoHomework", false);//是不是本来就是做作业过来的
        setTitle2("挑战结果");

        commonLayout = getRelativeLayout(R.id.rl_common);
        doHomeworkLayout = getLinearLayout(R.id.ll_do_homework);
        getButton(R.id.btn_report).setOnClickListener(this);
        getButton(R.id.btn_do_again).setOnClickListener(this);
        getButton(R.id.btn_save_homework).setOnClickListener(this);

        resultBox = (LinearLayout) findViewById(R.id.speech_result_box);
        detailBox = (LinearLayout) findViewById(R.id.speech_result_detail_box);
        resultListView = (ListView) findViewById(R.id.speech_result_listview);
        playButton = (ImageView) findViewById(R.id.speech_result_btn_play);
        againButton = (ImageView) findViewById(R.id.speech_result_btn_again);
        playButton.setOnClickListener(this);
        againButton.setOnClickListener(this);

        resultImage = (CircleImageView) findViewById(R.id.speech_result_image);
        resultStatusImage = (ImageView) findViewById(R.id.speech_result);
        againImage = (ImageView) findViewById(R.id.speech_result_again);
        reportButton = (Button) findViewById(R.id.speech_result_report);
        againImage.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.speech_result_share);
        shareButton.setOnClickListener(this);
        // In homework mode the common button area is swapped for the homework one and the retry
        // image is hidden, so retries go through btn_do_again and the counter is kept.
        if(isDoHomework){
            challengeTimes = intent.getIntExtra("challengeTimes", 0);
            voicetestTimes = intent.getIntExtra("voicetestTimes", 0);
            homeworkId = intent.getStringExtra("homeworkId");
            commonLayout.setVisibility(View.GONE);
            doHomeworkLayout.setVisibility(View.VISIBLE);
            againButton.setVisibility(View.GONE);
        }
        // The presenter is created here because initData uses it immediately to load the challenge
        // point rule.
        presenter = new PointRulePresenter(UserCache.getUid(), this);
        audioPlayer = new PlayerDelegate(this, playListener);
        audioPlayer.setInterval(100);
    }

    @Override
    protected void initData() {
        presenter.loadRule(PointRuleEnum.eFinishSpeechEvaluationChallenge);
        // The adapter owns the displayed items; playback reads paths and flags back through
        // getDetailItem.
        detailAdapter = new SpeechResultAdapter(this, resultListView, detailItems);
        resultListView.setAdapter(detailAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                audioPlayer.stop();
                // Sets the index one before the tapped row because playNext increments first, so
                // tapping row 3 gives playIndex 2 and then plays row 3, or the next row with a
                // recording.
                playIndex = position - 1;
                playNext();
            }
        });

        // Items without a SpokenInfo are skipped; the first scored item below 70 marks the
        // challenge as failed and ends the scan.
        for (int i = 0; i < detailItems.size(); i++) {
            SpokenInfo spokenInfo = detailItems.get(i).getSpokenInfo();
            if (spokenInfo == null) {
                continue;
            }
            if (spokenInfo.getScore() < 70) {
                setSuccess(false);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the share dialog so the sharing SDK can deliver its callbacks.
        shareDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In homework mode, back first closes the single-sentence detail view, returns to the
        // summary and stops playback; only a second back leaves the activity.
        if (isDoHomework) {
            if (detailBox.getVisibility() != View.VISIBLE) {
                super.onBackPressed();
            } else {
                detailBox.setVisibility(View.GONE);
                resultBox.setVisibility(View.VISIBLE);
                setTitle2("挑战结果");
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean finished;
        // Mirrors onBackPressed for the toolbar up button and reports the item as handled when it
        // only switches views.
        if (isDoHomework) {
            if (detailBox.getVisibility() != View.VISIBLE) {
                finished = super.onOptionsItemSelected(item);
            } else {
                detailBox.setVisibility(View.GONE);
                resultBox.setVisibility(View.VISIBLE);
                setTitle2("挑战结果");
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                finished = true;
            }
        } else {
            finished = super.onOptionsItemSelected(item);
        }
        return finished;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.speech_result_btn_play:
                // With no sequence running, the button starts playback from the first playable
                // row; otherwise it toggles pause and resume on the current row.
                if (playIndex == -1) {
                    playNext();
                    break;
                }
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }
                break;
            case R.id.speech_result_btn_again:
            case R.id.speech_result_again:
                // Retry outside homework mode restarts the dialogue with the same unit and items
                // and closes this result page.
                intent = ManMachineDialogueActivity.createIntent(this, bookId, unitItem, detailItems);
                finish();
                startActivity(intent);
                break;
            case R.id.speech_result_share: {
                uploadAndShare();
            }
            break;
            case R.id.btn_report: {  //查看报告
                // Both report buttons switch to the detail list, retitle the page and start
                // playing the recordings from the first playable row.
                detailBox.setVisibility(View.VISIBLE);
                resultBox.setVisibility(View.GONE);
                setTitle2("单句得分");
                playNext();
            }
            break;
            case R.id.speech_result_report: {  //查看报告
                detailBox.setVisibility(View.VISIBLE);
                resultBox.setVisibility(View.GONE);
                setTitle2("单句得分");
                playNext();
            }
            break;
            case R.id.btn_do_again: {  //再来一次
                // The pre-increment records the challenge just finished before it is handed to the
                // new dialogue activity, for example 1 becomes 2.
                Intent doAgainIntent = ManMachineDialogueActivity.createHomeworkIntent(this, bookId, unitItem, detailItems, true,challengeTimes,voicetestTimes,homeworkId,++completeChallengeTimes,true);
                finish();
                startActivity(doAgainIntent);
            }
            break;
            case R.id.btn_save_homework: {//保存作业
                String finishStr = "未完成";
                // The status text reads completed once the finished count reaches the required
                // count, for example 3 of 3, and not completed for 2 of 3.
                if(completeChallengeTimes >= challengeTimes){
                    finishStr = "已完成";
                }
                BaseCommonFragmentDialog.show(this, "提示", "需挑战" + challengeTimes + "次,已挑战" + completeChallengeTimes + "次," + finishStr + "作业,确认提交作业吗？(提交之后不可再次提交)", new BaseCommonFragmentDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Submits only after the user confirms, passing the counters as strings
                        // and the flag "1".
                        submitHomework(UserCache.getUid(),homeworkId,unitItem.getOralunitId(),voicetestTimes+"",completeChallengeTimes+"","1");
                    }
                });
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and nulls it so no further listener work runs. The popup is
        // dismissed so its window does not outlive the activity.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (uploadPopup != null && uploadPopup.isShowing()) {
            uploadPopup.dismiss();
        }
        super.onDestroy();
    }

    // 播放下一条有录音的句子，全部播完后回到初始状态
    private void playNext() {
        // Recurses past rows with no recording path; going past the last row resets playIndex to
        // -1 so the next play tap starts over.
        playIndex++;
        if (playIndex > detailAdapter.getCount() - 1) {
            playIndex = -1;
            return;
        }
        if (TextUtils.isEmpty(detailAdapter.getDetailItem(playIndex).getEvaluationPath())) {
            playNext();
            return;
        }

        audioPlayer.setSource(detailAdapter.getDetailItem(playIndex).getEvaluationPath());
        audioPlayer.setArgs(new Object[]{playIndex});
        audioPlayer.play();
    }

    // 先上传录音获取记录id，再分享
    private void uploadAndShare() {
        // Ignores repeated taps while an upload popup is showing and pauses playback before
        // sharing.
        if (uploadPopup != null && uploadPopup.isShowing()) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        if (!TextUtils.isEmpty(recordId)) {
            shareResult();
            return;
        }
        if (uploadModel == null) {
            uploadModel = new SpeechEvaluationRepository(this);
        }

        // Rebuilds the popup views each time, so the counters and progress bar start from zero for
        // this upload.
        uploadedCount = 0;
        uploadView = LayoutInflater.from(this).inflate(com.valnoto.yyb.R.layout.view_speech_upload, null);
        uploadProgress = (ProgressBar) uploadView.findViewById(com.valnoto.yyb.R.id.speech_upload_progress);
        uploadText = (TextView) uploadView.findViewById(com.valnoto.yyb.R.id.speech_upload_tv);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The popup is 90% of the screen width, for example 972 px on a 1080 px screen. It is
        // neither focusable nor dismissed by outside touches, so only the upload callbacks and
        // onDestroy close it.
        uploadPopup = new PopupWindow(uploadView, (int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT, false);
        uploadPopup.setBackgroundDrawable(new ColorDrawable());
        uploadPopup.setOutsideTouchable(false);
        uploadPopup.setFocusable(false);
        uploadPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        uploadPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        // Dims the activity window behind the popup; the dismiss listener restores alpha to 1.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        params.dimAmount = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        uploadPopup.showAtLocation(detailBox, Gravity.CENTER, 0, 0);
        uploadModel.uploadEvaluations(unitItem.getOralunitId(), UserCache.getUid(), detailItems, new SpeechEvaluationRepository.EvaluationUploadListener() {
            @Override
            public void onUploadComplete() {
                uploadedCount++;
                Message message = new Message();
                message.what = 1;
                uploadHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(String recordId) {
                // Stores the id before dismissing, so later share taps reuse it without uploading
                // again; sharing is skipped if the activity is already finishing.
                ManMachineDialogueResultActivity.this.recordId = recordId;
                uploadPopup.dismiss();
                if (isFinishing()) {
                    return;
                }
                shareResult();
            }

            @Override
            public void onError(String what) {
                // Both failure paths close the popup and show the message, leaving recordId empty
                // so the next tap retries the upload.
                uploadPopup.dismiss();
                CommonUtils.showToastIfNotEmpty(ManMachineDialogueResultActivity.this, what);
            }

            @Override
            public void onNetworkError(String what) {
                uploadPopup.dismiss();
                CommonUtils.showToastIfNotEmpty(ManMachineDialogueResultActivity.this, what);
            }
        });
    }

    private void shareResult() {
        // The share link is built from recordId, so this must only run after an upload has set it.
        // The dialog is kept in a field because onActivityResult forwards results to it.
        shareDialog = ShareDialog.newInstanceWithListener(unitItem.getName(), "挑战人：" + UserCache.getUser().getName(), "http://www.oralshare.example/oralunitRecord.html?recordId=" + recordId, "", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // A completed share requests the point rule for sharing, just as initData requests
                // the one for finishing the challenge.
                presenter.loadRule(PointRuleEnum.eFinishSpeechEvaluationShare);
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {

            }
        });
        shareDialog.showFragment(this, shareDialog);
    }

    /**
     * 设置是否挑战成功
     */
    public void setSuccess(boolean success) {
        // Only the failure case changes the images and shows the tip; passing true leaves the
        // default success layout.
        this.success = success;
        if (!this.success) {
            resultImage.setImageResource(R.drawable.icon_cry);
            resultStatusImage.setImageResource(R.drawable.speech_failure);
            findCachedView(R.id.speech_result_tip).setVisibility(View.VISIBLE);
        }
    }

    public void submitHomework(String uid, final String homeworkId, String refId, String voicetestTime, String completeTimes, String flag){
        // Null arguments leave the other submission fields unset for this type of homework.
        RetrofitManager.getInstance().getApiService().submitHomework(uid,homeworkId,null,refId,null,null, null, flag, voicetestTime,completeTimes, null).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel data) throws JSONException {
                showError("提交成功");
                // Missing attributes count as not complete. A reply with isComplete other than 0
                // opens the homework report; otherwise a refresh broadcast is sent. The page
                // finishes in both cases.
                int isComplete = 0;
                if (data.attributes != null) {
                    isComplete = new JSONObject(data.attributes.toString()).getInt("isComplete");
                }
                if(isComplete == 0) {
                    sendRefreshBroadcast();
                }else {
                    Intent intent = HomeworkReportActivity.buildDoHomeworkIntent(ManMachineDialogueResultActivity.this, homeworkId, true);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void showError(String msg) {
                ManMachineDialogueResultActivity.this.showError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel data) {
                showError(data.msg);
            }
        });
    }

    private void sendRefreshBroadcast() {
        // Broadcasts the "REFRESH_LIST" action so receivers registered for it can reload their
        // lists.
        Intent intent = new Intent("REFRESH_LIST");
        intent.setAction("REFRESH_LIST");
        sendBroadcast(intent);
    }

}
