// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the speech evaluator. startEvaluating
// records from the microphone (android.media.AudioRecord, 16 kHz mono 16-bit) on its own thread
// until stopEvaluating, speech_timeout (ms, when above 0), vad_bos ms with no voice yet, or vad_eos
// ms of silence after voice; it saves the recording to ise_audio_path (audio_format "wav" or raw
// pcm) and scores it against the text with IseScorer, on this device. Callbacks come on the main
// thread: onBeginOfSpeech when recording starts, onVolumeChanged (0-30) every 100 ms, onEndOfSpeech
// when it stops, then one onResult (isLast true) or onError.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {

    private static final int MAX_RECORD_MS = 5 * 60 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile boolean evaluating;
    private volatile boolean stopRequested;

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public void stopEvaluating() {
        stopRequested = true;
    }

    public boolean destroy() {
        stopRequested = true;
        return true;
    }

    public int startEvaluating(final String text, String params, final EvaluatorListener listener) {
        if (evaluating) {
            return 0;
        }
        if (text == null || text.trim().isEmpty()) {
            deliverError(listener, new SpeechError(20009));
            return 20009;
        }
        evaluating = true;
        stopRequested = false;
        final Map<String, String> settings = new HashMap<>(this.params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                evaluate(text, settings, listener);
            }
        }, "SpeechEvaluator").start();
        return 0;
    }

    private void evaluate(String text, Map<String, String> settings, final EvaluatorListener listener) {
        int minBuffer = AudioRecord.getMinBufferSize(PcmFile.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, PcmFile.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, PcmFile.SAMPLE_RATE / 5));
        } catch (RuntimeException e) {
            recorder = null;
        }
        if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            if (recorder != null) {
                recorder.release();
            }
            deliverError(listener, new SpeechError(20006));
            return;
        }

        int timeout = intParam(settings, SpeechConstant.SPEECH_TIMEOUT, -1);
        int vadBos = intParam(settings, SpeechConstant.VAD_BOS, 5000);
        int vadEos = intParam(settings, SpeechConstant.VAD_EOS, 1800);
        short[] samples = new short[PcmFile.SAMPLE_RATE * 10];
        int count = 0;
        int silentMs = 0;
        boolean heard = false;
        short[] frame = new short[IseScorer.FRAME];

        recorder.startRecording();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        try {
            while (!stopRequested) {
                int read = recorder.read(frame, 0, frame.length);
                if (read <= 0) {
                    break;
                }
                if (count + read > samples.length) {
                    short[] bigger = new short[samples.length * 2];
                    System.arraycopy(samples, 0, bigger, 0, count);
                    samples = bigger;
                }
                System.arraycopy(frame, 0, samples, count, read);
                count += read;
                int elapsedMs = (int) (count * 1000L / PcmFile.SAMPLE_RATE);
                boolean voiced = IseScorer.isVoiced(frame, 0, read);
                heard |= voiced;
                silentMs = voiced ? 0 : silentMs + read * 1000 / PcmFile.SAMPLE_RATE;
                if (elapsedMs % 100 == 0) {
                    final int volume = (int) Math.min(30, IseScorer.rms(frame, 0, read) * 30 / 8000);
                    final byte[] data = PcmFile.toBytes(frame, read);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVolumeChanged(volume, data);
                        }
                    });
                }
                if ((timeout > 0 && elapsedMs >= timeout)
                        || (!heard && vadBos > 0 && elapsedMs >= vadBos)
                        || (heard && vadEos > 0 && silentMs >= vadEos)
                        || elapsedMs >= MAX_RECORD_MS) {
                    break;
                }
            }
        } finally {
            recorder.stop();
            recorder.release();
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
            }
        });

        String path = settings.get(SpeechConstant.ISE_AUDIO_PATH);
        try {
            if (path != null) {
                PcmFile.save(path, settings.get(SpeechConstant.AUDIO_FORMAT), samples, count);
            }
            final String xml = IseScorer.score(text, settings.get(SpeechConstant.ISE_CATEGORY),
                    settings.get(SpeechConstant.LANGUAGE), samples, count);
            evaluating = false;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(new EvaluatorResult(xml), true);
                }
            });
        } catch (SpeechError error) {
            deliverError(listener, error);
        } catch (IOException e) {
            deliverError(listener, new SpeechError(20006, "录音保存失败: " + e.getMessage()));
        }
    }

    private void deliverError(final EvaluatorListener listener, final SpeechError error) {
        evaluating = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static int intParam(Map<String, String> settings, String key, int fallback) {
        try {
            return Integer.parseInt(settings.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
