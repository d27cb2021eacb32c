/*
 * Records microphone audio at 44100 Hz mono, passes each PCM buffer to an Mp3EncodeThread and
 * keeps a running RMS volume. start2 sets the recording flag, builds the AudioRecord and encoder
 * through initRecorder, starts capture, then spawns a thread that reads and forwards buffers while
 * the flag holds. Once the flag clears, that thread releases the AudioRecord and sends the encoder
 * its stop message. stop clears the flag and blocks until the encoder thread ends.
 */
package com.valnoto.yyb.framework.utils.mp3recorder;

import android.media.AudioRecord;

import com.valnoto.yyb.framework.utils.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.IOException;

public class Mp3Recorder {
	/**
	 * 录音类型
	 */
	private static final PCMFormat pcmFormat = PCMFormat.PCM_16BIT;

	private AudioRecord audioRecord = null;
	private int bufferSize;
	private short[] buffer;
	private int volume;
	/**
	 * Volatile because stop writes it on the caller's thread while the capture thread polls it.
	 */
	private volatile boolean isRecording = false;
	private File outputFile;
	private Mp3EncodeThread encoder;

	public Mp3Recorder(File outputFile) {
		this.outputFile = outputFile;
	}

	private void initRecorder() throws IOException {
		// 44100Hz 采样率, 单声道 (16 = CHANNEL_IN_MONO)
		bufferSize = AudioRecord.getMinBufferSize(44100,
				16, pcmFormat.getAudioFormat());

		// 缓冲区大小按 160 帧对齐
		int bytesPerFrame = pcmFormat.getBytesPerFrame();
		// Worked example, if bytesPerFrame is 2: 3584 bytes gives 1792 frames, 1792 % 160 = 32, so
		// 128 frames are added for 1920 frames, or 3840 bytes.
		int frameSize = bufferSize / bytesPerFrame;
		if (frameSize % 160 != 0) {
			frameSize += (160 - frameSize % 160);
			bufferSize = frameSize * bytesPerFrame;
		}

		// 1 = 麦克风
		audioRecord = new AudioRecord(1, 44100,
				16, pcmFormat.getAudioFormat(), bufferSize);

		buffer = new short[bufferSize];
		// 初始化信息
		LameUtil.init(44100, 1,
				44100,
				32, 7);
		// 启动线程
		encoder = new Mp3EncodeThread(outputFile, bufferSize);
		// The encoder thread is started before its handler is given as the target for position
		// callbacks, which fire every 160 frames.
		encoder.start();
		audioRecord.setRecordPositionUpdateListener(encoder, encoder.getHandler());
		audioRecord.setPositionNotificationPeriod(160);

	}


	/**
	 * 开始录音
	 * @throws IOException
	 */
	public void start2() throws IOException {
		// A second call while recording is ignored.
		if (isRecording) {
			return;
		}
		// The flag is set before init and reset on any exception, so a failed start leaves start2
		// callable again.
		isRecording = true;
		try {
			initRecorder();
		} catch (IOException e) {
			isRecording = false;
			throw e;
		} catch (RuntimeException e) {
			isRecording = false;
			throw e;
		}
		
		audioRecord.startRecording();

		new Thread() {

			@Override
			public void run() {
				// 设置线程优先级
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				while (isRecording) {
					int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
					// AudioRecord.read returns a negative error code on failure and 0 when nothing
					// was read; both are skipped.
					if (bufferReadResult > 0) {
						encoder.addTask(buffer, bufferReadResult);
						calculateVolume(buffer, bufferReadResult);
					}
				}
				// release and finalize audioRecord
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				// stop the encoding thread
				encoder.sendStopMessage();
				
			}

			/**
			 * 计算音量（均方根）
			 * 
			 * @param buffer
			 * @param readSize
			 */
			private void calculateVolume(short[] buffer, int readSize) {
				double sum = 0;
				for (int i = 0; i < readSize; i++) {
					// Each short squared fits in an int (at most 32768², or 1073741824). Example:
					// samples 3 and 4 give sum 25, mean 12.5, volume (int) 3.54 = 3.
					sum += buffer[i] * buffer[i];
				}
				if (readSize > 0) {
					double amplitude = sum / readSize;
					volume = (int) Math.sqrt(amplitude);
				}
			}

		}.start();
	}

	/**
	 * 停止录音，编码线程写完文件后返回
	 */
	public void stop() {
		isRecording = false;
		try {
			// Blocks the caller until the encoder thread finishes, after the capture thread has
			// sent it the stop message.
			encoder.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
