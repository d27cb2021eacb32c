package com.valnoto.yyb.book;

import android.content.Intent;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.download.DownLoadListActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.ZipUtils;
import com.valnoto.yyb.main.MainTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Common steps of the textbook tests: user 1 signed in, the seeded book (not bought), its shelf
 * modules' download centre reached from the program's start, FileDownloader's service bound as
 * Android would bind it, and audio files that the media player can open.
 */
public abstract class BookTestBase extends MainTestBase {
    protected static final String BOOK_ID = "4770bf5862aa4fcbb15a3c6ad143bc3d";

    @Before
    public void setUpBook() {
        signIn("1");
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        // the service runs in this process: its messages come back to the app's gate
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void unbindDownloads() {
        FileDownloader.getImpl().unBindService();
    }

    protected BookInfoItem book() {
        JSONObject record = store.find("books", "id", BOOK_ID);
        return JSON.parseObject(record.toJSONString(), BookInfoItem.class);
    }

    /** From the program's start: the shelf module's download centre, its three lessons listed, and a tap on one. */
    protected DownLoadListActivity tapLesson(String module, int position) {
        DownLoadListActivity lessons = openModule(module, DownLoadListActivity.class);
        RecyclerView list = lessons.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(list, position).performClick();
        return lessons;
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

    /** The unpacked lesson's page layout with one piece of its text replaced. */
    protected static void editLayout(String dir, String from, String to) throws IOException {
        File layout = new File(dir, "rectInfo.json");
        String json = new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8);
        Files.write(layout.toPath(), json.replace(from, to).getBytes(StandardCharsets.UTF_8));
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

    /** As MainTestBase's, but the looper's clock moves 20 ms a round so the screens' timers run. */
    @Override
    protected void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 20, 15);
    }
}
