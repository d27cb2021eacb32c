/*
 * Shows a pager of pictures with per-picture audio, in one of three modes taken from the intent:
 * system audio plays bundled recordings, read mode downloads and plays one user's recordings, and
 * edit mode plays reference audio, records the user per page, uploads it and offers a final
 * submit. initViews reads the extras and builds the players and recorder. initData then either
 * builds pages at once or asks the presenter for the user's audio list, whose callback starts
 * downloads and calls initPages. Page selection runs through onPageChanged into playCurrentPage,
 * and callbacks keyed by currentIndex or picture id update the shared progress and icon views.
 */
package com.valnoto.yyb.dubbing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinPictureItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinPresenter;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserAudioItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinView;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.audio.AudioRecorder;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.framework.utils.audio.PlayerListener;
import com.valnoto.yyb.framework.widget.CircleProgressView;
import com.valnoto.yyb.framework.widget.MyViewPager;
import com.valnoto.yyb.framework.widget.PictureFragmentAdapter;
import com.valnoto.yyb.point.model.PointRuleEnum;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Several view callbacks are left empty because the pictures arrive through the intent, not from
 * the presenter.
 */
public class DubbingDetailsActivity extends BaseActivity<KanTuPeiYinPresenter> implements KanTuPeiYinView {
    private FrameLayout headerBox;
    private FrameLayout footerBox;
    private ImageView backImage;
    private TextView titleText;
    private TextView downloadTipText;
    private RadioButton evenReadRadio, translateRadio;
    private CircleProgressView pageProgress;
    private ImageView playImage;
    private MyViewPager viewPager;
    private FrameLayout playBox, submitBox;
    private FrameLayout editPlayBox, editRecorderBox, editAudioBox;
    private FrameLayout editBox, editBtnBox;
    private Button submitButton;
    private ImageView editPlayImage, editRecorderImage, editAudioImage;
    private CircleProgressView editPlayProgress, editRecorderProgress, editAudioProgress;
    private LinearLayout recorderTimeBox;
    private TextView recorderTimeText;
    private LinearLayout readBox;
    private RadioButton praiseRadio, consultingRadio;
    /**
     * Recording limit for the current page, copied from the picture in playCurrentPage. It is in
     * the same unit as the recorder's elapsed time, which onTick divides by 1000 for the clock
     * text.
     */
    private int readTime = 0;
    /**
     * Toggled by the translate radio and pushed to every page fragment, including fragments reused
     * in initPages.
     */
    private boolean translateMode = false;
    /**
     * Continuous-play switch. It gates advancing after playback completes and the timed advance
     * for pages without audio.
     */
    private boolean autoPlay = true;
    /**
     * Read from the "isRead" extra, which defaults to true when absent.
     */
    private boolean readMode;
    private boolean isSysAudio = false;
    /**
     * Set from showUserAudioList and by onApplySuccess. Once true, onPageChanged stops toggling
     * the submit box.
     */
    private boolean submitted;

    private KanTuPeiYinUserItem userItem;
    private KanTuPeiYinListItem listItem;
    private List<KanTuPeiYinPictureItem> pictures;
    /**
     * Audio items keyed by picture id. Filled by showUserAudioList and updated when a download
     * completes or an upload succeeds.
     */
    private HashMap<String, KanTuPeiYinUserAudioItem> userAudios = new HashMap<>();
    private ArrayList<Fragment> fragments;
    /**
     * Lets download callbacks, which carry only a picture id tag, find the matching page fragment.
     */
    private HashMap<String, DubbingDetailsFragment> fragmentsByPictureId;

    /**
     * Index of the page on screen. Player, download and auto-page callbacks compare their page
     * against it, so events for other pages leave the shared views alone.
     */
    private int currentIndex = 0;
    /**
     * recordPlayer serves the reference or downloaded audio in every mode. userAudioPlayer plays
     * the user's own take in edit mode only.
     */
    private PlayerDelegate recordPlayer, userAudioPlayer;
    private AudioRecorder audioRecorder;
    private FileDownloadListener downloadListener;
    private String downloadDir;
    private String userId;
    /**
     * Folder for the current user's recordings. Each page's take is stored at cacheDir +
     * pictureId; the recorder, uploadRecord and onUploadSuccess all build that same path.
     */
    String cacheDir;
    /**
     * Folder shared by the list item, without a user id. Reference audio is read from its
     * "record/" subfolder.
     */
    private String audioBasePath;
    private Handler handler;
    /**
     * At most one timed page advance is kept here. It is cleared on page change and in onDestroy.
     */
    private Runnable autoPageRunnable;

