/*
 * Wraps another RequestBody so that writing it reports progress. writeTo routes the delegate's
 * output through a counting sink, which calls the listener after each chunk with the bytes so far,
 * the total and a done flag.
 */
package com.valnoto.yyb.framework.server;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 重写原始RequestBody类，构造自定义进度回调类
 */
public final class ProgressRequestBody extends RequestBody {
	private RequestBody delegate;
	private BufferedSink bufferedSink;
	private ProgressListener listener;

	public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	private Sink wrapSink(Sink sink) {
		return new ForwardingSink(sink) {
			// The counters live in each new wrapped sink, so every writeTo call, such as a retry,
			// starts from zero.
			long bytesWritten = 0L;
			long totalBytes = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				// If contentLength returns -1 for an unknown length, totalBytes stays -1, so done
				// is never true.
				if (totalBytes == 0L)
					totalBytes = contentLength();
				bytesWritten += byteCount;
				listener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
			}
		};
	}

	@Override
	public long contentLength() throws IOException {
		return delegate.contentLength();
	}

	@Override
	public MediaType contentType() {
		return delegate.contentType();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		bufferedSink = Okio.buffer(wrapSink(sink));
		delegate.writeTo(bufferedSink);
		// Flushing pushes the last buffered bytes through the counting sink, which triggers the
		// final progress call.
		bufferedSink.flush();
	}
}
