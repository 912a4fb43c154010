/*
 * A fixed 2048-byte circular receive buffer. write appends at writeIndex, read consumes from
 * readIndex, and available counts the unread bytes. When writes outrun reads, the oldest bytes are
 * overwritten. markIndex and markCount are only ever zeroed.
 */
package com.solnorix.etc.utils;

/**
 * 接收环形缓冲区
 *
 */
public class RingBuffer {
	/** 一个缓冲区大小 */
	private int capacity;

	/** 缓冲区 */
	private byte[] buffer;

	/** 可读取的数据个数 */
    private int available;
	private int writeIndex;
	private int readIndex;
	private int markIndex;
	private int markCount;
	
	public RingBuffer() {
		capacity = 2048;
		buffer = new byte[capacity];
		available = writeIndex = readIndex = markIndex = markCount = 0;	
	}

	public void reset() {
		available = writeIndex = readIndex = markIndex = markCount = 0;
	}

	public int getAvailable() {
		return available;
	}

	/**
	 * 写入接收到的数据；超出容量时只保留最后 capacity 个字节
	 */
	public void write(byte[] data, int offset, int len) {
		if (data == null || len == 0)
			return;

		// The copy is split at the end of the array. For example, with writeIndex 2000 and len
		// 100, 48 bytes go at the end, 52 go at the start, and writeIndex becomes 52.
		if (writeIndex + len >= capacity) {
			System.arraycopy(data, offset, buffer, writeIndex, capacity - writeIndex);
			System.arraycopy(data, offset + (capacity - writeIndex), buffer, 0, len - (capacity - writeIndex));
			writeIndex = len - (capacity - writeIndex);
		}
		else {
			System.arraycopy(data, offset, buffer, writeIndex, len);
			writeIndex += len;
		}

		available += len;
		// Capping available and moving readIndex to writeIndex makes the next read start at the
		// oldest surviving byte.
		if (available > capacity) {
			available = capacity;
			readIndex = writeIndex;
		}
	}

	/**
	 * 从缓冲区中拷贝数据
     */
	public int read(byte[] data, int offset, int len) {
		if (data == null || len == 0)
			return 0;
		
		// Reads are clamped to the unread count, and the number actually copied is returned; this
		// is 0 when the buffer is empty.
		if (len > available) {
			len = available;
		}
		
		if (readIndex + len >= capacity) {
			System.arraycopy(buffer, readIndex, data, offset, capacity - readIndex);
			System.arraycopy(buffer, 0, data, offset + (capacity - readIndex), len - (capacity - readIndex));
			readIndex = len - (capacity - readIndex);
		}
		else {
			System.arraycopy(buffer, readIndex, data, offset, len);
			readIndex += len;
		}

		available -= len;
		return len;
	}

}
