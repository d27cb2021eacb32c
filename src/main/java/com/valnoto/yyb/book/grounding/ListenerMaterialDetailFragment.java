/*
 * Plays one question's downloaded audio file, either as a full track or as short segments.
 * initView creates two PlayerDelegate instances over the same file path. mediaPlayer drives the
 * seek bar, the time labels, the 5-second back and forward buttons and the loop toggle.
 * segmentPlayer plays the time ranges listed in the question's rectInfo JSON, shown as a
 * three-column grid of trumpet icons. isSegmentMode switches between them: tapping a segment
 * pauses and rewinds the full track, and tapping play leaves segment mode. Both players share
 * playerListener. onHidden and release free both players and set them to null, which segment taps
 * and the play button check before acting.
 */
package com.valnoto.yyb.book.grounding;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.App;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.grounding.adapter.TrumpetAdapter;
import com.valnoto.yyb.book.grounding.model.RectinfoBean;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListenerMaterialDetailFragment extends BaseFragment {

    private static final String TAG = ListenerMaterialDetailFragment.class.getSimpleName();

    /**
     * A single Date reused as a millisecond count and formatted as "mm:ss"; for example 65000 ms
     * shows as 01:05.
     */
    private Date currentTime;                                               // 设置时间
    private UnitListBean.QuestionListBean questionBean;                     // 材料数据对象
    private PlayerDelegate mediaPlayer;                                        // 音频播放
    private PlayerDelegate segmentPlayer;                                      // 片段播放

    private SimpleDateFormat timeFormat;
    private TextView nowTimeView;                                           // 当前时间
    private TextView totalTimeView;                                         // 总共时间
    private TextView titleView;                                             // 标题
    private RecyclerView recyclerView;                                             // 材料数据
    private SeekBar seekBar;
    private ImageButton backButton;                                             // 倒退
    private ImageButton playButton;                                             // 播放/暂停键
    private ImageButton speedButton;                                            // 快进
    private ImageButton singlePlayButton;                                            // 单/循环播放
    private boolean isSingleLoop;                                           // 是否单/循环播放

    private TrumpetAdapter rectAdapter;
    /**
     * -1 means no segment has been played yet. Otherwise it is the grid position of the last
     * tapped segment, used to tell a repeat tap from a new one.
     */
    private int playingPosition = -1;
    /**
     * The icon of the last tapped segment, set back to the still image on completion or when play
     * leaves segment mode.
     */
    private ImageView currentTrumpetView;
    /**
     * While true, the loop toggle does not restart the full track in onSeekComplete or
     * onCompletion.
     */
    private boolean isSegmentMode;

    /**
     * The question travels under "questionListBean", which onCreate reads back into questionBean.
     */
    public static ListenerMaterialDetailFragment newInstance(UnitListBean.QuestionListBean question) {

        ListenerMaterialDetailFragment fragment = new ListenerMaterialDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("questionListBean", question);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            questionBean = (UnitListBean.QuestionListBean) getArguments().getSerializable("questionListBean");
        }
    }

    @Override
    protected void initView(View view) {
        nowTimeView = (TextView) view.findViewById(R.id.tv_now_time);
        totalTimeView = (TextView) view.findViewById(R.id.tv_total_time);
        titleView = (TextView) view.findViewById(R.id.tv_toolbar_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        backButton = (ImageButton) view.findViewById(R.id.ib_back);
        playButton = (ImageButton) view.findViewById(R.id.ib_play);
        speedButton = (ImageButton) view.findViewById(R.id.ib_speed);
        singlePlayButton = (ImageButton) view.findViewById(R.id.ib_single_play);
        // Players are created only when null. Both get the same listener, so its callbacks fire
        // for either player, yet onProgress always reads mediaPlayer's position.
        if (mediaPlayer == null) {
            mediaPlayer = new PlayerDelegate(App.getAppContext(), questionBean.getSaveFilePath(), playerListener, false);
        }

        if (segmentPlayer == null) {
            segmentPlayer = new PlayerDelegate(App.getAppContext(), questionBean.getSaveFilePath(), playerListener, false);
        }
    }

    private void lazyLoad() {

        // rectInfo must be a JSON array of RectinfoBean. Each start and end is a string of
        // seconds, turned into milliseconds below; for example "1.5" becomes 1500.
        final List<RectinfoBean> rectInfos = JSON.parseArray(questionBean.getRectInfo(), RectinfoBean.class);

        rectAdapter = new TrumpetAdapter(rectInfos, getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(rectAdapter);

        rectAdapter.setListener(new TrumpetAdapter.OnTrumpetClickListener() {
            @Override
            public void onItemClick(ImageView image, int position) {

                // The players are null after onHidden or release, so taps made after that are
                // ignored.
                if (mediaPlayer == null || segmentPlayer == null)
                    return;

                isSegmentMode = true;

                RectinfoBean bean = rectInfos.get(position);

                playButton.setBackgroundResource(R.drawable.play);
                mediaPlayer.pause();

                // Rewinds the full track, so pressing play later starts it from 0.
                resetProgress();

                // On a new segment, the animation starts on the tapped icon and the previously
                // playing row gets its still icon back.
                if (playingPosition != position) {
                    segmentPlayer.playSegment((int) (Float.parseFloat(bean.getStart()) * 1000), (int) (Float.parseFloat(bean.getEnd()) * 1000));
                    // 播放动画
                    image.setImageResource(R.drawable.trumpet_play_anmilist);
                    ((AnimationDrawable) image.getDrawable()).start();
                    if(playingPosition != -1) {
                        // A row scrolled off screen has no view; it gets the still icon when bound again.
                        View itemView = recyclerView.getLayoutManager().findViewByPosition(playingPosition);
                        if (itemView != null) {
                            TrumpetAdapter.TrumpetViewHolder holder = (TrumpetAdapter.TrumpetViewHolder) recyclerView.getChildViewHolder(itemView);// 获取到VIewHolder对象
                            holder.image.setImageResource(R.drawable.trumpet4);
                        }
                    }
                } else {

                    // On the same segment, a tap toggles: it pauses if playing, or else plays the
                    // segment again from its start.
                    if (segmentPlayer.isPlaying()) {
                        segmentPlayer.pause();
                        image.setImageResource(R.drawable.trumpet4);
                    } else {
                        segmentPlayer.playSegment((int) (Float.parseFloat(bean.getStart()) * 1000), (int) (Float.parseFloat(bean.getEnd()) * 1000));
                        // 播放动画
                        image.setImageResource(R.drawable.trumpet_play_anmilist);
                        ((AnimationDrawable) image.getDrawable()).start();
                    }
                }

                // 记录当前播放的图标和位置
                currentTrumpetView = image;
                playingPosition = position;
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listening_material;
    }

    @Override
    protected void loadData() {

        titleView.setText(questionBean.getName());
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        singlePlayButton.setOnClickListener(this);

        // The total label uses the media duration in milliseconds; for example 185000 shows as
        // 03:05.
        int duration = (int) mediaPlayer.getMediaDuration();
        currentTime = new Date();
        currentTime.setTime(duration);
        timeFormat = new SimpleDateFormat("mm:ss");

        totalTimeView.setText(timeFormat.format(currentTime));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label while moving, and the seek waits until the drag
                // ends. Progress set by code has fromUser false.
                if (fromUser) {
                    currentTime.setTime(progress);
                    nowTimeView.setText(timeFormat.format(currentTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                mediaPlayer.seekTo(progress);
            }
        });

        // Runs after the controls are wired, so segment taps can change the play button and the
        // seek bar.
        lazyLoad();
    }

    private void updateNowTime() {
        currentTime.setTime(mediaPlayer.getCurrentPosition());
        nowTimeView.setText(String.valueOf(timeFormat.format(currentTime)));
    }

    @Override
    protected void onResumeVisible() {
    }

    @Override
    protected void onHidden() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (segmentPlayer != null) {
            segmentPlayer.release();
            segmentPlayer = null;
        }

    }

    @Override
    protected void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (segmentPlayer != null) {
            segmentPlayer.release();
            segmentPlayer = null;
        }
    }

    /**
     * The seekTo(0) here leads to onSeekComplete, which is what restarts the track in loop mode.
     */
    private void resetProgress() {
        mediaPlayer.seekTo(0);
        seekBar.setProgress(0);
        nowTimeView.setText("00:00");
    }

    /**
     * Shared by both players; the callbacks reach for the fields directly, so they depend on the
     * current mediaPlayer.
     */
    NoOpLogger playerListener = new NoOpLogger() {
        @Override
        public void onProgress(int status, double percent, Object... exts) {
            // Keeps the seek bar and the time label in step with mediaPlayer's position, even when
            // the event came from segmentPlayer.
            if (mediaPlayer != null) {
                seekBar.setProgress((int) mediaPlayer.getCurrentPosition());
                updateNowTime();
            }
        }

        @Override
        public void onPrepared(Object... exts) {
            // The seek bar max is the duration in milliseconds, so its progress and seekTo share
            // units.
            seekBar.setMax((int) mediaPlayer.getMediaDuration());
        }

        @Override
        public void onSeekComplete(Object... exts) {
            if (isSingleLoop && !isSegmentMode) {
                // In loop mode this blocks the calling thread for 200 ms before replaying from the
                // sought position.
                SystemClock.sleep(200);
                mediaPlayer.play();
            }
        }

        @Override
        public void onCompletion(Object... exts) {

            // Resetting after completion seeks to 0. In loop mode that seek triggers
            // onSeekComplete, which replays the track.
            resetProgress();

            if (isSingleLoop && !isSegmentMode) {
                playButton.setBackgroundResource(R.drawable.pause);
            } else {
                playButton.setBackgroundResource(R.drawable.play);
            }


            if (currentTrumpetView != null) {
                currentTrumpetView.setImageResource(R.drawable.trumpet4);
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_back:
                // 倒退五秒或者歌曲播放结束时
                long count = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
                if (count <= 0) {
                    mediaPlayer.seekTo(0);
                    seekBar.setProgress(0);
                    updateNowTime();
                } else {
                    int all = (int) mediaPlayer.getCurrentPosition();
                    mediaPlayer.seekTo(all - 5000);
                    int progress = seekBar.getProgress();
                    seekBar.setProgress(progress - 5000);
                    updateNowTime();
                }
                break;
            case R.id.ib_play:
                if (mediaPlayer == null || segmentPlayer == null)
                    return;

                // Leaving segment mode stops the segment, restores its icon, and resumes the full
                // track from wherever mediaPlayer was.
                if (isSegmentMode) {
                    if (currentTrumpetView != null) {
                        currentTrumpetView.setImageResource(R.drawable.trumpet4);
                    }
                    isSegmentMode = false;
                    segmentPlayer.pause();
                    playButton.setBackgroundResource(R.drawable.pause);
                    mediaPlayer.play();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        playButton.setBackgroundResource(R.drawable.play);
                        mediaPlayer.pause();
                    } else {
                        playButton.setBackgroundResource(R.drawable.pause);
                        mediaPlayer.play();
                    }
                }

                break;
            case R.id.ib_speed:
                // With at least 5000 ms left, it skips ahead 5 seconds; otherwise it jumps to the
                // end. Example: at 57000 of 60000, 3000 remain, so it seeks to 60000.
                long total = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
                if (total >= 5000) {
                    int all = (int) mediaPlayer.getCurrentPosition();
                    mediaPlayer.seekTo(all + 5000);
                    int progress = seekBar.getProgress();
                    seekBar.setProgress(progress + 5000);
                } else {
                    mediaPlayer.seekTo(mediaPlayer.getDuration());                     // 快进到最后
                    seekBar.setProgress(mediaPlayer.getDuration());
                }
                updateNowTime();
                break;

            case R.id.ib_single_play:
                // Only the flag and the icon change here; the effect shows at the next completion
                // or seek.
                if (isSingleLoop) {
                    singlePlayButton.setBackgroundResource(R.drawable.single_play);       // 单次播放
                    isSingleLoop = false;
                } else {
                    singlePlayButton.setBackgroundResource(R.drawable.circulation_play);   // 循环播放
                    isSingleLoop = true;
                }

                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps both players, so the track can resume, unlike onHidden, which releases
        // them.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        if (segmentPlayer != null) {
            segmentPlayer.pause();
        }
    }

}
