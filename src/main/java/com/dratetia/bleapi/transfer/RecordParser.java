/*
 * Splits a string into 62-character records and parses each one into a DeviceInfo with serial,
 * token and code. The results are appended to a static list that keeps growing with every parser
 * built.
 */
package com.dratetia.bleapi.transfer;

import java.util.ArrayList;
import java.util.List;

public class RecordParser {
	public static ArrayList<DeviceInfo> records = new ArrayList<DeviceInfo>();
	public static List<String> chunks;

	DeviceInfo current;

	static int chunkSize = 62;


	public RecordParser(String per) {
		chunks = split(per, chunkSize);
		for (int i = 0; i < chunks.size(); i++) {
			current = new DeviceInfo();
			// The fields sit at characters 0–15, 17–48 and 50–61, and characters 16 and 49 are
			// skipped. Every piece must be a full 62 characters, or substring throws.
			current.setSerial(chunks.get(i).substring(0, 16));
			current.setToken(chunks.get(i).substring(17, 49));
			current.setCode(chunks.get(i).substring(50, 62));
			records.add(current);

		}
	}
	/**
	 * 根据需要拆分的字符串和每个字符串的长度来拆分字符串
	 */

	public static List<String> split(String testStr, int perLength) {
		// Rounds up: 130 characters split into pieces of 62 gives 2 full pieces plus a 6-character
		// last piece.
		int n = testStr.length() / perLength;
		if (testStr.length() % perLength != 0) {
			n++;
		}
		return splitInto(testStr, perLength, n);
	}

	public static List<String> splitInto(String testStr, int perLength, int numberOfPieces) {
		List<String> pieces = new ArrayList<String>();
		for (int i = 0; i < numberOfPieces; i++) {
			pieces.add(safeSubstring(testStr, i * perLength, (i + 1) * perLength));
		}
		return pieces;
	}

	// 截取字符串，容错，超过尾部返回null
	public static String safeSubstring(String testStr, int start, int end) {
		// A start past the end gives null, and an end past the end is clamped to the length.
		if (start > testStr.length()) {
			return null;
		} else if (end > testStr.length()) {
			end = testStr.length();
		}
		return testStr.substring(start, end);
	}
}
