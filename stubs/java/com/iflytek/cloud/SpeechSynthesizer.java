// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the speech synthesizer, on this device.
// startSpeaking turns the text into audio with the text's rhythm: one soft tone per syllable
// (SpeechText's split; 180 ms, 220 Hz for English, 260 Hz for Chinese) with short gaps between
// syllables and words and a longer one after each sentence; speed (0-100, 50 normal) scales the
// timing and volume (0-100) the loudness. It saves the audio to tts_audio_path (audio_format "wav"
// or raw pcm) and plays it through android.media.AudioTrack on its own thread. Callbacks come on the
// main thread: onSpeakBegin, onBufferProgress, onSpeakProgress as it plays, then onCompleted.
// stopSpeaking (and destroy) ends the playing and its callbacks.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile Thread speaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (text == null || text.trim().isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(new SpeechError(20009));
                }
            });
            return 20009;
        }
        final Map<String, String> settings = new HashMap<>(params);
        speaking = new Thread(new Runnable() {
            @Override
            public void run() {
                speak(text, settings, listener);
            }
        }, "SpeechSynthesizer");
        speaking.start();
        return 0;
    }

    public void stopSpeaking() {
        speaking = null;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private void speak(final String text, Map<String, String> settings, final SynthesizerListener listener) {
        short[] audio = synthesize(text, settings);
        String path = settings.get(SpeechConstant.TTS_AUDIO_PATH);
        if (path != null) {
            try {
                PcmFile.save(path, settings.get(SpeechConstant.AUDIO_FORMAT), audio, audio.length);
            } catch (final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(new SpeechError(20006, "合成音频保存失败: " + e.getMessage()));
                    }
                });
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBufferProgress(100, 0, text.length(), null);
                listener.onSpeakBegin();
            }
        });
        play(audio, text.length(), listener);
        if (speaking != Thread.currentThread()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        });
    }

    private void play(short[] audio, final int textLength, final SynthesizerListener listener) {
        AudioTrack track = null;
        try {
            int minBuffer = AudioTrack.getMinBufferSize(PcmFile.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, PcmFile.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, PcmFile.SAMPLE_RATE / 5), AudioTrack.MODE_STREAM);
            track.play();
        } catch (RuntimeException e) {
            track = null;
        }
        byte[] bytes = PcmFile.toBytes(audio, audio.length);
        int chunk = PcmFile.SAMPLE_RATE / 5;
        int lastPercent = -1;
        for (int at = 0; at < bytes.length && speaking == Thread.currentThread(); at += chunk) {
            if (track != null) {
                track.write(bytes, at, Math.min(chunk, bytes.length - at));
            }
            final int percent = (int) (100L * Math.min(bytes.length, at + chunk) / bytes.length);
            if (percent != lastPercent) {
                lastPercent = percent;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSpeakProgress(percent, 0, textLength * percent / 100);
                    }
                });
            }
        }
        if (track != null) {
            track.stop();
            track.release();
        }
    }

    private static short[] synthesize(String text, Map<String, String> settings) {
        double speed = param(settings, SpeechConstant.SPEED, 50);
        double volume = param(settings, SpeechConstant.VOLUME, 50);
        double stretch = 1.5 - speed / 100;
        double amplitude = 8000 * volume / 100;
        int syllableSamples = (int) (0.18 * PcmFile.SAMPLE_RATE * stretch);
        int syllableGap = (int) (0.04 * PcmFile.SAMPLE_RATE * stretch);
        int wordGap = (int) (0.08 * PcmFile.SAMPLE_RATE * stretch);
        int sentenceGap = (int) (0.3 * PcmFile.SAMPLE_RATE * stretch);

        List<SpeechText.Sentence> sentences = SpeechText.parse(text, "read_sentence");
        int total = sentenceGap;
        for (SpeechText.Sentence sentence : sentences) {
            for (SpeechText.Word word : sentence.words) {
                total += word.syllables.size() * (syllableSamples + syllableGap) + wordGap;
            }
            total += sentenceGap;
        }
        short[] audio = new short[total];
        int at = sentenceGap / 2;
        for (SpeechText.Sentence sentence : sentences) {
            for (SpeechText.Word word : sentence.words) {
                double frequency = word.chinese ? 260 : 220;
                for (int s = 0; s < word.syllables.size(); s++) {
                    for (int i = 0; i < syllableSamples; i++) {
                        double envelope = Math.sin(Math.PI * i / syllableSamples);
                        audio[at + i] = (short) (amplitude * envelope
                                * Math.sin(2 * Math.PI * frequency * i / PcmFile.SAMPLE_RATE));
                    }
                    at += syllableSamples + syllableGap;
                }
                at += wordGap;
            }
            at += sentenceGap;
        }
        return audio;
    }

    private static double param(Map<String, String> settings, String key, double fallback) {
        try {
            return Math.max(0, Math.min(100, Double.parseDouble(settings.get(key).trim())));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
