/*
 * Plays short sound effects from one SoundPool shared through static fields. init loads the sounds
 * once and must run before any play or loop call, since those use soundPool directly. playDing and
 * playDingSecondary look up sound ids by key. startLoop keeps the returned stream id so that
 * stopLoop can stop it.
 */
package com.valnoto.yyb.framework.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.valnoto.yyb.R;

public class SoundEffects {

    public static int streamId = -1;// 当流播放是这里会被赋值

    private static SoundPool soundPool;
    private static boolean loaded = false;
    private static SparseIntArray soundIds = new SparseIntArray();

    public static void playDing() {
        soundPool.play(soundIds.get(1), 1f, 1f, 0, 0, 1f);
    }

    public static void playDingSecondary() {
        soundPool.play(soundIds.get(2), 1f, 1f, 0, 0, 1f);
    }

    public static void startLoop() {

        streamId = soundPool.play(soundIds.get(4), 1f, 1f, 0, -1, 1f); // 第二个和第三个参数为左右声道，第五个loop参数为-1循环播放
    }

    public static void stopLoop() {

        if (soundPool != null) {

            soundPool.stop(streamId);
        }

        // Resetting to -1 marks that no loop stream is active.
        streamId = -1;
    }

    public static void init(Context context) {

        if (context == null) {
            return;
        }
        if (loaded == false) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            // Keys 1 and 2 both load R.raw.ding; the loaded flag makes later init calls do
            // nothing.
            soundIds.append(1, soundPool.load(context, R.raw.ding, 1));
            soundIds.append(2, soundPool.load(context, R.raw.ding, 1));
            loaded = true;
        }
    }

}
