/*
 * Full-screen video player that takes a title, a video path and, optionally, a cover image or
 * homework ids from its intent. initViews reads the extras and wires a MyVideoPlayerController.
 * initData sets up the player with or without the cover and starts playback after 500 ms, while
 * the state listener toggles keep-screen-on. On close or back, onApplySuccess sets result code 3
 * with the homework ids for StudentHomeworkDetailActivity before the activity finishes.
 */
package com.valnoto.yyb.base;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.WindowManager;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.student.StudentHomeworkDetailActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.videoPlayer.MyVideoPlayer;
import com.valnoto.yyb.framework.utils.videoPlayer.MyVideoPlayerController;

public class VideoPlayActivity extends BaseActivity {

    private String videoPath;
    MyVideoPlayer videoPlayer;
    private String videoTitle;

    private MyVideoPlayerController videoController;

    /**
     * Plain launch with neither a cover nor homework ids.
     */
    public static Intent createIntent(Context context, String title, String videoPath) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("videoPath", videoPath);
        return intent;
    }

    String coverPath;

    public static Intent createIntentWithCover(Context context, String title, String videoPath, String coverPath) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("coverPath", coverPath);
        return intent;
    }

    /**
     * Homework launch; the three ids are only echoed back in the result that onApplySuccess sets.
     */
    public static Intent createIntentWithHomework(Context context, String title, String videoPath, String homeworkId,String resourceId,String detailId) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("homeworkId", homeworkId);

        intent.putExtra("resourceId", resourceId);
        intent.putExtra("detailId", detailId);
        return intent;
    }


    // keeps the screen on while the player is preparing or playing
    private MyVideoPlayer.PlayerStateListener playerStateListener = new MyVideoPlayer.PlayerStateListener() {
        @Override
        public void onStateChanged(int state) {
            // States 1 and 3 set the flag and states 4 and 7 clear it; any other state leaves it
            // as it was.
            switch (state) {
                case 1:
                case 3:
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case 4:
                case 7:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
            }
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra) {

        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {

        }
    };

    /**
     * Runs on every close or back press, whatever intent started the screen, so a launch without
     * homework ids returns code 3 with null ids.
     */
    private void onApplySuccess() {
        Intent intent = new Intent(this, StudentHomeworkDetailActivity.class);
        intent.putExtra("resourceId", getIntent().getStringExtra("resourceId"));
        intent.putExtra("homeworkId", getIntent().getStringExtra("homeworkId"));
        intent.putExtra("detailId", getIntent().getStringExtra("detailId"));
        setResult(3, intent);
    }

    /**
     * Public hook that does nothing when the player is gone or not playing.
     */
    public void pauseIfPlaying() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initViews() {
        videoPath = getIntent().getStringExtra("videoPath");
        videoTitle = getIntent().getStringExtra("title");
        // Without the extra, coverPath stays null, which sends initData down the no-cover branch.
        if (getIntent().getStringExtra("coverPath") != null) {
            coverPath = getIntent().getStringExtra("coverPath");
        }
        videoPlayer = (MyVideoPlayer) findCachedView(R.id.video_view);
        videoController = new MyVideoPlayerController(this);
        videoController.setTitle(videoTitle);
        videoPlayer.setVideoPlayerListener(playerStateListener);
        videoController.setOnVideoPlayerControllerListener(new MyVideoPlayerController.VideoControllerListener() {
            @Override
            public void onClose() {
                // The result is set before finish so that it reaches the caller.
                onApplySuccess();
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        videoPlayer.setPlayerType(222);
        // With a cover, the same path goes to the controller and into setUp; without one, the
        // controller gets 0 and setUp takes only the video path.
        if (!TextUtils.isEmpty(coverPath)) {
            videoController.setImage(coverPath);
            videoPlayer.setUp(videoPath, null, coverPath);
        } else {
            videoController.setImage(0);
            videoPlayer.setUp(videoPath, null);
        }
        videoPlayer.setController(videoController);
        // Playback starts 500 ms after setup, and a player that needs a reset is reset first. The
        // null check covers the case where onDestroy has already released and cleared the player.
        videoPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    if (videoPlayer.needsReset()) {
                        videoPlayer.reset();
                    }
                    videoPlayer.start();

                }
            }
        }, 500);
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed because super finishes the activity.
        onApplySuccess();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            // Releasing and nulling the player also turns a still-pending delayed start into a
            // no-op.
            videoPlayer.release();
            videoPlayer = null;
        }
    }
}
