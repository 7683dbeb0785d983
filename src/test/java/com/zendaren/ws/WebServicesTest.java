/*
 * Runs the SOAP echoString operation of the Round2Base service through each client path:
 * WSClient's main, the WebServices.invoke API, a JSP page of the web app, and xmltags.Example on a
 * bare ICS. It also runs the failure path, where the WSDL cannot be read. start points the
 * JVM-wide http.proxyHost and http.proxyPort at the local HttpServer so requests for the WSDL's
 * host reach it. stop clears both properties and stops the server once all tests have run.
 */
package com.zendaren.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import COM.FutureTense.Interfaces.ICS;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web service jobs against the loopback echo stand-in, reached as the JVM's HTTP proxy (Axis
 * keeps the first proxy it sees for the JVM's life, so every Axis call is in this class).
 */
public class WebServicesTest
{
    static final String WSDL = "http://soapinterop.java.sun.com/round2/base?WSDL";
    static final String NS = "http://soapinterop.org/";
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // The actual port is read back from the server's address below, since the argument 0 does
        // not name a fixed port.
        server = soapinterop.Round2Base.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stop()
    {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void mainPrintsTheEcho() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped JVM-wide, and the finally block restores it even when main throws,
        // so later tests are not left writing into this buffer.
        System.setOut(new PrintStream(out, true));
        try {
            WSClient.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // The captured text is trimmed so a line separator printed after the echo does not fail
        // the comparison.
        assertEquals("hello world", out.toString().trim());
    }

    @Test
    public void apiInvokeReturnsTheEcho()
    {
        assertEquals("another string", com.zendaren.ws.api.WebServices.invoke(null, WSDL, NS, "Round2Base",
                "RIBaseIFPort", "echoString", Arrays.asList("another string")));
    }

    @Test
    public void jspTagsStoreTheAnswer() throws Exception
    {
        // WebApp.url() starts the embedded web app on first use; the + in the query string decodes
        // to a space, so the page is sent "jsp tags".
        try (InputStream in = new URL(testsupport.WebApp.url() + "/ContentServer?pagename=webservices/Echo&value=jsp+tags").openStream()) {
            assertEquals("answer: jsp tags", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
    }

    @Test
    public void xmlTagsStoreTheAnswer()
    {
        // An ICS built with no request holds the answer object, which the test reads back with
        // GetObj.
        ICS ics = new ICS();
        xmltags.Example.echo(ics, WSDL, "xml tags");
        assertEquals("xml tags", ics.GetObj("answer"));
    }

    @Test
    public void unreadableWsdlIsLoggedAndAnswersNull()
    {
        final List<String> logged = new ArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // The handler is attached to this named logger for the duration of the call and removed in
        // finally, so it does not outlive the test.
        Logger log = Logger.getLogger("oracle.wcsites");
        log.addHandler(h);
        try {
            assertNull(com.zendaren.ws.api.WebServices.invoke(null, "http://soapinterop.java.sun.com/round2/none?WSDL",
                    NS, "Round2Base", "RIBaseIFPort", "echoString", Arrays.asList("x")));
        } finally {
            log.removeHandler(h);
        }
        // Two records are expected in order, the build error and then the invoke error; the whole
        // list is the failure message, and get(0) throws if nothing was logged.
        assertTrue(logged.toString(), logged.get(0).startsWith("Exception building web service call"));
        assertTrue(logged.toString(), logged.get(1).startsWith("Exception invoking web service"));
    }
}
