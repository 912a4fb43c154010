/*
 * Parses a string of 62-character records into VersionEntry objects. The constructor cuts the
 * source with split and slice, then extracts three fields per record. The results go to static
 * lists shared by every instance, and entries keeps growing across constructions.
 */
package com.syviNo.bleapi.state;

import java.util.ArrayList;
import java.util.List;

public class VersionTable {

    public static List<String> records ;

    static int recordLength = 62;

    public static ArrayList<VersionEntry> entries = new ArrayList<>();

    VersionEntry entry;

    public VersionTable(String source) {
        records = split(source, recordLength);

        for (int i = 0; i < records.size(); i++) {
            entry = new VersionEntry();
            // Characters 0–15 give the device id, 17–48 the key and 50–61 the version; characters
            // 16 and 49 are skipped, and a record shorter than 62 characters makes substring
            // throw.
            entry.setDeviceId( records.get(i).substring(0, 16));
            entry.setFirmwareKey( records.get(i).substring(17, 49));
            entry.setVersion( records.get(i).substring(50, 62));
            entries.add(entry);
        }
    }


    /**
     * Rounds the count up: length 130 with len 62 gives 2 remainder 6, so three slices [0,62),
     * [62,124) and [124,130).
     */
    public static List<String> split(String source, int len) {
        int i = source.length() / len;
        if (source.length() % len != 0) {
            return split(source, len, i + 1);
        }
        return split(source, len, i);
    }

    public static List<String> split(String source, int len, int count) {
        List<String> rs = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            rs.add(slice(source, len * i, len * (i + 1)));
        }
        return rs;
    }

    public static String slice(String source, int start, int end) {
        if (start > source.length()) {
            return null;
        }
        if (end > source.length()) {
            return source.substring(start, source.length());
        }
        return source.substring(start, end);
    }

}
