/*
 * Checks that StaticFactory builds PluginDir when the settings name it for both IDir and IUserDir.
 * Before each test, the default settings file is copied with those two class names replaced, and
 * the settings system property is pointed at the copy. After each test, the property is cleared
 * and the copy deleted. The test reads the user list, one mail attribute, group memberships and
 * group members through the factory. It then expects an attribute edit to throw DirectoryException
 * and leave errno -15004 on the ICS.
 */
package com.zalralix.directory.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PluginDir through StaticFactory: the shipped settings with className.IDir/IUserDir set to
 * PluginDir, over the user-management stand-in and the shipped users file.
 */
public class PluginDirTest {

    /**
     * Temporary settings copy written for each test, kept in a field so defaultSettings can delete
     * the same file.
     */
    private File settings;

    @Before
    public void pluginSettings() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(KeyValueStoreProvider.DEFAULT_SETTINGS)) {
            p.load(in);
        }
        // Both interfaces map to the one class, so newUserDir and newDir in the test both come
        // from PluginDir.
        p.setProperty("className.IDir", PluginDir.class.getName());
        p.setProperty("className.IUserDir", PluginDir.class.getName());
        settings = File.createTempFile("plugindir", ".properties");
        try (OutputStream out = new FileOutputStream(settings)) {
            p.store(out, null);
        }
        // Set only after the copy is written and closed, so the path never names a partly written
        // file.
        System.setProperty(KeyValueStoreProvider.SETTINGS_PROPERTY, settings.getPath());
    }

    @After
    public void defaultSettings() {
        // Cleared before the delete so later tests in the same JVM are not pointed at a file that
        // no longer exists.
        System.clearProperty(KeyValueStoreProvider.SETTINGS_PROPERTY);
        settings.delete();
    }

    @Test
    public void usersAttributesAndAclsFromThePlugin() throws Exception {
        ICS ics = new ICS();
        IUserDir users = StaticFactory.newUserDir(ics);
        IDir dir = StaticFactory.newDir(ics);
        // The comparison is order-sensitive: listUsers must return exactly these two users, in
        // this order.
        assertEquals(Arrays.asList("jdoe", "asmith"), new ArrayList<Object>(users.listUsers(ics)));

        IName jdoe = StaticFactory.newName(ics, "jdoe");
        Attributes atts = dir.getAttrs(ics, jdoe, new String[] { "mail" });
        assertEquals(1, atts.size());
        assertEquals("jdoe@example.com", atts.get("mail").get());
        List<String> groups = new ArrayList<String>();
        for (Object g : users.groupMemberships(ics, jdoe))
            groups.add(g.toString());
        // Groups are compared by their toString form, in the order groupMemberships yields them.
        assertEquals(Arrays.asList("cn=Browser,ou=Groups", "cn=Editors,ou=Groups"), groups);
        assertEquals(Arrays.asList("jdoe"), new ArrayList<Object>(
                users.groupMembers(ics, StaticFactory.newName(ics, "cn=Editors,ou=Groups"))));

        try {
            dir.replaceAttrs(ics, jdoe, new Attributes(ics, "mail", "x@example.com"));
            fail("plugin user edited");
        } catch (DirectoryException e) {
            // Beyond the exception, the refusal must leave this exact errno on the ICS passed to
            // replaceAttrs.
            assertEquals(-15004, ics.GetErrno());
        }
    }
}
