/*
 * Drives the dir and acl tags end to end by requesting JSP elements from the running web app and
 * parsing the "key: value" lines they print. page turns a response into a map, and each test
 * checks the value its element reported for each step. User, group and ACL names take a nanoTime
 * suffix so that repeated runs against the same web app do not collide.
 */
package com.zalralix.directory.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import testsupport.WebApp;

/**
 * The dir and acl JSP tags in JSP elements rendered by the web app's ContentServer servlet.
 */
public class TagsTest
{
    /** the element's "key: value" lines */
    static Map<String, String> page(String query) throws Exception
    {
        // Any status other than 200 fails the test before the body is read.
        HttpURLConnection c = (HttpURLConnection)new URL(WebApp.url() + "/ContentServer?" + query).openConnection();
        assertEquals(200, c.getResponseCode());
        Map<String, String> lines = new HashMap<>();
        try (InputStream in = c.getInputStream()) {
            // A line counts only if ": " appears after its first character. The key is the text
            // before the first ": ", so a value may itself contain ": ".
            for (String l : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                if (l.indexOf(": ") > 0)
                    lines.put(l.substring(0, l.indexOf(": ")).trim(), l.substring(l.indexOf(": ") + 2).trim());
        }
        return lines;
    }

    @Test
    public void personAndGroupCycle() throws Exception
    {
        String user = "tagu" + System.nanoTime();
        String group = "TagGroup" + System.nanoTime();
        Map<String, String> p = page("pagename=directory/DirTags&username=" + user + "&group=" + group);
        String id = p.get("id");
        assertEquals("0", p.get("create"));
        assertTrue(p.get("getattrs"), p.get("getattrs").contains("mail=" + user + "@example.com"));
        assertTrue(p.get("getattrs"), p.get("getattrs").contains("username=" + user));
        assertEquals("phone=555-1", p.get("changed"));
        // Every member check fails with the whole map as its message, so every reported step is
        // visible.
        assertTrue(p.toString(), p.get("groupmembers").contains(id));
        assertTrue(p.toString(), p.get("groupmemberships").contains("cn=" + group));
        assertTrue(p.get("children"), p.get("children").contains(id));
        assertTrue(p.get("listusers"), p.get("listusers").contains(id));
        // After the removal and deletion steps, the reported lists must no longer contain the
        // user's id.
        assertFalse(p.get("removed"), p.get("removed").contains(id));
        assertFalse(p.get("deleted"), p.get("deleted").contains(id));
    }

    @Test
    public void aclRowCycle() throws Exception
    {
        // Modulo 100000000 keeps at most eight digits of the suffix, so the ACL name stays short.
        String acl = "TagAcl" + System.nanoTime() % 100000000;
        Map<String, String> p = page("pagename=directory/AclTags&acl=" + acl);
        assertEquals("0", p.get("save"));
        assertEquals("true", p.get("list"));
        assertEquals("0 first", p.get("load"));
        assertEquals("0 second", p.get("saved"));
        assertEquals("0", p.get("delete"));
        // After the delete step, the element is expected to report -101.
        assertEquals("-101", p.get("deleted"));
    }

    @Test
    public void createWithoutNameSetsTheTagsErrorCode() throws Exception
    {
        // Writes a one-off element that runs dir:create with only an argument and no name, then
        // prints the errno the tag left on the ICS.
        WebApp.element("test/CreateNoName", "<%@ taglib uri=\"/WEB-INF/tld/dir.tld\" prefix=\"dir\" %>"
                + "<dir:create><dir:argument name=\"username\" value=\"x\"/></dir:create>"
                + "errno: <%= ((COM.FutureTense.Interfaces.ICS)request.getAttribute(\"ics\")).GetErrno() %>\n");
        assertEquals("-15024", page("pagename=test/CreateNoName").get("errno"));
    }
}
