/*
 * Builds a one-line debug string from the card file fields, labelled File0015.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etcdevice.util.CardFileData
import java.util.Arrays

fun CardFileData.toDisplayStr(): String {
    // Arrays.toString prints issueId and cardNo element by element, for example "[1, 2]", and
    // toInt() prints the three type fields as plain integers.
    return "File0015{" +
            "issueID=" + Arrays.toString(issueId) +
            ", cardType=" + cardType.toInt() +
            ", version=" + version.toInt() +
            ", netNo='" + netNo + '\'' +
            ", cardNo=" + Arrays.toString(cardNo) +
            ", effDate='" + effDate + '\'' +
            ", expDate='" + expDate + '\'' +
            ", licenseNo='" + licenseNo + '\'' +
            ", userType=" + userType.toInt() +
            ", liColor='" + liColor + '\'' +
            ", veType='" + veType + '\'' +
            '}'
}
