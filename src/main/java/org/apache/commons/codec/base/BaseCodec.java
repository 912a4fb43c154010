package org.apache.commons.codec.base;

/**
 * Base for block codecs that stage output in a growable buffer. pos is where the next byte is
 * written, readPos where the next byte is read, and available() is the gap between them.
 */
public abstract class BaseCodec {
	
	/**
	 * Decodes the given bytes into the internal buffer.
	 * A length of -1 marks the end of the input.
	 * 
	 * @param in
	 *            input bytes.
	 * @param out
	 *            offset in the input bytes.
	 * @param s
	 *            number of bytes to decode, or -1 at the end of the input.
	 */
	abstract void decode(byte[] in, int out, int s);

	/**
	 * Encodes the given bytes into the internal buffer.
	 * A length of -1 marks the end of the input.
	 * 
	 * @param in
	 *            input bytes.
	 * @param out
	 *            offset in the input bytes.
	 * @param s
	 *            number of bytes to encode, or -1 at the end of the input.
	 */
	abstract void encode(byte[] in, int out, int s);

	/**
	 * Tests whether a byte is a character of the alphabet.
	 *
	 * @param octect
	 *            the byte to test
	 * @return <code>true</code> if the byte is in the alphabet
	 */
	abstract protected boolean isInAlphabet(byte octect);

	/** Pad byte used in encoding output. */
	protected final byte pad = '=';

	/** Number of bytes in each full block of unencoded data */
	private final int unencodedBlockSize;

	/** Number of bytes in each full block of encoded data */
	private final int encodedBlockSize;
	
	/**
	 * Length of the chunk separator.
	 */
	private final int lineSeparatorSize;
	

	/** Chunksize for encoding. Not used when decoding.
	 * A value of zero or less implies no chunking of the encoded data. */
	protected final int lineLength;

	/**
	 * Note <code>lineLength</code> is rounded down to the nearest multiple of
	 * {@link #encodedBlockSize} If <code>chunkSeparatorLength</code> is zero,
	 * then chunking is disabled.
	 * 
	 * @param unencodedBlockSize
	 *            the size of an unencoded block
	 * @param encodedBlockSize
	 *            the size of an encoded block
	 * @param lineLength
	 *            if &gt; 0, use chunking with a length <code>lineLength</code>
	 * @param chunkSeparatorLength
	 *            the chunk separator length, if relevant
	 */
	protected BaseCodec(final int unencodedBlockSize, final int encodedBlockSize,
			final int lineLength, final int chunkSeparatorLength) {
		
		this.unencodedBlockSize = unencodedBlockSize;
		this.encodedBlockSize = encodedBlockSize;
		
		// Chunking needs both a positive line length and a non-empty separator. Otherwise
		// lineLength is stored as 0, and every check for lineLength > 0 treats that as no
		// chunking.
		final boolean useChunking = lineLength > 0 && chunkSeparatorLength > 0;
		// Rounds down so each line holds whole encoded blocks. With 4-byte blocks, 76 stays 76 and
		// 75 becomes 72.
		this.lineLength = useChunking ? (lineLength / encodedBlockSize)
				* encodedBlockSize : 0;
		this.lineSeparatorSize = chunkSeparatorLength;
	}

	// each implementation of the class will have it's own data buffer
	protected byte[] buffer;

	// current position in the buffer
	protected int pos;

	//每行字节数
	protected int currentLinePos;

	/**
	 * 编码/解码算法使用的状态值
	 */
	protected int modulus;

	private int readPos;

	/**
	 * 判断输入的内容是否已经读取结束
	 */
	protected boolean eof;

	// Returns the number of bytes available for reading.
	// This is the number of bytes between the read position and the current
	// position
	int available() { // package protected for access from I/O streams
		// A null buffer means nothing is pending: either nothing has been written yet, or read()
		// has already drained it.
		return buffer != null ? pos - readPos : 0;
	}

	/**
	 * Returns the default buffer size. Can be overridden.
	 * 
	 * @return the default buffer size.
	 */
	protected int getDefaultBufferSize() {
		return 8192;
	}

	/**
	 * Doubles the size of the buffer.
	 */
	private void resizeBuffer() {

		if (buffer == null) {
			// The first allocation also moves both cursors back to the start.
			buffer = new byte[getDefaultBufferSize()];
			pos = 0;
			readPos = 0;
		} else {
			// The old bytes keep their offsets, so pos and readPos stay valid after growing.
			final byte[] b = new byte[buffer.length * 2];
			System.arraycopy(buffer, 0, b, 0, buffer.length);
			buffer = b;
		}
	}

	/**
	 * Ensure that the buffer has room for <code>size</code> bytes
	 * 
	 * @param size
	 *            minimum spare space required
	 */
	protected void ensureCapacity(final int size) {
		if (buffer == null || buffer.length < pos + size) {
			this.resizeBuffer();
		}
	}