    /**
     * Every handler except the empty ones acts only when args is non-empty. playCurrentPage tags
     * the player with setArgs(currentIndex), and onStop clears it again with setArgs().
     */
    private PlayerListener recordPlayerCallback = new PlayerListener() {
        @Override
        public void onPrepared(Object... args) {
        }
        @Override
        public void onStart(Object... args) {
            // One player drives both the read-mode button and the edit-mode reference button, so
            // both icons and progress rings are updated together.
            if (args.length > 0) {
                pageProgress.setProgress(0);
                playImage.setImageResource(R.drawable.icon_pause4);
                editAudioProgress.setProgress(0);
                editAudioImage.setImageResource(R.drawable.icon_pause3);
            }
        }

        @Override
        public void onPause(Object... args) {
            if (args.length > 0) {
                playImage.setImageResource(R.drawable.icon_play4);
                editAudioImage.setImageResource(R.drawable.icon_play3);
            }
        }

        @Override
        public void onStop(Object... args) {
            // The isFinishing check keeps views untouched while the screen closes. Clearing the
            // args makes later events ignored until playCurrentPage rebinds a page.
            if (!isFinishing() && args.length > 0) {
                pageProgress.setProgress(0);
                playImage.setImageResource(R.drawable.icon_play4);
                editAudioProgress.setProgress(0);
                editAudioImage.setImageResource(R.drawable.icon_play3);
                recordPlayer.setArgs();
            }
        }

        @Override
        public void onProgress(int position, double percent, Object... args) {
            if (!isFinishing() && args.length > 0) {
                // Percent is scaled by 100 and truncated, so 0.375 shows as 37 on both rings.
                pageProgress.setProgress((int) (percent * 100));
                editAudioProgress.setProgress((int) (percent * 100));
            }
        }

        @Override
        public void onSeekComplete(Object... args) {
        }

        @Override
        public void onCompletion(Object... args) {
            if (!isFinishing() && args.length > 0) {
                // The page index that playCurrentPage passed through setArgs.
                int index = (Integer) args[0];
                pageProgress.setProgress(0);
                playImage.setImageResource(R.drawable.icon_play4);
                editAudioProgress.setProgress(0);
                editAudioImage.setImageResource(R.drawable.icon_play3);
                // Advances only when continuous play is on, the finished audio belongs to the page
                // still shown, and the mode is read or system audio (edit mode never advances). It
                // also stops on the last page: with 5 pictures, index 4 stays put.
                if (autoPlay && index == currentIndex && (readMode || isSysAudio) && index < pictures.size() - 1) {
                    viewPager.setCurrentItem(index + 1, true);
                }
            }
        }

        @Override
        public void onError(int position, int extra, Object... args) {
        }
    };
    /**
     * Drives only the edit-mode playback button for the user's own recording. Its args follow the
     * same tagging as recordPlayer.
     */
    private PlayerListener userAudioPlayerCallback = new PlayerListener() {
        @Override
        public void onPrepared(Object... args) {
        }
        @Override
        public void onStart(Object... args) {
            if (args.length > 0) {
                editPlayProgress.setProgress(0);
                editPlayImage.setImageResource(R.drawable.icon_playback_click);
            }
        }
        @Override
        public void onPause(Object... args) {
            if (args.length > 0) {
                editPlayImage.setImageResource(R.drawable.icon_playback);
            }
        }
        @Override
        public void onStop(Object... args) {
            if (!isFinishing() && args.length > 0) {
                editPlayProgress.setProgress(0);
                editPlayImage.setImageResource(R.drawable.icon_playback);
                // Clears the page tag; the playback click checks getArgs().length before playing.
                userAudioPlayer.setArgs();
            }
        }
        @Override
        public void onProgress(int position, double percent, Object... args) {
            if (!isFinishing() && args.length > 0) {
                editPlayProgress.setProgress((int) (percent * 100));
            }
        }
        @Override
        public void onSeekComplete(Object... args) {
        }
        @Override
        public void onCompletion(Object... args) {
            if (!isFinishing() && args.length > 0) {
                editPlayProgress.setProgress(0);
                editPlayImage.setImageResource(R.drawable.icon_playback);
            }
        }
        @Override
        public void onError(int position, int extra, Object... args) {
        }
    };
    /**
     * Paging is locked while recording. The recorder's file path and uploadRecord both depend on
     * currentIndex, which must not change mid-take.
     */
    private AudioRecorder.RecorderListener recorderCallback = new AudioRecorder.RecorderListener() {
        @Override
        public void onStart(Object... args) {
            editRecorderProgress.setProgress(0);
            editRecorderImage.setVisibility(View.GONE);
            recorderTimeBox.setVisibility(View.VISIBLE);
            recorderTimeText.setText("00:00");
            viewPager.setCanScroll(false);
        }

        @Override
        public void onTick(int elapse, Object... args) {
            // Progress is elapsed time as a share of readTime: readTime 10000 and elapse 2500 give
            // 25, and the clock shows 2 seconds. With readTime 0 the first tick stops the
            // recorder, so no division by zero happens.
            if (elapse < readTime) {
                double f = (double) elapse / readTime;
                editRecorderProgress.setProgress((int) (f * 100));
                recorderTimeText.setText(com.valnoto.yyb.CommonUtils.formatDuration(elapse / 1000));
            } else {
                if (audioRecorder.isRecording()) {
                    audioRecorder.stop();
                }
            }
        }

        @Override
        public void onStop(int elapse, Object... args) {
            editRecorderProgress.setProgress(0);
            editRecorderImage.setVisibility(View.VISIBLE);
            recorderTimeBox.setVisibility(View.GONE);
            recorderTimeText.setText("00:00");
            viewPager.setCanScroll(true);

            // Every stop uploads the take, whether the user tapped, the limit was reached, or
            // onDestroy stopped it.
            uploadRecord();
        }
    };

