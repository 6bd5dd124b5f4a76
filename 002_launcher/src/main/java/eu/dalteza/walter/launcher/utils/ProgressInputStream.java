/*
 * Wraps a stream and, after every array read or skip, passes the fraction of bytes consumed so far
 * to an optional callback. The size given up front is only an estimate: when more bytes arrive,
 * the total grows with them so the fraction does not pass 1. The single-byte read() forwards
 * without counting or reporting, and mark/reset is not offered.
 */
package eu.dalteza.walter.launcher.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.function.Consumer;

public class ProgressInputStream extends InputStream {

	private final InputStream stream;
	private long current = 0;
	private long max = 0;

	private final Consumer<Double> processUpdate;

	public ProgressInputStream(InputStream stream, long size, Consumer<Double> processUpdate) throws IOException {
		this.stream = stream;
		this.max = size;
		this.processUpdate = processUpdate;
	}

	@Override
	public int available() throws IOException {
		return stream.available();
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}

	@Override
	public int read() throws IOException {
		return stream.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		final int readBytes = stream.read(b);
		// -1 signals end of stream and must not move the progress back
		if (readBytes > 0) {
			this.stepBy(readBytes);
		}
		this.updateProgress();
		return readBytes;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		final int readBytes = stream.read(b, off, len);
		if (readBytes > 0) {
			this.stepBy(readBytes);
		}
		// Reporting also happens at end of stream, so the callback sees the final fraction again.
		this.updateProgress();
		return readBytes;
	}

	@Override
	public long skip(long n) throws IOException {
		final long skipped = stream.skip(n);
		this.stepBy(skipped);
		this.updateProgress();
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	synchronized void stepBy(long n) {
		current += n;
		if (current > max) {
			max = current;
		}
	}

	/**
	 * With size 1000, reading 250 bytes gives 0.25, and after 1200 bytes max has grown to 1200,
	 * giving 1.0; a size of 0 or less gives 0 only until the first bytes are counted.
	 */
	synchronized double getNormalizedProgress() {
		if (max <= 0)
			return 0;
		return (current / ((double) max));
	}

	synchronized void updateProgress() {
		Optional.ofNullable(processUpdate).ifPresent(fn -> fn.accept(getNormalizedProgress()));
	}

}
