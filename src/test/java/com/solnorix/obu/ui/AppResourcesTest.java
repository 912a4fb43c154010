/*
 * Reads every pinned entry in src/main/res/values/public.xml and checks its id three ways. The
 * literal in the matching nested class of AppResources must equal both generated R classes. The
 * resource table of the running application must resolve that literal to the same name and type.
 */
package com.solnorix.obu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OBU code holds resource ids as literals (AppResources, package byte 0x7A) and also reads
 * them through the generated R: each pinned resource must have the literal's value in both, and
 * the packaged table must resolve that value to the same name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void pinnedResourcesKeepTheLiteralIds() throws Exception {
        // The path is relative, so the test needs the module directory as its working directory.
        String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\"").matcher(pins);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        while (m.find()) {
            String type = m.group(1);
            String name = m.group(2);
            // The nested class is named from the type: "string" gives StringRes, "drawable" gives
            // DrawableRes.
            String nested = Character.toUpperCase(type.charAt(0)) + type.substring(1) + "Res";
            int literal = Class.forName(AppResources.class.getName() + "$" + nested).getField(name).getInt(null);
            int app = Class.forName("com.solnorix.phantom.plugin.etc.R$" + type).getField(name).getInt(null);
            int obu = Class.forName("com.solnorix.obu.ui.R$" + type).getField(name).getInt(null);
            assertEquals(type + "/" + name, literal, app);
            assertEquals(type + "/" + name, literal, obu);
            // Name and type lookups confirm that the literal points at the same entry in the
            // packaged table, not merely at an equal number.
            assertEquals(type + "/" + name, name, res.getResourceEntryName(literal));
            assertEquals(type + "/" + name, type, res.getResourceTypeName(literal));
            count++;
        }
        // Guards against the pattern matching nothing, which would let the loop pass without
        // checking anything.
        assertTrue(count > 100);
    }
}
