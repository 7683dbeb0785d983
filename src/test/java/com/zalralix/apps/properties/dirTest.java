/*
 * The directory property descriptions (48 keys with help, default and group), the password key,
 * and DirProperties reading the settings store with its defaults behind it.
 */
package com.zalralix.apps.properties;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import COM.FutureTense.Apps.Properties.Descriptions.Description;
import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirProperties;

public class dirTest {

    @Test
    public void describesDirectorySettings() {
        dir d = new dir();
        List<Description> all = d.getDescriptions();
        // The description list is expected to hold exactly 48 entries.
        assertEquals(48, all.size());
        HashSet<String> keys = new HashSet<>();
        for (Description x : all) {
            // HashSet.add returns false for a key already present, so any duplicate key fails the
            // test.
            assertTrue(x.key, keys.add(x.key));
            // Each help text must be non-empty and must mention its own default value in text
            // form.
            assertTrue(x.key, x.help.length() > 0 && x.help.contains(String.valueOf(x.defaultValue)));
            // The default in each description must equal the one DirProperties reports, so the two
            // stay in step.
            assertEquals(x.key, DirProperties.getDefaultValue(x.key), x.defaultValue);
            assertNotNull(x.group);
        }
        assertTrue(keys.contains("peopleparent") && keys.contains("className.IDir") && keys.contains("jndi.password"));
        // jndi.password is the only key reported as a password, and decrypt returns plain text
        // unchanged.
        assertArrayEquals(new String[] {"jndi.password"}, d.passwords());
        assertEquals("secret", d.decrypt("secret"));
    }

    @Test
    public void dirPropertiesReadsStoreThenDefaults() throws Exception {
        File f = File.createTempFile("dir", ".properties");
        // cs.settings is JVM-wide, so its old value is saved here and restored in finally, or
        // cleared if there was none.
        String old = System.getProperty("cs.settings");
        try {
            Files.write(f.toPath(), "peopleparent=ou=Staff\n".getBytes("ISO-8859-1"));
            System.setProperty("cs.settings", f.getPath());
            ICS ics = Factory.newCS();
            assertEquals("ou=Staff", DirProperties.getRequiredProperty(ics, "peopleparent"));
            // groupparent is not in the file: getProperty gives null, while getRequiredProperty
            // falls back to the default value.
            assertNull(DirProperties.getProperty(ics, "groupparent"));
            assertEquals(DirProperties.getDefaultValue("groupparent"), DirProperties.getRequiredProperty(ics, "groupparent"));
            assertNotNull(DirProperties.getDefaultValue("groupparent"));
        } finally {
            if (old == null) System.clearProperty("cs.settings"); else System.setProperty("cs.settings", old);
            f.delete();
        }
    }
}
