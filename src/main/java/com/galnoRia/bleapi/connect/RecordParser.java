/*
 * Cuts a string into 62-character chunks and reads three fixed-position fields from each into a
 * TokenRecord: characters 0–15 as stamp, 17–48 as signature and 50–61 as code, skipping positions
 * 16 and 49. lines and records are static, so every constructor call replaces lines and appends to
 * the one shared records list.
 */
package com.galnoRia.bleapi.connect;

import java.util.ArrayList;
import java.util.List;

public class RecordParser {

    static public List<String> lines;
    TokenRecord record;
    static public ArrayList<TokenRecord> records = new ArrayList<>();
    static int chunkSize =62;

    /**
     * The argument string itself is split. Every chunk must be a full 62 characters; a shorter
     * last chunk makes substring throw StringIndexOutOfBoundsException.
     */
    public RecordParser(String path){
        lines = splitByLength(path, chunkSize);
        for(int i=0;i< lines.size();i++) {
            record = new TokenRecord();
            record.setStamp(lines.get(i).substring(0,16));
            record.setSignature(lines.get(i).substring(17,49));
            record.setCode(lines.get(i).substring(50,62));
            records.add(record);
        }
    }


    /**
     * Rounds the chunk count up: 130 characters at length 62 gives count 2 and remainder 6, so
     * total 3, i.e. chunks of 62, 62 and 6. length must be above 0, and empty content yields no
     * chunks.
     */
    public static List<String> splitByLength(String content, int length) {
        int count = content.length() / length;
        int remainder = content.length() % length;
        int total = count;
        if (remainder != 0) {
            total += 1;
        }

        return splitIntoCount(content, length, total);
    }

    public static List<String> splitIntoCount(String content, int length, int totalCount) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < totalCount; i++) {
            String line = safeSubstring(content, i * length, (i + 1) * length);
            result.add(line);
        }
        return result;
    }

    /**
     * Clips endPos to the string's end. A startPos past the end yields null, while a startPos
     * equal to the length yields an empty string; splitIntoCount never passes a start beyond the
     * length.
     */
    public static String safeSubstring(String str, int startPos, int endPos) {
        if (startPos > str.length()) {
            return null;
        } else if (endPos > str.length()) {
            return str.substring(startPos, str.length());
        } else {
            return str.substring(startPos, endPos);
        }
    }
 }
