/*
 * Shows the words of one dictation unit, plays each word's audio on tap, and leads on to a test
 * or, in homework mode, to saving the unit as homework. initData fetches the words and marks those
 * whose audio already sits at downloadUrl plus id plus suffix. A tap plays that file, or first
 * downloads it through FileDownloader and plays it on completion if the row is still current.
 * Player callbacks flag rows as playing, and with auto play on they step to the next row a second
 * after each word ends, wrapping to the top.
 */
package com.valnoto.yyb.book.word;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.WordDictationHomeworkSaveActivity;
import com.valnoto.yyb.book.listenExercise.ListenExerciseShowActivity;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.book.word.model.WordDictationListItem;
import com.valnoto.yyb.book.word.model.WordDownloader;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;

import org.json.JSONObject;

import java.util.List;

public class WordDictationShowActivity extends BaseActivity {
    private static final String TAG = WordDictationShowActivity.class.getSimpleName();

    private ListView listView;
    private ImageView playButton;

    private WordDictationShowAdapter adapter;
    private WordDownloader model;
    private PlayerDelegate player;

    private String bookId;
    private String moduleId;
    private String bookName;

    /**
     * Row of the word last chosen for playback, -1 until the first choice; download completion and
     * auto play compare against it so that only that row plays.
     */
    private int playingIndex = -1;
    /**
     * Toggled by the play button; while it is on, each finished word schedules the next one.
     */
    private boolean autoPlay = false;
    /**
     * True between onPause and onResume; work that would start playback in that window is stored
     * in resumeTask instead.
     */
    private boolean paused = false;
    /**
     * Only one deferred action is kept: a later one replaces an earlier one, and onResume runs it
     * once and clears it.
     */
    private Runnable resumeTask;

    private WordDictationListItem item;
    private List<WordDictationItem> items;
    private TextView quantityText;
    private CheckBox selectCheckBox;
    private Button chooseButton;
    private boolean isHomework;
    private LinearLayout homeworkLayout;
    private Button startButton;

    /**
     * The list item goes in as a Serializable extra, since initViews casts
     * getSerializableExtra("item") back to WordDictationListItem.
     */
    public static Intent newIntent(Context context, String bookId, String bookName, String moduleId, WordDictationListItem listItem, boolean isHomework) {
        Intent intent = new Intent(context, WordDictationShowActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("isHomework", isHomework);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("item", listItem);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_word_dictation_show;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        bookId = intent.getStringExtra("bookId");
        moduleId = intent.getStringExtra("moduleId");
        bookName = intent.getStringExtra("bookName");
        isHomework = intent.getBooleanExtra("isHomework", false);
        item = (WordDictationListItem) intent.getSerializableExtra("item");
        setTitle2(item.getName());

        playButton = (ImageView) findViewById(R.id.word_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning auto play on while nothing is sounding calls onWordClick on the current
                // row, or on row 0 if none was chosen; because onWordClick toggles a row that is
                // already current, the paused word is played again.
                autoPlay = !autoPlay;
                if (autoPlay) {
                    playButton.setImageResource(R.drawable.icon_pause4);
                    if (!player.isPlaying()) {
                        if (playingIndex == -1)
                            itemClickListener.onWordClick(0);
                        else
                            itemClickListener.onWordClick(playingIndex);
                    }
                } else {
                    playButton.setImageResource(R.drawable.icon_play4);
                    // Turning it off pauses the current word, and a completion already scheduled
                    // then sees autoPlay false and goes no further.
                    player.pause();
                }
            }
        });

        quantityText = (TextView) findViewById(R.id.word_num);
        quantityText.setText(item.getQuantity());

        listView = (ListView) findViewById(R.id.listView);

        selectCheckBox = (CheckBox) findViewById(R.id.checkbox);
        chooseButton = getButton(R.id.btn_choose);

        showEmptyView((ViewGroup) listView, (ViewGroup) null);
        model = new WordDownloader(this);

        player = new PlayerDelegate(this, playerListener);

