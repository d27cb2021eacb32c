/*
 * Drives one speaking-practice unit: it loads the unit's sentences from the server, shows them in
 * a RecyclerView through SpeechEvaluationAdapter, and lets the learner hear a reference audio,
 * record an attempt for scoring and play that recording back. Selecting a row plays its reference
 * audio. When that audio finishes, recording starts on its own. When scoring returns for the row
 * that is also the speaking row, the recording is played back after half a second. Row state lives
 * in SpeechEvaluationDetailItem objects that every player, downloader, synthesizer and evaluator
 * callback finds by row position, writes through adapter.setItem and redraws with refreshItem or
 * refreshButton. In homework mode the same screen also picks homework parts, counts repeated
 * attempts and submits or hands off to the challenge screen.
 */
package com.valnoto.yyb.book.speechevaluation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechConstant;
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
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.SpeechHomeworkSaveActivity;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.book.homework.widget.BaseCommonFragmentDialog;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationRepository;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.db.entity.SpokenInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.utils.audio.SoundEffects;
import com.valnoto.yyb.framework.utils.parser.EvaluationResultParser;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.model.PointRulePresenter;
import com.valnoto.yyb.point.model.PointView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also receives view clicks through onClick below, for the redo and submit buttons,
 * and point-rule callbacks through PointView; showPointReward records that the reward was granted.
 */
public class SpeechActivity extends BaseActivity<PointRulePresenter> implements PointView {
  /**
   * Set from the launching intent in initViews. In homework mode the options menu is hidden, the
   * part-selection panel is shown and the confirm button opens the save screen instead of the
   * dialogue screen.
   */
  private boolean isHomework;
  /**
   * Set when the learner is doing assigned homework. It hides the confirm button, shows the
   * redo/submit panel after the last row is selected, and enables the attempt counters read from
   * the intent.
   */
  private boolean isDoHomework;
  /**
   * Number of challenge rounds assigned. A value above 0 makes the submit button hand off to the
   * challenge screen instead of submitting directly.
   */
  private int challengeTimes;
  /**
   * Required number of evaluation passes. It is only compared against completedCount when the
   * submit dialog's text is built.
   */
  private int voiceTestTimes;
  private String homeworkId;
  private LinearLayout talkBoxLayout;
  private LinearLayout homeworkLayout;
  private LinearLayout doHomeworkLayout;
  private CheckBox evaluatingCheckBox;
  private CheckBox challengeCheckBox;
  private Button confirmButton;
  /**
   * Homework parts picked with the two check boxes: 0 is added when the challenge box is checked
   * and 1 when the evaluation box is checked, so the set holds at most these two values.
   */
  HashSet<Integer> selectedPositions = new HashSet<>();
  /**
   * Plays the reference audio of a row, whether downloaded, cached or synthesized. Its args carry
   * the row position so savePlayerListener can update that row.
   */
  private PlayerDelegate savePlayer;
  /**
   * Plays back the learner's own recording for a row. Its args carry the row position for
   * evaluationPlayerListener.
   */
  private PlayerDelegate evaluationPlayer;
  private FileDownloadListener downloadListener;
  private SpeechEvaluator evaluator;
  /**
   * Row whose reference audio was last requested. Synthesizer callbacks and finished downloads use
   * it to decide which row to update or autoplay.
   */
  private int speakingPosition = 0;
  /**
   * Row currently being recorded and scored, or -1 when none is; every evaluator callback checks
   * for -1 before touching the adapter.
   */
  private int evaluatingPosition = -1;
  private Handler handler = new Handler();
  /**
   * Milliseconds counted by progressRunnable since recording began. It is reset to 0 on each
   * start.
   */
  private int evaluationElapsed = 0;
  /**
   * Expected recording length in milliseconds, taken from the row's read time in onBeginOfSpeech
   * and used as the denominator of the recording progress.
   */
  private int evaluationDuration = 0;
  private Runnable progressRunnable;
  /**
   * Both flags are loaded from saved preferences in initViews, changed by the settings popup, and
   * read by the adapter through isShowTranslate and isRecite.
   */
  private boolean showTranslate = true;
  private boolean recite = false;
  private Menu menu;
  private PopupWindow settingPopup;
  private String bookId;
  private SpeechEvaluationListUnitItem unitItem;
  private BookInfoItem bookInfo;
  private ArrayList<SpeechEvaluationDetailItem> detailItems;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private SpeechEvaluationAdapter.ItemActionListener itemActionListener;
  private SpeechEvaluationAdapter adapter;
  private SpeechEvaluationRepository speechModel;
  private SpeechSynthesizer synthesizer;

  /**
   * Builds the launch intent for normal or do-homework use. The extra keys must match the reads in
   * initViews and initData; note the lowercase "voicetestTimes" key.
   */
  public static Intent createIntent(Context context, String bookId,
                                    SpeechEvaluationListUnitItem item, boolean isHomework, boolean isDoHomework,
                                    int challengeTimes, int voiceTestTimes, String homeworkId) {
    Intent intent = new Intent(context, SpeechActivity.class);
    intent.putExtra("bookId", bookId);
    intent.putExtra("item", item);
    intent.putExtra("isHomework", isHomework);
    intent.putExtra("isDoHomework", isDoHomework);
    intent.putExtra("voicetestTimes", voiceTestTimes);
    intent.putExtra("challengeTimes", challengeTimes);
    intent.putExtra("homeworkId", homeworkId);
    return intent;
  }

  /**
   * Builds the launch intent for assigning homework. It carries the book info and a name that the
   * confirm button forwards to the save screen, but no attempt counts, so those stay 0.
   */
  public static Intent createHomeworkIntent(Context context, String bookId,
                                            SpeechEvaluationListUnitItem item, boolean isHomework, boolean isDoHomework,
                                            BookInfoItem bookItem, String name) {
    Intent intent = new Intent(context, SpeechActivity.class);
    intent.putExtra("bookId", bookId);
    intent.putExtra("item", item);
    intent.putExtra("isHomework", isHomework);
    intent.putExtra("isDoHomework", isDoHomework);
    intent.putExtra("bookItem", bookItem);
    intent.putExtra("name", name);
    return intent;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_speech;
  }