	/**
	 * b拼接从buffer中获取的内容
	 * Extracts buffered data into the provided byte[] array, starting at
	 * position bPos, up to a maximum of bAvail bytes. Returns how many bytes
	 * were actually extracted.
	 * <p>
	 * Package protected for access from I/O streams.
	 * 
	 * @param b
	 *            byte[] array to extract the buffered data into.(存储读取到的值) 是引用传递
	 * @param bPos
	 *            position in byte[] array to start extraction at.
	 * @param bAvail
	 *            amount of bytes we're allowed to extract. We may extract fewer
	 *            (if fewer are available).
	 * @return The number of bytes successfully extracted into the provided
	 *         byte[] array.
	 */
	int read(final byte[] b, final int bPos, final int bAvail) {
		if (buffer != null) {
			final int len = Math.min(available(), bAvail);
			System.arraycopy(buffer, readPos, b, bPos, len);
			readPos += len;
			// Dropping the buffer once it is fully consumed lets the next call report -1 after
			// eof, or 0 while more output can still arrive.
			if (readPos >= pos) {
				buffer = null; // so this method can return -1
			}
			return len;
		}
		return eof ? -1 : 0;
	}
	
	/**
	 * 重置相关变量
	 */
	private void reset() {
		// Runs before each whole-array encode or decode. This keeps eof, a partial block in
		// modulus and line position from carrying over from an earlier call.
		buffer = null;
		pos = 0;
		readPos = 0;
		currentLinePos = 0;
		modulus = 0;
		eof = false;
	}

	/**
	 * Decodes a String containing characters in the Base-N alphabet.
	 * 
	 * @param pArray
	 *            A String containing Base-N character data
	 * @return a byte array containing binary data
	 */
	public byte[] decode(final String pArray) {
		return decode(StringBytes.getBytes(pArray));
	}

	/**
	 * Decodes a byte[] containing characters in the Base-N alphabet.
	 * 
	 * @param pArray
	 *            A byte array containing Base-N character data
	 * @return a byte array containing binary data
	 */
	public byte[] decode(final byte[] pArray) {
		reset();
		// Null or empty input is returned as the same reference, not as a new array.
		if (pArray == null || pArray.length == 0) {
			return pArray;
		}
		decode(pArray, 0, pArray.length);
		// The -1 pass flushes any partial block left from the first pass.
		decode(pArray, 0, -1); // -1 marks the end of the input
		// readPos is 0 after reset() and nothing has read yet, so pos is the full decoded length.
		final int result = pos;
		final byte[] b = new byte[result];
		read(b, 0, result);
		return b;
	}

	/**
	 * Encodes a byte[] containing binary data, into a String containing
	 * characters in the appropriate alphabet.
	 * 
	 * @param pArray
	 *            a byte array containing binary data
	 * @return A byte array containing only the basen alphabetic character data
	 *         (ASCII)
	 */
	public byte[] encode(final byte[] pArray) {
		reset();
		if (pArray == null || pArray.length == 0) {
			return pArray;
		}
		encode(pArray, 0, pArray.length);
		encode(pArray, 0, -1); // -1 marks the end of the input
		// After reset() this equals pos, so every encoded byte is returned.
		final byte[] b = new byte[pos - readPos];
		read(b, 0, b.length);
		return b;
	}

	/**
	 * 检查数组中是否有特定内容
	 * 
	 * Tests a given byte array to see if it contains any characters within the alphabet or PAD.
	 *
	 * @param arrayOctet
	 *            byte array to test
	 * @return <code>true</code> if any byte is a valid character in the alphabet or PAD; <code>false</code> otherwise
	 */
	protected boolean containsAlphabetOrPad(final byte[] arrayOctet) {
		if (arrayOctet == null) {
			return false;
		}
		for (final byte element : arrayOctet) {
			// The pad byte counts as a match even though isInAlphabet may reject it.
			if (pad == element || isInAlphabet(element)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 计算编码后的数组长度
	 * Calculates the amount of space needed to encode the supplied array.
	 * 
	 * @param pArray
	 *            byte[] array which will later be encoded
	 * 
	 * @return amount of space needed to encoded the supplied array. Returns a
	 *         long since a max-len array will require &gt; Integer.MAX_VALUE
	 */
	public long getEncodedLength(final byte[] pArray) {
		// 按unencodedBlockSize向上取整得到块数，每块编码后为encodedBlockSize个字节
		final long len = ((pArray.length + unencodedBlockSize - 1) / unencodedBlockSize)
				* (long) encodedBlockSize;
		// Worked example with 3-to-4 blocks: 10 bytes give ceil(10/3) = 4 blocks, which is 16
		// bytes. With lineLength 76 and a 2-byte separator, ceil(16/76) = 1 separator is added,
		// for 18 in total. A final partial line also gets a separator.
		return lineLength > 0 ? len + ((len + lineLength - 1) / lineLength) * lineSeparatorSize : len;
	}
}
