/*
 * Runs a word dictation test that plays each word's audio on its own pager page, downloading
 * missing audio first, repeating each word a chosen number of times and, when an interval is set,
 * moving to the next word on a timer. initViews reads the word list and flags from the Intent and
 * restores the saved play order, switch interval and repeat count. initData then creates the
 * player and calls onApplySuccess, which builds playList, whose positions match the pager pages
 * and download tags, and prepares item 0. Player callbacks feed onItemPlayed, which starts the
 * repeat or switch countdown, and each page change resets the play count before playing the new
 * page. In homework mode the last page offers redo and submit, and submitHomework posts the
 * listening count.
 */
package com.valnoto.yyb.book.word;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.book.homework.widget.BaseCommonFragmentDialog;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.book.word.model.WordDictationListItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.widget.GuideAdapter;
import com.valnoto.yyb.framework.widget.MyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写测试页面
 */
public class WordDictationTestActivity extends BaseActivity {

    private static final String TAG = WordDictationTestActivity.class.getSimpleName();

    /**
     * Builds the launch Intent for practice or homework without hear-count data, so in the opened
     * screen hearTimes falls back to 0 and homeworkId to null; the cast requires the given list to
     * implement Serializable, otherwise it throws ClassCastException.
     */
    public static Intent createIntent(Context context, String bookId, String downLoadPath, WordDictationListItem item, List<WordDictationItem> items, boolean doHomework) {

        Intent intent = new Intent(context, WordDictationTestActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("saveDownLoadPath", downLoadPath);
        intent.putExtra("listItem", item);
        intent.putExtra("isDoHomework", doHomework);
        Bundle bundle = new Bundle();
        bundle.putSerializable("items", (Serializable) items);
        intent.putExtras(bundle);
        return intent;

    }

    /**
     * Same extras as createIntent plus the required listening count and the homework id that
     * btn_save_homework submits.
     */
    public static Intent createIntentWithHearTimes(Context context, String bookId, String downLoadPath, WordDictationListItem item, List<WordDictationItem> items, boolean doHomework,int hearTimes,String homeworkId) {

        Intent intent = new Intent(context, WordDictationTestActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("saveDownLoadPath", downLoadPath);
        intent.putExtra("listItem", item);
        intent.putExtra("isDoHomework", doHomework);
        intent.putExtra("hearTimes", hearTimes);
        intent.putExtra("homeworkId", homeworkId);

        Bundle bundle = new Bundle();
        bundle.putSerializable("items", (Serializable) items);
        intent.putExtras(bundle);
        return intent;

    }


    /**
     * Prefix joined directly with id plus suffix to form each saved audio path, so it has to end
     * with a path separator.
     */
    private String downloadDir;

    /**
     * Word list in the order received; onApplySuccess copies it into playList and progressText is
     * clamped to its size.
     */
    private List<WordDictationItem> items;
    /**
     * Play-order copy of items, shuffled in random mode; an index here is also the page index in
     * pageViews and the tag of that item's download task.
     */
    private List<WordDictationItem> playList;
    private WordDictationListItem listItem;

    private TextView progressText;
    private TextView countText;
    private TextView repeatProgressText;
    private TextView repeatTimesText;

    private Button playModelButton;
    private Button playTypeButton;
    private Button repeatButton;


    private MyViewPager viewPager;

    private Button prevButton;
    private Button nextButton;
    private Button showResultButton;

    private PlayerDelegate audioPlayer;

    private String bookId;

    private LayoutInflater inflater;
    private GuideAdapter pagerAdapter;

    /**
     * Each timer field is null whenever its countdown is not running, because both cancel helpers
     * clear it after cancelling.
     */
    private CountDownTimer repeatTimer;
    private CountDownTimer switchTimer;

    /**
     * Each Option value is the string form of the int stored in playOrder, switchInterval or
     * repeatTimes, which is how initViews maps a saved number back to a button label.
     */
    private List<Option> playModes;
    private List<Option> switchModes;
    private List<Option> repeatModes;

    private int currentIndex = 0;

    /**
     * 1 shuffles playList, 2 keeps the received order.
     */
    private int playOrder = 0;
    /**
     * Seconds before moving to the next word after the last repeat; -1 means manual switching and
     * also enables swiping.
     */
    private int switchInterval = 0;
    private int repeatTimes = 0;
    /**
     * Completed plays of the current word; compared with repeatTimes in onItemPlayed and reset to
     * 0 on page change or reapply.
     */
    private int playCount = 0;
    private int selectedModeIndex = 0;
    private int selectedSwitchIndex = 0;
    private int selectedRepeatIndex = 0;
    private List<View> pageViews = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    private Handler handler = new Handler();

    private LinearLayout doHomeworkLayout;

    private boolean isDoHomework;

    private LinearLayout footBottomLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_word_dication_test;
    }

    @Override
    protected void initViews() {

        // Extras written by createIntent or createIntentWithHearTimes; listItem must be present
        // because its name is read right away for the title.
        Intent intent = super.getIntent();
        bookId = intent.getStringExtra("bookId");
        downloadDir = intent.getStringExtra("saveDownLoadPath");
        listItem = (WordDictationListItem) intent.getSerializableExtra("listItem");
        items = (List<WordDictationItem>) intent.getSerializableExtra("items");
        isDoHomework = intent.getBooleanExtra("isDoHomework", false);
        homeworkId = intent.getStringExtra("homeworkId");
        hearTimes = intent.getIntExtra("hearTimes", 0);

        setTitle2(listItem.getName());

        playModes = new ArrayList<>();
        playModes.add(new Option("随机播放", "1"));
        playModes.add(new Option("顺序播放", "2"));


        switchModes = new ArrayList<>();
        switchModes.add(new Option("手工切换", "-1"));
        switchModes.add(new Option("5秒自动切换", "5"));
        switchModes.add(new Option("10秒自动切换", "10"));
        switchModes.add(new Option("20秒自动切换", "20"));


        repeatModes = new ArrayList<>();
        repeatModes.add(new Option("重复1次", "1"));
        repeatModes.add(new Option("重复2次", "2"));
        repeatModes.add(new Option("重复3次", "3"));
        repeatModes.add(new Option("重复4次", "4"));
        repeatModes.add(new Option("重复5次", "5"));



        playModelButton = (Button) findViewById(R.id.menu_play_model);
        playTypeButton = (Button) findViewById(R.id.menu_play_type);
        repeatButton = (Button) findViewById(R.id.menu_play_repeat);

        playModelButton.setOnClickListener(this);
        playTypeButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        progressText = (TextView) findViewById(R.id.tv_dication_progress);
        countText = (TextView) findViewById(R.id.tv_dication_count);

        repeatProgressText = (TextView) findViewById(R.id.tv_repeat_progress);
        repeatTimesText = (TextView) findViewById(R.id.tv_repeat_times);

        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        prevButton = (Button) findViewById(R.id.prev_button);
        prevButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        showResultButton = (Button) findViewById(R.id.show_result_button);
        showResultButton.setOnClickListener(this);

        doHomeworkLayout=getLinearLayout(R.id.ll_do_homework);
        footBottomLayout=getLinearLayout(R.id.foot_bottom);

        getButton(R.id.btn_result).setOnClickListener(this);
        getButton(R.id.btn_do_again).setOnClickListener(this);
        getButton(R.id.btn_save_homework).setOnClickListener(this);
        // Saved settings default to random order, a 5-second switch and one play when nothing has
        // been stored.
        playOrder = CommonUtils.getInt2(this, "word_dictation_test_order", 1);
        switchInterval = CommonUtils.getInt2(this, "word_dictation_test_switch", 5);
        repeatTimes = CommonUtils.getInt2(this, "word_dictation_test_repeat", 1);
        // Each loop matches the saved int against the option values as strings, e.g.
        // switchInterval 10 matches "10" at index 2; when nothing matches, the button keeps its
        // layout text and the index stays 0.
        for (int i = 0; i < playModes.size(); i++) {
            if (playModes.get(i).getValue().equals(playOrder + "")) {
                selectedModeIndex = i;
                playModelButton.setText(playModes.get(i).getName2());
                break;
            }
        }

        for (int i = 0; i < switchModes.size(); i++) {
            if (switchModes.get(i).getValue().equals(switchInterval + "")) {
                selectedSwitchIndex = i;
                playTypeButton.setText(switchModes.get(i).getName2());
                break;
            }
        }
        for (int i = 0; i < repeatModes.size(); i++) {
            if (repeatModes.get(i).getValue().equals(repeatTimes + "")) {
                selectedRepeatIndex = i;
                repeatButton.setText(repeatModes.get(i).getName2());
                break;
            }
        }

        inflater = LayoutInflater.from(this);


        // The adapter starts with empty lists; onApplySuccess fills pageViews once the play order
        // is known.
        pagerAdapter = new GuideAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new PageChangeListener());

    }

