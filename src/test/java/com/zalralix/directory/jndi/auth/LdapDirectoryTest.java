/*
 * Runs the directory API and the JNDI login plug-in against an in-memory LDAP server that lives
 * for the whole class. startServer builds the base entry with People and Groups units and listens
 * on a free loopback port. useSettings then copies the sample LDAP settings with that port into a
 * temporary file and points the settings system property at it. The tests create their own entries
 * through the person and group helpers, so they share one server's state and use distinct uids.
 * stopServer clears the property, deletes every settings copy and shuts the server down.
 */
package com.zalralix.directory.jndi.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.FutureTense.Access.ICSUsers;
import COM.FutureTense.Access.IManageUsers;
import COM.FutureTense.Access.UserError;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import com.zalralix.directory.Attribute;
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
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The directory on an LDAP server (an in-memory server on 127.0.0.1 with the standard schema),
 * through StaticFactory and the login plug-in, with the shipped samples/directory/cs-ldap.properties
 * pointed at the server's port.
 */
public class LdapDirectoryTest {

    /**
     * Shared by all tests; started before the first test and shut down after the last.
     */
    private static InMemoryDirectoryServer server;
    /**
     * Every settings copy useSettings has written, including the two from pooledConnections, so
     * stopServer can delete them all.
     */
    private static final List<File> settings = new ArrayList<File>();

