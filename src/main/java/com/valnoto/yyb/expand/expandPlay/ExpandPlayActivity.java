/*
 * Plays the videos of one directory item, with a list below the player that picks which video is
 * current. The page presenter loads pages and calls back showVideos2 or appendVideos2, which build
 * or grow the adapter. showPageInfo then makes one row current, sets up the player from that row's
 * saved file or remote path, and updates the tip, share and collect views. A second presenter,
 * videoManager, handles collect changes and play counts and reports failures back by row position.
 * currentIndex and currentVideo are shared by click handling, the player listener and
 * showPageInfo, so showPageInfo has to run before share, collect or play counting can use them.
 */
package com.valnoto.yyb.expand.expandPlay;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.ShareDialog;
import com.valnoto.yyb.expand.expandCache.ExpandPlayCacheActivity;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoPresenter;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoView;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.videoPlayer.MyVideoPlayer;
import com.valnoto.yyb.framework.utils.videoPlayer.MyVideoPlayerController;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ExpandPlayActivity extends BaseActivity<ExpandVideoPresenter> implements ExpandVideoView, com
        .valnoto.yyb.expand.manager.video.ExpandVideoView {

    private PullDownListView pullDownListView;
    private MyRecyclerView recyclerView;
    private ExpandPlayAdapter adapter;
    private ExpandDirectoryItem directoryItem;

    private com.valnoto.yyb.expand.manager.video.ExpandVideoPresenter videoManager;

    private MyVideoPlayerController playerController;
    private MyVideoPlayer videoPlayer;
    private ExpandVideoItem currentVideo;

    /**
     * Packs the directory item as a parcelable under the key "item", which initViews reads back;
     * its id drives every page load.
     */
    public static Intent newIntent(Context packageContext, ExpandDirectoryItem directoryItem) {
        Intent intent = new Intent(packageContext, ExpandPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", directoryItem);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.expand_play_activity;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        // Read before the presenters are built, because the page presenter takes this item.
        directoryItem = getIntent().getParcelableExtra("item");

        videoManager = new com.valnoto.yyb.expand.manager.video.ExpandVideoPresenter(this);
        presenter = new ExpandVideoPresenter(this, this, directoryItem);


        tipText = getTextView(R.id.expand_tip);
        videoPlayer = (MyVideoPlayer) findCachedView(R.id.expand_video);
        videoPlayer.setVideoPlayerListener(playerListener);
        videoPlayer.setPlayerType(222);

        playerController = new MyVideoPlayerController(this);
        findCachedView(R.id.expand_comments).setOnClickListener(this);
        findCachedView(R.id.expand_share).setOnClickListener(this);
        findCachedView(R.id.expand_collect).setOnClickListener(this);
        findCachedView(R.id.expand_cache).setOnClickListener(this);
        findCachedView(R.id.expand_back).setOnClickListener(this);

        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        showEmptyView(recyclerView, pullDownListView);


        pullDownListView = (PullDownListView) findViewById(R.id.pull_down_view);
        // A pull-down refresh waits one second and then reloads the first page; the resulting
        // showVideos2 replaces the adapter and moves the selection back to row 0.
        pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDownListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1000);
            }
        });

        // Switches full screen with the device rotation, independent of the player's own
        // full-screen button.
        orientationListener = new OrientationEventListener(ExpandPlayActivity.this, SensorManager
                .SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Rotation is ignored until the player has reported state 1 at least once (see
                // playerListener), so tilting the phone before any playback does not enter full
                // screen.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || videoPlayer == null || isFirstPlay)
                    return;
                // Readings from 10 to 350 count as tilted, but only 261 to 279 enter full screen.
                // For example, a reading of 270 sets isLandscape and enters once, and later
                // readings of 270 are skipped by the flag. Readings of 0 to 9 and 351 to 359 fall
                // through and count as upright.
                if ((orientation <= 350) && (orientation >= 10)) {
                    // 横屏时进入全屏
                    if (orientation > 260 && orientation < 280 && !isLandscape) {
                        isLandscape = true;
                        if (!videoPlayer.isFullScreen()) {
                            videoPlayer.enterFullScreen();
                        }
                    }
                    return;
                }
                // 回到竖屏时退出全屏
                if (isLandscape) {
                    isLandscape = false;
                    if (videoPlayer.isFullScreen()) {
                        videoPlayer.exitFullScreen();
                    }
                }
            }
        };
        // The listener is enabled only when the device has a usable orientation sensor.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }


    @Override
    protected void initData() {
        // Always requests the first page for this directory, so directoryItem must be non-null by
        // now.
        presenter.loadPage(directoryItem.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Coming back from the cache screen with RESULT_OK reloads the first page, which
            // rebuilds the list.
            case requestCacheCode:
                if (resultCode == RESULT_OK) {
                    initData();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen, and only closes the activity when the player is not full
        // screen.
        if (videoPlayer == null || !videoPlayer.isFullScreen()) {
            super.onBackPressed();
        } else {
            videoPlayer.exitFullScreen();
        }
    }

    private OrientationEventListener orientationListener;

    private final int requestPlayCode = 100;
    private final int requestCacheCode = 101;
    /**
     * Set only by the orientation listener, which uses it to enter and leave full screen once per
     * turn.
     */
    private boolean isLandscape = false;
    /**
     * Stays true until the player first reports state 1, and keeps rotation from changing full
     * screen until then.
     */
    private boolean isFirstPlay = true;

    @Override
    public void onRemoveFailed(int position) {
        adapter.getItem(position).setCollectStatus(false);
        adapter.set(position, adapter.getItem(position));
        updateCollectIcon(adapter.getItem(position));
    }

    @Override
    public void onCollectFailed(int position) {

    }

    @Override
    public void onUncollectFailed(int position) {
        adapter.getItem(position).setCollectStatus(true);
        adapter.set(position, adapter.getItem(position));
        updateCollectIcon(adapter.getItem(position));
    }

    private ShareDialog shareDialog;
    /**
     * Row last made current by showPageInfo, used by caching, collecting, play counting and
     * auto-advance.
     */
    private int currentIndex;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expand_back:
                finish();
                break;
            case R.id.expand_cache:
                // Passes a copy of the adapter's list and the current row. The request code lets
                // onActivityResult recognise the return.
                startActivityForResult(ExpandPlayCacheActivity.newIntent(this, new ArrayList<>(adapter.getData()),
                        directoryItem, currentIndex), requestCacheCode);
                break;
            case R.id.expand_share:
                if (videoPlayer != null) {
                    // Playback is paused before the share link is built.
                    if (videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                    try {
                        String url = "http://share.example/expvideo.html?id=%1$s&name=%2$s";
                        // The link uses the video path with the CDN prefix removed as its id, and
                        // the name URL-encoded twice in UTF-8. Any exception while building it is
                        // printed and shown as a toast.
                        url = String.format(url, currentVideo.getVideoPath().replaceAll("http://video-cdn" +
                                ".example/", ""), URLEncoder.encode(URLEncoder.encode(currentVideo.getName(), "UTF-8"), "UTF-8"));

                        shareDialog = ShareDialog.newInstance(this, currentVideo.getName(), currentVideo.getSubName(),
                                url, currentVideo.getBgkImg(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(e.getMessage());
                    }
                }
                break;
            case R.id.expand_collect:
                if (videoPlayer != null && currentVideo != null) {
                    // Both calls pass currentIndex, so the failure callbacks can find the row to
                    // restore.
                    if (currentVideo.isCollectStatus()) {
                        videoManager.removeVideo(currentVideo.getId(), currentIndex);
                    } else {
                        videoManager.uncollectVideo(currentVideo.getId(), currentIndex);
                    }
                }
                break;
        }
    }


    /**
     * A filled star shows a collected item, an empty star one that is not.
     */
    private void updateCollectIcon(ExpandVideoItem item) {
        if (item.isCollectStatus()) {
            getImageView(R.id.expand_collect).setImageResource(R.drawable.icon_star_full2);
        } else {
            getImageView(R.id.expand_collect).setImageResource(R.drawable.icon_star2);
        }
    }

    @Override
    public void showPageInfo(int position, boolean autoPlay) {
        // The old video is paused first, so switching rows never leaves it playing under the new
        // one.
        if (videoPlayer != null && (videoPlayer.isPlaying() || videoPlayer.isBuffering())) {
            videoPlayer.pause();
        }
        // With no adapter or an out-of-range position, nothing changes. For example, an empty list
        // gives getItemCount 0, and 0 <= 0 returns.
        if (adapter == null || adapter.getItemCount() <= position) {
            return;
        }
        currentIndex = position;
        adapter.setSelectedPosition(position);
        ExpandVideoItem item = adapter.getItem(position);
        // The tip text is chosen by resourceFrom: 0 uses the first string, any other value the
        // second.
        if (item.getResourceFrom() == 0) {
            tipText.setText(getResources().getString(R.string.expand_tip1));
        } else {
            tipText.setText(getResources().getString(R.string.expand_tip2));
        }
        // Items with a local path cannot be shared, so the share button is hidden for them.
        findCachedView(R.id.expand_share).setVisibility(item.isLocalPath() ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.getVideoPath())) {
            // The cover is cleared before the new one is set, so the previous video's cover does
            // not linger.
            playerController.setImage(0);
            playerController.setTitle(item.getName());
            // A saved file path takes priority over the remote video path.
            if (TextUtils.isEmpty(item.getSaveFilePath())) {
                videoPlayer.setUp(item.getVideoPath(), null, item.getBgkImg());
                playerController.setImage(item.getBgkImg());
            } else {
                videoPlayer.setUp(item.getSaveFilePath(), null, item.getBgkImg());
                playerController.setImage(item.getBgkImg());
            }
            videoPlayer.setController(playerController);
        } else {
            // With no play path, the collect icon and currentVideo are still updated below.
            showToast("获取播放地址失败");
        }
        updateCollectIcon(item);
        currentVideo = item;
        // autoPlay is true for taps and auto-advance, and false for the first row shown after a
        // load.
        if (autoPlay)
            videoPlayer.start();
    }

    private TextView tipText;

    @Override
    public void showVideos2(List<ExpandVideoItem> list) {
        // Each first-page result replaces the adapter, and showPageInfo(0, false) makes row 0
        // current without playing it.
        pullDownListView.setRefreshing(false);
        pullDownListView.setLoading(false);
        adapter = new ExpandPlayAdapter(this, list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                showPageInfo(position, true);
            }
        });
        recyclerView.setAdapter(adapter);
        showPageInfo(0, false);
        // Load-more is only set up when the first page has items; each load waits one second
        // before asking for the next page.
        if (list.size() > 0) {
            pullDownListView.setOnLoadListener(new PullDownListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    pullDownListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadNextPage(directoryItem.getId());
                        }
                    }, 1 * 1000L);
                }
            });
        }
    }

    @Override
    public void showVideos(List<ExpandVideoItem> list) {

    }

    @Override
    public void appendVideos2(List<ExpandVideoItem> list) {
        // New items are added one at a time to the end, so existing rows and currentIndex keep
        // their positions.
        pullDownListView.setLoading(false);
        for (int i = 0; i < list.size(); i++) {
            adapter.add(list.get(i));
        }
    }

    @Override
    public void appendVideos(List<ExpandVideoItem> list) {

    }


    private MyVideoPlayer.PlayerStateListener playerListener = new MyVideoPlayer.PlayerStateListener() {
        @Override
        public void onStateChanged(int state) {
            // Each time state 1 is reported, a play is counted for the current video and the
            // screen is kept on. The first report also lets rotation switch full screen.
            if (state == 1) {
                isFirstPlay = false;
                videoManager.addPlayCount(currentVideo.getId(), currentIndex);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (state == 3) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (state == 7) { //播放完成
                // Advances to the next row and plays it. For example, with 5 rows and currentIndex
                // 4, 4 < 4 is false, so playback stops there.
                if (currentIndex < adapter.getItemCount() - 1) {
                    showPageInfo(currentIndex + 1, true);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (videoPlayer.isFullScreen()) {
                        videoPlayer.exitFullScreen();
                    }
                }
            } else if (state == 4) {
                // State 4 lets the screen turn off again.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null)
            videoPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and stops the orientation sensor before the base class tears down.
        if (videoPlayer != null)
            videoPlayer.release();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }
}