  @Override
  protected void initViews() {
    // Mode flags are read first because later steps in this method and initData branch on them.
    isHomework = getIntent().getBooleanExtra("isHomework", false);
    isDoHomework = getIntent().getBooleanExtra("isDoHomework", false);
    if (isHomework) {
      bookInfo = (BookInfoItem) getIntent().getSerializableExtra("bookItem");
    }
    
    if (isDoHomework) {
      challengeTimes = getIntent().getIntExtra("challengeTimes", 0);
      voiceTestTimes = getIntent().getIntExtra("voicetestTimes", 0);
      homeworkId = getIntent().getStringExtra("homeworkId");
    }
    
    // The presenter is created before any scoring can finish, because onResult may call
    // presenter.loadRule.
    presenter = new PointRulePresenter(UserCache.getUid(), this);
    
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    
    talkBoxLayout = (LinearLayout) findViewById(R.id.talk_box);
    
    evaluatingCheckBox = (CheckBox) findViewById(R.id.homework_evaluating);
    challengeCheckBox = (CheckBox) findViewById(R.id.homework_challenge);
    homeworkLayout = (LinearLayout) findViewById(R.id.ll_homework);
    doHomeworkLayout = (LinearLayout) findViewById(R.id.ll_do_homework);
    confirmButton = (Button) findViewById(R.id.speech_btn_confirm);
    
    doAgainButton = getButton(R.id.btn_do_again);
    submitButton = getButton(R.id.btn_submit);
    
    doAgainButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    
    // Check-box listeners are bound before either box can change, so selectedPositions and the
    // button text stay in step from the first tap.
    bindHomeworkCheckBoxes();
    
    if (isDoHomework) {
      confirmButton.setVisibility(View.GONE);
    }
    
    if (!isHomework) {
      // Outside homework mode the button stops every playback and any recording, then opens the
      // dialogue screen with the loaded rows; without a network only a toast is shown.
      confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // These null-free calls assume the players and the evaluator already exist. The players
          // are built at the end of this method and the evaluator in initData, both before the
          // user can tap.
          if (evaluationPlayer.isPlaying()) {
            evaluationPlayer.pause();
          }
          if (evaluator.isEvaluating()) {
            evaluator.stopEvaluating();
          }
          if (savePlayer.isPlaying()) {
            savePlayer.pause();
          }
          if (CommonUtils.isNetworkConnected(SpeechActivity.this)) {
            Intent intent = ManMachineDialogueActivity.createIntent(SpeechActivity.this, bookId,
                    unitItem, detailItems);
            startActivity(intent);
          } else {
            CommonUtils.showLongToast(SpeechActivity.this, "此功能需要连接网络~");
          }
        }
      });
    } else {
      confirmButton.setText("未选择");
      confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (evaluationPlayer.isPlaying()) {
            evaluationPlayer.pause();
          }
          if (evaluator.isEvaluating()) {
            evaluator.stopEvaluating();
          }
          if (savePlayer.isPlaying()) {
            savePlayer.pause();
          }
          // With nothing selected only an error is shown. Otherwise the chosen parts go to the
          // save screen as a list of 0 and/or 1 values.
          if (selectedPositions.size() < 1) {
            showError("请选择作业");
          } else {
            Integer[] array  = selectedPositions.toArray(new Integer[selectedPositions.size()]);
            int[] mode  = new int[array.length];
            for (int i = 0;i<array.length;i++){
              mode[i] = array[i];
            }
            
            ArrayList<Integer> positions = new ArrayList<>();
            positions.addAll(selectedPositions);
            Intent intent = SpeechHomeworkSaveActivity.createIntent(SpeechActivity.this, bookInfo,
                    unitItem, positions,
                    getIntent().getStringExtra("name"));
            startActivity(intent);
          }
        }
      });
    }
    
    // Each player gets its own listener, so reference playback and recording playback update
    // different flags and buttons on the row.
    savePlayer = new PlayerDelegate(this, savePlayerListener);
    evaluationPlayer = new PlayerDelegate(this, evaluationPlayerListener);
    savePlayer.setInterval(100);
    evaluationPlayer.setInterval(100);
    
    showTranslate = CommonUtils.getBooleanOrFalse(this, "speech_is_show_translate");
    recite = CommonUtils.getBooleanOrFalse(this, "speech_is_recite");
    // The tip dialog appears only in free-practice mode and only when SpeechTipDialog reports it
    // should.
    if(SpeechTipDialog.shouldShowTip(this) && !isHomework && !isDoHomework){
      new SpeechTipDialog().show(getFragmentManager(), "speechTipDialog");
    }
  }

  @Override
  protected void initData() {
    // Relies on views and mode flags set in initViews: homeworkLayout, talkBoxLayout,
    // challengeCheckBox and isHomework.
    Intent intent = super.getIntent();
    bookId = intent.getStringExtra("bookId");
    unitItem = (SpeechEvaluationListUnitItem) intent.getSerializableExtra("item");
    
    if (isHomework) {
      homeworkLayout.setVisibility(View.VISIBLE);
    }
    
    // Without a dialogue part, the dialogue box is hidden in free practice. In homework mode it
    // stays visible but loses its challenge option, so only the evaluation part can be chosen.
    if (!unitItem.isHasTalk() && !isHomework) {
      talkBoxLayout.setVisibility(View.GONE);
    } else if (!unitItem.isHasTalk() && isHomework) {
      talkBoxLayout.setVisibility(View.VISIBLE);
      getTextView(R.id.tv_homework_challenge).setVisibility(View.GONE);
      challengeCheckBox.setVisibility(View.GONE);
    }
    
    setTitle2(unitItem.getName());
    // The speech SDK is initialised with the app id before the evaluator and synthesizer are
    // created, which the next calls need.
    SpeechUtility.createUtility(this, SpeechConstant.APPID + "=" + getResources().getString(R.string.iflytek_appid));
    
    // Order matters: setLanguage and initVoice write parameters into the evaluator and
    // synthesizer, so both must exist first.
    initEvaluator();
    initSynthesizer();
    setLanguage(unitItem.getLanguage());
    initVoice();
    initDownloadListener();
    
    speechModel = new SpeechEvaluationRepository(this);
    
    com.valnoto.yyb.CommonUtils.showLoading(SpeechActivity.this);
    // Rows are fetched asynchronously and the adapter is built only on success. Until then adapter
    // is null, and anything that uses it must wait for this callback.
    RetrofitManager.getInstance()
            .getApiService()
            .getOralUnitDetails(unitItem.getOralunitId())
            .enqueue(new HttpCallback<JSONObject>() {
              @Override
              public void onSuccess(BaseCallModel response) {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                try {
                  // Rows already practised carry a stored SpokenInfo. Their stored result is
                  // parsed again to color the text, and the local recording is attached only if
                  // the file still exists on disk.
                  detailItems = speechModel.parseDetailItems(unitItem.getOralunitId(),
                          response.obj.toString(), isHomework, isDoHomework);
                  for (int i = 0; i < detailItems.size(); i++) {
                    SpeechEvaluationDetailItem item = detailItems.get(i);
                    if (item.getSpokenInfo() != null) {
                      SpokenInfo info = item.getSpokenInfo();
                      BaseEvalResult result = new EvaluationResultParser().parse(info.getResult());
                      item.setContextSpannable(buildHighlightedText(item, result));
                      String evalPath = getEvaluationFile(item.getId());
                      if (FileUtils.exists(evalPath)) {
                        item.setEvaluationPath(evalPath);
                        info.setSpeakFilePath(evalPath);
                      }
                      item.setSpokenInfo(info);
                      detailItems.set(i, item);
                    }
                  }
                  initAdapter();
                } catch (JSONException e) {
                  CommonUtils.showToastIfNotEmpty(SpeechActivity.this, e.getMessage());
                }
              }
              
              @Override
              public void showError(String msg) {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                CommonUtils.showToastIfNotEmpty(SpeechActivity.this, msg);
              }
              
              @Override
              public void onBusinessError(BaseCallModel model) {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                CommonUtils.showToastIfNotEmpty(SpeechActivity.this, model.msg);
              }
            });
  }

  /**
   * Builds the row action listener and the adapter. The listener methods call each other:
   * onItemSelected starts playback through onSpeakClick, and savePlayerListener.onCompletion
   * starts recording through onEvaluateClick.
   */
  private void initAdapter() {
    itemActionListener = new SpeechEvaluationAdapter.ItemActionListener() {
      @Override
      public void onItemSelected(int position) {
        // Selecting a row first silences everything: both players are stopped, all downloads are
        // paused and any recording is cancelled, so only one row is ever active.
        savePlayer.stop();
        evaluationPlayer.stop();
        FileDownloader.getImpl().pauseAll();
        if (evaluator.isEvaluating()) {
          evaluator.stopEvaluating();
        }
        itemActionListener.onSpeakClick(position);
        speakingPosition = position;
        // In do-homework mode reaching the last row reveals the redo/submit panel.
        if ((position == detailItems.size()-1) && isDoHomework) {
          doHomeworkLayout.setVisibility(View.VISIBLE);
        }
      }
      
      @Override
      public void onShowResult(int position) {
        SpeechEvaluationDetailItem detailItem = adapter.getDetailItem(position);
        if (detailItem.getSpokenInfo() != null) {
          // Shows the parsed scoring result of a practised row in a message dialog; rows never
          // scored do nothing.
          BaseEvalResult baseEvalResult = new EvaluationResultParser().parse(detailItem.getSpokenInfo().getResult());
          MyResultMsgDialog.showMessage(SpeechActivity.this, baseEvalResult.toString());
        }
      }
      
      @Override
      public void onSpeakClick(int position) {
        if (evaluationPlayer.isPlaying()) {
          evaluationPlayer.pause();
        }
        if (evaluator.isEvaluating()) {
          evaluator.stopEvaluating();
        }
        if (savePlayer.isPlaying()) {
          savePlayer.pause();
        } else {
          SpeechEvaluationDetailItem detailItem = adapter.getDetailItem(position);
          if (!TextUtils.isEmpty(detailItem.getSaveFilePath())) {
            // Replaying the same file resumes the current source. Switching files resets the
            // source and re-tags the player with the new row position.
            if (savePlayer.getSource().equals(detailItem.getSaveFilePath())) {
              savePlayer.play();
            } else {
              savePlayer.setSource(detailItem.getSaveFilePath());
              savePlayer.setArgs(new Object[]{position});
              savePlayer.play();
            }
          } else if (detailItem.getDownLoadStatus() == FileDownloadStatus.progress) {
            // Tapping during a download pauses it; the paused callback then updates the row.
            FileDownloader.getImpl().pause(detailItem.getDownLoadId());
          } else if (!TextUtils.isEmpty(detailItem.getMp3File())) {
            String path = getSynthesizeFilePath(detailItem.getId(), detailItem.getMp3File());
            // The download saves to the synthesizer folder and is tagged with the row position,
            // which every downloadListener callback reads back to find the row. Progress is
            // reported up to 100 times.
            FileDownloader.getImpl().create(detailItem.getMp3File())
                    .setListener(downloadListener)
                    .addHeader("Accept-Encoding", "identity")
                    .setCallbackProgressTimes(100)
                    .setPath(path)
                    .setTag(Integer.valueOf(position))
                    .start();
          } else {
            // Rows without a URL use text-to-speech. A file synthesized earlier is reused;
            // otherwise the synthesizer writes a new file at the same path while speaking, so the
            // next tap finds it.
            String filePath = getSynthesizeFile(detailItem.getId());
            if (FileUtils.exists(filePath)) {
              detailItem.setFilePath(filePath);
              adapter.setItem(position, detailItem);
              savePlayer.setSource(detailItem.getFilePath());
              savePlayer.setArgs(new Object[]{position});
              savePlayer.play();
            } else {
              setSynthesizerAudioPath(detailItem.getId());
              synthesizer.startSpeaking(detailItem.getText(), synthesizerListener);
            }
          }
        }
      }
      
      @Override
      public void onEvaluateClick(int position) {
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        if (savePlayer.isPlaying()) {
          savePlayer.pause();
        }
        if (evaluationPlayer.isPlaying()) {
          evaluationPlayer.pause();
        }
        if (evaluator.isEvaluating()) {
          evaluator.stopEvaluating();
        } else {
          evaluatingPosition = position;
          startEvaluation(item);
        }
      }
      
      @Override
      public void onPlayEvaluation(int position) {
        if (savePlayer.isPlaying()) {
          savePlayer.pause();
        }
        if (evaluator.isEvaluating()) {
          evaluator.stopEvaluating();
        }
        if (evaluationPlayer.isPlaying()) {
          evaluationPlayer.pause();
        } else {
          SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
          if (!TextUtils.isEmpty(item.getEvaluationPath())) {
            evaluationPlayer.setSource(item.getEvaluationPath());
            evaluationPlayer.setArgs(new Object[]{position});
            evaluationPlayer.play();
          } else {
            CommonUtils.showToastIfNotEmpty(SpeechActivity.this, "请先评测");
          }
        }
      }
    };
    adapter = new SpeechEvaluationAdapter(this, layoutManager,
            recyclerView, detailItems, isHomework, itemActionListener);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Callbacks for the reference-audio player. Each reads the row position from the first arg and
   * ignores calls made without args.
   */
  private PlayerListener savePlayerListener = new PlayerListener() {
    @Override
    public void onPrepared(Object... objects) {
    
    }
    
    @Override
    public void onError(int what, int extra, Object... objects) {
    
    }
    
    @Override
    public void onSeekComplete(Object... objects) {
    
    }
    
    @Override
    public void onProgress(int what, double progress, Object... objects) {
      // Progress is treated as a fraction: 0.37 becomes 37 on the speak button. Updates are
      // skipped while the activity is finishing or before a duration is known.
      if (!isFinishing() && savePlayer.getDuration() > 0) {
        if (objects.length > 0) {
          int position = (int) objects[0];
          SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
          item.setSpeechProgress((int) (progress * 100));
          adapter.setItem(position, item);
          adapter.refreshButton(position, R.id.speech_btn_speech);
        }
      }
    }
    
    @Override
    public void onStart(Object... objects) {
      if (objects.length > 0) {
        int position = (int) objects[0];
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        item.setPlayAudio(true);
        item.setSpeechProgress(0);
        adapter.setItem(position, item);
        adapter.refreshItem(position);
      }
    }
    
    @Override
    public void onPause(Object... objects) {
      if (objects.length > 0) {
        int position = (int) objects[0];
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        item.setPlayAudio(false);
        adapter.setItem(position, item);
        adapter.refreshItem(position);
      }
    }
    
    @Override
    public void onStop(Object... objects) {
      if (!isFinishing()) {
        if (objects.length > 0) {
          int position = (int) objects[0];
          evaluationPlayer.setArgs(new Object[0]);
          SpeechEvaluationDetailItem detailItem = adapter.getDetailItem(position);
          detailItem.setPlayAudio(false);
          detailItem.setSpeechProgress(0);
          adapter.setItem(position, detailItem);
          adapter.refreshItem(position);
        }
      }
    }
    
    @Override
    public void onCompletion(Object... objects) {
      if (!isFinishing()) {
        if (objects.length > 0) {
          int position = (int) objects[0];
          evaluationPlayer.setArgs(new Object[0]);
          SpeechEvaluationDetailItem detailItem = adapter.getDetailItem(position);
          detailItem.setPlayAudio(false);
          detailItem.setSpeechProgress(0);
          adapter.setItem(position, detailItem);
          adapter.refreshItem(position);
          itemActionListener.onEvaluateClick(position);
        }
      }
    }
  };

  /**
   * Callbacks for the recording-playback player. They mirror the reference player's handlers but
   * update the play flag, play progress and play button instead.
   */
  private PlayerListener evaluationPlayerListener = new PlayerListener() {
    @Override
    public void onPrepared(Object... objects) {
    
    }
    
    @Override
    public void onError(int what, int extra, Object... objects) {
    
    }
    
    @Override
    public void onSeekComplete(Object... objects) {
    
    }
    
    @Override
    public void onProgress(int what, double progress, Object... objects) {
      // Same fraction-to-percent step as the reference player, written to the play button.
      if (!isFinishing() && evaluationPlayer.getDuration() > 0) {
        if (objects.length > 0) {
          int position = (int) objects[0];
          SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
          item.setPlayProgress((int) (progress * 100));
          adapter.setItem(position, item);
          adapter.refreshButton(position, R.id.speech_btn_play);
        }
      }
    }
    
    @Override
    public void onStart(Object... objects) {
      if (objects.length > 0) {
        int position = (int) objects[0];
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        item.setPlayEvaluation(true);
        item.setPlayProgress(0);
        adapter.setItem(position, item);
        adapter.refreshItem(position);
      }
    }
    
    @Override
    public void onPause(Object... objects) {
      if (objects.length > 0) {
        int position = (int) objects[0];
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        item.setPlayEvaluation(false);
        adapter.setItem(position, item);
        adapter.refreshItem(position);
      }
    }
    
    @Override
    public void onStop(Object... objects) {
      if (!isFinishing() && objects.length > 0) {
        int position = (int) objects[0];
        SpeechEvaluationDetailItem detailItem = adapter.getDetailItem(position);
        detailItem.setPlayEvaluation(false);
        detailItem.setPlayProgress(0);
        adapter.setItem(position, detailItem);
        adapter.refreshItem(position);
      }
    }
    
    @Override
    public void onCompletion(Object... objects) {
      if (!isFinishing()) {
        if (objects.length > 0) {
          int position = (int) objects[0];
          SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
          item.setPlayEvaluation(false);
          item.setPlayProgress(0);
          adapter.setItem(position, item);
          adapter.refreshItem(position);
        }
      }
    }
  };

  /**
   * Drives the recording progress bar by adding 100 ms every 100 ms until evaluationDuration is
   * reached. For example, with a 3000 ms read time, after 15 ticks elapsed is 1500 and the bar
   * shows 50. With a duration of 0 the first tick does nothing and no division happens.
   */
  private void startEvaluationProgress() {
    // One runnable is created lazily and reused. Starting again resets the elapsed time and posts
    // it once more.
    if (progressRunnable == null) {
      progressRunnable = new Runnable() {
        @Override
        public void run() {
          if (evaluationElapsed < evaluationDuration) {
            evaluationElapsed += 100;
            double progress = ((double) evaluationElapsed / (double) evaluationDuration);
            SpeechEvaluationDetailItem item = adapter.getDetailItem(evaluatingPosition);
            item.setEvaluationProgress((int) (progress * 100));
            adapter.refreshButton(evaluatingPosition, R.id.speech_btn_evaluation);
            handler.postDelayed(this, 100);
          }
        }
      };
    }
    evaluationElapsed = 0;
    handler.postDelayed(progressRunnable, 100);
  }

  private void stopEvaluationProgress() {
    // Removes only pending posts of the shared runnable; the row's progress value is cleared by
    // the callers.
    handler.removeCallbacks(progressRunnable);
  }

  private void initDownloadListener() {
    // Every callback maps the task tag back to a row position, which is set when the task is
    // created in onSpeakClick.
    downloadListener = new FileDownloadListener() {
      @Override
      protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        int position = (int) task.getTag();
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        item.setDownLoadId(task.getId());
        item.setDownLoadStatus(FileDownloadStatus.pending);
        adapter.setItem(position, item);
        adapter.refreshItem(position);
      }
      
      @Override
      protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        int position = (int) task.getTag();
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        item.setDownLoadStatus(FileDownloadStatus.progress);
        // Percentage of bytes received. For example 512 of 2048 bytes gives 0.25, then 25.
        item.setDownLoadProgress((int) (soFarBytes / (double) totalBytes * 100));
        adapter.setItem(position, item);
        adapter.refreshButton(position, R.id.speech_btn_speech);
      }
      
      @Override
      protected void completed(BaseDownloadTask task) {
        int position = (int) task.getTag();
        SpeechEvaluationDetailItem detailItem = adapter.getDetailItem(position);
        detailItem.setDownLoadStatus(FileDownloadStatus.completed);
        // The saved path is rebuilt with the same helper used when the download started, so both
        // point at the same file.
        detailItem.setSaveFilePath(getSynthesizeFilePath(detailItem.getId(), detailItem.getMp3File()));
        adapter.setItem(position, detailItem);
        adapter.refreshItem(position);
        // Autoplay happens only if the learner has not moved to another row during the download;
        // otherwise the file is just kept for the next tap.
        if (speakingPosition == position && savePlayer != null) {
          savePlayer.setSource(detailItem.getSaveFilePath());
          savePlayer.setArgs(new Object[]{position});
          savePlayer.play();
        }
      }
      
      @Override
      protected void blockComplete(BaseDownloadTask task) {
      
      }
      
      @Override
      protected void error(BaseDownloadTask task, Throwable e) {
        // The failure is logged and marked on the row with a message; the download is not retried
        // here.
        Log.e("DownLoad", String.valueOf(e.getMessage()));
        int position = (int) task.getTag();
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        item.setDownLoadStatus(FileDownloadStatus.error);
        item.setMsg("下载失败");
        adapter.setItem(position, item);
        adapter.refreshItem(position);
      }
      
      @Override
      protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
      
      }
      
      @Override
      protected void warn(BaseDownloadTask task) {
      
      }
      
      @Override
      protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        int position = (int) task.getTag();
        SpeechEvaluationDetailItem item = adapter.getDetailItem(position);
        item.setDownLoadStatus(FileDownloadStatus.paused);
        adapter.setItem(position, item);
        adapter.refreshItem(position);
      }
      
      @Override
      protected void connected(BaseDownloadTask task, String etag, boolean fromBreakpoint, int soFarBytes, int totalBytes) {
      
      }
    };
  }

  /**
   * Creates the evaluator with default limits; startEvaluation replaces the timeout and both
   * voice-detection limits with each row's read time.
   */
  private void initEvaluator() {
    evaluator = SpeechEvaluator.createEvaluator(this, null);
    evaluator.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
    evaluator.setParameter(SpeechConstant.VAD_BOS, "5000");
    evaluator.setParameter(SpeechConstant.VAD_EOS, "1800");
    evaluator.setParameter(SpeechConstant.SPEECH_TIMEOUT, "-1");
    evaluator.setParameter(SpeechConstant.RESULT_LEVEL, "complete");
  }

  private EvaluatorListener evaluatorListener = new EvaluatorListener() {
    @Override
    public void onVolumeChanged(int volume, byte[] data) {
    }
    
    // Fires when the evaluator detects speech start. The row's read time becomes the progress
    // denominator and the progress ticker starts.
    @Override
    public void onBeginOfSpeech() {
      if (evaluatingPosition != -1) {
        SpeechEvaluationDetailItem item = adapter.getDetailItem(evaluatingPosition);
        evaluationDuration = item.getReadTime();
        item.setEvaluation(true);
        item.setEvaluationProgress(0);
        adapter.setItem(evaluatingPosition, item);
        adapter.refreshItem(evaluatingPosition);
        startEvaluationProgress();
      }
    }
    
    @Override
    public void onEndOfSpeech() {
      if (evaluatingPosition != -1) {
        SpeechEvaluationDetailItem item = adapter.getDetailItem(evaluatingPosition);
        item.setEvaluation(false);
        item.setEvaluationProgress(0);
        adapter.setItem(evaluatingPosition, item);
        adapter.refreshItem(evaluatingPosition);
        stopEvaluationProgress();
      }
    }
    
    @Override
    public void onResult(EvaluatorResult result, boolean isLast) {
      if (isLast && evaluatingPosition != -1) {
        stopEvaluationProgress();
        EvaluationResultParser parser = new EvaluationResultParser();
        BaseEvalResult baseEvalResult = parser.parse(result.getResultString());
        
        SpeechEvaluationDetailItem item = adapter.getDetailItem(evaluatingPosition);
        item.setEvaluationProgress(0);
        item.setEvaluation(false);
        SpannableString spannable = buildHighlightedText(item, baseEvalResult);
        item.setContextSpannable(spannable);
        SpokenInfo spokenInfo = item.getSpokenInfo();
        // A first attempt gets a new SpokenInfo with the row and unit ids; later attempts
        // increment the speak count on the existing one.
        if (spokenInfo == null) {
          spokenInfo = new SpokenInfo(item.getId(), unitItem.getOralunitId(),
                  0, 1, 0, "");
        } else {
          spokenInfo.setSpeak(spokenInfo.getSpeak() + 1);
        }
        spokenInfo.setResult(result.getResultString());
        // The parsed score is multiplied by 20 and rounded. For example 4.2 gives 84 and 3.56
        // gives 71.
        spokenInfo.setScore(Math.round(baseEvalResult.score * 20));
        // The recording path is the same one set on the evaluator in startEvaluation, so the saved
        // info and the row point at the file just recorded.
        spokenInfo.setSpeakFilePath(getEvaluationFile(item.getId()));
        SpokenInfo savedSpokenInfo = speechModel.saveSpokenInfo(spokenInfo);
        
        item.setEvaluationPath(getEvaluationFile(item.getId()));
        item.setSpokenInfo(savedSpokenInfo);
        adapter.setItem(evaluatingPosition, item);
        adapter.refreshItem(evaluatingPosition);
        // If the scored row is also the one last played, the recording is replayed after 500 ms,
        // but only while the activity is visible and not finishing.
        if (evaluatingPosition == speakingPosition) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!isFinishing() && !CommonUtils.isAppInBackground(SpeechActivity.this)) {
                itemActionListener.onPlayEvaluation(evaluatingPosition);
                evaluatingPosition = -1;
              }
            }
          }, 500);
        } else {
          evaluatingPosition = -1;
        }
        // evaluatedIds holds each scored row id once. When its size equals the row count outside
        // homework mode, the point rule is requested. Requests repeat on later results until
        // showPointReward sets pointAwarded.
        if (!evaluatedIds.contains(item.getId())) {
          evaluatedIds.add(item.getId());
        }
        if (!pointAwarded && adapter.getItemCount() == evaluatedIds.size() && !isHomework) {
          presenter.loadRule(PointRuleEnum.eFinishSpeechEvaluationRead);
        }
      }
    }
    
    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    
    }
    
    @Override
    public void onError(SpeechError error) {
      if (evaluatingPosition != -1) {
        stopEvaluationProgress();
        SpeechEvaluationDetailItem item = adapter.getDetailItem(evaluatingPosition);
        item.setEvaluationProgress(0);
        item.setEvaluation(false);
        adapter.setItem(evaluatingPosition, item);
        adapter.refreshItem(evaluatingPosition);
        evaluatingPosition = -1;
      }
      String msg = "评测失败：" + error.getPlainDescription(true);
      // Known evaluator error codes get fixed short messages; any other code keeps the SDK's plain
      // description with a prefix.
      switch (error.getErrorCode()) {
        case 11401:
          msg = "无语音或音量太小";
          break;
        case 11402:
          msg = "信噪比低或有效语音过短";
          break;
        case 11403:
          msg = "评测失败";
          break;
        case 11404:
          msg = "单词格式错误";
          break;
        case 11405:
        case 11406:
        case 11407:
          msg = "评测失败";
          break;
        case 11408:
          msg = "该内容无法评测";
          break;
      }
      CommonUtils.showToastIfNotEmpty(SpeechActivity.this, msg);
    }
  };

  private SpannableString buildHighlightedText(SpeechEvaluationDetailItem item, BaseEvalResult evalResult) {
    SpannableString sString = null;
    try {
      sString = new SpannableString(item.getText());
      int j = 0;
      for (int i = 0; i < evalResult.sentences.size(); i++) {
        SentenceDetail sentence = evalResult.sentences.get(i);
        for (int k = 0; k < sentence.words.size(); k++) {
          ForegroundColorSpan normalColor = new ForegroundColorSpan(
                  ContextCompat.getColor(this, R.color.textPrimary));
          WordDetail wordDetail = sentence.words.get(k);
          int beginIdx = item.getLowercaseText().indexOf(wordDetail.text, j);
          // If the word is not found as written, a straight apostrophe is swapped for a curly one
          // and the search is retried. The replacement is one character for one, so advancing j by
          // the original word length still lands on the word's end.
          if (beginIdx == -1) {
            beginIdx = item.getLowercaseText().indexOf(wordDetail.text.replaceAll("'", "’"), j);
          }
          // Words that cannot be found stay uncolored and do not move the cursor, so later words
          // are still searched from the last match.
          if (beginIdx != -1) {
            ForegroundColorSpan fpan;
            if (wordDetail.score >= 3.5) {
              fpan = new ForegroundColorSpan(
                      ContextCompat.getColor(this, R.color.green9));
            } else {
              fpan = new ForegroundColorSpan(
                      ContextCompat.getColor(this, R.color.red));
            }
            j = beginIdx + wordDetail.text.length();
            sString.setSpan(fpan, beginIdx, j,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }
    } catch (Exception e) {
      CommonUtils.showToastIfNotEmpty(SpeechActivity.this, e.getMessage());
      e.printStackTrace();
    }
    return sString;
  }



  /**
   * Path of a downloaded reference file for a row: the unit's synthesizer folder plus the row id.
   */
  private String getSynthesizeFilePath(String id, String url) {
    String suffix = url.substring(url.lastIndexOf(".")); //后缀名
    String path = DownLoadFileDefine.buildFilePath(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe,
            unitItem.getOralunitId(), "synthesizer");
    return path + id;
  }

  private void startEvaluation(SpeechEvaluationDetailItem item) {
    // The row type picks the evaluation category, and the recording is written to the row's
    // evaluator file, which onResult later stores.
    setCategory(item.getType());
    setEvaluatorAudioPath(getEvaluationFile(item.getId()));
    String evaluatorText = item.getText();
    // Rows evaluated in the "read_word" category get a "[word]" header line before the text.
    // Hyphens become spaces in every category.
    if (evaluator.getParameter(SpeechConstant.ISE_CATEGORY).equals("read_word")) {
      evaluatorText = "[word]\n" + evaluatorText;
    }
    evaluatorText = evaluatorText.replaceAll("-", " ");
    // All three limits are set to the row's read time, replacing the defaults from initEvaluator
    // for this and later attempts.
    evaluator.setParameter(SpeechConstant.SPEECH_TIMEOUT, "" + item.getReadTime());
    evaluator.setParameter(SpeechConstant.VAD_BOS, "" + item.getReadTime());
    evaluator.setParameter(SpeechConstant.VAD_EOS, "" + item.getReadTime());
    final String finalEvaluatorText = evaluatorText;
    // Recording begins 500 ms later, and only if the activity is still alive; the ding sound below
    // is played straight away.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isFinishing() && evaluator != null) {
          evaluator.startEvaluating(finalEvaluatorText, null, evaluatorListener);
        }
      }
    }, 500);
    SoundEffects.playDingSecondary();
  }

  /**
   * Makes the synthesizer save its audio to the row's cache file, which onSpeakClick checks for on
   * later taps.
   */
  private void setSynthesizerAudioPath(String synthesizeId) {
    synthesizer.setParameter(SpeechConstant.AUDIO_FORMAT,
            getResources().getString(R.string.saveVoiceType));
    synthesizer.setParameter(SpeechConstant.TTS_AUDIO_PATH, getSynthesizeFile(synthesizeId));
  }



  /**
   * Synthesizer callbacks always update speakingPosition. That row is set in onItemSelected after
   * onSpeakClick starts speaking, which precedes these asynchronous callbacks.
   */
  private SynthesizerListener synthesizerListener = new SynthesizerListener() {
    @Override
    public void onSpeakBegin() {
      SpeechEvaluationDetailItem item = adapter.getDetailItem(speakingPosition);
      item.setPlayAudio(true);
      item.setSpeechProgress(0);
      adapter.setItem(speakingPosition, item);
      adapter.refreshItem(speakingPosition);
    }
    
    @Override
    public void onSpeakPaused() {
      SpeechEvaluationDetailItem item = adapter.getDetailItem(speakingPosition);
      item.setPlayAudio(false);
      adapter.setItem(speakingPosition, item);
      adapter.refreshItem(speakingPosition);
    }
    
    @Override
    public void onSpeakResumed() {
      SpeechEvaluationDetailItem item = adapter.getDetailItem(speakingPosition);
      item.setPlayAudio(true);
      adapter.setItem(speakingPosition, item);
      adapter.refreshItem(speakingPosition);
    }
    
    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {
    
    }
    
    @Override
    public void onSpeakProgress(int percent, int i1, int i2) {
      // The synthesizer reports whole percent values, so percent goes to the speak button
      // unchanged.
      SpeechEvaluationDetailItem item = adapter.getDetailItem(speakingPosition);
      item.setSpeechProgress(percent);
      adapter.setItem(speakingPosition, item);
      adapter.refreshButton(speakingPosition, R.id.speech_btn_speech);
    }
    
    @Override
    public void onCompleted(SpeechError error) {
      SpeechEvaluationDetailItem item = adapter.getDetailItem(speakingPosition);
      item.setPlayAudio(false);
      item.setSpeechProgress(0);
      adapter.setItem(speakingPosition, item);
      adapter.refreshItem(speakingPosition);
    }
    
    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
    
    }
  };

  /**
   * The unit's language is a numeric string used as an index into the language values array; a
   * non-numeric value makes Integer.parseInt throw.
   */
  private void setLanguage(String index) {
    String[] array = getResources().getStringArray(R.array.ise_language_values);
    evaluator.setParameter(SpeechConstant.LANGUAGE, array[Integer.parseInt(index)]);
  }

  /**
   * The row type is likewise an index into the category values array.
   */
  private void setCategory(String index) {
    String[] array = getResources().getStringArray(R.array.category_values);
    evaluator.setParameter(SpeechConstant.ISE_CATEGORY, array[Integer.parseInt(index)]);
  }

  private void setEvaluatorAudioPath(String path) {
    evaluator.setParameter(SpeechConstant.AUDIO_FORMAT,
            getResources().getString(R.string.saveVoiceType));
    evaluator.setParameter(SpeechConstant.ISE_AUDIO_PATH, path);

  }

  /**
   * Reference audio from synthesis is cached as the row id plus the configured audio extension in
   * the synthesizer folder.
   */
  private String getSynthesizeFile(String id) {
    String path = DownLoadFileDefine.buildFilePath(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe,
            unitItem.getOralunitId(), "synthesizer");
    return path + id + "." + getResources().getString(R.string.saveVoiceType);
  }

  /**
   * Learner recordings sit in a separate evaluator folder with the same naming, so a row's
   * reference and recording never overwrite each other.
   */
  private String getEvaluationFile(String id) {
    String path = DownLoadFileDefine.buildFilePath(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadYuYinPingCe,
            unitItem.getOralunitId(), "evaluator");
    return path + id + "." + getResources().getString(R.string.saveVoiceType);
  }

  /**
   * Cloud synthesis with speed 0 and volume 80. The voice is set afterwards by initVoice.
   */
  protected void initSynthesizer() {
    synthesizer = SpeechSynthesizer.createSynthesizer(this, null);
    synthesizer.setParameter(SpeechConstant.SPEED, "0");
    synthesizer.setParameter(SpeechConstant.VOLUME, "80");
    synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
  }

  /**
   * Language "1" selects the first US cloud voice; any other language selects the first Chinese
   * cloud voice.
   */
  private void initVoice() {
    String voicerLocal = "";
    if (unitItem.getLanguage().equals("1")) {
      String[] array = getResources().getStringArray(R.array.voicer_us_cloud_entries);
      String[] value = getResources().getStringArray(R.array.voicer_us_cloud_values);
      if ("".length() == 0) {
        voicerLocal = value[0];
      }
    } else {
      String[] array = getResources().getStringArray(R.array.voicer_cn_cloud_entries);
      String[] value = getResources().getStringArray(R.array.voicer_cn_cloud_values);
      if ("".length() == 0) {
        voicerLocal = value[0];
      }
    }
    setVoiceName(voicerLocal);
  }

  private void setVoiceName(String voice) {
    synthesizer.setParameter(SpeechConstant.VOICE_NAME, voice);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The settings menu is only offered outside homework mode, so menu stays null there.
    if (!isHomework) {
      getMenuInflater().inflate(R.menu.menu_set, menu);
      this.menu = menu;
    }
    return true;
  }

  /**
   * Builds the settings popup. Each switch saves its flag to preferences and redraws every row, if
   * the list is loaded yet, so text shows or hides at once.
   */
  private void showSettingPopup() {
    // 一个自定义的布局，作为显示的内容
    View menuView = getLayoutInflater().inflate(R.layout.view_speech_setting, null);
    SwitchCompat translateSwitch = (SwitchCompat) menuView.findViewById(R.id.translate_switch);
    translateSwitch.setChecked(showTranslate);
    translateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        showTranslate = b;
        CommonUtils.saveBoolean(SpeechActivity.this, "speech_is_show_translate", showTranslate);
        if (adapter != null) {
          adapter.refreshAll();
        }
      }
    });
    
    SwitchCompat reciteSwitch = (SwitchCompat) menuView.findViewById(R.id.recite_switch);
    reciteSwitch.setChecked(recite);
    reciteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        recite = b;
        CommonUtils.saveBoolean(SpeechActivity.this, "speech_is_recite", recite);
        if (adapter != null) {
          adapter.refreshAll();
        }
      }
    });
    
    Button btnClose = (Button) menuView.findViewById(R.id.setting_btn_close);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismiss the popup window
        settingPopup.dismiss();
      }
    });
    // The popup is focusable and closes on outside touches; the background drawable lets back and
    // outside taps reach the dismiss listener.
    settingPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // 设置弹出窗体可点击
    settingPopup.setTouchable(true);
    settingPopup.setOutsideTouchable(true);
    
    // 白色背景
    ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
    // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
    settingPopup.setBackgroundDrawable(dw);
    // 设置弹出窗体动画效果
    settingPopup.setAnimationStyle(R.style.popwin_anim_style);
    // 设置一个监听灰色背景恢复为原来
    settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
      }
    });
    // The window is dimmed to 40% while the popup shows; the dismiss listener restores an alpha of
    // 1.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏
    lp.alpha = 0.4f;
    lp.dimAmount = 0.4f;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    //设置屏幕透明度
    getWindow().setAttributes(lp);
    settingPopup.showAsDropDown(menuView);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    // The menu event is still passed to the superclass after the popup opens.
    if (id == R.id.menu_item_setting) {
      showSettingPopup();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // Leaving the screen pauses both players; an ongoing recording or synthesis is not stopped
    // here.
    super.onPause();
    if (evaluationPlayer != null) {
      evaluationPlayer.pause();
    }
    if (savePlayer != null) {
      savePlayer.pause();
    }
  }

  @Override
  protected void onDestroy() {
    if (evaluationPlayer != null) {
      evaluationPlayer.stop();
      evaluationPlayer.release();
      evaluationPlayer = null;
    }
    if (savePlayer != null) {
      savePlayer.stop();
      savePlayer.release();
      savePlayer = null;
    }
    if (evaluator != null) {
      evaluator.destroy();
      evaluator = null;
    }
    FileDownloader.getImpl().pause(downloadListener);
    if (synthesizer != null) {
      synthesizer.stopSpeaking();
      synthesizer.destroy();
      synthesizer = null;
    }
    super.onDestroy();
  }


  public boolean isShowTranslate() {
    return showTranslate;
  }
  
  public boolean isRecite() {
    return recite;
  }
  
  private Button doAgainButton;
  private Button submitButton;
  /**
   * Evaluation passes done in do-homework mode. It starts at 1 for the first pass, and each redo
   * adds 1.
   */
  private int completedCount = 1;
  /**
   * Distinct row ids scored in this session, used to detect when every row has been evaluated.
   */
  private List<String> evaluatedIds = new ArrayList<>();
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_do_again:
        // When layoutManager.findFirstVisibleItemPosition() is 0, the first row is rebound at once. Otherwise the list is
        // sent back to row 0 and the scroll listener rebinds it.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
          SpeechEvaluationAdapter.ItemHolder holder = adapter.createHolder(0);
          adapter.bindHolder(0, holder);
        } else {
          scrolledToTop = false;
          pendingReset = false;
          recyclerView.smoothScrollToPosition(0);
        }
        // The one-shot scroll listener removes itself at the first idle state. If no drag happened
        // and a fling was seen, row 0 is rebound once the list settles at the top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 0 空闲，1 拖动，2 惯性滑动
            switch (newState) {
              case 0:
                if (!scrolledToTop && pendingReset) {
                  SpeechEvaluationAdapter.ItemHolder holder = adapter.createHolder(0);
                  adapter.bindHolder(0, holder);
                }
                recyclerView.removeOnScrollListener(this);
                break;
              case 1:
                scrolledToTop = true;
                break;
              case 2:
                if (!scrolledToTop && !pendingReset) {
                  pendingReset = true;
                }
                break;
            }
          }
        });
        // A redo hides the panel again until the last row is reached, and counts one more pass.
        doHomeworkLayout.setVisibility(View.GONE);
        completedCount++;
        break;
      case R.id.btn_submit:
        // With challenge rounds assigned, confirming opens the challenge dialogue screen with the
        // pass count and closes this one. Otherwise the homework is submitted directly with a
        // challenge count of "0".
        if (challengeTimes > 0) {
          String res = "未完成";
          // The message says done when the passes reach the required count. For example, 2 passes
          // against 3 required reads as not done, but confirming is still allowed.
          if ( completedCount >= voiceTestTimes) {
            res = "已完成";
          }
          BaseCommonFragmentDialog.show(this, "提示",
                  "需评测" +voiceTestTimes+"次,已评测"+completedCount+"次,"+res+"评测作业,确认进入挑战作业吗？(进入之后不可再次做评测作业)",
                  new BaseCommonFragmentDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                      if (CommonUtils.isNetworkConnected(SpeechActivity.this)) {
                        Intent intent = ManMachineDialogueActivity.createHomeworkIntent
                                (SpeechActivity.this, bookId,
                                        unitItem, detailItems, true, challengeTimes, completedCount, homeworkId, 0, false);
                        startActivity(intent);
                        finish();
                      } else {
                        CommonUtils.showLongToast(SpeechActivity.this, "此功能需要连接网络~");
                      }
                    }
                  });
        } else {
          String res = "未完成";
          if ( completedCount >= voiceTestTimes) {
            res = "已完成";
          }
          BaseCommonFragmentDialog.show(this, "提示",
                  "需评测" +voiceTestTimes+"次,已评测"+completedCount+"次,"+res+"作业,确认提交作业吗？(提交之后不可再次提交)",
                  new BaseCommonFragmentDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                      submitHomework(UserCache.getUid(), homeworkId,
                              unitItem.getOralunitId(), completedCount+"","0", "1");
                    }
                  });
        }
        break;
    }
  }
  
  /**
   * Sends the attempt counts for this homework. On success, a server isComplete of 0 broadcasts a
   * list refresh and any other value opens the homework report. The screen closes either way, and
   * isComplete counts as 0 when no attributes come back.
   */
  public void submitHomework(String userId, final String deId,
                                    String oralUnitId, String completedCount,
                                    String challengeCount, String achieve) {
    RetrofitManager.getInstance()
            .getApiService()
            .submitHomework(userId, deId, null,
                    oralUnitId, null, null, null, achieve, completedCount, challengeCount, null)
            .enqueue(new HttpCallback<JSONObject>() {
              @Override
              public void onSuccess(BaseCallModel model) throws JSONException {
                SpeechActivity.this.showError("提交成功");
                int isComplete = 0;
                if (model.attributes != null) {
                  JSONObject jsonObject = new JSONObject(model.attributes.toString());
                  isComplete = jsonObject.getInt("isComplete");
                }
                if (isComplete == 0) {
                  sendRefreshBroadcast();
                } else {
                  Intent intent = HomeworkReportActivity.buildDoHomeworkIntent(SpeechActivity.this, deId, true);
                  startActivity(intent);
                }
                finish();
              }

              @Override
              public void showError(String msg) {
                SpeechActivity.this.showError(msg);
              }

              @Override
              public void onBusinessError(BaseCallModel model) {
                SpeechActivity.this.showError(model.msg);
              }
            });
  }

  /**
   * Keeps selectedPositions and the confirm text in step with both boxes. Each listener checks the
   * other box, so the set ends as {0}, {1}, {0,1} or empty. For example, checking evaluation while
   * challenge is already checked gives {0,1}.
   */
  private void bindHomeworkCheckBoxes() {
    challengeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          if (evaluatingCheckBox.isChecked()) {
            confirmButton.setText("已选评测，已选挑战");
            selectedPositions.add(0);
            selectedPositions.add(1);
          } else {
            confirmButton.setText("已选挑战");
            selectedPositions.remove(1);
            selectedPositions.add(0);
          }
        } else {
          if (evaluatingCheckBox.isChecked()) {
            confirmButton.setText("已选评测");
            selectedPositions.remove(0);
            selectedPositions.add(1);
          } else {
            confirmButton.setText("未选择");
            selectedPositions.clear();
          }
        }
      }
    });
    evaluatingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          if (challengeCheckBox.isChecked()) {
            confirmButton.setText("已选评测，已选挑战");
            selectedPositions.add(0);
            selectedPositions.add(1);
          } else {
            confirmButton.setText("已选评测");
            selectedPositions.remove(0);
            selectedPositions.add(1);
          }
        } else {
          if (challengeCheckBox.isChecked()) {
            confirmButton.setText("已选挑战");
            selectedPositions.remove(1);
            selectedPositions.add(0);
          } else {
            confirmButton.setText("未选择");
            selectedPositions.clear();
          }
        }
      }
    });
  }
  
  @Override
  public void showPointReward(PointRuleEnum type, int point) {
    // Marks the reward as granted so onResult stops requesting the point rule.
    pointAwarded = true;
    super.showPointReward(type, point);
  }

  /**
   * Broadcasts "REFRESH_LIST" after a submission that is not yet complete.
   */
  private void sendRefreshBroadcast() {
    Intent intent = new Intent("REFRESH_LIST");
    intent.setAction("REFRESH_LIST");
    sendBroadcast(intent);
  }

  /**
   * Scroll flags used by the redo button's listener: scrolledToTop is set by a drag and
   * pendingReset by a fling.
   */
  private boolean scrolledToTop = false;
  private boolean pendingReset = false;
  private boolean pointAwarded = false;
  String emptyText = "";
  
}