    /**
     * Builds one fragment per picture, in picture order. Fragments the FragmentManager already
     * holds are reused by their stored position, so the pager does not duplicate them. A fragment
     * whose position has no picture throws; the error is logged and that fragment is skipped.
     */
    private void initPages() {
        if (pictures != null) {
            fragments = new ArrayList<>();
            fragmentsByPictureId = new HashMap<>();

            //复用 FragmentManager 中已存在的页面
            List<Fragment> fs = getSupportFragmentManager().getFragments();
            if (fs != null) {
                for (int i = 0; i < fs.size(); i++) {
                    Fragment temp = fs.get(i);
                    if (temp != null && temp instanceof DubbingDetailsFragment) {
                        try {
                            DubbingDetailsFragment fr = (DubbingDetailsFragment) temp;
                            KanTuPeiYinPictureItem p = pictures.get(fr.getPosition());
                            fr.setTranslateVisible(translateMode);
                            fragmentsByPictureId.put(p.getPictureId(), fr);
                        } catch (Exception e) {
                            Log.e("DubbingDetailsActivity", e.getMessage());
                        }
                    }
                }
            }

            // This local flag, not the autoPlay field, decides whether the first page starts
            // playing here.
            boolean autoPlay = true;
            for (int i = 0; i < pictures.size(); i++) {
                KanTuPeiYinPictureItem p = pictures.get(i);
                KanTuPeiYinUserAudioItem a = null;
                if (userAudios.containsKey(p.getPictureId())) {
                    a = userAudios.get(p.getPictureId());
                }

                if (fragmentsByPictureId.get(p.getPictureId()) != null) {
                    fragments.add(fragmentsByPictureId.get(p.getPictureId()));
                } else {
                    DubbingDetailsFragment fragment = DubbingDetailsFragment.newInstance(i, listItem.getId(), p, a);
                    fragments.add(fragment);
                    fragmentsByPictureId.put(p.getPictureId(), fragment);
                }
                // In read mode, if the first page's audio has a remote file but no local path yet,
                // the download's completed callback starts playback instead.
                if (i == 0 && readMode) {
                    //第一页音频尚待下载时，由下载完成回调负责播放
                    if (a != null && TextUtils.isEmpty(a.getSaveFilePath()) && a.getMp3File().length() != 0) {
                        autoPlay = false;
                    }
                }
            }

            PictureFragmentAdapter adapter = new PictureFragmentAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new PageChangeListener());
            // Even if this reports page 0, onPageChanged skips playback because currentIndex is
            // already 0, so the first page is started explicitly below.
            viewPager.setCurrentItem(0);

            if (autoPlay) {
                playCurrentPage();
            }
        }
    }

    /**
     * Uploads the current page's take. The presenter answers through onUploadSuccess with the same
     * index. A file size of zero or less means nothing was recorded, so an error is shown instead.
     */
    private void uploadRecord() {
        KanTuPeiYinPictureItem p = pictures.get(currentIndex);
        File file = new File(cacheDir + p.getPictureId());
        if (FileUtils.getFileSize(file) > 0) {
            presenter.uploadAudio(currentIndex, p.getPictureId(), file);
        } else {
            showError("录音失败，请检查录音权限后重试");
        }
    }

    /**
     * Each callback maps its task back to a page through the tag, which is the picture id set in
     * showUserAudioList. The shared play views change only when that page is the current one.
     */
    private void initDownloadListener() {
        downloadListener = new FileDownloadListener() {

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                String pictureId = (String) task.getTag();
                DubbingDetailsFragment fragment = fragmentsByPictureId.get(pictureId);
                if (fragment != null) {
                    if (fragment.getPosition() == currentIndex) {
                        playImage.setImageResource(R.drawable.icon_me_question);
                        downloadTipText.setText("下载失败");
                    }
                    KanTuPeiYinUserAudioItem audioItem = fragment.getUserAudioItem();
                    if (audioItem != null) {
                        audioItem.setDownLoadStatus(FileDownloadStatus.error);
                        audioItem.setMsg(e.getMessage());
                        fragment.setUserAudioItem(audioItem);
                    }
                }
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                String pictureId = (String) task.getTag();
                DubbingDetailsFragment fragment = fragmentsByPictureId.get(pictureId);
                if (fragment != null) {
                    if (fragment.getPosition() == currentIndex) {
                        playImage.setVisibility(View.GONE);
                        downloadTipText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                String pictureId = (String) task.getTag();
                DubbingDetailsFragment fragment = fragmentsByPictureId.get(pictureId);
                if (fragment != null) {
                    if (fragment.getPosition() == currentIndex) {
                        // Downloaded share of the file, for example 300 of 1200 bytes shows 25.
                        pageProgress.setProgress((int) ((double) soFarBytes / (double) totalBytes * 100));
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                String pictureId = (String) task.getTag();
                DubbingDetailsFragment fragment = fragmentsByPictureId.get(pictureId);
                // Every task is started only after its item was put into userAudios, so this
                // lookup finds it.
                KanTuPeiYinUserAudioItem audioItem = userAudios.get(pictureId);
                audioItem.setSaveFilePath(downloadDir + "/" + CommonUtils.getFileNameWithoutExtension(audioItem.getMp3File()));
                audioItem.setDownLoadStatus(FileDownloadStatus.completed);
                userAudios.put(pictureId, audioItem);
                if (fragment != null) {
                    fragment.getUserAudioItem();
                    fragment.setUserAudioItem(audioItem);
                    if (fragment.getPosition() == currentIndex) {
                        playImage.setVisibility(View.VISIBLE);
                        downloadTipText.setVisibility(View.GONE);
                        // Starts the current page here, which fulfils the deferred first-page
                        // playback from initPages.
                        playCurrentPage();
                    }
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };
    }

    /**
     * These keys must match the ones initViews reads. The picture list is cast to Serializable, so
     * a list type that is not serializable throws a ClassCastException. The user item is added
     * only when non-null.
     */
    public static Intent newIntent(Context context, boolean readMode, boolean isSysAudio, KanTuPeiYinListItem listItem, List<KanTuPeiYinPictureItem> pictures, KanTuPeiYinUserItem selectedItem) {
        Intent intent = new Intent(context, DubbingDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRead", readMode);
        bundle.putBoolean("isSysAudio", isSysAudio);
        bundle.putParcelable("listItem", listItem);
        if (selectedItem != null) {
            bundle.putSerializable("userItem", selectedItem);
        }
        bundle.putSerializable("listPicture", (Serializable) pictures);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The runnable advances one page 3000 ms later, but only if the screen is alive, the same page
     * is still shown, and it is not the last page. A runnable that is still pending is posted
     * again with the index it was first built for. The Handler is created on first use.
     */
    private void scheduleAutoPage(final int index) {
        if (autoPageRunnable == null) {
            autoPageRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && index == currentIndex) {
                        if (currentIndex < pictures.size() - 1) {
                            viewPager.setCurrentItem(currentIndex + 1, true);
                        }
                    }
                }
            };
        }
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(autoPageRunnable, 3 * 1000);
    }

    /**
     * handler is always set whenever autoPageRunnable is, because scheduleAutoPage creates both.
     */
    private void onPageChanged(int position) {
        if (autoPageRunnable != null) {
            handler.removeCallbacks(autoPageRunnable);
            autoPageRunnable = null;
        }

        // In edit mode before submission, the submit box shows only on the last page: with 5
        // fragments, position 4 shows it.
        if (!isSysAudio && !readMode && !submitted) {
            if (position == fragments.size() - 1) {
                submitBox.setVisibility(View.VISIBLE);
            } else {
                submitBox.setVisibility(View.GONE);
            }
        }

        // Re-selecting the same page neither stops nor restarts audio.
        if (currentIndex != position) {
            recordPlayer.stop();
            currentIndex = position;
            playCurrentPage();
        }
    }

    private void updateTranslateState() {
        if (translateRadio != null) {
            translateRadio.setChecked(translateMode);
        }
    }

    /**
     * Rebinds the players to currentIndex. The recording limit and recorder path are set in every
     * mode, then one of three branches chooses what to play.
     */
    private void playCurrentPage() {
        KanTuPeiYinPictureItem picture = pictures.get(currentIndex);
        readTime = (int) picture.getReadTime();
        audioRecorder.setFilePath(cacheDir + picture.getPictureId());
        if (isSysAudio) {
            if (!TextUtils.isEmpty(picture.getAudioName())) {
                playBox.setVisibility(View.VISIBLE);
                recordPlayer.setSource(audioBasePath + "record/" + CommonUtils.getFileNameWithoutExtension(picture.getAudioName()));
                recordPlayer.setArgs(currentIndex);
                // Playback starts 500 ms later and is skipped if the activity is finishing by
                // then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            recordPlayer.play();
                        }
                    }
                }, 500);
            } else {
                playBox.setVisibility(View.INVISIBLE);
                if (autoPlay) {
                    scheduleAutoPage(currentIndex);
                }
            }
        } else if (readMode) {
            // initPages mapped every picture id to a fragment, so fr is present here.
            DubbingDetailsFragment fr = fragmentsByPictureId.get(picture.getPictureId());
            KanTuPeiYinUserAudioItem data = fr.getUserAudioItem();
            // Plays only audio that already has a local path. A page still downloading is treated
            // like a page without audio, so with continuous play on it advances after 3 seconds.
            if (recordPlayer != null && data != null && !TextUtils.isEmpty(data.getSaveFilePath())) {
                playBox.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
                downloadTipText.setVisibility(View.GONE);
                playImage.setImageResource(R.drawable.icon_play4);
                recordPlayer.setSource(data.getSaveFilePath());
                recordPlayer.setArgs(currentIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            recordPlayer.play();
                        }
                    }
                }, 500);
            } else {
                playBox.setVisibility(View.INVISIBLE);
                if (autoPlay) {
                    scheduleAutoPage(currentIndex);
                }
            }
        } else {
            // Edit buttons appear only for pages that have reference audio.
            if (recordPlayer != null && !TextUtils.isEmpty(picture.getAudioName())) {
                recordPlayer.setSource(audioBasePath + "record/" + CommonUtils.getFileNameWithoutExtension(picture.getAudioName()));
                recordPlayer.setArgs(currentIndex);

                editBtnBox.setVisibility(View.VISIBLE);
                DubbingDetailsFragment fr = fragmentsByPictureId.get(picture.getPictureId());
                KanTuPeiYinUserAudioItem data = fr.getUserAudioItem();
                editPlayProgress.setProgress(0);
                // Binds the user's earlier take if it exists. Otherwise the empty args make the
                // playback click do nothing.
                if (data != null && !TextUtils.isEmpty(data.getSaveFilePath())) {
                    userAudioPlayer.setSource(data.getSaveFilePath());
                    userAudioPlayer.setArgs(currentIndex);
                } else {
                    userAudioPlayer.setArgs();
                }
            } else {
                editBtnBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showUserList(KanTuPeiYinUserItem selectedItem, int total, List<KanTuPeiYinUserItem> data) {

    }

    @Override
    public void appendUserList(List<KanTuPeiYinUserItem> data) {

    }

    @Override
    public void showPictureList(boolean readMode, List<KanTuPeiYinPictureItem> data) {

    }

    /**
     * Records the submit state, registers each item, reuses files already on disk and starts
     * downloads for the rest. It then builds the pages even when data is null.
     */
    @Override
    public void showUserAudioList(boolean submitted, List<KanTuPeiYinUserAudioItem> data) {
        this.submitted = submitted;
        if (data != null) {
            // Uses userId, which in read mode is the user being viewed rather than the current
            // user.
            downloadDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, listItem.getId(), userId);
            for (int i = 0; i < data.size(); i++) {
                KanTuPeiYinUserAudioItem audioItem = data.get(i);
                userAudios.put(audioItem.getPictureId(), audioItem);
                // Local path is downloadDir plus the remote name without its extension.
                String downloadPath = downloadDir + CommonUtils.getFileNameWithoutExtension(audioItem.getMp3File());
                if (FileUtils.exists(downloadPath)) {
                    audioItem.setSaveFilePath(downloadPath);
                    audioItem.setDownLoadStatus(FileDownloadStatus.completed);
                } else {
                    BaseDownloadTask task = FileDownloader.getImpl()
                            .create(audioItem.getMp3File())
                            .addHeader("Accept-Encoding", "identity")
                            .setListener(downloadListener)
                            .setPath(downloadPath)
                            .setTag((Object) audioItem.getPictureId());
                    // The task id is stored on the item.
                    audioItem.setDownLoadId(task.getId());
                    task.start();
                }
            }
        }
        initPages();
    }

    /**
     * Called after the request sent from the praise click succeeds. It marks the item liked so
     * praise cannot be sent again, and sets the result for the caller.
     */
    @Override
    public void showDeleteSuccess(int index) {
        loadPointRule(PointRuleEnum.eLike);
        userItem.setLike(true);
        setResult(0, getIntent().putExtra("position", ""));
    }

    @Override
    public void showDeleteError(int index) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activitry_dubbed_details;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    /**
     * The extras are read first because listItem is needed for the title and the storage paths.
     * userItem is kept only in read mode.
     */
    @Override
    protected void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = super.getIntent();
        readMode = intent.getBooleanExtra("isRead", true);
        isSysAudio = intent.getBooleanExtra("isSysAudio", false);
        if (readMode && intent.getSerializableExtra("userItem") != null) {
            userItem = (KanTuPeiYinUserItem) intent.getSerializableExtra("userItem");
        }
        listItem = intent.getParcelableExtra("listItem");
        pictures = (List<KanTuPeiYinPictureItem>) intent.getSerializableExtra("listPicture");
        presenter = new KanTuPeiYinPresenter(UserCache.getUid(), this);

        downloadTipText = getTextView(R.id.dubbing_download_tip);
        headerBox = (FrameLayout) findViewById(R.id.dubbing_details_header);
        footerBox = (FrameLayout) findViewById(R.id.dubbing_details_footer);
        backImage = (ImageView) findViewById(R.id.dubbing_back);
        backImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.dubbing_title);
        titleText.setText(listItem.getName());
        evenReadRadio = (RadioButton) findViewById(R.id.dubbing_evenread);
        evenReadRadio.setOnClickListener(this);
        translateRadio = (RadioButton) findViewById(R.id.dubbing_translate);
        translateRadio.setOnClickListener(this);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        pageProgress = (CircleProgressView) findViewById(R.id.dubbing_progress);
        pageProgress.setProgress(0);
        playImage = (ImageView) findViewById(R.id.dubbing_btn_play);
        playImage.setOnClickListener(this);
        editPlayBox = (FrameLayout) findViewById(R.id.dubbing_edit_play);
        editRecorderBox = (FrameLayout) findViewById(R.id.dubbing_edit_recorder);
        editAudioBox = (FrameLayout) findViewById(R.id.dubbing_edit_audio);
        playBox = (FrameLayout) findViewById(R.id.dubbing_play_box);
        editBox = (FrameLayout) findViewById(R.id.dubbing_edit_box);
        editBtnBox = (FrameLayout) findViewById(R.id.dubbing_edit_btn_box);
        submitButton = (Button) findViewById(R.id.dubbing_submit);
        submitButton.setOnClickListener(this);
        submitBox = (FrameLayout) findViewById(R.id.dubbing_submit_box);

        editPlayImage = (ImageView) findViewById(R.id.dubbing_edit_play_image);
        editRecorderImage = (ImageView) findViewById(R.id.dubbing_edit_recorder_image);
        editAudioImage = (ImageView) findViewById(R.id.dubbing_edit_audio_image);
        editPlayImage.setOnClickListener(this);
        editRecorderImage.setOnClickListener(this);
        editAudioImage.setOnClickListener(this);

        editPlayProgress = (CircleProgressView) findViewById(R.id.dubbing_edit_play_progress);
        editRecorderProgress = (CircleProgressView) findViewById(R.id.dubbing_edit_recorder_progress);
        editAudioProgress = (CircleProgressView) findViewById(R.id.dubbing_edit_audio_progress);
        recorderTimeBox = (LinearLayout) findViewById(R.id.dubbing_edit_recorder_time_box);
        recorderTimeBox.setOnClickListener(this);
        recorderTimeText = (TextView) findViewById(R.id.dubbing_edit_recorder_time);
        editPlayProgress.setProgress(0);
        editRecorderProgress.setProgress(0);
        editAudioProgress.setProgress(0);
        pageProgress.setpColor(ContextCompat.getColor(this, R.color.colorAccent));
        editPlayProgress.setpColor(ContextCompat.getColor(this, R.color.colorAccent));
        editRecorderProgress.setpColor(ContextCompat.getColor(this, R.color.colorAccent));
        editAudioProgress.setpColor(ContextCompat.getColor(this, R.color.colorAccent));

        readBox = (LinearLayout) findViewById(R.id.dubbing_read_box);
        praiseRadio = (RadioButton) findViewById(R.id.dubbing_praise);
        consultingRadio = (RadioButton) findViewById(R.id.dubbing_consulting);
        praiseRadio.setOnClickListener(this);
        consultingRadio.setOnClickListener(this);

        updateTranslateState();

        recordPlayer = new PlayerDelegate(this, recordPlayerCallback);
        recordPlayer.setInterval(100);
        userAudioPlayer = new PlayerDelegate(this, userAudioPlayerCallback);
        userAudioPlayer.setInterval(100);
        audioRecorder = new AudioRecorder(this, recorderCallback);
        audioRecorder.setInterval(100);
        // cacheDir includes the current user's uid, so recordings stay per user, while
        // audioBasePath is shared by everyone.
        cacheDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, listItem.getId(), UserCache.getUid());
        audioBasePath = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, listItem.getId());
        // Edit mode swaps the footer for the edit controls and hides the continuous-play toggle.
        if (!readMode && !isSysAudio) {
            footerBox.setVisibility(View.GONE);
            editBox.setVisibility(View.VISIBLE);
            evenReadRadio.setVisibility(View.GONE);
        }
    }

    /**
     * The download listener must exist before showUserAudioList starts any task. System audio
     * needs no user audio, so its pages are built at once.
     */
    @Override
    protected void initData() {
        initDownloadListener();
        if (isSysAudio) {
            initPages();
        } else {
            com.valnoto.yyb.CommonUtils.showLoading(this);
            userId = UserCache.getUid();
            // In read mode the audio list is fetched for the selected user instead of the current
            // one.
            if (readMode && userItem != null) {
                userId = userItem.getUserId();
            }
            presenter.getUserAudioList(userId, listItem.getId());
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dubbing_back:
                finish();
                break;
            case R.id.dubbing_evenread:
                // The radio's checked state follows the flag rather than the click.
                autoPlay = !autoPlay;
                evenReadRadio.setChecked(autoPlay);
                break;
            case R.id.dubbing_translate:
                translateMode = !translateMode;
                updateTranslateState();
                // Before the pages are built fragments is null, so only the flag changes.
                if (fragments != null) {
                    for (Fragment f : fragments) {
                        ((DubbingDetailsFragment) f).setTranslateVisible(translateMode);
                    }
                }
                break;
            case R.id.dubbing_edit_audio_image:
                // The reference button pauses the user's take and does nothing while recording.
                if (userAudioPlayer.isPlaying()) {
                    userAudioPlayer.pause();
                }
                if (!audioRecorder.isRecording()) {
                    if (recordPlayer.isPlaying()) {
                        recordPlayer.pause();
                    } else {
                        recordPlayer.play();
                    }
                }
                break;
            case R.id.dubbing_edit_recorder_time_box:
                if (audioRecorder.isRecording()) {
                    audioRecorder.stop();
                }
                break;
            case R.id.dubbing_edit_recorder_image:
                if (recordPlayer.isPlaying()) {
                    recordPlayer.pause();
                }
                if (userAudioPlayer.isPlaying()) {
                    userAudioPlayer.pause();
                }
                // Recording needs the file path that playCurrentPage sets. Both players are paused
                // first so they do not play during the take.
                if (!TextUtils.isEmpty(audioRecorder.getFilePath())) {
                    if (audioRecorder.isRecording()) {
                        audioRecorder.stop();
                    } else {
                        audioRecorder.start();
                    }
                }
                break;
            case R.id.dubbing_edit_play_image:
                if (recordPlayer.isPlaying()) {
                    recordPlayer.pause();
                }
                if (audioRecorder.isRecording()) {
                    // Returns rather than breaks, so playback cannot start during a take.
                    return;
                }
                // Plays only when playCurrentPage bound a take to this player.
                if (userAudioPlayer.getArgs().length > 0) {
                    if (userAudioPlayer.isPlaying()) {
                        userAudioPlayer.pause();
                    } else {
                        userAudioPlayer.play();
                    }
                }
                break;
            case R.id.dubbing_submit:
                presenter.finishDubbing(listItem.getId());
                break;
            case R.id.dubbing_btn_play:
                if (recordPlayer.isPlaying()) {
                    recordPlayer.pause();
                } else {
                    recordPlayer.play();
                }
                break;
            case R.id.dubbing_praise:
                // Praise is sent at most once and only when a user item is present.
                if (userItem != null && !userItem.isLike()) {
                    presenter.deleteUserAudio(0, userItem.getUserId(), listItem.getId());
                }
                break;
            case R.id.dubbing_consulting:
                if (recordPlayer.isPlaying()) {
                    recordPlayer.pause();
                }
                if (userAudioPlayer.isPlaying()) {
                    userAudioPlayer.pause();
                }
                // Opens comments with request code 0 after pausing both players.
                startActivityForResult(DubbingCommentsActivity.newIntent(this, listItem, userItem, -1), 0);
                break;
            default:
                break;
        }
    }

    /**
     * The recorder is stopped first, and its stop callback uploads the take. Then the pending page
     * advance is cancelled, both players are released and set to null, and downloads using this
     * listener are paused.
     */
    @Override
    protected void onDestroy() {
        if (audioRecorder.isRecording()) {
            audioRecorder.stop();
        }
        if (autoPageRunnable != null) {
            handler.removeCallbacks(autoPageRunnable);
            autoPageRunnable = null;
        }
        if (recordPlayer != null) {
            recordPlayer.stop();
            recordPlayer.release();
            recordPlayer = null;
        }
        if (userAudioPlayer != null) {
            userAudioPlayer.stop();
            userAudioPlayer.release();
            userAudioPlayer = null;
        }
        if (downloadListener != null) {
            FileDownloader.getImpl().pause(downloadListener);
        }
        super.onDestroy();
    }

    /**
     * Null checks guard against players already released in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recordPlayer != null) {
            recordPlayer.pause();
        }
        if (userAudioPlayer != null) {
            userAudioPlayer.pause();
        }
    }

    /**
     * The players are still non-null here, since they are released only in onDestroy, which runs
     * after onStop.
     */
    @Override
    protected void onStop() {
        if (recordPlayer.isPlaying()) {
            recordPlayer.pause();
        }
        if (userAudioPlayer.isPlaying()) {
            userAudioPlayer.pause();
        }
        super.onStop();
    }

    /**
     * Reached after the submit click's finishDubbing succeeds. Setting submitted keeps
     * onPageChanged from showing the submit box again.
     */
    @Override
    public void onApplySuccess() {
        loadPointRule(PointRuleEnum.eFinishPictureBookUpload);
        submitted = true;
        submitBox.setVisibility(View.GONE);
        setResult(0, getIntent());
        CommonUtils.showToastIfNotEmpty(this, "提交成功~");
    }

    public void onNoticeRemoved() {
    }

    @Override
    public void showSubmitSuccess() {
    }

    /**
     * id is the page index given to uploadAudio. The item takes the server file name, and its
     * local path points at the take just recorded. playCurrentPage then rebinds the page now
     * shown, which is the uploaded page unless the user paged away after recording stopped.
     */
    @Override
    public void onUploadSuccess(int id, String saveFileName, String downloadPath) {
        if (!isFinishing()) {
            KanTuPeiYinPictureItem picture = pictures.get(id);
            DubbingDetailsFragment fragment = fragmentsByPictureId.get(picture.getPictureId());
            KanTuPeiYinUserAudioItem audioItem = fragment.getUserAudioItem();
            if (audioItem != null) {
                audioItem.setMp3File(saveFileName);
                audioItem.setSaveFilePath(cacheDir + picture.getPictureId());
            } else {
                audioItem = new KanTuPeiYinUserAudioItem();
                audioItem.setMp3File(saveFileName);
                audioItem.setSaveFilePath(cacheDir + picture.getPictureId());
            }
            fragment.setUserAudioItem(audioItem);
            userAudios.put(picture.getPictureId(), audioItem);
            playCurrentPage();
        }
    }


    /**
     * Forwards only page selection; scrolling events are ignored.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            onPageChanged(position);
        }

    }
}
