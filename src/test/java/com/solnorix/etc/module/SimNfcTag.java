/*
 * Simulates an NFC card touching the phone for Robolectric tests. tapped records the SimCard in a
 * shared volatile field and builds the tech-discovered intent that carries a mock ISO-DEP tag.
 * deliver hands that intent to a page already in front through its onNewIntent. The Card shadow
 * then answers every IsoDep transceive from the recorded card, until removed clears it.
 */
package com.solnorix.etc.module;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.solnorix.devicesim.SimCard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * A phone's NFC with a card on it, for the screens that read and write cards over NFC: the tag the system hands
 * to the foreground page (an ISO-DEP tag, as the pages' tech filter asks), whose IsoDep sends each APDU to a
 * SimCard. Tests name {@link Card} in their {@code @Config(shadows = ...)}.
 */
public final class SimNfcTag {

    /**
     * Volatile, so a transceive on another thread sees the latest card put on or taken off.
     */
    private static volatile SimCard current;

    private SimNfcTag() {
    }

    /** IsoDep over the card put on the phone. */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        @Implementation
        @Override
        protected byte[] transceive(byte[] data) throws java.io.IOException {
            SimCard card = current;
            // With no card on the phone, every exchange fails as it would for a lost tag.
            if (card == null) {
                throw new java.io.IOException("Tag was lost.");
            }
            return card.iccApdu(data);
        }
    }

    /** The intent the system delivers to the page when the card touches the phone. */
    public static Intent tapped(SimCard card) throws ReflectiveOperationException {
        // The card is recorded before the tag is built, so a page that reads the tag straight away
        // already reaches it.
        current = card;
        // Tag.createMockTag(id, techs, extras, cookie) is the framework's own way to make a tag; 3 is ISO-DEP
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 1L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** The card leaves the phone. */
    public static void removed() {
        current = null;
    }

    /** Delivers the tag to a page already in front, as the foreground dispatch does. */
    public static void deliver(Activity page, Intent tapped) throws ReflectiveOperationException {
        // onNewIntent is protected, so it is reached by reflection on Activity and made accessible
        // before it is invoked.
        java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(page, tapped);
    }
}
