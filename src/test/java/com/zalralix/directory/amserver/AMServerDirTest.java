/*
 * Checks the access-manager directory backend in two ways: through StaticFactory's IDir and
 * IUserDir (people, attributes, groups, deletion), and through AMLogin's user object as the host
 * calls it (ACLs, users, login). Before each test, amSettings merges the default settings with the
 * amserver sample into a temporary file, points the settings property at it and sets the admin
 * name and password as system properties. defaultSettings clears these JVM-wide properties and
 * deletes the file. ManageUsers.reset is called at both ends of each test.
 */
package com.zalralix.directory.amserver;

import static org.junit.Assert.*;

import COM.FutureTense.Access.ICSUsers;
import COM.FutureTense.Access.IManageUsers;
import COM.FutureTense.Access.UserError;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.ManageUsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The directory on an access manager (the SDK's in-memory stand-in), with the shipped settings
 * samples/amserver/amserver.properties over the default ones: through StaticFactory, and through
 * AMLogin's AMUsers as the host calls it.
 */
public class AMServerDirTest {

    /**
     * Persons and groups are named under these bases, and the login test expects the id returned
     * by Login to sit under PEOPLE.
     */
    private static final String PEOPLE = "ou=People,o=ContentServer";
    private static final String GROUPS = "ou=Groups,o=ContentServer";

    private File settings;

    @Before
    public void amSettings() throws Exception {
        Properties p = new Properties();
        // The files load in order into one Properties, so a key in the amserver sample overrides
        // the same key from the defaults.
        for (String f : new String[] { KeyValueStoreProvider.DEFAULT_SETTINGS, "samples/amserver/amserver.properties" })
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        settings = File.createTempFile("amserver", ".properties");
        try (OutputStream out = new FileOutputStream(settings)) {
            p.store(out, null);
        }
        // The settings property is JVM-wide, which is why defaultSettings clears it together with
        // the admin properties.
        System.setProperty(KeyValueStoreProvider.SETTINGS_PROPERTY, settings.getPath());
        System.setProperty("am.admin.dn", "uid=amadmin,ou=People,o=ContentServer");
        System.setProperty("am.admin.password", "admin-pw");
        new ManageUsers().reset();
    }

    @After
    public void defaultSettings() {
        System.clearProperty(KeyValueStoreProvider.SETTINGS_PROPERTY);
        System.clearProperty("am.admin.dn");
        System.clearProperty("am.admin.password");
        new ManageUsers().reset();
        settings.delete();
    }

    /**
     * Values are turned into strings and sorted, so the assertions do not depend on the order in
     * which the directory returns them.
     */
    private static List<String> strings(Collection<?> c) {
        List<String> l = new ArrayList<String>();
        for (Object o : c)
            l.add(o.toString());
        Collections.sort(l);
        return l;
    }

    @Test
    public void peopleAndGroupsThroughStaticFactory() throws Exception {
        ICS ics = new ICS();
        IDir dir = StaticFactory.newDir(ics);
        IUserDir users = StaticFactory.newUserDir(ics);
        IName bob = StaticFactory.newName(ics, "uid=bob," + PEOPLE);
        Attributes atts = new Attributes(ics, "cn", "Bob");
        atts.put("mail", "bob@example.com");
        // bob is created with only cn and mail.
        dir.create(ics, bob, atts);

        Attributes all = dir.getAttrs(ics, bob, null);
        assertEquals("Bob", all.get("cn").get());
        // uid was never passed in the attributes, yet it comes back with the value "bob" from the
        // name's uid=bob part.
        assertEquals("bob", all.get("uid").get());
        assertEquals(Arrays.asList("bob@example.com"), strings(
            Collections.list(dir.getAttrs(ics, bob, new String[] { "mail" }).get("mail").getAll())));
        // Asking for mail alone returns exactly one attribute, not the whole entry.
        assertEquals(1, dir.getAttrs(ics, bob, new String[] { "mail" }).size());

        // One attribute with two values, "1" and "2", so the add and the delete below work on a
        // multi-valued attribute.
        Attribute phones = new Attribute(ics, "telephonenumber", "1");
        phones.add("2");
        Attributes added = new Attributes(ics);
        added.put(phones);
        dir.addAttrs(ics, bob, added);
        assertEquals(Arrays.asList("1", "2"), strings(Collections.list(
            dir.getAttrs(ics, bob, new String[] { "telephonenumber" }).get("telephonenumber").getAll())));
        dir.deleteAttrs(ics, bob, added);
        // Deleting with the same Attributes removes both values, so the attribute is gone entirely
        // rather than left empty.
        assertNull(dir.getAttrs(ics, bob, null).get("telephonenumber"));

        IName editors = StaticFactory.newName(ics, "cn=Editors," + GROUPS);
        dir.create(ics, editors, new Attributes(ics));
        users.addGroupMember(ics, editors, bob);
        assertEquals(Arrays.asList(bob.toString()), strings(users.groupMembers(ics, editors)));
        assertEquals(Arrays.asList(editors.toString()), strings(users.groupMemberships(ics, bob)));
        assertTrue(strings(users.listUsers(ics)).contains(bob.toString()));
        assertTrue(strings(users.listGroups(ics)).contains(editors.toString()));
        users.removeGroupMember(ics, editors, bob);
        assertEquals(0, users.groupMembers(ics, editors).size());

        dir.delete(ics, bob);
        try {
            dir.getAttrs(ics, bob, null);
            fail("deleted person read");
        } catch (DirectoryException e) {
            // After the delete, reading the person throws, and the ICS errno is set to -15101.
            assertEquals(-15101, ics.GetErrno());
        }
    }

    @Test
    public void loginAndAclsThroughAMUsers() throws Exception {
        ICS ics = new ICS();
        FTValList in = new FTValList();
        // The _ICS entry carries the ICS object into each user call below.
        in.setVal("_ICS", FTValList.OBJECT, ics);
        // The object that CreateIUsers returns is used both as ICSUsers (login, ACLs) and as
        // IManageUsers (adding ACLs and users).
        ICSUsers users = (ICSUsers) new AMLogin().CreateIUsers(new Properties());

        ((IManageUsers) users).AddACL("Writers", in, new FTValList());
        // These entries in the same list become the new user's password and ACL, so the Writers
        // ACL is added before carol.
        in.setValString("password", "carol-pw");
        in.setValString("useracl", "Writers");
        ((IManageUsers) users).AddUser("carol", in, new FTValList());

        String id = users.Login("carol", "carol-pw".toCharArray(), in, new FTValList());
        // Login returns the user's distinguished name, here uid=carol under PEOPLE, and that id is
        // what GetACLs takes.
        assertEquals("uid=carol," + PEOPLE, id);
        assertEquals("Writers", users.GetACLs(id, in, new FTValList()));
        try {
            users.Login("carol", "wrong".toCharArray(), in, new FTValList());
            fail("wrong password accepted");
        } catch (UserError e) {
            // refused
        }
    }
}
