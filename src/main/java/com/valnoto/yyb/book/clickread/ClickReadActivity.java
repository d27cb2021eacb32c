/*
 * Shows a downloaded book as swipeable page images in which tapping a rectangle plays its time
 * slice of one shared audio file, with continuous play, range repeat, a recite view and a homework
 * mode. initData reads the intent, then onNoticeRemoved parses rectInfo.json into a ClickRead of
 * pages and segments, builds the chapter spinner data and the player, and initPagerAdapter
 * collects the playable clips into clipList and installs PageAdapter. Taps arrive through
 * onPointClick, and every playback goes through playClip, whose clip becomes currentClip; the
 * player's completion callback then calls playNextClip while isAutoPlaying or isRepeatSelecting is
 * set. Page changes keep the page counter, the chapter spinner and the homework toolbar in step,
 * and in homework mode the save button submits the listen count to the server.
 */
package com.valnoto.yyb.book.clickread;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.clickread.ClickRead.ReadPage;
import com.valnoto.yyb.book.clickread.ClickRead.ReadSegment;
import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.widget.MyViewPager;
import com.valnoto.yyb.message.MessageDialog;
import com.valnoto.yyb.message.MessageItem;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.model.PointRulePresenter;
import com.valnoto.yyb.point.model.PointView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps from each page's ClickReadView as its OnPointClickListener, and as a PointView it
 * gets the reward callback of the PointRulePresenter created in initViews.
 */
