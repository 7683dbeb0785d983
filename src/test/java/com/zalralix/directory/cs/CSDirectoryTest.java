/*
 * Checks the directory backend built on the server's tables, through StaticFactory's IDir and
 * IUserDir. Each test creates its own ICS and makes users through person, with names from unique,
 * because the tables are shared across the JVM. The tests cover attribute reads, edits and
 * andSearch; groups kept as SystemACL rows, with their members and children; deleting a person and
 * resolving one by username; and the errno codes set on failure, with the messages logged on the
 * Directory logger.
 */
package com.zalralix.directory.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * The directory over the server's tables, through StaticFactory with the shipped settings
 * (src/main/webapp/WEB-INF/cs.properties: CSName, CSDir) on the host stand-in's H2 tables.
 */
public class CSDirectoryTest {

    /**
     * The counter is appended after nanoTime, so two calls that see the same nanoTime value still
     * get different names.
     */
    private static int s_next = 0;

    /** a user name of its own for each run, the tables being shared by the JVM */
    private static String unique(String base) {
        return base + System.nanoTime() + (s_next++);
    }

    /**
     * Creates a person named by a fresh genID id. The username and the password "pw-" plus the
     * username are always set, then each name/value pair in atts is added.
     */
    private static IName person(ICS ics, String username, String... atts) throws DirectoryException {
        IName dn = StaticFactory.newName(ics, ics.genID(true));
        Attributes a = new Attributes(ics);
        a.put("username", username);
        a.put("password", "pw-" + username);
        for (int i = 0; i < atts.length; i += 2)
            a.put(atts[i], atts[i + 1]);
        StaticFactory.newDir(ics).create(ics, dn, a);
        return dn;
    }

    /**
     * Returns the attribute's values in index order, or an empty list when the attribute is
     * absent.
     */
    private static List<String> values(Attributes atts, String id) throws DirectoryException {
        List<String> l = new ArrayList<String>();
        Attribute a = atts.get(id);
        if (a != null)
            for (int i = 0; i < a.size(); i++)
                l.add((String) a.get(i));
        return l;
    }

    /**
     * Order is kept as returned, and the tests compare either one-element lists or sets.
     */
    private static List<String> strings(Collection c) {
        List<String> l = new ArrayList<String>();
        for (Object o : c)
            l.add(o.toString());
        return l;
    }

    @Test
    public void personAttributesAndSearch() throws Exception {
        ICS ics = new ICS();
        IDir dir = StaticFactory.newDir(ics);
        String mail = unique("m") + "@example.com";
        IName dn = person(ics, unique("ann"), "mail", mail, "title", "Editor");

        Attributes got = dir.getAttrs(ics, dn, null);
        assertEquals(Arrays.asList(mail), values(got, "mail"));
        assertEquals(Arrays.asList("Editor"), values(got, "title"));
        // The password is stored with exactly one value, and its text is not checked here.
        assertEquals(1, values(got, "password").size());

        dir.addAttrs(ics, dn, new Attributes(ics, "phone", "555-1"));
        Attributes repl = new Attributes(ics, "title", "Author");
        repl.put("password", "new-pw");
        // Replacing title changes Editor to Author, and password changes to new-pw.
        dir.replaceAttrs(ics, dn, repl);
        // Deleting the mail value removes the attribute, so get("mail") below returns null.
        dir.deleteAttrs(ics, dn, new Attributes(ics, "mail", mail));
        got = dir.getAttrs(ics, dn, new String[] { "phone", "title", "mail", "password" });
        assertEquals(Arrays.asList("555-1"), values(got, "phone"));
        assertEquals(Arrays.asList("Author"), values(got, "title"));
        assertEquals(Arrays.asList("new-pw"), values(got, "password"));
        assertNull(got.get("mail"));

        // andSearch on the phone value returns just this person's name.
        assertEquals(Arrays.asList(dn.toString()), strings(dir.andSearch(ics, new Attributes(ics, "phone", "555-1"))));
        // With mail deleted, the unique address no longer matches anyone.
        assertTrue(dir.andSearch(ics, new Attributes(ics, "mail", mail)).isEmpty());
    }

