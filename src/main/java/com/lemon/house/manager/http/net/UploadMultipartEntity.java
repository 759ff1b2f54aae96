/*
 * A MultipartEntity that wraps the output stream in a counter when a listener was set before
 * writing; the counter reports the running total of bytes written.
 */
package com.lemon.house.manager.http.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body that tells its listener how many bytes have been written so far.
 */
public class UploadMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private ProgressListener listener;

	public UploadMultipartEntity() {
		super();
	}

	public void setPropressListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Without a listener the body goes straight to the stream and nothing is counted.
		if (listener == null) {
			super.writeTo(outstream);
		} else {
			super.writeTo(new CountingOutputStream(outstream, listener));
		}
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		/**
		 * Overridden because FilterOutputStream's own array write passes each byte through
		 * write(int), which would call the listener once per byte. The count grows only after the
		 * write returns, and it is cumulative: writes of 4096 and then 100 bytes report 4096, then
		 * 4196.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
