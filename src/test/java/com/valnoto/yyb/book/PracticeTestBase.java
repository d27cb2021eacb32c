package com.valnoto.yyb.book;

import com.valnoto.yyb.book.homework.HomeworkTestBase;

import android.media.AudioRecord;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Common steps of the practice tests (word dictation, speech, listening exercises and material,
 * dubbing comments): those of the homework tests, with every audio file playing as a 1 s track, the
 * main looper's clock running while a test waits (FileDownloader posts its callbacks with a delay),
 * and a microphone that hears a voice.
 */
public abstract class PracticeTestBase extends HomeworkTestBase {

    @Before
    public void audioPlays() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The download service runs in this process here, and a new service points FileDownloader's
     * static message flow at itself; the app's side (its gate) gets the messages back, as in the
     * app's own process on a device.
     */
    @Override
    protected void bindDownloadService() {
        super.bindDownloadService();
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    @After
    public void unbindDownloads() {
        FileDownloader.getImpl().unBindService();
    }

    /**
     * What the microphone hears from now on, on each recording: a voice (a 200 Hz tone) for
     * voicedMs, then silence. The speech stand-in records it at 16 kHz.
     */
    protected static void speak(int voicedMs) {
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> voices = new WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> voices.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            private int read;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, read++) {
                    data[offset + i] = read < voicedMs * 16 ? (short) (4000 * Math.sin(read * 2 * Math.PI / 80)) : 0;
                }
                return size;
            }
        }));
    }

    @Override
    protected void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 20, 30);
    }
}