public class ClickReadActivity extends BaseActivity<PointRulePresenter> implements
        ClickReadView.OnPointClickListener,PointView {
    private static final String TAG = ClickReadActivity.class.getSimpleName();
    private ClickRead clickRead;
    /**
     * Starts at 1 for the pass in progress; each homework_again_btn press adds one, and
     * homework_save_btn compares it with listenCount and submits it.
     */
    private int listenedTimes = 1; // 已经听过的次数
    private PageAdapter pageAdapter;
    private MyViewPager pager;
    /**
     * Every segment with a playable end time, in page order and then segment order; auto play
     * walks it forward, and rangeStart and rangeEnd are indexes into it.
     */
    private List<ReadSegment> clipList = new ArrayList<ReadSegment>();
    /**
     * The clip most recently passed to playClip; playNextClip finds its position in clipList, and
     * the translate switch uses its page index.
     */
    private ReadSegment currentClip;
    private PlayerDelegate audioPlayer;
    private float playbackSpeed = 1.0f;
    /**
     * isAutoPlaying and isRepeatSelecting decide what onCompletion does next; the stop button
     * clears both.
     */
    private boolean isAutoPlaying = false;
    private boolean isRepeatSelecting = false;
    private boolean showTranslate = true;
    private boolean showClickReadArea = false;
    private boolean showRecite = false;
    private boolean isPortrait = true;
    /**
     * Repeat range bounds as clipList indexes, -1 while not yet chosen; once both are set
     * rangeStart is never above rangeEnd, and the stop button resets both to -1.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;
    /**
     * Swallows the first onItemSelected call, which a Spinner delivers for its initial selection
     * once an adapter is set, so opening the screen does not move the pager.
     */
    private boolean ignoreNextSelection = true;
    private boolean pointAwarded = false; // 是否已获得点读积分

    private String extraText = "";

    private PopupWindow settingsPopup;
    private FloatingActionsMenu actionMenu;
    private FloatingActionButton continueButton;
    private FloatingActionButton repeatButton;
    private FloatingActionButton stopButton;
    private FloatingActionButton pauseButton;
    private TextView pageNumberView;
    /**
     * Chapter entries built in onNoticeRemoved: "name" is a non-empty chapter label and "value"
     * the index of the page image where that chapter starts, in ascending order.
     */
    private ArrayList<Map<String, Object>> spinnerItems;
    private Spinner spinner;
    private RelativeLayout clickReadTools;
    private LinearLayout homeworkTools;
    private PublishHomeworkDialog homeworkDialog;

    BookInfoItem bookInfo;
    /**
     * Chapter labels from the listHomework extra, used only when isDoHomework is set to decide
     * which page images become pages.
     */
    private List<String> homeworkPages = new ArrayList<>();
    String bookId;
    String bookName;
    String bookPath;
    private String clazzId;
    int listenCount=1;
    private String[] homeworkList;
    private HomeworkDetailItem homeworkDetail;
    private boolean isDoHomework=false; // 是不是做作业进入点读


    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // Until showPointReward sets pointAwarded, each arrival on the last page requests
            // the rule again. Homework sessions never request it.
            if(!pointAwarded && !isDoHomework && position == clickRead.mPages.size()-1){
                presenter.loadRule(PointRuleEnum.eFinishClickread);
            }
            pageNumberView.setText((position + 1) + "/" + clickRead.mPages.size());
            // The listener is detached while the spinner is synced, so that setSelection below
            // does not call back into pager.setCurrentItem and jump to the chapter's first page.
            spinner.setOnItemSelectedListener(null);
            int page = -1;
            // Finds the last chapter whose start page is not after the current page; with values
            // 0, 3 and 7 and current page 5 the loop stops at 7 and page ends as 1. The early
            // break relies on the values being ascending.
            for (int i = 0; i < spinnerItems.size(); i++) {
                Integer chart = Integer
                        .valueOf(((Map) (spinnerItems.get(i))).get("value")
                                .toString());
                if (pager.getCurrentItem() >= chart)
                    page = i;
                else
                    break;
            }
            if (page != -1 && spinner.getSelectedItemPosition() != page) {
                spinner.setSelection(page);
            }
            // 等待上面的selection指令执行
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    spinner.setOnItemSelectedListener(spinnerListener);
                }
            }, 100);

            // Shows the submit toolbar only on the last page and hides it on every other page;
            // initPagerAdapter handles a one-page homework, where this callback never fires.
            if(isDoHomework) {
                if(position == pageAdapter.getCount()-1) {
                    homeworkTools.setVisibility(View.VISIBLE);
                } else {
                    homeworkTools.setVisibility(View.GONE);
                }
            }
        }

    };

    /**
     * Only onStart and onCompletion act; onStart sets the pause icon each time a segment begins
     * playing.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared(Object... args) {

        }

        @Override
        public void onStop(Object... args) {

        }

        @Override
        public void onError(int what, int extra, Object... args) {
        }

        @Override
        public void onProgress(int position, double percent, Object... args) {
        }

        @Override
        public void onStart(Object... args) {
            pauseButton.setIcon(R.drawable.icon_clickread_pause);
        }

        @Override
        public void onSeekComplete(Object... args) {
        }

        @Override
        public void onPause(Object... args) {
        }

        @Override
        public void onCompletion(Object... args) {
            // 播放片段结束
            pauseButton.setIcon(R.drawable.icon_clickread_play);
            // Clears the highlight on every instantiated page before the next clip, if any, is
            // chosen; outside auto play and repeat a single tapped clip simply ends here.
            pauseAllPageViews();
            if (isRepeatSelecting || isAutoPlaying)
                playNextClip();
        }
    };

    /**
     * Locks paging and the chapter spinner for the whole run, then, unless audio is already
     * playing, starts from the first clipList entry on the current page; when audio is already
     * playing, onCompletion continues from currentClip. If no clipList entry lies on the current
     * page, nothing starts here.
     */
    private void startAutoPlay() {
        isAutoPlaying = true;
        pager.setCanScroll(false);
        spinner.setEnabled(false);
        if (!audioPlayer.isPlaying()) {
            int pageIndex = pager.getCurrentItem();
            for (ReadSegment clip : clipList) {
                if (clip.index == pageIndex) {
                    playClip(clip);
                    break;
                }
            }
        }
    }

    /**
     * rangeStart must already be a valid clipList index, as set by the second tap in onPointClick.
     */
    private void playRangeStart() {
        playClip(clipList.get(rangeStart));
    }

    /**
     * Chooses what follows currentClip after a completion. In auto play it steps to the next
     * clipList entry, which may sit on the next page, and after the last one it restores the idle
     * controls. In repeat it wraps: with rangeStart 2 and rangeEnd 4 the order is 2, 3, 4, 2, 3
     * and so on until stopped.
     */
    private void playNextClip() {
        int clipIndex = clipList.indexOf(currentClip);
        if (isAutoPlaying) {
            // 当前正在连续播放
            if (clipIndex < clipList.size() - 1) {
                // 自动播放下一个
                playClip(clipList.get(clipIndex + 1));
            } else {
                // 自动播放至最后一个片段，停止
                isAutoPlaying = false;
                // Restores the same idle controls that the stop button sets.
                actionMenu.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                pager.setCanScroll(true);
                spinner.setEnabled(true);
            }
        } else if (isRepeatSelecting) {
            // 当前正在选区复读
            if (clipIndex >= rangeEnd)
                clipIndex = rangeStart;
            else
                clipIndex++;
            playClip(clipList.get(clipIndex));
        }
    }

    /**
     * Calls reset on each page view the adapter currently holds; pages that are not instantiated
     * have no entry and need nothing.
     */
    private void pauseAllPageViews() {
        for (ClickReadView v : pageAdapter.pageViews.values()) {
            if (v != null) {
                v.reset();
            }
        }
    }


    /**
     * @param isDoHomework 是否是做作业进入点读
     * @param listenCount 需要听的次数
     */
    public static Intent createHomeworkIntent(Context context,
                                      BookInfoItem bookInfoItem, HomeworkDetailItem homeworkDetailItem, String clazzId, String bookId, String caption,
                                              String path, String[] listHomework,int listenCount, boolean isDoHomework, boolean isHScreen) {
        // Homework screens carry clazzId and the homework extras on top of what createIntent sets;
        // initData reads id, path, name and clazzId from here.
        Intent intent = new Intent(context, ClickReadActivity.class);
        intent.putExtra("id", bookId);
        intent.putExtra("path", path);
        intent.putExtra("name", caption);
        intent.putExtra("clazzId", clazzId);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHScreen", isHScreen);
        // Only the isDoHomework flag switches on page filtering and the submit toolbar in
        // initData; the other branch stores a separate isHomework flag instead.
        if (isDoHomework) {
            bundle.putBoolean("isDoHomework", true);
        } else {
            bundle.putBoolean("isHomework", true);
        }
        // initData falls back to 1 for listenCount and iterates listHomework whenever isDoHomework
        // is set, so that case needs the array.
        bundle.putInt("listenCount", listenCount);
        bundle.putStringArray("listHomework", listHomework);
        bundle.putSerializable("bookInfoItem", bookInfoItem);
        bundle.putParcelable("homeworkDetailItem", homeworkDetailItem);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Plain reading entry: with no isDoHomework extra, initData leaves homework mode off and every
     * page image becomes a page.
     */
    public static Intent createIntent(Context context,BookInfoItem bookInfoItem, String bookId, String caption, String path, boolean isHScreen) {
        Intent intent = new Intent(context, ClickReadActivity.class);
        intent.putExtra("id", bookId);
        intent.putExtra("path", path);
        intent.putExtra("name", caption);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHScreen", isHScreen);
        bundle.putSerializable("bookInfoItem",bookInfoItem);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Creates one page view per ClickRead page on demand and tracks the live ones in pageViews,
     * which highlightClip, pauseAllPageViews and the visibility setters use; a page whose image
     * fails to load is shown with a tip and left out of pageViews.
     */
    private class PageAdapter extends PagerAdapter {
        private Map<Integer, ClickReadView> pageViews = new HashMap<Integer, ClickReadView>();
        private int screenWidth = 0;
        private int screenHeight = 0;
        /**
         * Screen area in pixels, handed to calculateInSampleSize together with the image bounds to
         * pick the downsampling factor for each page image.
         */
        private int pixelBudget = 0;
        ClickReadActivity activity;

        public PageAdapter(ClickReadActivity activity) {
            super();
            this.activity = activity;
            screenWidth = CommonUtils
                    .getScreenWidth(ClickReadActivity.this);
            screenHeight = CommonUtils
                    .getScreenHeight(ClickReadActivity.this);
            pixelBudget = (screenWidth * screenHeight);
        }

        /**
         * Returns null for pages the pager has not instantiated, has destroyed, or whose image
         * failed to decode.
         */
        ClickReadView getPageView(int index) {
            return pageViews.get(index);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropping the entry keeps pageViews limited to attached pages, so the loops over it
            // only touch live views.
            pageViews.remove(position);
        }

        @Override
        public int getCount() {
            // Count of pages kept by onNoticeRemoved, which in homework mode may be fewer than the
            // book's images.
            return clickRead.mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.pic_default);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, so setRealSize gets the full-resolution
            // width and height while the displayed bitmap may be downsampled.
            options.inJustDecodeBounds = true;

            View spread = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.layout_click_read, container, false);
            container.addView(spread);

            ClickReadView v = (ClickReadView) spread
                    .findViewById(R.id.book_click_read);
            ReadPage rp = clickRead.mPages.get(position);
            // The page title holds the relative image path without its .jpg extension and is
            // joined to the book folder here.
            BitmapFactory.decodeFile(
                    clickRead.mBaseFilePath + rp.title,
                    options);
            v.setScreenHeight( CommonUtils.getScreenHeight(ClickReadActivity.this));
            v.setRealSize(options.outWidth, options.outHeight);
            options.inSampleSize = CommonUtils.calculateInSampleSize(
                    options, -1, pixelBudget);
            options.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(
                        clickRead.mBaseFilePath + rp.title, options);
            } catch (OutOfMemoryError e) {
                // An image too large for memory shows the tip text instead of crashing; the view
                // is returned without image or segments and is not added to pageViews.
                e.printStackTrace();
                spread.findViewById(R.id.book_click_tip).setVisibility(View.VISIBLE);
                return spread;
            }
            // decodeFile returns null for a missing or undecodable file, which is handled the same
            // way.
            if (bitmap == null) {
                spread.findViewById(R.id.book_click_tip).setVisibility(View.VISIBLE);
                return spread;
            }
            v.setImageBitmap(bitmap);
            v.setTrackInfo(rp.segments);
            v.setTouchListener(this.activity);
            v.setShowAllReadClick(showClickReadArea);

            pageViews.put(position, v);
            // Scales the view to the screen width while keeping the image's aspect ratio: a 540 by
            // 800 bitmap on a 1080 pixel wide screen gets height 1080 * 800 / 540 = 1600.
            // Downsampling keeps the ratio, so the decoded size is enough here.
            int bmpHeight  = screenWidth * bitmap.getHeight() / bitmap.getWidth();
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = bmpHeight;
            v.setLayoutParams(layoutParams);

            // When the scaled page is shorter than the screen, half the spare height becomes a top
            // margin; with screen height 1920 and page height 1600 the margin is 160, centring the
            // page. Taller pages keep the layout's own margin.
            if(screenHeight - bmpHeight > 0 ) {
                LinearLayout layout = (LinearLayout)spread.findViewById(R.id.ll_click_read);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
                lp.setMargins(0, (screenHeight - bmpHeight) / 2, 0, 0);
                layout.setLayoutParams(lp);
            }

            return spread;
        }



        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Sets currentClip at once, so a later completion or tap sees it, then after 200 ms clears all
     * highlights, highlights the clip and plays its slice with begin and end multiplied by 1000,
     * so 1.5 and 3.2 become 1500 and 3200. When the clip is on another page the pager is moved
     * first, and the wait gives it time to create that page so highlightClip finds its view.
     */
    private void playClip(final ReadSegment clip) {
        currentClip = clip;

        if (currentClip.index != pager.getCurrentItem()) {
            pager.setCurrentItem(currentClip.index);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pauseAllPageViews();
                    highlightClip(clip);
                    audioPlayer.playSegment(
                            (int) (clip.offsetX * 1000.0f),
                            (int) (clip.offsetY * 1000.0f));
                }
            }, 200);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pauseAllPageViews();
                    highlightClip(clip);
                    audioPlayer.playSegment((int) (clip.offsetX * 1000.0f),
                            (int) (clip.offsetY * 1000.0f));
                }
            }, 200);
        }
    }

    /**
     * Looks up the page view by the clip's page index, so that page must be instantiated with a
     * decoded image when this runs.
     */
    private void highlightClip(ReadSegment clip) {
        pageAdapter.getPageView(clip.index).highlightTrack(
                clip, showTranslate);
    }

    /**
     * Applies to pages present in pageViews; pages created later receive showClickReadArea through
     * setShowAllReadClick in instantiateItem.
     */
    private void setClickAreaVisible(boolean visible) {
        for (ClickReadView v : pageAdapter.pageViews.values()) {
            if (v != null) {
                v.setShowTracks(visible);
            }
        }
    }

    /**
     * Applies only to pages present in pageViews.
     */
    private void setReciteVisible(boolean visible) {
        for (ClickReadView v : pageAdapter.pageViews.values()) {
            if (v != null) {
                v.setShowHints(visible);
            }
        }
    }

    /**
     * Builds the book model from bookPath/rectInfo.json. Without the file it switches to portrait,
     * shows a message and finishes once it is dismissed. Otherwise it reads the audio name, the
     * '|' separated image names and chapter labels and the rectInfo rectangles, builds pages and
     * spinner data, creates the player, installs the pager adapter and restores the saved display
     * settings.
     */
    private void onNoticeRemoved() {
        File rectInfoFile = new File(bookPath + "/rectInfo.json");
        if (!rectInfoFile.exists()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MessageItem item = new MessageItem();
            item.setTitle("提示");
            item.setContent("配置文件不存在，请重新下载！");
            MessageDialog.showWithListener(this, item, new MessageDialog.OnMessageDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        } else {

            try {
                String js = CommonUtils.readFileToString(rectInfoFile.getPath());
                JSONObject clickReadObject = new JSONObject(js);
                JSONArray rectInfo = clickReadObject.getJSONArray("rectInfo");
                // Cuts the name at the first ".mp3". A name without ".mp3" makes indexOf return -1
                // and substring throw, and the catch below logs it and closes the screen.
                String mp3Name = clickReadObject.getString("mp3Name").substring(0, clickReadObject.getString("mp3Name").indexOf(".mp3"));
                // split with limit -1 keeps trailing empty fields, so imageNames and chapterNos
                // stay aligned by index even when the last images have no chapter label.
                String[] imageNames = clickReadObject.getString("imageName").split("\\|", -1);
                String[] chapterNos = clickReadObject.getString("chapterNo").split("\\|", -1);
                clickRead = new ClickRead();
                clickRead.mBaseFilePath = bookPath + "/";
                // The source path has no extension, because mp3Name was cut before ".mp3" above.
                clickRead.mMp3Name = "record/" + mp3Name;
                clickRead.mPages = new ArrayList<ReadPage>();
                // order numbers every kept segment from 1 across all pages; pg counts only the
                // pages actually kept.
                int order = 1;
                // An image with an empty label belongs to the last non-empty label before it.
                String pageTitle = chapterNos[0]; // 上一页的页名
                int pg = 0; // 如果是作业,当前页
                for (int i = 0; i < imageNames.length; i++) {
                    // 只有一组多字符页码(1,2,3,4格式)时不按章节筛选
                    if(isDoHomework && !(homeworkPages.size() ==1 && homeworkPages.get(0).length() > 1)) {
                        // Worked case: labels 1, empty, 2 with homeworkPages holding only 1 keep
                        // images 0 and 1, since the empty label inherits 1, and skip image 2 once
                        // pageTitle becomes 2.
                        String tmpPageTitle = chapterNos[i];
                        if(tmpPageTitle.equals("")){ // 如果去到空章节目录
                            if(!homeworkPages.contains(pageTitle)) continue;
                        } else{
                            if(pageTitle.equals(tmpPageTitle)){ // 上一个章节跟这个章节相同
                                if(!homeworkPages.contains(pageTitle)) continue;
                            }else{
                                pageTitle = tmpPageTitle;
                                if(!homeworkPages.contains(tmpPageTitle)) continue;
                            }
                        }
                    }

                    pg ++;
                    ReadPage pageView = new ReadPage();
                    // Everything from the first ".jpg" on is cut; a name without ".jpg" makes
                    // substring throw and ends parsing in the catch below.
                    pageView.title = "bookimgs/"
                            + (imageNames[i].substring(0, imageNames[i]
                            .indexOf(".jpg")));

                    ArrayList<ReadSegment> segments = new ArrayList<ReadSegment>();
                    // Each page rescans all of rectInfo and takes the entries whose group equals
                    // the image index i, so group numbers refer to positions in imageNames, not to
                    // kept pages.
                    for (int j = 0; j < rectInfo.length(); j++) {
                        JSONObject segment = rectInfo.getJSONObject(j);

                        if (segment.getInt("group") == i) {
                            ReadSegment seg = new ReadSegment();
                            seg.order = order++;
                            // In homework mode index points into the filtered page list that the
                            // pager shows; otherwise no image is skipped, so i and pg - 1 are
                            // equal anyway.
                            if(isDoHomework) {
                                seg.index = pg -1;
                            } else{
                                seg.index = i;
                            }
                            seg.left = (float) segment.getDouble("left");
                            seg.top = (float) segment.getDouble("top");
                            // Rectangles are stored as edges, right = left + width and bottom =
                            // top + height, in the units of rectInfo, and onPointClick compares
                            // tap coordinates against them directly.
                            seg.right = seg.left
                                    + (float) segment.getDouble("width");
                            seg.bottom = seg.top
                                    + (float) segment.getDouble("height");
                            // begin and end are kept in offsetX and offsetY and multiplied by 1000
                            // only when passed to playSegment.
                            seg.offsetX = (float) segment.getDouble("begin");
                            seg.offsetY = (float) segment.getDouble("end");

                            seg.text = segment.getString("translate");
                            seg.showHint = "1".equals(segment.getString("isRecite"));
                            segments.add(seg);
                        }
                    }
                    pageView.segments = segments;
                    clickRead.mPages.add(pageView);
                }

                // Chapter entries come from the unfiltered label list, so each value is an image
                // index in the full book.
                spinnerItems = new ArrayList<>();
                Map<String, Object> item;
                for (int i = 0; i < chapterNos.length; i++) {
                    if (TextUtils.isEmpty(chapterNos[i]))
                        continue;
                    item = new HashMap<>();
                    item.put("name", chapterNos[i]);
                    item.put("value", i);
                    spinnerItems.add(item);
                }

                audioPlayer = new PlayerDelegate(this, playerListener);
                audioPlayer.setSource(clickRead.mBaseFilePath
                        + clickRead.mMp3Name);
            } catch (Exception e) {
                // If clickRead already exists, the pages parsed before the failure are kept and
                // setup continues below; otherwise the screen reports a bad configuration and
                // closes.
                e.printStackTrace();
                Log.e(TAG, e.getMessage(), e);
                if (clickRead == null) {
                    CommonUtils.showToastIfNotEmpty(this, "配置文件有误，请重新下载！");
                    finish();
                    return;
                }
            }

            // Must follow the parsing, since clipList and the adapter's page count both come from
            // clickRead.
            initPagerAdapter();

            //设置页数
            pageNumberView.setText("1/" + clickRead.mPages.size());

            // Saved display settings; the settings popup rewrites show_translate and
            // show_click_read_area.
            showTranslate = CommonUtils.getBoolean2(this, "show_translate", true);
            showClickReadArea = CommonUtils.getBoolean2(this,
                    "show_click_read_area", false);
            showRecite = CommonUtils.getBoolean2(this, "show_recite", false);

            // Runs after 100 ms because setClickAreaVisible and setReciteVisible only reach views
            // already in pageViews, which the pager fills as it instantiates pages.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    setClickAreaVisible(showClickReadArea);
                    setReciteVisible(showRecite);
                }
            }.sendEmptyMessageDelayed(0, 100);


            spinner = (Spinner) findViewById(R.id.spinner1);
            SimpleAdapter adapter = new SimpleAdapter(this, spinnerItems, R.layout.simple_spinner_item2,
                    new String[]{"name"},
                    new int[]{android.R.id.text1});
            spinner.setAdapter(adapter);
            // ignoreNextSelection is still true here, so the spinner's initial selection callback
            // is ignored.
            spinner.setOnItemSelectedListener(spinnerListener);
        }
    }

    /**
     * Moves the pager to the first page image of the chosen chapter, after which onPageSelected
     * updates the page counter.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!ignoreNextSelection) {
                Integer page = Integer.valueOf(((Map) (spinnerItems.get(position))).get("value").toString());
                pager.setCurrentItem(page);
            } else {
                ignoreNextSelection = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Flips isPortrait and requests the matching orientation; initViews calls it once for
     * isHScreen, which turns the initial portrait state into landscape.
     */
    private void toggleOrientation() {
        isPortrait = !isPortrait;
        if (isPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Builds a fresh popup on each open with the translate and click-area switches, each saved to
     * preferences at once. The window is dimmed to 0.4 alpha while it shows and set back to 1.0 by
     * the dismiss listener.
     */
    private void showSettingsPopup() {
        View view = getLayoutInflater().inflate(R.layout.layout_click_read_expand, null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsPopup.dismiss();
            }
        });

        SwitchCompat translate = (SwitchCompat) view.findViewById(R.id.translate_switch);
        translate.setChecked(showTranslate);
        translate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showTranslate = isChecked;
                CommonUtils.saveBoolean(ClickReadActivity.this,
                        "show_translate", showTranslate);
                // Only while audio plays is there a highlighted clip to update, on the page of
                // currentClip.
                if (audioPlayer.isPlaying())
                    pageAdapter
                            .getPageView(currentClip.index).setShowText(
                                    showTranslate);
            }
        });
        SwitchCompat area = (SwitchCompat) view.findViewById(R.id.area_switch);
        area.setChecked(showClickReadArea);
        area.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showClickReadArea = isChecked;
                CommonUtils.saveBoolean(ClickReadActivity.this,
                        "show_click_read_area", showClickReadArea);
                setClickAreaVisible(showClickReadArea);
            }
        });

        settingsPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        settingsPopup.setTouchable(true);
        settingsPopup.setOutsideTouchable(true);
        settingsPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        settingsPopup
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        WindowManager.LayoutParams wlBackground = getWindow()
                                .getAttributes();
                        wlBackground.alpha = 1.0f;
                        getWindow().setAttributes(wlBackground);
                    }
                });
        WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
        wlBackground.alpha = 0.4f;
        wlBackground.dimAmount = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(wlBackground);
        settingsPopup.showAsDropDown(findViewById(R.id.setting));
    }

    /**
     * Checks the tap against every segment of the current page; the loop does not stop at the
     * first hit, so overlapping rectangles are each handled in list order, and the last playClip
     * call decides currentClip.
     */
    @Override
    public void onPointClick(float x, float y) {
        if (actionMenu.isExpanded()) {
            actionMenu.collapse();
        }
        ReadPage page = clickRead.mPages
                .get(pager.getCurrentItem());
        if (page == null)
            return;
        for (ReadSegment clip : page.segments) {
            if (clip.left >= clip.right || clip.top >= clip.bottom)
                continue; // exclude null clip
            if (x >= clip.left && x < clip.right && y >= clip.top
                    && y < clip.bottom) {
                // Recite takes priority when the clip is marked isRecite and the recite setting is
                // on: playback stops, and the recite screen gets the clip cut from the
                // full-resolution page image.
                if (clip.showHint && showRecite) {
                    pauseAllPageViews();
                    audioPlayer.pause();
                    startActivity(ClickReadReciteActivity.newIntent(this, ClickReadView.cropTrack(
                            BitmapFactory.decodeFile(clickRead.mBaseFilePath
                                    + page.title), clip)));
                } else if (isRepeatSelecting) {
                    // Range setup takes two taps: the first stores rangeStart and highlights it,
                    // the second sets rangeEnd and starts playing. Tapping clip 7 and then clip 3
                    // swaps them into the range 3 to 7.
                    int clipIndex = clipList.indexOf(clip);
                    if (rangeStart == -1) {
                        CommonUtils.showToastIfNotEmpty(ClickReadActivity.this, "请点击选择复读终点区域");
                        rangeStart = clipIndex;
                        highlightClip(clip);
                    } else if (rangeEnd == -1) {
                        CommonUtils.showToastIfNotEmpty(ClickReadActivity.this, "复读开始");
                        if (rangeStart > clipIndex) {
                            rangeEnd = rangeStart;
                            rangeStart = clipIndex;
                        } else {
                            rangeEnd = clipIndex;
                        }
                        pauseButton.setVisibility(View.VISIBLE);
                        pager.setCanScroll(false);
                        spinner.setEnabled(false);
                        playRangeStart();
                    } else {
                        // With a range running, a tap inside it jumps there and repeat continues
                        // from that clip; a tap outside ends repeat through the stop button, which
                        // clears the range, and then plays that clip once.
                        if (clipIndex >= rangeStart && clipIndex <= rangeEnd) {
                            playClip(clip);
                        } else {
                            CommonUtils.showToastIfNotEmpty(ClickReadActivity.this, "复读停止");
                            pager.setCanScroll(true);
                            spinner.setEnabled(true);
                            stopButton.callOnClick();
                            playClip(clip);
                        }
                    }
                } else {
                    playClip(clip);
                }
            }
        }

    }

    @Override
    public void showPointReward(PointRuleEnum rule, int point) {
        pointAwarded = true;
        super.showPointReward(rule, point);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_click_read;
    }

    /**
     * Finds the views and wires the click handlers; initData relies on clickReadTools found here,
     * and the page change and player callbacks rely on pageNumberView and pauseButton.
     */
    @Override
    protected void initViews() {
        if (getIntent().getBooleanExtra("isHScreen", false)) {
            toggleOrientation();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        presenter = new PointRulePresenter(UserCache.getUid(),this);

        pager = (MyViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(pageChangeListener);

        findCachedView(R.id.back).setOnClickListener(this);
        findViewById(R.id.screen_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });
        findCachedView(R.id.setting).setOnClickListener(this);
        pageNumberView = (TextView)findViewById(R.id.page_number_view);

        actionMenu = (FloatingActionsMenu) findViewById(R.id.actionmenu);
        continueButton = (FloatingActionButton) findViewById(R.id.btn_continue);
        repeatButton = (FloatingActionButton) findViewById(R.id.btn_repeat);
        stopButton = (FloatingActionButton) findViewById(R.id.btn_stop);
        pauseButton = (FloatingActionButton) findViewById(R.id.btn_pause);

        continueButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        clickReadTools = getRelativeLayout(R.id.clickread_tools);
        homeworkTools = getLinearLayout(R.id.do_homework_tools);

        findCachedView(R.id.homework_again_btn).setOnClickListener(this);
        findCachedView(R.id.homework_save_btn).setOnClickListener(this);
    }

    /**
     * Reads the intent extras and applies homework mode before onNoticeRemoved, because page
     * filtering there reads homeworkPages and isDoHomework.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        bookId = intent.getStringExtra("id");
        bookName = intent.getStringExtra("name");
        bookPath = intent.getStringExtra("path");
        clazzId = intent.getStringExtra("clazzId");
        isDoHomework = intent.getBooleanExtra("isDoHomework",false);
        listenCount = intent.getIntExtra("listenCount",1);
        bookInfo = (BookInfoItem) intent.getSerializableExtra("bookInfoItem");
        homeworkDetail = intent.getParcelableExtra("homeworkDetailItem");

        homeworkList = intent.getStringArrayExtra("listHomework");
        if(isDoHomework) {
            for (String page : homeworkList) {
                homeworkPages.add(page);
            }
            clickReadTools.setVisibility(View.GONE);
        }
        onNoticeRemoved();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.setting:
                showSettingsPopup();
                break;
            // Enters range selection: audio and highlights are paused and the menu gives way to
            // the stop button, and onPointClick now routes taps to range selection.
            case R.id.btn_repeat:
                CommonUtils.showToastIfNotEmpty(ClickReadActivity.this,
                        "请点击选择复读起始区域");
                pauseAllPageViews();
                audioPlayer.pause();
                isRepeatSelecting = true;
                actionMenu.collapse();
                actionMenu.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_continue:
                startAutoPlay();
                actionMenu.collapse();
                actionMenu.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                break;
            // Common exit for auto play and repeat: clears both modes and the range, silences
            // audio and highlights, shows the menu again and unlocks paging and the spinner.
            case R.id.btn_stop:{
                if (isAutoPlaying) {
                    isAutoPlaying = false;
                }
                if (isRepeatSelecting) {
                    isRepeatSelecting = false;
                    rangeStart = -1;
                    rangeEnd = -1;
                }
                pauseAllPageViews();
                audioPlayer.pause();

                actionMenu.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);

                pager.setCanScroll(true);
                spinner.setEnabled(true);
            }
            break;
            // Toggles from the player's state rather than from the icon, so the icon follows what
            // the player is really doing.
            case R.id.btn_pause: {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    pauseButton.setIcon(R.drawable.icon_clickread_play);
                } else {
                    audioPlayer.play();
                    pauseButton.setIcon(R.drawable.icon_clickread_pause);
                }
            }
            break;
            // Starts another listening pass from the first page and counts it.
            case R.id.homework_again_btn:{
                pager.setCurrentItem(0);
                listenedTimes++;
            }
            break;
            // With listenCount 2 and listenedTimes 1 the dialog reports the homework as not
            // complete, yet confirming still submits, and status "1" is sent in either case.
            case R.id.homework_save_btn:{
                homeworkDialog = new PublishHomeworkDialog(ClickReadActivity.this);
                String info ="";
                if(listenedTimes>=this.listenCount){
                    info = "已完成";
                } else {
                    info = "未完成";
                }
                homeworkDialog.getContentText().setText("需听"+this.listenCount+"次,已听"+listenedTimes+"次,"+info+"作业,确认提交作业吗？(提交之后不可再次提交)");
                homeworkDialog.setConfirmListener(new PublishHomeworkDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(View dialogView) {
                        String uid = UserCache.getUid();
                        submitHomework(uid,homeworkDetail.getHomeworkId(),clazzId,bookId,homeworkDetail.getChapterNo(),homeworkDetail.getChapterPage(),listenedTimes + "","1");
                    }
                });
                homeworkDialog.show();

            }
            break;
            default:
                break;
        }
    }

    /**
     * Closes the dialog, then posts the result with the detail id. On success the isComplete
     * attribute decides the exit: 0, or no attributes at all, returns result code 2 to the caller,
     * and any other value opens the homework report; either way the screen finishes. Errors only
     * show a toast and leave the screen open.
     */
    public void submitHomework(String uid, String homeworkId, String clazzId, String bookId, String chapterNo, String chapterPage,String listenedTimes,String status){
        homeworkDialog.getDialog().dismiss();
        homeworkDialog.removeContentView();
        RetrofitManager
                .getInstance()
                .getApiService()
                .submitHomework(uid, homeworkId, clazzId, bookId, chapterNo, chapterPage, listenedTimes, status,null,null,homeworkDetail.getDetailId())
                .enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel bc) throws JSONException {
                ClickReadActivity.this.showToast("提交成功");
                int isComplete=0;
                if (bc.attributes!=null){
                    JSONObject jsonObject = new JSONObject(bc.attributes.toString());
                    isComplete = jsonObject.getInt("isComplete");
                }

                if(isComplete == 0){ // 作业未完成显示再次打开作业页面
                    setResult(2);
                } else{//作业已完成，显示作业报告
                    Intent intent = HomeworkReportActivity.buildDoHomeworkIntent(ClickReadActivity.this, homeworkId, true);
                    startActivity(intent);

                }

                finish();
            }

            @Override
            public void showError(String errMsg) {
                ClickReadActivity.this.showToast(errMsg);
            }

            @Override
            public void onBusinessError(BaseCallModel taskRespCallModel) {
                ClickReadActivity.this.showToast(taskRespCallModel.msg);
            }
        });

    }

    /**
     * The null check covers a screen that closed before onNoticeRemoved created the player, such
     * as one with no rectInfo.json.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null)
            audioPlayer.release();
    }

    /**
     * Audio stops when the screen leaves the foreground; the pause button resumes it with play.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null)
            audioPlayer.pause();
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Fills clipList with the segments whose end, truncated to an int, is above 0, so an end of
     * 0.6 becomes 0 and is left out, then installs the adapter. clipList is not cleared first, so
     * this runs once per screen.
     */
    protected void initPagerAdapter() {
        for (ReadPage pageData : clickRead.mPages) {
            for (ReadSegment seg : pageData.segments) {
                if ((int) seg.offsetY > 0)
                    clipList.add(seg);
            }
        }
        pageAdapter = new PageAdapter(this);
        pager.setAdapter(pageAdapter);
        // The toolbar is otherwise driven by onPageSelected, which does not run for the page shown
        // first, so a one-page homework needs it set here.
        if(isDoHomework) {
            if (pageAdapter.getCount() == 1) { // 作业只有一页时直接显示提交工具栏
                homeworkTools.setVisibility(View.VISIBLE);
            } else {
                homeworkTools.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Pauses without touching the controls, and does nothing before the player exists or while it
     * is idle.
     */
    public void pausePlayback() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }
}
