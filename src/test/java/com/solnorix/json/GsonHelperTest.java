/*
 * Checks GsonHelper.fromJson. Values parse by target type, and a quoted number yields null for
 * Integer. A String target returns the raw JSON text, quotes included. Empty input gives null, and
 * JSON numbers inside a Map come back as doubles.
 */
package com.solnorix.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonHelperTest {
    @Test
    public void parsesByTargetTypeAndTurnsFailuresIntoNull() {
        GsonHelper gson = GsonHelper.getInstance();
        assertEquals(Integer.valueOf(42), gson.fromJson("42", Integer.class));
        assertNull(gson.fromJson("\"42\"", Integer.class));
        assertEquals("\"raw\"", gson.fromJson("\"raw\"", String.class));
        assertNull(gson.fromJson("", Map.class));
        Map<?, ?> map = gson.fromJson("{\"a\":1}", Map.class);
        assertEquals(1.0, map.get("a"));
    }
}
