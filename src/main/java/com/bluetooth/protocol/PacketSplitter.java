package com.bluetooth.protocol;

import java.util.ArrayList;
import java.util.Iterator;

public class PacketSplitter {
    private static byte seq = 1;

    public static ArrayList<byte[]> split(int profileType, byte[] data) {
        if (profileType == 1 || profileType == 3 || profileType == 5) {
            int maxSize = 92;
            if (profileType != 3 && profileType != 5) {
                maxSize = 95;
            }
            int total2 = data.length / maxSize;
            int thr = data.length % maxSize;
            ArrayList<byte[]> splits = new ArrayList<>();
            for (int i4 = 0; i4 < total2; i4++) {
                byte[] temp = new byte[maxSize];
                System.arraycopy(data, i4 * maxSize, temp, 0, maxSize);
                splits.add(temp);
            }
            if (thr > 0) {
                byte[] temp2 = new byte[thr];
                System.arraycopy(data, data.length - thr, temp2, 0, thr);
                splits.add(temp2);
            }
            for (int i5 = 0; i5 < splits.size(); i5++) {
                byte[] data2 = splits.get(i5);
                int seq1 = (splits.size() - i5) - 1;
                if (i5 == 0) {
                    seq1 += 128;
                }
                byte len = (byte) data2.length;
                byte[] pkt = new byte[data2.length + 4 + 1];
                int i6 = 0 + 1;
                pkt[0] = 51;
                int i7 = i6 + 1;
                pkt[i6] = seq;
                int i8 = i7 + 1;
                pkt[i7] = (byte) seq1;
                int i9 = i8 + 1;
                pkt[i8] = (byte) len;
                System.arraycopy(data2, 0, pkt, i9, data2.length);
                int len2 = pkt.length - 1;
                pkt[len2] = 0;
                for (int j = 1; j < len2; j++) {
                    pkt[len2] = (byte) (pkt[j] ^ pkt[len2]);
                }
                splits.set(i5, pkt);
            }
            seq = (byte) (seq + 1);
            if (seq > 15) {
                seq = (byte) 1;
            }
            return splits;
        }
        if (profileType != 2) {
            if (profileType == 4) {
                int total3 = data.length / 95;
                int thr2 = data.length % 95;
                ArrayList<byte[]> splits2 = new ArrayList<>();
                for (int i10 = 0; i10 < total3; i10++) {
                    byte[] temp3 = new byte[95];
                    System.arraycopy(data, i10 * 95, temp3, 0, 95);
                    splits2.add(temp3);
                }
                if (thr2 > 0) {
                    byte[] temp4 = new byte[thr2];
                    System.arraycopy(data, data.length - thr2, temp4, 0, thr2);
                    splits2.add(temp4);
                }
                for (int i11 = 0; i11 < splits2.size(); i11++) {
                    byte[] data3 = splits2.get(i11);
                    int typeAndSeg = (splits2.size() - i11) - 1;
                    if (i11 == 0) {
                        typeAndSeg += 128;
                    }
                    byte len3 = (byte) data3.length;
                    byte[] pkt2 = new byte[data3.length + 3 + 1];
                    int i12 = 0 + 1;
                    pkt2[0] = 51;
                    int i13 = i12 + 1;
                    pkt2[i12] = (byte) typeAndSeg;
                    int i14 = i13 + 1;
                    pkt2[i13] = (byte) len3;
                    System.arraycopy(data3, 0, pkt2, i14, data3.length);
                    int len4 = pkt2.length - 1;
                    pkt2[len4] = 0;
                    for (int j2 = 1; j2 < len4; j2++) {
                        pkt2[len4] = (byte) (pkt2[j2] ^ pkt2[len4]);
                    }
                    splits2.set(i11, pkt2);
                }
                return splits2;
            }
            return null;
        }
        int total4 = data.length / 92;
        int thr3 = data.length % 92;
        ArrayList<byte[]> splits3 = new ArrayList<>();
        for (int i15 = 0; i15 < total4; i15++) {
            byte[] temp5 = new byte[92];
            System.arraycopy(data, i15 * 92, temp5, 0, 92);
            splits3.add(temp5);
        }
        if (thr3 > 0) {
            byte[] temp6 = new byte[thr3];
            System.arraycopy(data, data.length - thr3, temp6, 0, thr3);
            splits3.add(temp6);
        }
        int i16 = 0;
        while (i16 < splits3.size()) {
            byte[] data4 = splits3.get(i16);
            int next = i16 + 1;
            int idx = next;
            if (i16 == 0) {
                idx = splits3.size() + 32768;
            }
            int len5 = data4.length;
            byte[] pkt3 = new byte[data4.length + 4 + 1];
            int i17 = 0 + 1;
            pkt3[0] = 80;
            int i18 = i17 + 1;
            pkt3[i17] = (byte) ((65280 & idx) >> 8);
            int i19 = i18 + 1;
            pkt3[i18] = (byte) (255 & idx);
            int i20 = i19 + 1;
            pkt3[i19] = (byte) len5;
            System.arraycopy(data4, 0, pkt3, i20, data4.length);
            int len6 = pkt3.length - 1;
            pkt3[len6] = 0;
            for (int i21 = 0; i21 < len6; i21++) {
                pkt3[len6] = (byte) (pkt3[i21] ^ pkt3[len6]);
            }
            splits3.set(i16, pkt3);
            i16 = next;
        }
        ArrayList<byte[]> results = new ArrayList<>();
        Iterator<byte[]> it = splits3.iterator();
        while (it.hasNext()) {
            byte[] temp7 = it.next();
            int total5 = temp7.length / 20;
            int thr4 = temp7.length % 20;
            for (int i22 = 0; i22 < total5; i22++) {
                byte[] temp8 = new byte[20];
                System.arraycopy(temp7, i22 * 20, temp8, 0, 20);
                results.add(temp8);
            }
            if (thr4 > 0) {
                byte[] temp9 = new byte[thr4];
                System.arraycopy(temp7, temp7.length - thr4, temp9, 0, thr4);
                results.add(temp9);
            }
        }
        return results;
    }
}
