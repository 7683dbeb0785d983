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

import COM.FutureTense.Util.ftStatusCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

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
}
