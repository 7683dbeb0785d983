/*
 * The remote API against the running web app (testsupport.WebApp): CatalogManager commands with
 * strings and files, list packages packed to HTML and parsed back, the sample client seeds called
 * synchronously through ApiConnector and asynchronously through SeedDispatchServer, and calls to a
 * server that is down.
 */
package com.zalralix.RA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.Batch.IClient;
import com.zalralix.Batch.RemoteClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.WebApp;

public class RemoteApiTest {
    /**
     * Web app URL, set once before any test; endpoints append "/CatalogManager" to it, and the
     * async test takes only its host and port.
     */
    static String base;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        base = WebApp.url();
    }

    /** a client data list (name, urlfile) of two rows whose files hold "data of NAME" */
    IList clientList() throws Exception {
        // The list is keyed on "name"; each urlfile cell holds a local path, which getFileData
        // later reads as the file's contents.
        IList l = ListPackage.createClientDataList("things", "name", new String[] {"name", "urlfile"});
        // Rows are 1-based, matching the moveTo(1) and moveTo(2) calls in the tests.
        for (int row = 1; row <= 2; row++) {
            File f = tmp.newFile("thing" + row + ".txt");
            Files.write(f.toPath(), ("data of thing" + row).getBytes(StandardCharsets.UTF_8));
            assertTrue(ListPackage.setValue(l, "name", row, "thing" + row));
            assertTrue(ListPackage.setValue(l, "urlfile", row, f.getPath()));
        }
        return l;
    }

    @Test
    public void listPackageRoundTrip() throws Exception {
        IList l = clientList();
        // moveTo(2) selects the second row, so getFileData reads thing2.txt through the path in
        // that row's urlfile cell.
        assertTrue(l.moveTo(2));
        assertEquals("data of thing2", new String(l.getFileData("urlfile"), StandardCharsets.UTF_8));

        ListPackage p = ListPackage.HTML("pkg", "name", l);
        // A connection to port 1 on loopback, where nothing answers; the round trip below passes
        // with it.
        CSConnection nowhere = new CSConnection("http://127.0.0.1:1/cs/CatalogManager", "nobody", "none".toCharArray());
        IList back = ListPackage.ParsedMIME(nowhere, false, p.getString()).findList("pkg");
        // The package text is the failure message, so a parse miss shows exactly what was packed.
        assertNotNull(p.getString(), back);
        assertEquals(2, back.numColumns());
        assertEquals(2, back.numRows());
        for (int row = 1; row <= 2; row++) {
            assertTrue(l.moveTo(row) && back.moveTo(row));
            // Columns are 0-based while rows are 1-based; both name and value must match per cell.
            for (int col = 0; col < 2; col++) {
                assertEquals(l.getColumnName(col), back.getColumnName(col));
                assertEquals(l.getValue(l.getColumnName(col)), back.getValue(back.getColumnName(col)));
            }
        }
    }

    @Test
    public void catalogManagerAddsRowAndReadsItBack() throws Exception {
        File f = tmp.newFile("attr.txt");
        Files.write(f.toPath(), "attribute file".getBytes(StandardCharsets.UTF_8));
        CatalogManager cm = new CatalogManager(base + "/CatalogManager", "nobody", "none".toCharArray());
        // strings holds plain column values; files maps the urlvalue column to a local path whose
        // contents go up with the row.
        HashMap strings = new HashMap();
        strings.put("tablename", "SystemUserAttr");
        strings.put("id", "ra-user-1");
        strings.put("name", "colour");
        strings.put("value", "green");
        HashMap files = new HashMap();
        files.put("urlvalue", f.getPath());
        assertTrue(cm.run("addrow", strings, files));
        // The server's response is the failure message, so a refused addrow shows why.
        assertEquals(cm.getResponse(), 0, cm.getStatus().getErrorID());

        // read back: MySeed runs the catalog command on the server and answers with its rows
        ApiConnector api = new ApiConnector(base + "/CatalogManager", "nobody", "none");
        assertTrue(api.setMethod("com.zalralix.RA.test.MySeed"));
        api.putString("cmdwho", "CatalogManager");
        api.putString("ftcmd", "selectrow");
        api.putString("tablename", "SystemUserAttr");
        api.putString("id", "ra-user-1");
        assertTrue(api.Post());
        assertEquals(api.getResponse(), 0, api.getStatus().getErrorID());
        IList[] rows = api.getDataAsList().getILists();
        // The selectrow reply must parse to exactly one list, holding the one row added above.
        assertEquals(api.getResponse(), 1, rows.length);
        IList row = rows[0];
        assertTrue(row.moveTo(1));
        assertEquals("colour", row.getValue("name"));
        assertEquals("green", row.getValue("value"));

        // and the row's file, fetched by the parsed list from the server
        assertEquals("attribute file", new String(row.getFileData("urlvalue"), StandardCharsets.UTF_8));
    }

    @Test
    public void apiConnectorCallsSeedWithList() throws Exception {
        ApiConnector api = new ApiConnector(base + "/CatalogManager", "nobody", "none");
        assertTrue(api.setMethod("com.zalralix.RA.test.MySeed"));
        assertTrue(api.putString("cmdwho", "decode"));
        assertTrue(api.putList("mylist", "name", clientList()));
        // MySeed prints what it sees on the server's standard output
        PrintStream stdout = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            assertTrue(api.Post());
        } finally {
            System.setOut(stdout);
        }
        String printed = seen.toString();
        // Checks the command name, the list posted under mylist, and both row names, each followed
        // by a tab.
        assertTrue(printed, printed.contains("MySeed running cmd decode") && printed.contains("1:mylist"));
        assertTrue(printed, printed.contains("thing1\t") && printed.contains("thing2\t"));
        assertTrue(api.getResponse(), api.getResponse().contains("done"));
        assertEquals(api.getResponse(), 0, api.getStatus().getErrorID());
    }

    @Test
    public void seedsRunAsynchronously() throws Exception {
        RemoteClient c = new RemoteClient();
        // The client gets only host and port, the authority of base, rather than the full URL.
        c.initClient(new URL(base).getAuthority(), "nobody", "none", IClient.CLASS, false, "cs");
        HashMap acl = new HashMap();
        acl.put("tablename", "SystemACL");
        acl.put("aclname", "RAAsync");
        // Adds ACL RAAsync so the selectfrom on SystemACL below has at least one row to return;
        // the run result is not asserted.
        new CatalogManager(base + "/CatalogManager", "nobody", "none".toCharArray()).run("addrow", acl, new HashMap());
        // seeds[i] answers with a list named lists[i]; both seeds get the same selectfrom
        // arguments.
        String[] seeds = {"com.zalralix.RA.test.MySeed", "com.zalralix.RA.test.MySeed2"};
        String[] lists = {"mylist", "somelist"};
        for (int i = 0; i < 2; i++) {
            FTValList args = new FTValList();
            args.setValString("cmdwho", "selectfrom");
            args.setValString("tablename", "SystemACL");
            args.setValString("keycol", "aclname");
            assertTrue(c.dispatch(seeds[i], "ra-async" + i, args, null));
            assertEquals(c.getResponse(), 0, c.getStatusCode().getErrorID());
            // Polls every 50 ms for up to 5 s while getStatus is true and request data is still
            // present; after the deadline it falls through, and the getStatus call with true
            // decides.
            long end = System.currentTimeMillis() + 5000;
            while (c.getStatus("ra-async" + i, null, false) && c.getRequestData() != null && System.currentTimeMillis() < end)
                Thread.sleep(50);
            StringBuffer output = new StringBuffer();
            // With true, the job's output is written into the buffer; it is a MIME package, parsed
            // the same way as in the round-trip test.
            assertTrue(c.getStatus("ra-async" + i, output, true));
            IList acls = ListPackage.ParsedMIME(new CSConnection(base + "/CatalogManager", "nobody", "none".toCharArray()),
                    false, output.toString()).findList(lists[i]);
            assertNotNull(output.toString(), acls);
            assertTrue(acls.numRows() > 0);
            // Upper-cased, so the test passes whatever case the server gives the column name.
            assertEquals("ACLNAME", acls.getColumnName(0).toUpperCase());
        }
    }

    @Test
    public void serverDownIsReported() throws Exception {
        // Binds port 0 on loopback for a free port and closes the socket at once, leaving a port
        // with nothing listening, so the calls below reach no server.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String down = "http://127.0.0.1:" + port + "/cs/CatalogManager";
        CatalogManager cm = new CatalogManager(down, "nobody", "none".toCharArray());
        HashMap strings = new HashMap();
        strings.put("tablename", "SystemACL");
        assertFalse(cm.run("selectrow", strings, new HashMap()));
        // A failed connection leaves error id -1 in the status, and a false return from run.
        assertEquals(-1, cm.getStatus().getErrorID());
        ApiConnector api = new ApiConnector(down, "nobody", "none");
        assertTrue(api.setMethod("com.zalralix.RA.test.MySeed"));
        assertFalse(api.Post());
    }
}