    @Override
    protected void initData() {

        // The player must exist before onApplySuccess, since playItem hands it the source of an
        // already downloaded item.
        audioPlayer = new PlayerDelegate(this, audioCallback);

        onApplySuccess();

    }

    /**
     * These two counters are reset in onItemPlayed before each countdown starts.
     */
    private int repeatElapsed = 0;
    private int switchElapsed = 0;
    /**
     * While true, playItem only prepares the source and shows the waiting tip instead of playing,
     * so the first word waits for a tap on the play icon; showOptionSheet sets it back to true
     * before reapplying.
     */
    private boolean isFirstPlay = true;

    /**
     * Task tags are playList positions set in playItem, so each callback looks up its item by that
     * index.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            int position = (Integer) task.getTag();
            WordDictationItem item = playList.get(position);
            item.setTip("正在下载音频，请稍后");
            item.setDownLoadId(task.getId());
            item.setDownLoadStatus(FileDownloadStatus.pending);
            refreshItemView(position);

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        // The saved path is built from downloadDir plus id plus suffix, the same path given to
        // setPath, so a later playItem takes the player branch; audio plays at once only if the
        // user is still on that page.
        @Override
        protected void completed(BaseDownloadTask task) {

            if (!isFinishing()) {
                int position = (Integer) task.getTag();
                WordDictationItem item = playList.get(position);
                item.setTip("等待播放");
                item.setDownLoadId(-1);
                String fileName = item.getId() + item.getSuffix();
                item.setDownLoadStatus(FileDownloadStatus.completed);
                item.setSaveFilePath(downloadDir + fileName);
                refreshItemView(position);

                if (position == currentIndex) {
                    playItem(position);
                }
            }

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
        }

        // Only the status and tip change; nothing retries here, and a later playItem for the same
        // item starts a new download because its saved path is still empty.
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Log.e("DownLoad", String.valueOf(e.getMessage()));
            int position = (Integer) task.getTag();
            WordDictationItem item = playList.get(position);
            item.setDownLoadStatus(FileDownloadStatus.error);
            item.setTip("下载音频失败");
            refreshItemView(position);

        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    /**
     * Listening passes done, counting the current one as 1; btn_do_again adds one per restart and
     * the submit dialog compares it with hearTimes.
     */
    private int hearCount=1;