    @Test
    public void groupsMembersAndChildren() throws Exception {
        ICS ics = new ICS();
        IDir dir = StaticFactory.newDir(ics);
        IUserDir users = StaticFactory.newUserDir(ics);
        String group = unique("Editors");
        // a group of the tables is a SystemACL row, as the acl tags save it
        FTValList row = new FTValList();
        // Adding a SystemACL row with the group's name as aclname creates the group. An errno of 0
        // means the row was accepted.
        row.setValString("ftcmd", "addrow");
        row.setValString("tablename", "SystemACL");
        row.setValString("aclname", group);
        ics.CatalogManager(row);
        assertEquals(0, ics.GetErrno());
        // CSName converts the group name into the text of its directory name.
        IName g = StaticFactory.newName(ics, CSName.getGroupIName(ics, group));
        IName bob = person(ics, unique("bob"));
        IName eve = person(ics, unique("eve"));

        users.addGroupMember(ics, g, bob);
        users.addGroupMember(ics, g, eve);
        // eve is added a second time, yet after bob is removed the member list holds eve only
        // once.
        users.addGroupMember(ics, g, eve);
        assertEquals(new HashSet<String>(Arrays.asList(bob.toString(), eve.toString())),
                new HashSet<String>(strings(users.groupMembers(ics, g))));
        users.removeGroupMember(ics, g, bob);
        assertEquals(Arrays.asList(eve.toString()), strings(users.groupMembers(ics, g)));
        assertEquals(Arrays.asList(g.toString()), strings(users.groupMemberships(ics, eve)));
        assertTrue(users.groupMemberships(ics, bob).isEmpty());

        // Each person appears as a child of ou=People, and each group as a child of ou=Groups.
        assertTrue(strings(dir.children(ics, StaticFactory.newName(ics, "ou=People"))).contains(eve.toString()));
        assertTrue(strings(dir.children(ics, StaticFactory.newName(ics, "ou=Groups"))).contains(g.toString()));
        // andSearch under ou=Groups with cn set to the group's name finds only that group.
        assertEquals(Arrays.asList(g.toString()),
                strings(dir.andSearch(ics, StaticFactory.newName(ics, "ou=Groups"), new Attributes(ics, "cn", group))));
    }

    @Test
    public void deletePersonAndResolveUsername() throws Exception {
        ICS ics = new ICS();
        IDir dir = StaticFactory.newDir(ics);
        String name = unique("carl");
        IName dn = person(ics, name, "mail", "c@example.com");

        // Adding username=name under ou=People resolves to the same name as the genID-based one
        // made by person.
        IName byName = StaticFactory.newName(ics, "ou=People").add(ics, "username=" + name);
        assertEquals(dn.toString(), byName.toString());

        dir.delete(ics, dn);
        try {
            dir.getAttrs(ics, dn, null);
            fail("read of a deleted person");
        } catch (DirectoryException e) {
            // Reading a deleted person throws, and the ICS errno is set to -15003.
            assertEquals(-15003, ics.GetErrno());
        }
    }

    @Test
    public void errorsCarryTheirCodeAndAreLogged() throws Exception {
        ICS ics = new ICS();
        final List<String> logged = new ArrayList<String>();
        // Collects each message logged on the Directory logger. It is removed in finally so it
        // does not stay on the logger after this test.
        Handler h = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        Logger.getLogger("Directory").addHandler(h);
        try {
            String name = unique("dora");
            IName dn = person(ics, name);
            try {
                // the same id again: SystemUsers refuses the row
                Attributes a = new Attributes(ics, "username", name);
                a.put("password", "x");
                // Creating the same name again is refused with -15027.
                StaticFactory.newDir(ics).create(ics, dn, a);
                fail("created twice");
            } catch (DirectoryException e) {
                assertEquals(-15027, ics.GetErrno());
            }
            try {
                // A username with no password is refused with -15026.
                StaticFactory.newDir(ics).create(ics, StaticFactory.newName(ics, ics.genID(true)), new Attributes(ics, "username", "x"));
                fail("created without password");
            } catch (DirectoryException e) {
                assertEquals(-15026, ics.GetErrno());
            }
        } finally {
            Logger.getLogger("Directory").removeHandler(h);
        }
        // Each logged message starts with its errno, followed by the text of the failure.
        assertTrue(logged.toString(), logged.toString().contains("-15027: Failed to create user, errno="));
        assertTrue(logged.toString(), logged.toString().contains("-15026: Missing password parameter for user create."));
    }
}
