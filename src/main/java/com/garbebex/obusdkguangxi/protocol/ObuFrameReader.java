/*
 * Gathers the OBU's notification fragments into one raw response, without decoding it. The first
 * fragment's header gives the expected byte total and a frame count, and appendFrame returns true
 * once both are used up. Callers reset before each exchange and read the bytes with takeFrame.
 */
package com.garbebex.obusdkguangxi.protocol;

import com.garbebex.obusdkguangxi.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ObuFrameReader {
	private int expectedLength;
	private int pendingFrames;
	
	private int frameCount = 0;
	
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(128);

	public boolean appendFrame(byte[] resp) {
		/*
		 * if start fragment, parse expected length else append to buffer, check length
		 * when length mismatch, continue; otherwise, notify
		 */
		if (resp == null) {
			return false;
		}
		try {
			HexUtil.toHex(resp);
			
			if (expectedLength <= 0) {
				if (resp.length < 4) {
					return false;
				}
				// Byte 3 plus 32 times byte 2, both unsigned; e.g. 0x01, 0x10 gives 16 + 32 = 48
				// bytes.
				expectedLength = (resp[3] & 0xFF) + (resp[2] & 0xFF) * 32;
			}
			// A fragment starting FE 01 with byte 14 above 0x80 sets the frame count from its low
			// 7 bits, and later FE 01 fragments count it down.
			if (pendingFrames <= 0 && resp.length > 14 && ((resp[0] & 0xFF) == 0xFE) && ((resp[1] & 0xFF) == 0x01) && ((resp[14] & 0xFF) > 0x80)) {
				pendingFrames = resp[14] & 0x7F;
			}
			else if (resp.length > 1 && ((resp[0] & 0xFF) == 0xFE) && ((resp[1] & 0xFF) == 0x01)) {
				pendingFrames -= 1;
			}
			buffer.write(resp);
			
			expectedLength -= resp.length;
			if ((expectedLength <= 0) && (pendingFrames <= 0)) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void reset() {
		expectedLength = 0;
		
		pendingFrames = 0;
		
		buffer = new ByteArrayOutputStream(128);
	}
	
	public byte[] takeFrame() {
		if (buffer.size() > 8) {
			try {
				buffer.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return buffer.toByteArray();
		}
		
		return null;
	}
	
	public int getChunkSize() {
		return 103;
	}
}
