package no.fenreza.lib.util;

import java.io.IOException;
import java.io.Writer;

/**
 * A Writer which allows you to write a specified number of lines into a buffer. If
 * more than the buffer's capacity is written, the writer will overwrite old values.
 */
public class CircularBufferWriter extends Writer {
	private String[] buffer;
	private int head = 0;

	/**
	 * Capacity must be at least 1, since write and transfer index the array directly.
	 */
	public CircularBufferWriter(int lineCapacity) {
		this.buffer = new String[lineCapacity];
		for (int i = 0; i < lineCapacity; i++) {
			buffer[i] = null;
		}
	}

	@Override
	public void close() throws IOException {
		return;
	}

	@Override
	public void flush() throws IOException {
		return;
	}

	@Override
	public void write(char[] buf, int offset, int count) throws IOException {
		write(new String(buf, offset, count));
	}

	/**
	 * Each call takes one slot, whatever newlines the string contains.
	 */
	@Override
	public void write(String str) {
		buffer[head] = str;
		head++;
		if (head >= buffer.length) {
			head = 0;
		}
	}

	/**
	 * Starts at head, the oldest slot once the buffer has wrapped, and skips unwritten null slots.
	 * With capacity 3, writing a, b, c, d leaves [d,b,c] with head 1, so b, c, d are copied.
	 */
	public void transfer(Writer otherWriter) throws IOException {
		int i = head;
		do {
			if (buffer[i] != null)
				otherWriter.write(buffer[i]);
			i++;
			if (i >= buffer.length)
				i = 0;
		} while (i != head);
	}
}