        // Only changes the button label; chooseButton reads the checkbox state itself when it is
        // pressed.
        selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    chooseButton.setText("已选单词听写");
                else
                    chooseButton.setText("未选择");
            }
        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCheckBox.isChecked()) {
                    // The word count is sent as a string built from the size of the loaded list.
                    Intent intent = WordDictationHomeworkSaveActivity.createIntent(WordDictationShowActivity.this, item, bookName, items.size()+"");
                    startActivity(intent);
                } else {
                    showError("请选择单词听写");
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickListener.onWordClick(position);
            }
        });

        homeworkLayout = getLinearLayout(R.id.ll_homework);
        startButton = (Button) findViewById(R.id.start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto play and the current word are stopped first so audio does not carry on
                // behind the next screen.
                autoPlay = false;
                playButton.setImageResource(R.drawable.icon_play4);
                if (player.isPlaying())
                    player.pause();

                // Module id "17" goes to the listening exercise with the unit id and name. Every
                // other module goes to the dictation test, which gets downloadUrl so it can build
                // the same file paths, plus the loaded words.
                if ("17".equals(moduleId)) {
                    Intent intent = ListenExerciseShowActivity.createIntent(WordDictationShowActivity.this, bookId, moduleId, item.getId(), item.getName());
                    startActivity(intent);
                } else {
                    Intent intent = WordDictationTestActivity.createIntent(WordDictationShowActivity.this, bookId, model.downloadUrl, item, items, false);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        com.valnoto.yyb.CommonUtils.showLoading(this);
        // Runs before the request is queued; the paths built in onSuccess and in the download
        // callbacks read model.downloadUrl afterwards.
        model.prepareDownload(bookId, moduleId, item.getId());
        RetrofitManager.getInstance()
                .getApiService()
                .getWordDetails(item.getId())
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel baseModel) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        items = JSON.parseArray(baseModel.obj.toString(), WordDictationItem.class);
                        for (int i = 0; i < items.size(); i++) {
                            WordDictationItem item = items.get(i);
                            // Cached audio path: for example, downloadUrl "/a/" with id "7" and
                            // suffix ".mp3" gives "/a/7.mp3". The same formula is used when
                            // downloading and in completed(), so all three must stay alike.
                            String filePath = model.downloadUrl + item.getId() + item.getSuffix();
                            // Rows without a file on disk keep no save path, which makes a tap
                            // download the audio first.
                            if (FileUtils.exists(filePath)) {
                                item.setSaveFilePath(filePath);
                            }
                        }
                        adapter = new WordDictationShowAdapter(WordDictationShowActivity.this, listView, items, itemClickListener);
                        listView.setAdapter(adapter);

                        // Homework mode shows only the homework bar; otherwise the play and start
                        // buttons appear, and in both cases only after the words have loaded.
                        if (isHomework) {
                            homeworkLayout.setVisibility(View.VISIBLE);
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                            startButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void showError(String msg) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        CommonUtils.showLongToast(WordDictationShowActivity.this, msg);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel baseModel) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        CommonUtils.showLongToast(WordDictationShowActivity.this, baseModel.msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing the tasks tied to this listener keeps download callbacks from reaching the
        // adapter and player after the screen is gone.
        FileDownloader.getImpl().pause(downloadListener);
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the player pauses, so callbacks arriving while the screen is hidden defer
        // their playback into resumeTask.
        paused = true;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // What was held back while paused (the next auto-play word, or a word whose file arrived)
        // starts now.
        if (resumeTask != null) {
            // The field is cleared before the task runs, so a task that stores itself again, like
            // the auto play step, is kept for the next resume.
            Runnable task = resumeTask;
            resumeTask = null;
            task.run();
        }
    }

    private WordDictationShowAdapter.ItemClickListener itemClickListener = new WordDictationShowAdapter.ItemClickListener() {
        @Override
        public void onWordClick(int position) {
            // With a saved file, a tap on the current row toggles pause and play, and a tap on
            // another row loads its file; setArgs passes the position, which the player listener
            // reads back as values[0].
            WordDictationItem item = adapter.getWordItem(position);
            if (!TextUtils.isEmpty(item.getSaveFilePath())) {
                if (playingIndex == position) {
                    // 停止或者播放
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.play();
                    }
                } else {
                    player.setSource(item.getSaveFilePath());
                    player.setArgs(position);
                    player.play();
                }
                playingIndex = position;
            } else {
                // The row becomes current before its download starts, so completed() plays it only
                // if no other row was chosen meanwhile.
                playingIndex = position;
                // A row whose download is pending is not queued a second time, while a row whose
                // download failed or paused starts again on the next tap.
                if (item.getDownLoadStatus() != FileDownloadStatus.pending) {
                    if (!TextUtils.isEmpty(item.getAudioFile())) {
                        String filePath = model.downloadUrl + item.getId() + item.getSuffix();
                        // The callbacks below cast task.getTag() back to Integer and use it as the row
                        // index, so the Integer given here must stay the row position.
                        FileDownloader.getImpl().create(item.getAudioFile())
                                .setListener(downloadListener)
                                .addHeader("Accept-Encoding", "identity")
                                .setCallbackProgressTimes(100)
                                .setPath(filePath)
                                .setTag(Integer.valueOf(position))
                                .start();
                    } else {
                        showError("音频不存在");
                    }
                }
            }
        }
    };

    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            int position = (Integer) task.getTag();
            WordDictationItem item = adapter.getWordItem(position);
            String filePath = model.downloadUrl + item.getId() + item.getSuffix();

            // The download id recorded in pending() is cleared, and the row is marked completed
            // with its path, so later taps take the play branch.
            item.setDownLoadId(-1);
            item.setDownLoadStatus(FileDownloadStatus.completed);
            item.setSaveFilePath(filePath);
            adapter.setWordItem(position, item);
            adapter.refreshItem(position);
            // 开始播放
            if (playingIndex == position) {
                player.setSource(item.getSaveFilePath());
                player.setArgs(position);
                // Source and args are set now, so the deferred task only needs to call play.
                if (paused) {
                    resumeTask = new Runnable() {
                        @Override
                        public void run() {
                            player.play();
                        }
                    };
                } else {
                    player.play();
                }
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Marks the row paused, which lets the next tap on it start the download again.
            int position = (Integer) task.getTag();
            WordDictationItem item = adapter.getWordItem(position);
            item.setDownLoadStatus(FileDownloadStatus.paused);
            adapter.setWordItem(position, item);
            adapter.refreshItem(position);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            int position = (Integer) task.getTag();
            WordDictationItem item = adapter.getWordItem(position);
            // Keeping the task id and the pending status stops onWordClick from starting a second
            // download for this row.
            item.setDownLoadId(task.getId());
            item.setDownLoadStatus(FileDownloadStatus.pending);
            adapter.setWordItem(position, item);
            adapter.refreshItem(position);
        }

        @Override
        protected void retry(BaseDownloadTask downloadTask, Throwable e, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Log.e("DownLoad", String.valueOf(e.getMessage()));
            // The row gets an error status and message while playingIndex is left as it is, so a
            // later tap restarts the download.
            int position = (Integer) task.getTag();
            WordDictationItem item = adapter.getWordItem(position);
            item.setDownLoadStatus(FileDownloadStatus.error);
            item.setMsg("下载失败");
            adapter.setWordItem(position, item);
            adapter.refreshItem(position);
        }
    };

    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStart(Object... values) {
            // Each player callback here skips its work once the activity is finishing or when no
            // position arrives in values.
            if (!isFinishing() && values.length > 0) {
                int position = (int) values[0];
                WordDictationItem item = adapter.getWordItem(position);
                item.setPlaying(true);
                adapter.setWordItem(position, item);
                adapter.refreshItem(position);

                // During auto play the list scrolls to the row that has just started.
                if (autoPlay) {
                    listView.setSelection(position);
                }
            }
        }

        @Override
        public void onPause(Object... values) {
            if (!isFinishing() && values.length > 0) {
                int position = (int) values[0];
                WordDictationItem item = adapter.getWordItem(position);
                item.setPlaying(false);
                adapter.setWordItem(position, item);
                adapter.refreshItem(position);
            }
        }

        @Override
        public void onStop(Object... values) {
            if (!isFinishing() && values.length > 0) {
                int position = (int) values[0];
                WordDictationItem item = adapter.getWordItem(position);
                item.setPlaying(false);
                adapter.setWordItem(position, item);
                adapter.refreshItem(position);
            }
        }

        @Override
        public void onCompletion(Object... values) {
            if (!isFinishing() && values.length > 0) {
                final int position = (int) values[0];
                WordDictationItem item = adapter.getWordItem(position);
                item.setPlaying(false);
                adapter.setWordItem(position, item);
                adapter.refreshItem(position);

                // Auto play continues only when the finished word is still the current row.
                if (autoPlay && playingIndex == position) {
                    // One second later the next row plays; if the activity is paused at that
                    // moment, the runnable stores itself in resumeTask and repeats this check on
                    // resume.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (paused) {
                                resumeTask = this;
                            } else if (!isFinishing()) {
                                // autoPlay is read again because the button may have turned it off
                                // during the delay; for example, with 5 rows, finishing row 4
                                // fails 4 < 4 and wraps to row 0.
                                if (autoPlay)
                                    if (position < adapter.getCount() - 1)
                                        itemClickListener.onWordClick(position + 1);
                                    else
                                        itemClickListener.onWordClick(0);
                            }
                        }
                    }, 1000);
                }
            }
        }

        @Override
        public void onProgress(int progress, double speed, Object... values) {
        }

        @Override
        public void onSeekComplete(Object... values) {

        }

        @Override
        public void onError(int type, int errorCode, Object... values) {

        }

        @Override
        public void onPrepared(Object... values) {

        }
    };
}
