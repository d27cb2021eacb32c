package com.valnoto.yyb.book;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.ZipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common steps of the textbook and practice tests: the stub server with its seed data, user 1 signed
 * in as LoginActivity leaves a user, the seeded book (not bought), FileDownloader's service bound
 * as Android would bind it, and audio files that the media player can open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BookTestBase {
    protected static final String BOOK_ID = "4770bf5862aa4fcbb15a3c6ad143bc3d";
    protected Application app;
    protected Store store;

    @Before
    public void setUpBook() {
        app = RuntimeEnvironment.getApplication();
        StubServer.ensureStarted();
        StubServer.reset();
        store = StubServer.store();
        UserCache.setUser(null);
        UserCache.setUid(null);
        CommonUtils.saveLogin(app, store.user("1").toJSONString());
        RetrofitManager.reset();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        // the service runs in this process: its messages come back to the app's gate
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * What the microphone hears: a voice (a 300 Hz tone) for the given seconds, then silence,
     * at 16 kHz, anew for each recording.
     */
    protected static void speak(double seconds) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    data[offset + i] = sample < seconds * 16000 ? (short) (6000 * Math.sin(2 * Math.PI * 300 * sample / 16000)) : 0;
                }
                return size;
            }
        });
    }

    @After
    public void unbindDownloads() {
        FileDownloader.getImpl().unBindService();
    }

    protected BookInfoItem book() {
        JSONObject record = store.find("books", "id", BOOK_ID);
        return JSON.parseObject(record.toJSONString(), BookInfoItem.class);
    }

    /**
     * A lesson package as the download centre leaves it: the server's zip unpacked into the book's
     * folder of type, picture and sound names without suffix, and the page layout beside them.
     */
    protected String unpack(String lessonId, DownLoadFileDefine.eDownLoadFileName type) throws IOException {
        String dir = DownLoadFileDefine.buildFilePath(BOOK_ID, type, lessonId);
        ZipUtils.unzip(new File(StubServer.dir(), "files/book/" + lessonId + ".zip").getPath(), dir);
        FileUtils.processFilesWithSuffix(dir, ".jpg");
        FileUtils.processFilesWithSuffix(dir, ".mp3");
        JSONObject rect = store.find("listenResources", "id", lessonId).getJSONObject("rect");
        Files.write(new File(dir, "rectInfo.json").toPath(), rect.toJSONString().getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** A private field of a screen (the player the screen keeps), read for the checks. */
    protected static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the screen the activity started last, checked to be of type. */
    protected static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper until the condition holds (server answers and downloads arrive on it). */
    protected static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 15);
    }

    protected static void waitUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The row view at an adapter position, laying the list out first when it has not been. */
    protected static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
