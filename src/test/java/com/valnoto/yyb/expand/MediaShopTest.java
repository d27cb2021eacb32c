package com.valnoto.yyb.expand;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandPlay.ExpandPlayActivity;
import com.valnoto.yyb.framework.db.SQLVideoCacheInfo;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.main.expand.ExpandFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the media tests: those of the main-area tests with user 1 (13800000001) signed
 * in, FileDownloader's service bound, the main looper's clock going on while a test waits, and the
 * expand tab's entries.
 */
public abstract class MediaShopTest extends com.valnoto.yyb.main.MainTestBase {

    @Before
    public void signInAndBindDownloads() {
        signIn("1");
        // Robolectric runs no service on bindService: FileDownloader's service is made here and
        // handed to its binding, so downloads run for real against the stub server.
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        // The new service points FileDownloader's static message flow at itself: the app's side
        // gets the messages back, as in the app's own process on a device.
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
    }

    /** FileDownloader keeps its service across tests: the next test binds its own again. */
    @After
    public void unbindDownloads() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }

    /**
     * Runs the main looper, its clock going on, until done holds (server replies arrive on it,
     * download callbacks and animations a little later), at most 20 s.
     */
    @Override
    protected void waitUntil(BooleanSupplier done) {
        waitUntil(done, 50, 20);
    }

    /** From the program's start, taps the expand tab's entry of this name and starts the screen it opens. */
    protected <A extends Activity> A openExpandEntry(String name, Class<A> type) {
        MainActivity main = openTab(2);
        MyRecyclerView groups = fragment(main, ExpandFragment.class).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> count(groups) > 0);
        for (int i = 0; i < count(groups); i++) {
            View row = row(groups, i);
            if (groups.getAdapter().getItemViewType(i) == 0 && name.equals(text(row, R.id.expand_tv))) {
                row.performClick();
                return next(main, type);
            }
        }
        throw new AssertionError("no expand entry " + name);
    }

    /**
     * From the program's start: the expand tab's 动画课堂, whose directories are listed (a header and
     * two), then the first directory (成语故事) tapped; its videos are listed.
     */
    protected ExpandPlayActivity openVideos() {
        return videos(openDirectories(), 1, 2);
    }

    /** From the program's start: the expand tab's 动画课堂, whose directories are listed (a header and two). */
    protected ExpandDirectoryActivity openDirectories() {
        ExpandDirectoryActivity directories = openExpandEntry("动画课堂", ExpandDirectoryActivity.class);
        MyRecyclerView list = directories.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 3);
        return directories;
    }

    /** The directory at a row tapped; its screen lists that many videos. */
    protected ExpandPlayActivity videos(ExpandDirectoryActivity directories, int position, int count) {
        click(row((MyRecyclerView) directories.findViewById(R.id.recyclerview), position));
        ExpandPlayActivity play = next(directories, ExpandPlayActivity.class);
        MyRecyclerView videos = play.findViewById(R.id.recyclerview);
        waitUntil(() -> count(videos) == count);
        return play;
    }

    /** The next activity started (the app's alone), passing over the main screen's permission requests. */
    /** A video of directory t1 (成语故事) cached earlier: a small file and its saved record. */
    protected File cachedVideo(String fileId, String name) throws IOException {
        File video = new File(DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eExpand, "idiom", "t1") + fileId);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        VideoCacheInfo info = new VideoCacheInfo();
        info.setFileId(fileId);
        info.setName(name);
        info.setPath(video.getPath());
        info.setState(1);
        info.setDirId("t1");
        info.setDirName("成语故事");
        new SQLVideoCacheInfo(app).add(info);
        return video;
    }

    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the alert dialog shown last. */
    protected static void answerDialog(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            click(((android.support.v7.app.AlertDialog) dialog).getButton(which));
        } else {
            click(((android.app.AlertDialog) dialog).getButton(which));
        }
    }

    /** The dialog fragment of the given type that the activity shows, once it is there. */
    protected <T> T dialog(Activity activity, Class<T> type) {
        waitUntil(() -> find(activity, type) != null);
        return find(activity, type);
    }

    private static <T> T find(Activity activity, Class<T> type) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
