/*
 * Plays one book unit's audio chapter by chapter, laid out as a tape deck with a seek bar, and in
 * homework mode lets the student submit the assigned chapters. The launch intent comes from
 * createIntent or createHomeworkIntent and is read in initViews. initData then parses
 * rectInfo.json into chapters and their sub-sections, creates the PlayerDelegate and loads the
 * first chapter. After that, control moves through two paths. Button clicks call
 * loadCurrentChapter, which plays one segment of the mp3. The playerListener callbacks update the
 * seek bar, the tape animation and the chapter index. The fields position, paused and
 * currentChapter are shared by both paths.
 */
package com.valnoto.yyb.book.listentext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.book.listentext.alarm.AlarmActivity;
import com.valnoto.yyb.book.listentext.model.ListenTextChapterItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListenTextActivity extends BaseActivity {


    /**
     * View references filled in initViews; they are null until then, so no method that touches
     * them may run before initViews.
     */
    TextView partTextView;
    TextView seekTimeTextView;
    TextView totalTimeTextView;
    ImageView bookImageView;
    ImageView leftTapeImageView, rightTapeImageView;
    ImageView repeatImageView;
    ImageView preImageView;
    ImageView playImageView;
    ImageView nextImageView;
    ImageView alarmImageView;
    SeekBar seekBar;

    PlayerDelegate player;

    /**
     * Chapters built in initData, in file order or, in homework mode, in the order of
     * chapterNames. Start and end points are milliseconds into the single mp3 file.
     */
    private List<ListenTextChapterItem> chapters;

    private ObjectAnimator leftTapeAnimator, rightTapeAnimator;
    /**
     * The chapter loaded by loadCurrentChapter; the seek bar and onProgress measure offsets from
     * its start point.
     */
    private ListenTextChapterItem currentChapter;
    private boolean paused = false;   //播放完成或加载章节时 设为暂停
    private String bookId, path, bookImage, title, unitName;
    private  boolean isDoHomework;
    /**
     * Chapter numbers assigned by the homework; they filter chapters in initData and are sent back
     * in submitHomework.
     */
    private String[] chapterNames;

    private HomeworkDetailItem homeworkDetailItem;


    private Button submitButton;

    /**
     * Joins every assigned chapter number with a trailing comma, for example {"1","3"} gives
     * "1,3,", and submits it with the homework and detail ids. showLoading is called by onClick
     * before this runs, so every callback below calls hideLoading first.
     */
    private void submitHomework(){
        StringBuilder builder=new StringBuilder();
        for (String chapterName:chapterNames){
            builder.append(chapterName).append(",");
        }
        RetrofitManager.getInstance().getApiService().submitHomework(UserCache.getUid(),homeworkDetailItem.getHomeworkId(),
                null,bookId,builder.toString(),null,"1","1",null,null,homeworkDetailItem.getDetailId())
                .enqueue(new HttpCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel baseCallModel) throws JSONException {
                hideLoading();
                ListenTextActivity.this.showError("提交成功");
                // A missing attributes object counts as not complete. Otherwise isComplete is read
                // from it, and a missing key throws JSONException out of onSuccess.
                int isComplete=baseCallModel.attributes!=null?new org.json.JSONObject(baseCallModel.attributes.toString()).getInt("isComplete"):0;
                // Not complete: result code 2 goes back to the caller. Complete: the homework
                // report opens instead. Both branches then finish this screen.
                if(isComplete==0){
                    setResult(2);
                }else{
                    Intent intent= HomeworkReportActivity.buildDoHomeworkIntent(ListenTextActivity.this,homeworkDetailItem.getHomeworkId(),true);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void showError(String message) {
                hideLoading();
                ListenTextActivity.this.showError(message);
            }

            @Override
            public void onBusinessError(BaseCallModel baseCallModel) {
                hideLoading();
                ListenTextActivity.this.showError(baseCallModel.msg);
            }
        });
    }

    /**
     * Builds the launch intent for normal listening; the keys must match the ones read in
     * initViews.
     */
    public static Intent createIntent(Context context, String id, String title, String unitName, String path, String bookImage, int position) {
        Intent intent = new Intent(context, ListenTextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("unitName", unitName);
        bundle.putInt("position", position);
        bundle.putString("bookImage", bookImage);
        bundle.putString("id", id);
        bundle.putString("path", path);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Same extras as createIntent plus the assigned chapter numbers, the homework flag and the
     * detail item. initData and submitHomework rely on chapterNames and detailItem being non-null
     * when isDoHomework is true.
     */
    public static Intent createHomeworkIntent(Context context, String id, String title, String unitName,
                                              String path, String bookImage, int position, String[] chapterNames,
                                              boolean isDoHomework,HomeworkDetailItem detailItem) {
        Intent intent = new Intent(context, ListenTextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("unitName", unitName);
        bundle.putInt("position", position);
        bundle.putString("bookImage", bookImage);
        bundle.putString("id", id);
        bundle.putString("path", path);
        bundle.putStringArray("chapter",chapterNames);
        bundle.putBoolean("isDoHomework",isDoHomework);
        bundle.putParcelable("homeworkDetailItem",detailItem);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Starts both tape reels spinning, one full turn per second, repeating without end at constant
     * speed. The animators are created once, on the first start, and reused afterwards.
     */
    private void onApplySuccess() {
        if (leftTapeAnimator == null || rightTapeAnimator == null) {
            leftTapeAnimator = ObjectAnimator.ofFloat(leftTapeImageView, "rotation", 0f, 360f);
            rightTapeAnimator = ObjectAnimator.ofFloat(rightTapeImageView, "rotation", 0f, 360f);
            leftTapeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rightTapeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            leftTapeAnimator.setDuration(1000);
            rightTapeAnimator.setDuration(1000);
            leftTapeAnimator.setInterpolator(new LinearInterpolator());
            rightTapeAnimator.setInterpolator(new LinearInterpolator());
        }
        leftTapeAnimator.start();
        rightTapeAnimator.start();
    }

    /**
     * Stops both reel animations. Each animator is checked for null, because a pause or completion
     * can arrive before onApplySuccess ever created them.
     */
    private void onNoticeRemoved() {
        if (leftTapeAnimator != null) {
            leftTapeAnimator.cancel();
            leftTapeAnimator.end();
        }
        if (rightTapeAnimator != null) {
            rightTapeAnimator.cancel();
            rightTapeAnimator.end();
        }
    }

    /**
     * Index into chapters of the current chapter. It is set from the intent, moved by the prev,
     * next and completion handlers, and saved in onDestroy.
     */
    private int position = 0;

    /**
     * When true, a finished chapter is reloaded instead of moving on to the next one.
     */
    private boolean repeatAll = false;

    /**
     * Shows a toast with the new mode and swaps the icon: icon_repeat for looping one chapter,
     * icon_repeat_one for sequential play.
     */
    private void updateRepeatIcon() {
        if (repeatAll) {
            showError("循环播放");
            repeatImageView.setImageResource(R.drawable.icon_repeat);
        } else {
            showError("顺序播放");
            repeatImageView.setImageResource(R.drawable.icon_repeat_one);
        }
    }

    /**
     * Does nothing until initData has created the player. An out-of-range position is only clamped
     * and nothing is played. For example, after the last of 3 chapters completes, position becomes
     * 3 and is clamped to 2, so playback stops there.
     */
    private void loadCurrentChapter() {
        if (player != null) {
            if (position < 0) {
                position = 0;
            } else if (position > chapters.size() - 1) {
                position = chapters.size() - 1;
            } else {
                // Prev is hidden on the first chapter and next is hidden on the last, so the
                // buttons cannot push position out of range during normal use.
                if (position <= 0) {
                    preImageView.setVisibility(View.INVISIBLE);
                } else {
                    preImageView.setVisibility(View.VISIBLE);
                }
                if (position >= chapters.size() - 1) {
                    nextImageView.setVisibility(View.INVISIBLE);
                } else {
                    nextImageView.setVisibility(View.VISIBLE);
                }
                currentChapter = chapters.get(position);
                // The chapter length in ms sets the seek bar maximum, and its value in seconds is
                // shown as the total time. For example, 5000 to 65000 gives a max of 60000 and
                // formatDuration(60).
                totalTimeTextView.setText(com.valnoto.yyb.CommonUtils.formatDuration((currentChapter.getEndPoint() - currentChapter.getStartPoint()) / 1000));
                seekBar.setMax(currentChapter.getEndPoint() - currentChapter.getStartPoint());
                seekBar.setProgress(0);
                partTextView.setText(currentChapter.getChapterTitle());
                // Set before playSegment so that the play button reloads this chapter until
                // onStart reports that playback really began.
                paused = true;
                player.playSegment(currentChapter.getStartPoint(), currentChapter.getEndPoint());
            }
        }
    }

    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared(Object... args) {

        }

        @Override
        public void onSeekComplete(Object... args) {

        }

        // Playback running: shows the pause icon, clears paused and spins the reels.
        @Override
        public void onStart(Object... args) {
            playImageView.setImageResource(R.drawable.icon_pause5);
            paused = false;
            onApplySuccess();
        }

        @Override
        public void onPause(Object... args) {
            playImageView.setImageResource(R.drawable.icon_play5);
            onNoticeRemoved();
        }

        @Override
        public void onStop(Object... args) {

        }

        // Runs when a segment ends. In homework mode the submit button appears only once the last
        // chapter has finished. The position then advances unless repeatAll is on, and the next or
        // same chapter is loaded.
        @Override
        public void onCompletion(Object... args) {
            playImageView.setImageResource(R.drawable.icon_play5);
            paused = true;
            onNoticeRemoved();
            if(isDoHomework){
                if(position>=chapters.size()-1){
                    submitButton.setVisibility(View.VISIBLE);
                }else{
                    submitButton.setVisibility(View.GONE);
                }
            }
            if(!repeatAll){
                position++;
            }
            loadCurrentChapter();
        }

        @Override
        public void onError(int position, int offset, Object... objects) {

        }

        // The progress is the player position minus the chapter start. For example, start 5000 and
        // current 12500 give 7500 on the bar and 7 seconds in the text.
        @Override
        public void onProgress(int position, double playerPosition, Object... objects) {
            int newProgress = (int) player.getCurrentPosition() - currentChapter.getStartPoint();
            seekBar.setProgress(newProgress);
            seekTimeTextView.setText(com.valnoto.yyb.CommonUtils.formatDuration(newProgress / 1000));

            // Sub-sections are in ascending start order. The title of the last one whose start
            // lies before the callback's position argument is shown, and the loop stops at the
            // first one not yet reached. Sub-sections with an empty title leave the previous text
            // in place.
            for (int i = 0; i < currentChapter.getChilds().size(); i++) {
                if (position > currentChapter.getChilds().get(i).getStartPoint()) {
                    if (!TextUtils.isEmpty(currentChapter.getChilds().get(i).getChapterTitle())) {
                        partTextView.setText(currentChapter.getChilds().get(i).getChapterTitle());
                    }
                } else {
                    break;
                }
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.listen_text_activity;
    }

    /**
     * Reads every launch extra before the views are bound, because the homework flag decides which
     * controls are hidden.
     */
    @Override
    protected void initViews() {

        Intent intent = getIntent();
        bookId = intent.getStringExtra("id");
        path = intent.getStringExtra("path");
        bookImage = intent.getStringExtra("bookImage");
        title = intent.getStringExtra("title");
        unitName = intent.getStringExtra("unitName");
        position = intent.getIntExtra("position", 0);
        isDoHomework=intent.getBooleanExtra("isDoHomework",false);
        chapterNames=intent.getStringArrayExtra("chapter");
        homeworkDetailItem=intent.getParcelableExtra("homeworkDetailItem");

        setTitle2(unitName);

        partTextView = getTextView(R.id.listen_text_part_tv);
        seekTimeTextView = getTextView(R.id.listen_text_seek_time_tv);
        totalTimeTextView = getTextView(R.id.listen_text_seek_total_time_tv);
        bookImageView = getImageView(R.id.listen_text_book_iv);
        leftTapeImageView = getImageView(R.id.listen_text_tape_left_iv);
        rightTapeImageView = getImageView(R.id.listen_text_tape_right_iv);
        repeatImageView = getImageView(R.id.listen_text_repeat);
        preImageView = getImageView(R.id.listen_text_pre);
        playImageView = getImageView(R.id.listen_text_play);
        nextImageView = getImageView(R.id.listen_text_next);
        alarmImageView = getImageView(R.id.listen_text_alarm);
        seekBar = (SeekBar) findCachedView(R.id.listen_text_seek);
        // Homework mode hides the repeat and alarm buttons, so repeatAll stays false and each
        // chapter is played once in order.
        if(isDoHomework){
            repeatImageView.setVisibility(View.GONE);
            alarmImageView.setVisibility(View.GONE);
        }
        repeatImageView.setOnClickListener(this);
        preImageView.setOnClickListener(this);
        playImageView.setOnClickListener(this);
        nextImageView.setOnClickListener(this);
        alarmImageView.setOnClickListener(this);
        submitButton=getButton(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // Seeking pauses the player while the thumb is dragged and updates only the time text. On
        // release it plays from the chosen offset to the chapter end.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (fromUser) {
                    seekTimeTextView.setText(com.valnoto.yyb.CommonUtils.formatDuration(i / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    player.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null && currentChapter != null) {
                    SystemClock.sleep(200);
                    // The seek bar value is an offset within the chapter, so the chapter start is
                    // added to get the position in the mp3.
                    player.playSegment(seekBar.getProgress() + currentChapter.getStartPoint(), currentChapter.getEndPoint());
                }
            }
        });
    }

    /**
     * The config file must exist; without it a toast is shown and the screen closes. Any later
     * parse failure is only printed. If it happens before the player is created, the player stays
     * null and every control is skipped by its null check.
     */
    @Override
    protected void initData() {
        if(isDoHomework){
            // In homework mode bookImage is given a fixed server base prefix before loading;
            // otherwise it is loaded as given.
            ImageLoader2.loadImage(bookImageView,"http://www.book-server.example:8088"+bookImage);
        }else{
            ImageLoader2.loadImage(bookImageView,bookImage);
        }
        if (!FileUtils.exists(path + "/rectInfo.json")) {
            CommonUtils.showToast(this, "配置文件不存在，请重新下载！");
            finish();
            return;
        }
        try {
            String content = CommonUtils.readFileToString(new File(path + "/rectInfo.json").getPath());
            org.json.JSONObject o = new org.json.JSONObject(content);
            JSONArray rectInfos = o.getJSONArray("rectInfo");
            String mp3Name = CommonUtils.getFileNameWithoutExtension(o.getString("mp3Name"));
            // The -1 limit keeps trailing empty fields, so the three pipe lists stay aligned by
            // image index. For example, "1||2" gives three entries, not two.
            String[] imageNames = o.getString("imageName").split("\\|", -1);
            String[] chapterNos = o.getString("chapterNo").split("\\|", -1);
            String temp = o.has("chapterTitle") ? o.getString("chapterTitle") : "";
            String[] chapterTitles = {};
            if (!TextUtils.isEmpty(temp)) {
                chapterTitles = temp.split("\\|", -1);
            }

            // Groups the rect entries by their group number, which is the image index used below.
            // Entries with the same group stay in file order, so the first and last of a group
            // give its begin and end.
            SparseArray<List<org.json.JSONObject>> rects = new SparseArray<>();
            for (int i = 0; i < rectInfos.length(); i++) {
                org.json.JSONObject item = rectInfos.getJSONObject(i);
                List<org.json.JSONObject> list = new ArrayList<>();
                if (rects.indexOfKey(item.getInt("group")) >= 0) {
                    list = rects.get(item.getInt("group"));
                }
                list.add(item);
                rects.put(item.getInt("group"), list);
            }

            chapters = new ArrayList<>();
            ListenTextChapterItem chapter;
            List<ListenTextChapterItem> list;
            for (int i = 0; i < imageNames.length; i++) {
                chapter = null;
                list = null;
                if (chapters.size() != 0) {
                    chapter = chapters.get(chapters.size() - 1);
                    list = chapter.getChilds();
                }
                // A new chapter starts for the first image, and whenever an image has a non-empty
                // chapter number that differs from the last chapter's. With chapterNo "1||2",
                // images 0 and 1 form chapter 1 and image 2 forms chapter 2.
                if (chapter == null || (chapterNos.length > i
                        && !TextUtils.isEmpty(chapterNos[i])
                        && !chapter.getChapterNo().equals(chapterNos[i]))) {
                    chapter = new ListenTextChapterItem();
                    chapters.add(chapter);
                    chapter = chapters.get(chapters.size() - 1);
                    list = chapter.getChilds();
                }
                List<org.json.JSONObject> rect = rects.indexOfKey(i) >= 0 ? rects.get(i) : null;
                if (rect != null) {
                    // The chapter start is taken from its first image that has rects, and its end
                    // is moved forward by each later image. The begin and end values are seconds
                    // and become milliseconds, so 1.25 becomes 1250.
                    if (chapter.getStartPoint() == -1) {
                        chapter.setStartPoint((int) (rect.get(0).getDouble("begin") * 1000));
                    }
                    chapter.setEndPoint((int) (rect.get(rect.size() - 1).getDouble("end") * 1000));
                    // Each image with rects also becomes a sub-section of its chapter; onProgress
                    // uses these to switch the section title.
                    ListenTextChapterItem c = new ListenTextChapterItem();
                    c.setStartPoint((int) (rect.get(0).getDouble("begin") * 1000));
                    c.setEndPoint((int) (rect.get(rect.size() - 1).getDouble("end") * 1000));
                    c.setChapterNo(chapterNos.length > i ? chapterNos[i] : "");
                    c.setChapterTitle(chapterTitles.length > 0 ? chapterTitles[i] : "");
                    list.add(c);
                }
                // A chapter whose first image had no number takes the number and title of the next
                // image in it.
                if (TextUtils.isEmpty(chapter.getChapterNo())) {
                    chapter.setChapterNo(chapterNos.length > i ? chapterNos[i] : "");
                    chapter.setChapterTitle(chapterTitles.length > 0 ? chapterTitles[i] : "");
                }
            }


            //做作业时只保留布置的章节
            List<ListenTextChapterItem> tempList=new ArrayList<>();
             // The filter is skipped when the whole book is one chapter with an empty number.
             // Otherwise only chapters whose number appears in chapterNames are kept, in
             // chapterNames order. A name that matches nothing adds nothing, and a repeated name
             // adds its chapter twice.
             if (isDoHomework&&(chapters.size()!=1||!chapters.get(0).getChapterNo().equals(""))){
                for(String str:chapterNames){
                    for(ListenTextChapterItem lb:chapters){
                        if(lb.getChapterNo().equals(str)){
                            tempList.add(lb);
                        }
                    }
                }
                chapters=tempList;
            }
            // Outside homework, the first chapter is stretched back to time 0, so any audio before
            // the first rect is played too.
            if (chapters.size() > 0&&!isDoHomework) {
                chapters.get(0).setStartPoint(0);
            }

            if (FileUtils.exists(path + "record/" + mp3Name)) {
                // loadCurrentChapter starts the segment, and the pause right after it leaves the
                // screen idle with paused still true, so the first press of play reloads the
                // chapter from its start.
                player = new PlayerDelegate(this, path + "record/" + mp3Name, playerListener, false);
                loadCurrentChapter();
                player.pause();
            } else {
                showError("未找到音频，请重新下载");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // btn_submit only becomes visible in homework mode, after the last chapter completes.
        switch (v.getId()) {
            case R.id.btn_submit:
                showLoading();
                submitHomework();
                break;
            case R.id.listen_text_repeat:
                repeatAll = !repeatAll;
                updateRepeatIcon();
                break;
            case R.id.listen_text_pre:
                if (!(player == null)) {
                    player.pause();
                    position--;
                    loadCurrentChapter();
                }
                break;
            case R.id.listen_text_play:
                if (!(player == null)) {
                    // Play toggles. A running player is paused. A player stopped after a
                    // completion or chapter load replays the chapter from its start. Otherwise the
                    // player resumes from where the user paused it.
                    if (player.isPlaying()) {
                        player.pause();
                    } else if (paused || currentChapter == null) {
                        loadCurrentChapter();
                    } else {
                        player.play();
                    }
                }
                break;
            case R.id.listen_text_next:
                if (!(player == null)) {
                    player.pause();
                    position++;
                    loadCurrentChapter();
                }
                break;
            case R.id.listen_text_alarm:
                // Pauses playback before the alarm screen opens, so audio does not keep playing
                // behind it.
                if (player != null) {
                    player.pause();
                }
                startActivity(AlarmActivity.newIntent(this));
                break;
            default:
                break;
        }
    }

    /**
     * Releases the player. It then saves the book id, titles, path, image and current chapter
     * index as JSON under the LISTEN_TEXT_ALARM key. The values are written even when initData
     * finished the screen early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
        o.put("id", bookId);
        o.put("title", title);
        o.put("unitTitle", unitName);
        o.put("path", path);
        o.put("bookImage", bookImage);
        o.put("position", position);
        CommonUtils.saveString(this, "LISTEN_TEXT_ALARM", o.toJSONString());
    }
}
