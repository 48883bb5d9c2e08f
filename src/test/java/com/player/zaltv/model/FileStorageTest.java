/*
 * Round-trips a list through FileStorage under one file name. writeObjectAtomically returns true
 * on success, and readObject returns what was last written. Overwriting with an empty list
 * therefore reads back an empty list rather than null, while a name that was never written reads
 * as null.
 */
package com.player.zaltv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    @Test
    public void objectIsWrittenAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> names = new ArrayList<>(Arrays.asList("News One", "Sport"));

        assertTrue(FileStorage.writeObjectAtomically(context, names, "names_cache"));
        assertEquals(names, FileStorage.readObject(context, "names_cache"));
        // The second write replaces the first under the same name, so the earlier two names are
        // gone.
        assertTrue(FileStorage.writeObjectAtomically(context, new ArrayList<>(), "names_cache"));
        assertEquals(new ArrayList<>(), FileStorage.readObject(context, "names_cache"));
        assertNull(FileStorage.readObject(context, "missing_file"));
    }
}
