/*
 * The batch dispatch jobs in the running web app (testsupport.WebApp): seed and page jobs by HTTP
 * with their output in the request folder and the DispatchManager commands, the synchronous seed
 * dispatch, the client API inside and outside the server, and the refusals: a name in use, a
 * server that is down, the security plug-in.
 */
package com.zalralix.Batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.ftStatusCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.WebApp;

public class BatchWebAppTest {
    static String base;
    static String server;

    @BeforeClass
    public static void start() throws Exception {
        base = WebApp.url();
        server = new URL(base).getAuthority();
    }

    /**
     * The reply's text. A dispatcher whose status is an error throws after writing its page, so
     * the reply may end early; what arrived is kept.
     */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            for (int n; (n = in.read()) >= 0;)
                b.write(n);
        } catch (IOException prematureEnd) {
            // keep what arrived
        }
        return b.toString("UTF-8");
    }

    static ftStatusCode status(String reply) {
        ftStatusCode code = new ftStatusCode();
        assertTrue(reply, code.setFromData(reply));
        return code;
    }

    /** a RemoteClient for the manager commands, which it signs */
    static RemoteClient manager() {
        RemoteClient c = new RemoteClient();
        c.initClient(server, "nobody", "none", IClient.CLASS, false, "cs");
        return c;
    }

    /** waits (at most 5 s) until the manager no longer reports the job as running */
    static void waitDone(IClient c, String id) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (c.getStatus(id, null, false) && c.getRequestData() != null) {
            assertTrue("job " + id + " still running", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static boolean listed(List l, String id) {
        for (Iterator it = l.iterator(); it.hasNext();)
            if (id.equals(((IRequestData) it.next()).getKey()))
                return true;
        return false;
    }

    @Test
    public void seedJobByHttpAndManager() throws Exception {
        ftStatusCode code = status(get(base + "/SeedDispatchServer?RequestName=seed1&class=com.zalralix.RA.test.MySeed2"));
        assertEquals(code.getString(), 0, code.getErrorID());
        RemoteClient m = manager();
        waitDone(m, "seed1");
        Path out = WebApp.requestFolder().resolve("seed1Output.html");
        assertTrue(new String(Files.readAllBytes(out), StandardCharsets.UTF_8).contains("Client Seed Test"));

        // Status of a finished job, then Retrieve gives its output
        assertTrue(m.getStatus("seed1", null, false));
        assertTrue(m.getResponse(), m.getStatusCode().getString().contains("result=Not+found."));
        StringBuffer results = new StringBuffer();
        assertTrue(m.getStatus("seed1", results, false));
        assertTrue(results.toString(), results.toString().contains("Client Seed Test"));

        // a running job is reported and queued, and a second job under its name is refused
        assertEquals(0, status(get(base + "/SeedDispatchServer?RequestName=seed2&sleep=1500&class=" + WaitSeed.class.getName())).getErrorID());
        ftStatusCode busy = status(get(base + "/SeedDispatchServer?RequestName=seed2&sleep=0&class=" + WaitSeed.class.getName()));
        assertEquals(-100, busy.getErrorID());
        assertTrue(busy.getString(), busy.getString().contains("result=Request+id+in+use%21+seed2"));
        assertTrue(m.getStatus("seed2", null, false));
        assertTrue(m.getStatusCode().getString().contains("result=Running."));
        assertTrue(m.getRequestData().running());
        assertTrue(listed(m.getList(), "seed2"));
        waitDone(m, "seed2");
        assertFalse(listed(m.getList(), "seed2"));

        // the manager finds a job under the name it was dispatched with
        get(base + "/SeedDispatchServer?RequestName=seed%273&class=com.zalralix.RA.test.MySeed2");
        waitDone(m, "seed'3");
        results = new StringBuffer();
        assertTrue(m.getStatus("seed'3", results, true));
        assertTrue(m.getResponse(), results.toString().contains("Client Seed Test"));

        // Flush removes the output file
        assertTrue(m.getStatus("seed1", null, true));
        assertFalse(Files.exists(out));
    }

    @Test
    public void syncSeedAnswersWithResult() throws Exception {
        String reply = get(base + "/SyncSeedDispatchServer?RequestName=sync1&class=com.zalralix.RA.test.MySeed2");
        assertTrue(reply, reply.contains("Client Seed Test") && reply.contains("Done!"));
        assertEquals(0, status(reply).getErrorID());
    }

    @Test
    public void pageJobByHttp() throws Exception {
        ftStatusCode code = status(get(base + "/PageDispatchServer?pagename=Batch/Sample&RequestName=page1&who=batch"));
        assertEquals(code.getString(), 0, code.getErrorID());
        RemoteClient m = manager();
        waitDone(m, "page1");
        StringBuffer results = new StringBuffer();
        assertTrue(m.getStatus("page1", results, true));
        assertTrue(results.toString(), results.toString().contains("Batch sample page for batch"));

        // the page is posted with the dispatch request's cookies
        WebApp.element("BatchTest/Cookies", "<% for (Cookie c : request.getCookies()) out.print(c.getName() + \"=\" + c.getValue() + \";\"); %>");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/PageDispatchServer?pagename=BatchTest/Cookies&RequestName=page2").openConnection();
        c.setRequestProperty("Cookie", "batchtest=yes");
        assertEquals(200, c.getResponseCode());
        // the whole reply, so that the job is registered before its status is asked
        assertEquals(0, status(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getErrorID());
        waitDone(m, "page2");
        results = new StringBuffer();
        assertTrue(m.getStatus("page2", results, true));
        assertTrue(results.toString(), results.toString().contains("batchtest=yes;"));
    }

    @Test
    public void clientApiOutsideAndInsideTheServer() throws Exception {
        // outside the server: a RemoteClient over HttpAccess (the default) and over FormPoster
        IClient c = Client.getClient(null);
        assertTrue(c instanceof RemoteClient);
        c.initClient(server, "nobody", "none", IClient.CLASS, false, "cs");
        FTValList p = new FTValList();
        p.setValString("sleep", "800");
        assertTrue(c.dispatch(WaitSeed.class.getName(), "remote1", p, null));
        assertEquals(c.getResponse(), 0, c.getStatusCode().getErrorID());
        assertTrue(listed(c.getList(), "remote1"));
        // over FormPoster the refusal of a name in use arrives as its status
        assertTrue(((RemoteClient) c).dispatch1(WaitSeed.class.getName(), "remote1", null, null, null));
        assertEquals(c.getResponse(), -100, c.getStatusCode().getErrorID());
        waitDone(c, "remote1");
        StringBuffer results = new StringBuffer();
        assertTrue(c.getStatus("remote1", results, true));
        assertTrue(results.toString(), results.toString().contains("waited"));

        assertTrue(((RemoteClient) c).dispatch1("com.zalralix.RA.test.MySeed2", "remote2", null, null, null));
        assertEquals(c.getResponse(), 0, c.getStatusCode().getErrorID());
        waitDone(c, "remote2");
        results = new StringBuffer();
        assertTrue(c.getStatus("remote2", results, true));
        assertTrue(results.toString(), results.toString().contains("Client Seed Test"));

        // synchronous: the reply is the seed's answer
        c.initClient(server, "nobody", "none", IClient.CLASS, true, "cs");
        assertTrue(c.dispatchAndWait("com.zalralix.RA.test.MySeed2", "remote3", null, null, 5));
        assertTrue(c.getResponse(), c.getResponse().contains("Client Seed Test"));
        assertTrue(c.getStatus("remote3", null, false));

        // inside the server: a seed's ICS gives a LocalClient that dispatches in-process and lists the queue
        String reply = get(base + "/SyncSeedDispatchServer?RequestName=local&job=local1&class=" + LocalClientSeed.class.getName());
        assertTrue(reply, reply.contains("LocalClient dispatch:true queued:local1; running:true"));
        // the element Batch/LocalDispatch runs two seed jobs and a page job, each with its status and output
        reply = get(base + "/ContentServer?pagename=Batch/LocalDispatch&class=com.zalralix.RA.test.MySeed2");
        assertTrue(reply, reply.matches("(?s)seed1: status 0 .*Client Seed Test.*seed2: status 0 .*Client Seed Test.*page: status 0 .*Batch sample page for LocalDispatch-page.*"));
        reply = get(base + "/ContentServer?pagename=Batch/LocalDispatch&class=NoSuchSeed");
        assertTrue(reply, reply.startsWith("seed1: status -100 (class NoSuchSeed)\n\nseed2: status -100 (class NoSuchSeed)\n\npage: status 0"));
    }

    /** posts a CatalogManager command and gives the session cookie it set, if any */
    static String catalog(String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/CatalogManager").openConnection();
        c.setDoOutput(true);
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(reply, 0, status(reply).getErrorID());
        String set = c.getHeaderField("Set-Cookie");
        return set == null ? cookie : set.substring(0, set.indexOf(';'));
    }

    /** changes one setting of the running web app (its store reads the file again when it changes) */
    static void setting(String key, String value) throws Exception {
        File f = new File(System.getProperty("cs.settings"));
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        p.setProperty(key, value);
        long modified = f.lastModified();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
        f.setLastModified(modified + 1000);
    }

    @Test
    public void securityPlugInRefusesSeedWithoutAcl() throws Exception {
        catalog("ftcmd=addrow&tablename=SystemUsers&id=batchtester1&username=batchtester&password=pw&acl=SeedRunner", null);
        catalog("ftcmd=addrow&tablename=SystemSeedAccess&classname=" + WaitSeed.class.getName() + "&acl=SeedRunner", null);
        catalog("ftcmd=addrow&tablename=SystemSeedAccess&classname=" + LocalClientSeed.class.getName() + "&acl=BatchAdmin", null);
        String session = catalog("ftcmd=login&username=batchtester&password=pw", null);
        setting("cs.systemsecure", "true");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/SyncSeedDispatchServer?RequestName=sec1&sleep=0&class=" + WaitSeed.class.getName()).openConnection();
            c.setRequestProperty("Cookie", session);
            String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.contains("waited"));

            c = (HttpURLConnection) new URL(base + "/SyncSeedDispatchServer?RequestName=sec2&job=sec3&class=" + LocalClientSeed.class.getName()).openConnection();
            c.setRequestProperty("Cookie", session);
            reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertFalse(reply, reply.contains("LocalClient"));
            assertEquals(reply, -3, status(reply).getErrorID());
        } finally {
            setting("cs.systemsecure", "false");
        }
    }

    @Test
    public void serverDownIsReported() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        RemoteClient c = new RemoteClient();
        c.initClient("127.0.0.1:" + port, "nobody", "none", IClient.CLASS, false, "cs");
        assertFalse(c.dispatch(WaitSeed.class.getName(), "down1", null, null));
        assertNull(c.getResponse());
        assertFalse(c.dispatch1(WaitSeed.class.getName(), "down1", null, null, null));
        assertNull(c.getResponse());
        assertEquals(-4, c.getStatusCode().getErrorID());
        assertFalse(c.getStatus("down1", null, false));
        assertNull(c.getList());
    }
}
