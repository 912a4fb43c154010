/*
 * Formats a CardInfo as one bracketed string of labelled fields, for display or logging.
 */
package com.solnorix.obu.ui.obuopen.apply

import com.solnorix.etcdevice.util.CardInfo

/**
 * The two array fields go through contentToString so their elements print instead of an array
 * reference, and some values are wrapped in single quotes.
 */
fun CardInfo.toDisplayStr(): String = "File0015{" +
        "issueID=" + cardId.contentToString() +
        ", cardType=" + version +
        ", version=" + subVersion +
        ", netNo='" + cardType + '\'' +
        ", cardNo=" + random.contentToString() +
        ", effDate='" + issuerId + '\'' +
        ", expDate='" + issuerNo + '\'' +
        ", licenseNo='" + cardName + '\'' +
        ", userType=" + flag +
        ", liColor='" + extInfo + '\'' +
        ", veType='" + extInfo2 + '\'' +
        '}'
