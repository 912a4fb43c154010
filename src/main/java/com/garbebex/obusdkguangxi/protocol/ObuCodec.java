package com.garbebex.obusdkguangxi.protocol;

import android.util.Log;

import com.garbebex.obusdkguangxi.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class is for the framing process to manipulate data transmission
 * with the OBU.<br>
 * Multi-frames are handled in following two cases:<br>
 * Command: When the length of payload exceed its pre-defined length, several
 * Obu Frames are generated.<br>
 * Response: Several received Obu Frames are joined into one response.<br>
 * 
 */
public class ObuCodec {

	/**
	 * Shared by all instances. Each frame takes the next value and only its low 8 bits are
	 * written, so it wraps every 256 frames.
	 */
	private static int sequence;

	private int expectedLength;
	private int pendingFrames;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(128);
	
	/**
	 * 
	 * @param apdu
	 * @return
	 */
	public static byte[] encodeFrames(byte[] apdu) {
		// Each frame is 0x33, sequence, control, length, up to 95 APDU bytes, BCC. 200 bytes give
		// 3 frames of 95, 95 and 10; 190 bytes also give 3, the last one empty.
		ByteArrayOutputStream out0 = new ByteArrayOutputStream();
		
		final int UnitLength = 95; // 一帧的payload主体(apdu)数据最大长度。若apdu大于95字节，对apdu进行分帧。
		
		int frameCount = (apdu.length / UnitLength) + 1; // 帧总数（若大于1，需分帧）
		int offset = 0;
		
		for (int k = 0; k < frameCount; k++) {
			ByteArrayOutputStream out1 = new ByteArrayOutputStream();
			out1.write((byte) 0x33); // xFoby
			
			out1.write(sequence); // xD1(Sequence)(sequence累增1......)
			sequence++;
			
			if ( frameCount > 1 ) {
				if ( k == 0) {
					// The control byte counts down: with 3 frames it is 0x82, 0x01, 0x00, and a
					// single frame uses 0x80.
					int maxSeq = (frameCount - 1);
					//xD2--maxFrameLength
					out1.write(0x80 | maxSeq);
				}
				else {
					out1.write(0x00 | (frameCount - 1 - k));
				}
			}
			else {
				out1.write((byte)0x80);
			}
			
			int len = UnitLength;
			if (k == (frameCount - 1)) {
				// xD3: 当前payload帧的数据长度ulen
				len = apdu.length - offset; // 该帧有多少字节需要发送
			}
			out1.write((byte)len); // xD3
			out1.write(apdu, offset, len);
			
			// xBCC
			byte[] bufToCheck = out1.toByteArray();
			// The BCC is the XOR of every byte after the 0x33 header.
			int bcc1 = ObuCodec.xor(bufToCheck, 1, bufToCheck.length-1);
			out1.write((byte)bcc1);
			
			offset += len; // 后续帧已发送的量
			
			byte[] frame = out1.toByteArray();
			out0.write(frame, 0, frame.length);
		}
		
		return out0.toByteArray();
	}
	
	private static byte xor(byte[] buf, int offset, int count) {
		int bcc = 0;
		for (int i = 0; i < count; i++) {
			bcc = bcc ^ buf[offset + i];
		}
		return (byte)bcc;
	}
	
	/**
	 * 
	 * @param resp
	 * @return
	 */
	public byte[] decodeFrames(byte[] resp) {
		// Expects consecutive frames laid out as encodeFrames builds them and returns their joined
		// data, or null on a bad length or BCC. The frame count comes from the total length, so
		// bytes past the computed frames are ignored.
		ByteArrayOutputStream out0 = new ByteArrayOutputStream();
		
		final int UnitLength = 100; // 一帧的payload主体(data)数据最大长度。若data大于100字节，对data进行拼帧。
		
		int frameCount = (resp.length / UnitLength) + 1; // 帧总数（若大于1，需拼帧）
		
		int offset = 0;
		for (int k = 0; k < frameCount; k++) {
			offset += 3; // 跳过帧头字节
			if (offset >= resp.length) {
				Log.e("ObuProtocol", "Frame length error");
				return null;
			}
			
			int len = (int) resp[offset];
			offset += 1; // 该帧接收长度
			// The length byte is signed, so lengths over 127 are rejected, and room must remain
			// for the BCC.
			if (len < 0 || len > resp.length - offset - 1) {
				Log.e("ObuProtocol", "Frame length error");
				return null;
			}
			
			out0.write(resp, offset, len);
			// Covers the two bytes before the length byte, the length and the data.
			byte minBCC = ObuCodec.xor(resp, offset-3, len+3);
			
			offset += len;
			
			// 检查该帧接收到的数据BCC是否一致（该帧计算的bcc2，与上行自带的bcc1）
			byte bcc2 = resp[offset];
			if (bcc2 != minBCC) {
				Log.e("ObuProtocol", "BCC error");
				return null;
			}
			
			offset += 1; // 跳过bcc
		}
		
		return out0.toByteArray();
	}

	public boolean appendFragment(byte[] resp) {
		/*
		 * if start fragment, parse expected length else append to buffer, check length
		 * when length mismatch, continue; otherwise, notify
		 */
		if (resp == null) {
			return false;
		}
		try {
			HexUtil.toHex(resp);
			
			// First fragment: the length byte at index 3 plus 4 header bytes and the BCC. Start
			// fragments shorter than 4 bytes are dropped unbuffered.
			if (expectedLength <= 0) {
				if (resp.length < 4) {
					return false;
				}
				int len = (int) resp[3];
				expectedLength = len + 5;
				
				// Low 7 bits of the control byte; completion needs them to be 0.
				pendingFrames = resp[2] & 0x7F;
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
	
	public byte[] takeResponse() {
		// Six bytes is the smallest frame with data: 4 header bytes, 1 data byte and the BCC.
		if (buffer.size() > 5) {
			try {
				buffer.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			byte[] originalResp = buffer.toByteArray();
			return this.decodeFrames(originalResp);
		}
		
		return null;
	}

	public int getChunkSize() {
		return 100;
	}
}