    @BeforeClass
    public static void startServer() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=ContentServer");
        // Adds a bind identity the server accepts without any entry for it in the tree.
        cfg.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        // Port 0 lets the system choose a free port; useSettings reads the real one through
        // getListenPort once listening has started.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        server = new InMemoryDirectoryServer(cfg);
        // Parents are added before children: both units sit under the base entry, and person and
        // group create their entries beneath the units.
        server.add("dn: o=ContentServer", "objectClass: organization", "o: ContentServer");
        server.add("dn: ou=People,o=ContentServer", "objectClass: organizationalUnit", "ou: People");
        server.add("dn: ou=Groups,o=ContentServer", "objectClass: organizationalUnit", "ou: Groups");
        server.startListening();
        useSettings(false);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(KeyValueStoreProvider.SETTINGS_PROPERTY);
        for (File f : settings)
            f.delete();
        server.shutDown(true);
    }

    /**
     * Writes a new copy on each call rather than overwriting the last one, so the property always
     * names a complete file; pooled sets jndi.poolConnections to true or false.
     */
    private static void useSettings(boolean pooled) throws Exception {
        Properties p = new Properties();
        // A relative path, so the tests must run with the project root as the working directory.
        try (InputStream in = new FileInputStream("samples/directory/cs-ldap.properties")) {
            p.load(in);
        }
        p.setProperty("jndi.baseURL", "ldap://127.0.0.1:" + server.getListenPort());
        p.setProperty("jndi.poolConnections", String.valueOf(pooled));
        File f = File.createTempFile("cs-ldap", ".properties");
        settings.add(f);
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
        System.setProperty(KeyValueStoreProvider.SETTINGS_PROPERTY, f.getPath());
    }

    /**
     * Turns names and other results into strings so they compare with IName.toString values.
     */
    private static List<String> strings(Collection c) {
        List<String> l = new ArrayList<String>();
        for (Object o : c)
            l.add(o.toString());
        return l;
    }

    /**
     * Creates uid=<uid>,ou=People with password pw-<uid>. atts holds name and value pairs, so an
     * odd count throws ArrayIndexOutOfBoundsException on the last name. For example, person(ics,
     * "ann", "title", "Editor") stores userPassword and title.
     */
    private static IName person(ICS ics, String uid, String... atts) throws DirectoryException {
        IName dn = StaticFactory.newName(ics, "uid=" + uid + ",ou=People");
        Attributes a = new Attributes(ics, "userPassword", "pw-" + uid);
        for (int i = 0; i < atts.length; i += 2)
            a.put(atts[i], atts[i + 1]);
        StaticFactory.newDir(ics).create(ics, dn, a);
        return dn;
    }

    /**
     * Creates cn=<cn>,ou=Groups with no attributes of its own; members are added later through
     * IUserDir.
     */
    private static IName group(ICS ics, String cn) throws DirectoryException {
        IName dn = StaticFactory.newName(ics, "cn=" + cn + ",ou=Groups");
        StaticFactory.newDir(ics).create(ics, dn, new Attributes(ics));
        return dn;
    }

    @Test
    public void personAttributesSearchAndDelete() throws Exception {
        ICS ics = new ICS();
        IDir dir = StaticFactory.newDir(ics);
        IName ann = person(ics, "ann", "mail", "ann@example.com", "title", "Editor");

        Attributes got = dir.getAttrs(ics, ann, new String[] { "mail", "sn" });
        assertEquals("ann@example.com", got.get("mail").get());
        // The test expects sn to come back equal to the uid, although person never sets sn.
        assertEquals("ann", got.get("sn").get());

        dir.addAttrs(ics, ann, new Attributes(ics, "telephoneNumber", "555-1"));
        dir.replaceAttrs(ics, ann, new Attributes(ics, "title", "Author"));
        // Deleting mail with its only value removes the attribute, so get returns null for it
        // below.
        dir.deleteAttrs(ics, ann, new Attributes(ics, "mail", "ann@example.com"));
        got = dir.getAttrs(ics, ann, new String[] { "telephoneNumber", "title", "mail" });
        assertEquals("555-1", got.get("telephoneNumber").get());
        assertEquals("Author", got.get("title").get());
        assertNull(got.get("mail"));

        IName people = StaticFactory.newName(ics, "ou=People");
        // Searching under ou=People for title Author matches exactly the one entry just changed.
        assertEquals(Arrays.asList(ann.toString()), strings(dir.andSearch(ics, people, new Attributes(ics, "title", "Author"))));
        assertTrue(strings(dir.children(ics, people)).contains(ann.toString()));

        dir.delete(ics, ann);
        // The same search is empty after delete, which shows the entry is gone.
        assertTrue(dir.andSearch(ics, people, new Attributes(ics, "title", "Author")).isEmpty());
    }

    @Test
    public void groupsDirectAndNestedMemberships() throws Exception {
        ICS ics = new ICS();
        IDir dir = StaticFactory.newDir(ics);
        IUserDir users = StaticFactory.newUserDir(ics);
        IName bob = person(ics, "bob");
        IName eve = person(ics, "eve");
        IName editors = group(ics, "Editors");
        IName staff = group(ics, "Staff");

        users.addGroupMember(ics, editors, bob);
        users.addGroupMember(ics, editors, eve);
        // A group is made a member of another group; the hierarchical lookups below follow this
        // link.
        users.addGroupMember(ics, staff, editors);
        // Adding and then removing eve checks that removal drops only that member and leaves bob
        // in place.
        users.removeGroupMember(ics, editors, eve);
        assertTrue(strings(users.groupMembers(ics, editors)).contains(bob.toString()));
        assertTrue(!strings(users.groupMembers(ics, editors)).contains(eve.toString()));
        // Direct memberships list only Editors, because bob reaches Staff only through Editors.
        assertEquals(Arrays.asList(editors.toString()), strings(users.groupMemberships(ics, bob)));
        // Hierarchical memberships contain both groups; they are compared as sets because no order
        // is asserted.
        assertEquals(new HashSet<String>(Arrays.asList(editors.toString(), staff.toString())),
                new HashSet<String>(strings(users.groupHierarchicalMemberships(ics, bob))));
        // The hierarchical members of Staff resolve to the person alone, not to the nested Editors
        // group.
        assertEquals(Arrays.asList(bob.toString()), strings(users.groupHierarchicalMembers(ics, staff)));
        assertTrue(strings(dir.children(ics, StaticFactory.newName(ics, "ou=Groups"))).containsAll(
                Arrays.asList(editors.toString(), staff.toString())));
    }

    @Test
    public void loginAndManageUsersThroughThePlugin() throws Exception {
        ICS ics = new ICS();
        JNDILogin login = new JNDILogin();
        FTValList in = new FTValList();
        // The ICS travels in the value list under _ICS, and the same list is passed to every
        // plug-in call.
        in.setVal("_ICS", FTValList.OBJECT, ics);

        IManageUsers manage = (IManageUsers) login.getUsers(null);
        // The ACL is created before AddUser gives it to the user through useracl.
        manage.AddACL("Authors", in, new FTValList());
        in.setValString("password", "pw-carl");
        in.setValString("useracl", "Authors");
        manage.AddUser("carl", in, new FTValList());

        // Login returns the user's name relative to the base, not the login name carl.
        String id = login.Login(null, "carl", "pw-carl".toCharArray(), in, new FTValList());
        assertEquals("uid=carl,ou=People", id);
        assertEquals("Authors", ((ICSUsers) login.getUsers(null)).GetACLs(id, in, new FTValList()));
        // Both a wrong password and an empty one must be refused with LOGIN_FAILED_CODE.
        for (String wrong : new String[] { "wrong", "" }) {
            try {
                login.Login(null, "carl", wrong.toCharArray(), in, new FTValList());
                fail("password '" + wrong + "' accepted");
            } catch (UserError e) {
                assertEquals(UserError.LOGIN_FAILED_CODE, e.getResultCode());
            }
        }

        // a user added with no groups
        FTValList noAcl = new FTValList();
        // A separate list without useracl, so this user is created with no ACL and must still be
        // able to log in.
        noAcl.setVal("_ICS", FTValList.OBJECT, ics);
        noAcl.setValString("password", "pw-dina");
        manage.AddUser("dina", noAcl, new FTValList());
        assertEquals("uid=dina,ou=People", login.Login(null, "dina", "pw-dina".toCharArray(), noAcl, new FTValList()));
    }

    /**
     * Bounded to 20 seconds, so a connection pool that blocks fails the test instead of hanging
     * the run.
     */
    @Test(timeout = 20000)
    public void pooledConnections() throws Exception {
        useSettings(true);
        try {
            ICS ics = new ICS();
            IName dora = person(ics, "dora", "mail", "dora@example.com");
            IDir dir = StaticFactory.newDir(ics);
            // Repeats the read 25 times, so connections are taken from and returned to the pool
            // many times.
            for (int i = 0; i < 25; i++)
                assertEquals("dora@example.com", dir.getAttrs(ics, dora, new String[] { "mail" }).get("mail").get());
            dir.delete(ics, dora);
        } finally {
            // Switches back to unpooled settings even on failure, because the other tests share
            // the settings property.
            useSettings(false);
        }
    }
}
