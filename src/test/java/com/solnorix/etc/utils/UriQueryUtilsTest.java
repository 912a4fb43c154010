/*
 * Checks that UriQueryUtils.appendQueryParam sets exactly one query parameter and leaves the path,
 * fragment and other parameters in place.
 */
package com.solnorix.etc.utils;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Query rewriting for the H5 entries (originClient and the like).
 */
@RunWith(RobolectricTestRunner.class)
public class UriQueryUtilsTest {

    @Test
    public void appendAddsOrReplacesOneParamAndKeepsTheRest() {
        // The fragment after # must survive, so the parameter has to land in the query, not after
        // the fragment.
        Uri added = Uri.parse(UriQueryUtils.appendQueryParam("https://h5.example/page?a=1&b=2#top", "originClient", "2"));
        assertEquals("2", added.getQueryParameter("originClient"));
        assertEquals("1", added.getQueryParameter("a"));
        assertEquals("2", added.getQueryParameter("b"));
        assertEquals("/page", added.getPath());
        assertEquals("top", added.getFragment());

        // Both x values collapse into a single x, and a null value is written as an empty one.
        Uri replaced = Uri.parse(UriQueryUtils.appendQueryParam("https://h5.example/page?x=1&x=2", "x", null));
        assertEquals(1, replaced.getQueryParameters("x").size());
        assertEquals("", replaced.getQueryParameter("x"));
    }
}
