/*
 * Presents a set of listening exercises as swipeable pages, with one fragment per exercise picked
 * by its type and category, followed by an answer-sheet page unless the screen is in view mode.
 * Exercises arrive in the launching intent or, for modules "26" and "17" outside homework, from a
 * server call. Module "17" data is first rebuilt into generated four-option questions. Page
 * selection is the main control path: it updates currentIndex and currentFragment, the progress
 * text and the buttons. It then either starts the page's title audio, downloading it once into a
 * local cache, or, on the answer-sheet page, grades the fragments' answers into the exercise
 * objects. A single audioPlayer is shared by all pages and is released before each new track and
 * on destroy.
 */
package com.valnoto.yyb.book.listenExercise;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.student.StudentHomeworkDetailActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.widget.MyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenExerciseShowActivity extends BaseActivity implements ListenExerciseSheetItemFragment.Callback2 {
    private static final String TAG = ListenExerciseShowActivity.class.getSimpleName();
    /**
     * Question forms used when generating questions: "1" plays the audio and blanks the word, "2"
     * shows the paraphrase and asks for the word, and "3" shows the word and asks for the
     * paraphrase.
     */
    private static final String[] typeKeys = new String[]{"1", "2", "3"};
    private MyViewPager viewPager;
    /**
     * Holds one fragment per exercise in the same order as exercises, plus the answer-sheet
     * fragment as the last entry when not in view mode, so fragment i always pairs with
     * exercises.get(i).
     */
    private List<Fragment> fragments;
    private String bookId;
    private String moduleId;
    private String exerciseId;
    private String exerciseName;
    private ArrayList<ListenExercise> exercises;
    /**
     * When true the screen only reviews answers: the answer-sheet page is left out and fragments
     * are built in view mode.
     */
    private boolean viewMode = false;
    private TextView progressText;
    private View buttonBar;
    private Button prevButton;
    private Button nextButton;
    /**
     * Stays -1 until the first page is set up; afterwards it tracks the selected pager page and is
     * the index playAudio reads.
     */
    private int currentIndex = -1;
    private PagerAdapter pagerAdapter;
    private PlayerDelegate audioPlayer;
    private ListenExerciseBaseFragment currentFragment;
    private boolean isDoHomework;
    private String homeworkId;
    private int startPosition;

    /**
     * Only completion is handled: it clears the playing indicator on whichever fragment is
     * current, and is skipped when the answer sheet is shown, because currentFragment is then
     * null.
     */
    private PlayerListener audioListener = new PlayerListener() {
        @Override
        public void onCompletion(Object... args) {
            if (currentFragment != null)
                currentFragment.setPlaying(false);
        }

        @Override
        public void onPause(Object... args) {

        }

        @Override
        public void onError(int what, int extra, Object... args) {

        }

        @Override
        public void onSeekComplete(Object... args) {

        }

        @Override
        public void onStop(Object... args) {

        }

        @Override
        public void onPrepared(Object... args) {

        }

        @Override
        public void onStart(Object... args) {

        }

        @Override
        public void onProgress(int allDuration, double currentDuration, Object... args) {

        }
    };

    /**
     * Carries no exercise list, so initData must fetch the questions from the server, which only
     * happens for modules "26" and "17".
     */
    public static Intent createIntent(Context context, String bookId, String moduleId,
                                      String exerciseId, String exerciseName) {
        Intent intent = new Intent(context, ListenExerciseShowActivity.class);
        intent.putExtra("viewMode", false);
        intent.putExtra("bookId", bookId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("exerciseName", exerciseName);
        return intent;
    }

    /**
     * Passes the exercise list directly, along with the homework id and flag that the answer sheet
     * and the result intent need.
     */
    public static Intent createHomeworkIntent(Context context, String bookId, String moduleId,
                                              String exerciseId, String exerciseName, ArrayList<ListenExercise> listenExerciseList,
                                              boolean isDoHomework, String homeworkId) {
        Intent intent = new Intent(context, ListenExerciseShowActivity.class);
        intent.putExtra("viewMode", false);
        intent.putExtra("bookId", bookId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("exerciseName", exerciseName);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("isDoHomework", isDoHomework);
        intent.putExtra("listenExerciseList", listenExerciseList);
        return intent;
    }

    /**
     * Opens the review form; the start page is stored under the key "postion", which initViews
     * reads with the same spelling.
     */
    public static Intent createViewIntent(Context context, String bookId,
                                          String exerciseId, String exerciseName,
                                          ArrayList<ListenExercise> exercises, int position) {
        Intent intent = new Intent(context, ListenExerciseShowActivity.class);
        intent.putExtra("viewMode", true);
        intent.putExtra("bookId", bookId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("exerciseName", exerciseName);
        intent.putExtra("listenExerciseList", exercises);
        intent.putExtra("postion", position);
        return intent;
    }

    /**
     * Returns the prompt line for a generated question type, ending in an HTML line break so it
     * can prefix the question text; unknown types give an empty string.
     */
    private String getTypeHint(String type) {
        String hint = "";

        if (type.equals("1")) {
            hint = "根据听力找单词<br>";
        } else if (type.equals("2")) {
            hint = "根据释义找单词<br>";
        } else if (type.equals("3")) {
            hint = "根据单词找释义<br>";
        }

        return hint;
    }

    // Turns every exercise into a random four-option choice question built from the other exercises
    private void onApplySuccess() {
        // ArrayList.clone is shallow, so orignal shares the same exercise objects; this is why the
        // names are saved before edits, while paraphrases, which are never changed here, are read
        // straight from orignal.
        ArrayList<ListenExercise> orignal = (ArrayList<ListenExercise>) exercises.clone();
        // The names are read first: the loop below empties or prefixes each exercise's name.
        List<String> names = new ArrayList<>();
        for (ListenExercise e : exercises) {
            names.add(e.getName());
        }
        for (int i = 0; i < exercises.size(); i++) {
            ListenExercise e = exercises.get(i);
            e.setType("1");
            e.setCategory("2");

            String type = "";
            // Without title audio the draw starts at index 1, keeping type "1" (which relies on
            // audio and blanks the name) out of the choice.
            if (TextUtils.isEmpty(e.getTitleMp3())) {
                type = typeKeys[CommonUtils.randomInt(1, 2)];
            } else {
                type = typeKeys[CommonUtils.randomInt(0, 2)];
            }

            // Type "1" hides the word so the question is heard; types "2" and "3" drop the audio
            // so the question is read.
            if ("1".equals(type)) {
                e.setName("");
            } else if ("2".equals(type)) {
                e.setAudioFile(null);
            } else if ("3".equals(type)) {
                e.setAudioFile(null);
            }

            // The map's keys act as a set of option indices seeded with the correct one; the
            // values are never read. For example, with 6 exercises and i = 2, draws of 4, 2, 0, 5
            // give the keys {2, 4, 0, 5}, and a repeated 2 adds nothing.
            Map<Integer, Integer> indexs = new HashMap<>();
            indexs.put(i, i);
            // The loop ends only once four distinct indices exist, so the list needs at least four
            // exercises.
            do {
                indexs.put(CommonUtils.randomInt(0, exercises.size() - 1), null);
            } while (indexs.size() < 4);

            List<ListenExerciseOption> options = new ArrayList<>();
            for (int j : indexs.keySet()) {
                ListenExercise optionExercise = orignal.get(j);
                ListenExerciseOption o = new ListenExerciseOption();
                o.setId(optionExercise.getId());
                // Types "1" and "2" offer names as options; type "3" offers paraphrases.
                o.setContent("3".equals(type) ? optionExercise.getParaphrase() : names.get(j));
                // Only the option taken from the question's own exercise is marked right, and each
                // question gets exactly one correct option.
                o.setIsRight(i == j ? "1" : "0");
                options.add(o);
            }

            e.setOptionList(options);

            // The paraphrase replaces the name only after the options are built, so the option
            // texts still use the saved original names.
            if ("2".equals(type)) {
                e.setName(e.getParaphrase());
            }
            e.setName(getTypeHint(type) + e.getName());
        }

        // Shuffling the questions last keeps the option indices valid, because they were resolved
        // against the unshuffled list.
        Collections.shuffle(exercises);
    }

    /**
     * Builds the page fragments and the pager adapter, then selects the first page after a short
     * delay. It relies on exercises being non-null and fully prepared.
     */
    private void onNoticeRemoved() {
        progressText.setText("1/" + exercises.size());
        fragments = new ArrayList<>();
        for (int i = 0; i < exercises.size(); i++) {
            ListenExercise e = exercises.get(i);
            // Type "3" takes precedence over category, so such an exercise always gets the judge
            // fragment whatever its category.
            if ("3".equals(e.getType())) {
                fragments.add(ListenExerciseJudgeItemFragment.newInstance(e, viewMode));
            } else if ("1".equals(e.getCategory()) || "5".equals(e.getCategory())) {
                fragments.add(ListenExercisePicItemFragment.newInstance(e, viewMode));
            } else if ("2".equals(e.getCategory()) || "6".equals(e.getCategory())) {
                fragments.add(ListenExerciseTxtItemFragment.newInstance(e, viewMode));
            } else if ("3".equals(e.getCategory()) || "4".equals(e.getCategory())) {
                fragments.add(ListenExerciseSpaceItemFragment.newInstance(e, viewMode));
            }
        }
        // The answer sheet receives the same exercise objects, so grading written into them later
        // is visible to it.
        if (!viewMode) {
            fragments.add(ListenExerciseSheetItemFragment.newInstance(exercises, bookId, exerciseId,
                    exerciseName, homeworkId, isDoHomework));
        }
        // Fragments are attached without a container and their views are placed into the pager by
        // hand; each page object is the fragment's root view.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // The extra page in answer mode is the answer sheet, at index exercises.size().
                return viewMode ? exercises.size() : exercises.size() + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = fragments.get(position);
                // executePendingTransactions runs the add right away, so the fragment's view
                // exists before getView() is used on the next line.
                if (!fragment.isAdded()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(fragment, fragment.getClass().getSimpleName());
                    ft.commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
                // A view that was never removed stays attached, and adding it again would fail
                // because it already has a parent.
                if (fragment.getView().getParent() == null) {
                    container.addView(fragment.getView());
                }
                return fragment.getView();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is detached; the fragment stays added, so its state and selections
                // survive paging away and back.
                container.removeView(fragments.get(position).getView());
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The 100 ms delay lets the pager lay out its first pages before the selection is changed.
        if (exercises.size() >= 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewMode) {
                        viewPager.setCurrentItem(startPosition);
                    	// The pager reports no page change when the target is already page 0, so
                    	// the first page's state and audio are set up here by hand.
                    	if(startPosition==0){
                    		currentIndex = 0;
                    		currentFragment = (ListenExerciseBaseFragment) fragments.get(0);
                    		playAudio(currentIndex);
                    	}
                    } else {
                        // In answer mode the start is always page 0, again set up by hand because
                        // no page-selected event fires for it.
                        currentIndex = 0;
                        if (viewPager.getCurrentItem() != 0) {
                            viewPager.setCurrentItem(0);
                        }
                        currentFragment = (ListenExerciseBaseFragment) fragments.get(0);
                        currentFragment.onPlayStopped();
                        playAudio(currentIndex);
                    }
                }
            }, 100);
        } else {
            // An empty list gets an error message instead of any pages.
            showError("未找到题目");
        }
    }

    /**
     * Copies each question fragment's selection string into its exercise and sets its finished and
     * right flags according to the category.
     */
    private void saveUserAnswers() {
        // The last fragment is the answer sheet, which has no answers of its own and is skipped.
        for (int i = 0; i < fragments.size() - 1; i++) {
            ListenExerciseBaseFragment fragment = (ListenExerciseBaseFragment) fragments.get(i);
            String key = fragment.getUserSelectionKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // The key ends with a separator that is stripped before splitting, so "0;1;0;0;"
            // becomes ["0", "1", "0", "0"], one entry per option.
            key = key.substring(0, key.length() - 1);
            String[] keys = key.split(";");
            ListenExercise e = exercises.get(i);
            // Choice categories mark the question finished if any option is selected, and right
            // only if every option's selection equals its isRight flag, e.g. keys 0;1;0;0 against
            // isRight 0,1,0,0.
            if ("1".equals(e.getCategory()) || "2".equals(e.getCategory())) {
                e.setUserFinished(false);
                e.setUserRight(true);
                for (int j = 0; j < keys.length; j++) {
                    e.getOptionList().get(j).setUserSelected(keys[j]);
                    if ("1".equals(keys[j])) {
                        e.setUserFinished(true);
                    }

                    if (!e.getOptionList().get(j).getIsRight().equals(keys[j])) {
                        e.setUserRight(false);
                    }
                }
            } else if ("3".equals(e.getCategory()) || "4".equals(e.getCategory())) {
                e.setUserFinished(true);
                for (String s : keys) {
                    if ("*".equals(s)) {
                        e.setUserFinished(false);
                        break;
                    }
                }
                e.setUserAnswer(key);

                // The first option marked right holds the expected answers as one ";"-separated
                // string.
                ListenExerciseOption ok = null;
                for (int j = 0; j < e.getOptionList().size(); j++) {
                    ListenExerciseOption option = e.getOptionList().get(j);
                    if ("1".equals(option.getIsRight())) {
                        ok = option;
                        break;
                    }
                }

                e.setUserRight(true);
                // Answers are compared position by position, and the first mismatch marks the
                // question wrong.
                String[] es = ok.getContent().split(";");
                for (int n = 0; n < es.length; n++) {
                    if (!es[n].equals(keys[n])) {
                        e.setUserRight(false);
                        break;
                    }
                }
            } else if ("5".equals(e.getCategory()) || "6".equals(e.getCategory())) {
                e.setUserFinished(true);
                for (String s : keys) {
                    if ("*".equals(s)) {
                        e.setUserFinished(false);
                        break;
                    }
                }
                e.setUserAnswer(key);

                e.setUserRight(true);
                for (int j = 0; j < e.getOptionList().size(); j++) {
                    ListenExerciseOption o = e.getOptionList().get(j);
                    // "*" means the option was left unanswered; anything else counts as selected.
                    o.setUserSelected("*".equals(keys[j]) ? "0" : "1");
                    o.setIsRight(o.getAnswerIndex().equals(keys[j]) ? "1" : "0");
                    if (!o.getAnswerIndex().equals(keys[j])) {
                        e.setUserRight(false);
                    }
                }
            }

        }
    }

    // Message 100 hides the soft keyboard
    private Handler handler = new Handler() {
        // Sent after every page selection, so a keyboard opened for a fill-in question closes when
        // the user moves on.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager.isActive() && getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onError2(String finishCount) {
        Intent intent = new Intent(this, StudentHomeworkDetailActivity.class);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("finishCount", finishCount);
        setResult(5, intent);
        startActivity(ListenExerciseResultActivity.newIntent(this, bookId, exerciseId, exerciseName, exercises));
        finish();
    }

    /**
     * Plays the title audio of the exercise at currentIndex; callers set currentIndex before
     * calling, and index is kept only to ignore downloads that finish after the user has changed
     * page.
     */
    public void playAudio(final int index) {
        if (isFinishing())
            return;

        // Releasing first keeps only one track alive, so leaving a page stops its audio.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        ListenExercise e = exercises.get(currentIndex);
        // An exercise with no title audio gets no player, and audioPlayer stays null after the
        // release above.
        if (!TextUtils.isEmpty(e.getTitleMp3())) {
            String base = DownLoadFileDefine.buildFilePath(bookId, DownLoadFileDefine.eDownLoadFileName.eDownLoadListenExercuse, exerciseId);
            String end = e.getTitleMp3().substring(e.getTitleMp3().lastIndexOf("."));
            // The cache file name is the MD5 of the remote path, placed in the book's and
            // exercise's listening folder, so each track is downloaded once and reused afterwards.
            final String audio = base + CommonUtils.md5(e.getTitleMp3());
            if (!FileUtils.exists(audio)) {
                // Identity encoding asks the server not to compress the file; progress is reported
                // up to 50 times but is not used beyond the default handling.
                final BaseDownloadTask task = FileDownloader.getImpl().create("http://files.example:8088" + e.getTitleMp3())
                        .setPath(audio)
                        .addHeader("Accept-Encoding", "identity")
                        .setCallbackProgressTimes(50);
                task.setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        CommonUtils.showToastIfNotEmpty(ListenExerciseShowActivity.this, "下载音频出错！");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The download may finish after the user has left the page or the screen,
                        // and then it must not start playback for a page that is no longer shown.
                        if (isFinishing() || currentIndex != index)
                            return;

                        if (audioPlayer != null) {
                            audioPlayer.release();
                            audioPlayer = null;
                        }
                        audioPlayer = new PlayerDelegate(ListenExerciseShowActivity.this, audio, audioListener, true);
                        currentFragment.setPlaying(true);
                    }
                }).start();
            } else {
                audioPlayer = new PlayerDelegate(this, audio, audioListener, true);
                currentFragment.setPlaying(true);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_listen_exercise_show;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        viewMode = intent.getBooleanExtra("viewMode", false);
        bookId = intent.getStringExtra("bookId");
        moduleId = intent.getStringExtra("moduleId");
        exerciseId = intent.getStringExtra("exerciseId");
        exerciseName = intent.getStringExtra("exerciseName");
        homeworkId = intent.getStringExtra("homeworkId");
        // The view-mode start page defaults to 0 when the extra is absent.
        startPosition=intent.getIntExtra("postion",0);
        isDoHomework = intent.getBooleanExtra("isDoHomework", false);
        // This is null for the plain intent, and initData then fetches the list.
        exercises = (ArrayList<ListenExercise>) intent.getSerializableExtra("listenExerciseList");

        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentIndex in step here makes the prev and next buttons move relative
                // to the page actually shown, including after swipes.
                currentIndex = position;
                progressText.setText(position + 1 + "/" + exercises.size());
                // Position exercises.size() is the answer-sheet page, which has no audio or
                // navigation buttons.
                buttonBar.setVisibility(position == exercises.size() ? View.GONE : View.VISIBLE);
                prevButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                if (viewMode) {
                    nextButton.setVisibility(position == exercises.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                }
                // On the last question the next button is relabelled to point at the answer sheet,
                // the page it leads to.
                nextButton.setText(position == exercises.size() - 1 ? "答题卡" : "下一题");

                // Audio from the previous page is paused first; playAudio then releases it and
                // loads the new page's track.
                if (audioPlayer != null)
                    audioPlayer.pause();

                // Grading runs every time the answer sheet is shown, so returning after editing
                // answers regrades them.
                if (position == exercises.size()) {
                    currentFragment = null;
                    saveUserAnswers();
                    ((ListenExerciseSheetItemFragment) fragments.get(position)).updateItemStates(exercises);
                } else {
                    currentFragment = (ListenExerciseBaseFragment) fragments.get(position);
                    playAudio(position);

                    if (!viewMode) {
                        currentFragment.onPlayStopped();
                    }
                }

                // The empty message is handled by the keyboard-hiding handler on the main thread.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        progressText = (TextView) findViewById(R.id.progress);
        buttonBar = findViewById(R.id.button_bar);
        prevButton = (Button) findViewById(R.id.btn_prev);
        prevButton.setVisibility(View.INVISIBLE);
        prevButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // With a single exercise no page-selected event sets the buttons, so the last-page button
        // state is applied here.
        if (exercises != null && exercises.size() == 1) {
            if (viewMode) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setText("答题卡");
            }
        }
    }

    @Override
    protected void initData() {
        setTitle2(exerciseName);
        // A list passed in the intent is shown directly. Otherwise only modules "26" and "17"
        // outside homework fetch exercises.
        if (exercises != null) {
            onNoticeRemoved();     
            // A second delayed jump to startPosition, needed when a list is passed in.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(startPosition);
                }
            }, 100);
        } else if (("26".equals(moduleId) || "17".equals(moduleId)) && !isDoHomework) {
            RetrofitManager.getInstance().getApiService().getExerciseQuestions(UserCache.getUid(), exerciseId)
                    .enqueue(new HttpCallback<org.json.JSONObject>() {
                        @Override
                        public void onSuccess(BaseCallModel model) {
                            com.valnoto.yyb.CommonUtils.dismissLoading();
                            // Starting from an empty list means a null result still shows the
                            // no-questions error instead of crashing.
                            exercises = new ArrayList<>();
                            if (model.obj != null) {
                                exercises = (ArrayList<ListenExercise>) JSONObject.parseArray(model.obj.toString(), ListenExercise.class);
                                // Only module "17" is rebuilt into generated choice questions;
                                // module "26" questions are shown as received.
                                if ("17".equals(moduleId)) {
                                    onApplySuccess();
                                }
                            }

                            onNoticeRemoved();
                        }

                        @Override
                        public void showError(String err) {
                            com.valnoto.yyb.CommonUtils.dismissLoading();
                            CommonUtils.showLongToast(ListenExerciseShowActivity.this, err);
                        }

                        @Override
                        public void onBusinessError(BaseCallModel model) {
                            com.valnoto.yyb.CommonUtils.dismissLoading();
                            CommonUtils.showLongToast(ListenExerciseShowActivity.this, model.msg);
                        }
                    });
        } else if ("17".equals(moduleId) && !isDoHomework) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_prev:
                // Changing the pager fires onPageSelected, which sets currentIndex to the same
                // value; the buttons are hidden wherever the move would leave the page range.
                viewPager.setCurrentItem(--currentIndex, true);
                break;
            case R.id.btn_next:
                viewPager.setCurrentItem(++currentIndex, true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player may be null when the last page had no audio or the screen is closed early.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * Pauses or resumes the current track and mirrors the new state on the current fragment's
     * playing indicator; it does nothing when the page has no player.
     */
    public void toggleAudio() {
        if (isFinishing() || audioPlayer == null)
            return;

        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            currentFragment.setPlaying(false);
        } else {
            audioPlayer.play();
            currentFragment.setPlaying(true);
        }
    }
}