    /**
     * Redraws one page from its item: tip, play or pause icon from isPlaying, and meaning text; it
     * is called from the download, player and countdown callbacks after each state change.
     */
    private void refreshItemView(int position) {

        View itemView = pageViews.get(position);
        WordDictationItem item = playList.get(position);

        TextView valueText = (TextView) itemView.findViewById(R.id.tv_tips);
        valueText.setText(item.getTip());

        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_play);

        if (item.isPlaying()) {
            imageView.setBackgroundResource(R.drawable.icon_pause);
        } else {
            imageView.setBackgroundResource(R.drawable.icon_play);
        }
        // During first play the tip is forced to the waiting text whatever the item holds.
        if (isFirstPlay)
            valueText.setText("等待播放");
        // The listener is replaced on every refresh; it cancels both countdowns first so a pending
        // repeat or page switch cannot fire while the user controls playback, then toggles the
        // source last set by playItem.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSwitchTimer();
                onNoticeRemoved();
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play();
                }

            }
        });

        TextView paraphraseText = (TextView) itemView.findViewById(R.id.tv_paraphrase);


        paraphraseText.setText(item.getParaphrase());

    }


    /**
     * Three-second pause between repeats; each tick shows whole seconds left by integer division,
     * e.g. 2400 ms remaining shows 2, and onFinish replays the same source without going through
     * playItem.
     */
    private void startRepeatCountdown(final int index) {

        repeatTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onFinish() {
                audioPlayer.play();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                WordDictationItem item = playList.get(index);
                item.setTip((millisUntilFinished / 1000) + " 秒后重复");
                refreshItemView(index);
            }
        };

        repeatTimer.start();

    }

    /**
     * Runs switchInterval seconds, e.g. 10 gives 10000 ms, then asks the pager to move to index +
     * 1; the tick text tells the user whether the test ends or the next word plays.
     */
    private void startSwitchCountdown(final int index) {

        switchTimer = new CountDownTimer(switchInterval * 1000, 1000) {

            @Override
            public void onFinish() {

                WordDictationItem item = playList.get(index);
                item.setTip("等待播放");
                refreshItemView(index);

                viewPager.setCurrentItem(index + 1, true);

                // The check compares index with the current page after the move; it holds when the
                // pager stayed on index, as on the last page, and then homework mode swaps the
                // footer for the redo and submit bar.
                if(index == viewPager.getCurrentItem() && isDoHomework && doHomeworkLayout.getVisibility()==View.GONE)
                {
                    doHomeworkLayout.setVisibility(View.VISIBLE);
                    footBottomLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
                WordDictationItem item = playList.get(index);
                String lastTip = index == pageViews.size() - 1 ? "秒后结束测试" : "秒后播放下一单词";
                item.setTip((millisUntilFinished / 1000) + lastTip);
                refreshItemView(index);
            }
        };

        switchTimer.start();

    }

    /**
     * Called after each completed play. With repeatTimes 3, the first completion sets playCount 1,
     * shows 2 and starts the repeat countdown; the third sets 3, shows 3 and, unless switching is
     * manual, starts the switch countdown.
     */
    private void onItemPlayed(int index) {
        playCount++;
        repeatProgressText.setText((playCount + 1 > repeatTimes ? repeatTimes : (playCount + 1)) + "");
        /// 检查重复次数是否达到
        if (playCount < repeatTimes) {
            repeatElapsed = 0;
            /// 未达到重复次数就启动重复定时器
            startRepeatCountdown(index);
        } else {

            ///达到重复次数，如果未手工切换，就自动启动下一个的定时器
            if (switchInterval != -1) {
                switchElapsed = 0;
                /// 自动切换的定时器
                startSwitchCountdown(index);
            }
        }
    }


    /**
     * Reached from onPageSelected, so it runs for swipes, button moves and timer moves alike;
     * currentIndex still holds the previous page until the end, which the position != currentIndex
     * test depends on.
     */
    private void onPageChanged(int position) {
        // Navigation buttons only appear in manual mode; in homework mode the last page shows the
        // homework bar in place of the footer.
        if (viewPager.isCanScroll()) {
            if (isDoHomework) {

                footBottomLayout.setVisibility(position < playList.size() - 1 ? View.VISIBLE : View.GONE);
                doHomeworkLayout.setVisibility(position < playList.size() - 1 ? View.GONE : View.VISIBLE);
            } else {
                prevButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
                nextButton.setVisibility(position < playList.size() - 1 ? View.VISIBLE : View.GONE);
            }
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }


        if (!isDoHomework) {
            showResultButton.setVisibility(position >= playList.size() - 1 ? View.VISIBLE : View.GONE);
        } else {
            showResultButton.setVisibility(View.GONE);
        }

        // Shows the 1-based page number, capped at the word count.
        progressText.setText(((position + 1) > items.size() ? items.size() : (position + 1)) + "");

        if (position != currentIndex) {

            // Stopping fires onStop for the old index, and the reset repeat display falls back to
            // 1 because repeatTimes is at least 1.
            audioPlayer.stop();
            playCount = 0;
            repeatProgressText.setText(((playCount + 1) > repeatTimes ? 1 : (playCount + 1)) + "");

        }


        cancelSwitchTimer();

        onNoticeRemoved();


        currentIndex = position;
        playItem(currentIndex);

    }

    private int hearTimes;
    private String homeworkId;

    /**
     * Applies the current settings and restarts from the first word; called from initData and
     * after each option change.
     */
    private void onApplySuccess() {


        // Swiping is allowed only in manual switching mode, so timed mode moves pages solely by
        // the switch countdown.
        viewPager.setCanScroll(switchInterval == -1);

        if (viewPager.isCanScroll()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        cancelSwitchTimer();
        onNoticeRemoved();

        playCount = 0;


        // playList holds the same item objects as items, so download status and saved paths
        // survive a reshuffle.
        playList = new ArrayList<>();
        playList.addAll(items);
        if (playOrder == 1) {
            Collections.shuffle(playList);
        }
        countText.setText(playList.size() + "");
        repeatTimesText.setText(repeatTimes + "");

        // Pages are inflated once, one per word; later calls reuse them, which works because
        // playList keeps the same size.
        if (pageViews.isEmpty()) {

            for (int i = 0; i < playList.size(); i++) {

                View itemView = inflater.inflate(R.layout.fragment_word_dication_test_item, null);

                pageViews.add(itemView);
                pageTitles.add(playList.get(i).getName());
            }

            pagerAdapter.setData(pageViews, pageTitles);
            pagerAdapter.notifyDataSetChanged();
            currentIndex = 0;
            playItem(0);
        } else {

            // On page 0 no page change event would fire, so item 0 is played directly; otherwise
            // moving to page 0 triggers onPageChanged, which plays it.
            if (currentIndex == 0) {
                playItem(0);
            } else {
                viewPager.setCurrentItem(0);
            }

        }


    }

    /**
     * Plays the item at a playList position, or starts its download when no saved file exists; if
     * it has neither a saved file nor an audio URL, nothing happens.
     */
    private void playItem(int position) {


        WordDictationItem item = playList.get(position);


        if (TextUtils.isEmpty(item.getSaveFilePath())) {

            if (!TextUtils.isEmpty(item.getAudioFile())) {

                // Without a network connection the activity shows a toast and closes rather than
                // staying on a word that cannot be heard.
                if (!CommonUtils.isNetworkConnected(this)) {
                    CommonUtils.showToastIfNotEmpty(this, "请连接网络~");
                    finish();
                    return;
                }
                String fileName = item.getId() + item.getSuffix();

                String saveFilePath = downloadDir + fileName;
                // Accept-Encoding identity asks the server for uncompressed bytes, and the tag
                // carries the position back to downloadListener.
                FileDownloader.getImpl().create(item.getAudioFile()).setListener(downloadListener).addHeader("Accept-Encoding", "identity").setCallbackProgressTimes(100).setPath(saveFilePath).setTag(position).start();
            }
        } else {
            audioPlayer.setSource(item.getSaveFilePath());
            // The position passed as args comes back as params[0] in every audioCallback method,
            // which is how the callbacks find the item.
            audioPlayer.setArgs(new Object[]{position});

            // The view is refreshed before the flag is cleared so that refreshItemView still
            // forces the waiting tip.
            if (isFirstPlay) {
                refreshItemView(position);
                isFirstPlay = false;
            } else {
                audioPlayer.play();
            }
        }


    }

    private PlayerListener audioCallback = new PlayerListener() {
        @Override
        public void onStart(Object... params) {
            if (!isFinishing() && params.length > 0) {
                int index = (Integer) params[0];
                WordDictationItem item = playList.get(index);
                item.setTip("正在播放");
                item.setPlaying(true);

                refreshItemView(index);

            }

        }

        @Override
        public void onPrepared(Object... params) {

        }

        // Completion drives the test forward: it clears the playing state and lets onItemPlayed
        // choose between a repeat and a page switch.
        @Override
        public void onCompletion(Object... params) {

            if (!isFinishing() && params.length > 0) {

                int index = (Integer) params[0];
                WordDictationItem item = playList.get(index);

                item.setTip("等待播放");
                item.setPlaying(false);

                refreshItemView(index);

                onItemPlayed(index);

            }
        }


        @Override
        public void onPause(Object... params) {
            if (!isFinishing() && params.length > 0) {
                int index = (Integer) params[0];
                WordDictationItem item = playList.get(index);
                item.setTip("暂停播放");
                item.setPlaying(false);

                refreshItemView(index);

            }

        }

        @Override
        public void onStop(Object... params) {

            if (!isFinishing() && params.length > 0) {
                int index = (Integer) params[0];
                WordDictationItem item = playList.get(index);
                item.setTip("等待播放");
                item.setPlaying(false);

                refreshItemView(index);

            }


        }

        @Override
        public void onError(int what, int extra, Object... params) {

        }

        @Override
        public void onProgress(int progress, double percentage, Object... params) {

        }

        @Override
        public void onSeekComplete(Object... params) {

        }
    };

    /**
     * The three menu buttons open the option sheet with types 0, 1 and 2, matching the cases in
     * showOptionSheet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_play_model:
                showOptionSheet(0);
                break;
            case R.id.menu_play_type:
                showOptionSheet(1);
                break;
            case R.id.menu_play_repeat:
                showOptionSheet(2);
                break;
            case R.id.prev_button:

                // Bounds checks keep the pager inside playList; the move itself triggers
                // onPageChanged.
                if (playList != null && currentIndex > 0) {

                    viewPager.setCurrentItem(currentIndex - 1, true);

                }
                break;
            case R.id.next_button:
                if (playList != null && currentIndex < playList.size() - 1) {

                    viewPager.setCurrentItem(currentIndex + 1, true);

                }
                break;
            case R.id.show_result_button:
                // Closes the test and passes playList, so the result screen gets the words in the
                // order they were played.
                Intent intent = WordDictationTestResultActivity.createIntent(this, bookId, listItem.getId(), listItem.getName(), playList);
                finish();
                startActivity(intent);
                break;

            case R.id.btn_result:
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                // Unlike show_result_button, this keeps the test open so the homework can still be
                // redone or submitted afterwards.
                startActivity(WordDictationTestResultActivity.createIntent(this, bookId, listItem.getId(), listItem.getName(), playList));
                break;

            case R.id.btn_do_again:
                // Starting over counts one more pass; moving to page 0 replays from the first word
                // through onPageChanged when the pager was elsewhere.
                hearCount++;
                viewPager.setCurrentItem(0);
                doHomeworkLayout.setVisibility(View.GONE);
                break;

            case R.id.btn_save_homework:

                if(audioPlayer.isPlaying())
                {
                    audioPlayer.stop();
                }
                // The dialog reports done when hearCount reaches hearTimes, e.g. 2 of 3 reports
                // not done, yet submission is allowed either way and sends hearCount with status
                // "1".
                String msg=hearCount>=hearTimes?"已完成":"未完成";
                BaseCommonFragmentDialog.show(this, "提示", "需听写"+hearTimes+"次,已听写"+hearCount+"次,"+msg+"听写作业,确认提交作业吗？(提交之后不可再次提交)", new BaseCommonFragmentDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        submitHomework(UserCache.getUid(),homeworkId, listItem.getId(),hearCount+"","1");
                    }
                });

                break;

        }
    }

    /**
     * Timers are cancelled before the player is released so no countdown can call play on a
     * released player.
     */
    @Override
    protected void onDestroy() {


        cancelSwitchTimer();
        onNoticeRemoved();

        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Pauses rather than stops, so the play icon can resume the same word; both countdowns are
     * cancelled so nothing restarts on its own.
     */
    public void stopPlayback() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        onNoticeRemoved();
        cancelSwitchTimer();
    }


    /**
     * Type 0 is play order, 1 is switch mode, 2 is repeat count; button labels are built in list
     * order, so the clicked index is the option's index.
     */
    private void showOptionSheet(final int type) {
        final List<Option> options;
        switch (type) {
            case 0:
                options = playModes;
                break;
            case 1:
                options = switchModes;
                break;
            case 2:
                options = repeatModes;
                break;
            default:
                options = null;

        }
        String[] buttons = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            buttons[i] = options.get(i).getName2();
        }

        ActionSheet.createBuilder(this,getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(buttons)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                        // Each choice is saved under the same key initViews reads, so it becomes
                        // the default next time.
                        switch (type) {
                            case 0:
                                selectedModeIndex = index;
                                playOrder = Integer.parseInt(playModes.get(index).getValue());
                                playModelButton.setText(playModes.get(index).getName2());
                                CommonUtils.saveInt(WordDictationTestActivity.this, "word_dictation_test_order", playOrder);
                                break;
                            case 1:
                                selectedSwitchIndex = index;
                                switchInterval = Integer.parseInt(switchModes.get(index).getValue());
                                playTypeButton.setText(switchModes.get(index).getName2());
                                CommonUtils.saveInt(WordDictationTestActivity.this, "word_dictation_test_switch", switchInterval);
                                break;
                            case 2:
                                selectedRepeatIndex = index;
                                repeatTimes = Integer.parseInt(repeatModes.get(index).getValue());
                                repeatButton.setText(repeatModes.get(index).getName2());
                                CommonUtils.saveInt(WordDictationTestActivity.this, "word_dictation_test_repeat", repeatTimes);
                                break;
                        }

                        // The homework bar is hidden because onApplySuccess restarts the test from
                        // the first word.
                        if(doHomeworkLayout.getVisibility() == View.VISIBLE) {
                            doHomeworkLayout.setVisibility(View.GONE);
                        }

                        // Reset before onApplySuccess so the restarted first word waits for a tap
                        // instead of playing at once.
                        isFirstPlay = true;

                        onApplySuccess();
                    }
                })
                .show();

    }

    /**
     * Cancels and clears the repeat countdown; cancelSwitchTimer does the same for the switch
     * countdown, and callers use both together.
     */
    private void onNoticeRemoved() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }

    }

    private void cancelSwitchTimer() {
        if (switchTimer != null) {
            switchTimer.cancel();
            switchTimer = null;
        }
    }




    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            onPageChanged(position);
        }

        /**
         * Dragging stops the current audio at once, before the new page is chosen.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
            }
        }
    }

    /**
     * One action sheet choice: name is the button label, and value is parsed with
     * Integer.parseInt, so it must hold an int string.
     */
    public class Option {

        private String name;
        private String value;

        public Option(String name, String value) {
            setName(name);
            setValue(value);
        }

        public String getName2() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


    /**
     * Sends the listening count as the homework result; the parameters passed as null are left
     * unset for this content type.
     */
    public void submitHomework(String userId,final String homeworkId,String contentId,String count,String commitStatus) {

        RetrofitManager.getInstance().getApiService().submitHomework(userId,homeworkId,null,contentId,null,null,count,commitStatus,null,null,null).enqueue(new HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                showToast("提交成功");

                //     isComplete   判断   0未完成   1完成
                int isComplete =0;
                // isComplete stays 0 when the response carries no attributes, which leads to the
                // refresh broadcast branch.
                if (result.attributes != null) {
                    JSONObject json = new JSONObject(result.attributes.toString());
                    isComplete = json.getInt("isComplete");
                }

                // 0 tells other screens to reload their lists; any other value opens the homework
                // report. The test closes in both cases, while the error callbacks only show a
                // toast so the user can submit again.
                if (isComplete == 0) {
                    sendRefreshBroadcast();
                }else{
                    Intent intent = HomeworkReportActivity.buildDoHomeworkIntent(WordDictationTestActivity.this, homeworkId, true);
                    startActivity(intent);
                }
                finish();

            }

            @Override
            public void showError(String message) {
                showToast(message);

            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                showToast(result.msg);
            }
        });

    }

    /**
     * Sends the REFRESH_LIST broadcast from this activity's context.
     */
    private void sendRefreshBroadcast()
    {
        Intent intent=new Intent("REFRESH_LIST");
        intent.setAction("REFRESH_LIST");
        //发送广播
        WordDictationTestActivity.this.sendBroadcast(intent);
    }
}
