/*
 * The engine's transports, as TransactEngine picks them (transportClass, else by transactScheme),
 * against loopback servers: a request sent and its reply read, and a refused or failed connection
 * reported with the transport's error code. The engine connects to the stand-in Transact server.
 */
package com.zalralix.commerceengine;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import transactserver.TransactServer;

public class TransportsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The loopback Transact server that the engine connects to in transport(). Each test starts
     * and stops its own.
     */
    private TransactServer transact;

    @Before
    public void startTransact() throws Exception {
        transact = new TransactServer(0);
        transact.start();
    }

    @After
    public void stopTransact() {
        transact.stop();
    }

    /** The transport of a TransactEngine connected with the given properties (name, value...). */
    ITransport transport(Class<?> expected, String... pairs) throws Exception {
        // Loading TransactEngine by name runs its registration with FactoryManager, which the
        // getFactory call on the next line depends on.
        Class.forName("com.zalralix.transactengine.TransactEngine");
        IEngineFactory f = FactoryManager.getFactory("com.zalralix.transactengine.TransactEngineFactory");
        IEngineProperties props = f.newEngineProperties(1);
        ((IStore) props.getVector("storeList").elementAt(0)).set("storeID", "1");
        props.set("transactServer", "127.0.0.1");
        props.set("transactHttpPort", String.valueOf(transact.getPort()));
        // Each call gets a new empty file from the temporary folder as configFile, and the rule
        // deletes it after the test.
        props.set("configFile", tmp.newFile().getPath());
        props.set("transportTimeout", "5");
        // The pairs are read as name then value, and they are set after the fixed properties, so
        // they can override them. For example, transactScheme https gives JSAFETransport.
        for (int i = 0; i < pairs.length; i += 2)
            props.set(pairs[i], pairs[i + 1]);
        ICommerceEngine engine = f.newCommerceEngine();
        engine.connect(props);
        // The transport is chosen during connect, so the test checks its exact class there before
        // using it.
        assertEquals(expected, engine.getTransport().getClass());
        return engine.getTransport();
    }

    /** Answers every request with "echo " and the request body. */
    static HttpServer echo(HttpServer server) {
        // Reads the whole request body and replies 200 with a Content-Length equal to the reply's
        // byte count. For "hello" that is the 10 bytes of "echo hello".
        server.createContext("/", x -> {
            byte[] body = ("echo " + new String(x.getRequestBody().readAllBytes())).getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        return server;
    }

    /** Sends "hello" the way the engine's services do and gives the reply's entity. */
    static String send(ITransport t, int port) throws CommerceEngineException {
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        // The headers are CRLF-terminated lines, and Content-Length 5 matches the five bytes of
        // "hello". The raw reply collects in res.
        t.doRequest("127.0.0.1", port, "/remote",
                    "Content-Type: text/plain\r\nContent-Length: 5\r\n", "hello", res);
        // getEntity takes the reply's body out of the bytes collected in res, so the result can be
        // compared with "echo hello".
        return t.getEntity(res);
    }

    static int closedPort() throws Exception {
        // The socket is bound to a free loopback port and closed when the try ends, leaving a port
        // that refuses connections.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /**
     * Returns the CommerceEngineException code from one send, and fails the test if the send
     * succeeds.
     */
    static int code(ITransport t, int port) throws Exception {
        try {
            send(t, port);
        } catch (CommerceEngineException e) {
            return e.getCode();
        }
        throw new AssertionError("no error");
    }

    @Test
    public void httpTransportSendsAndReportsRefusal() throws Exception {
        HttpServer server = echo(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        try {
            ITransport t = transport(HTTPTransport.class, "transactScheme", "http");
            assertEquals("echo hello", send(t, server.getAddress().getPort()));
            // A refused connection gives code 38, and the other two transports below report the
            // same code.
            assertEquals(38, code(t, closedPort()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void contentServerTransportSendsThroughFormPoster() throws Exception {
        HttpServer server = echo(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        try {
            // transportClass overrides the transport that the http scheme would otherwise select.
            ITransport t = transport(ContentServerTransport.class, "transactScheme", "http",
                "transportClass", "com.zalralix.commerceengine.ContentServerTransport");
            assertEquals("echo hello", send(t, server.getAddress().getPort()));
            assertEquals(38, code(t, closedPort()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void jsafeTransportSendsOverTlsToTrustedServerOnly() throws Exception {
        // a server certificate made for the test, its own CA, in a certificates directory
        File store = new File(tmp.getRoot(), "server.p12");
        // The directory is passed as the certificates property, and the JSAFETransport built with
        // it trusts the certificate placed there.
        File certs = tmp.newFolder("certificates");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "san=ip:127.0.0.1", "-validity", "1", "-keystore", store.getPath(),
                "-storepass", "secret", "-storetype", "PKCS12");
        // The same certificate is exported in PEM form as ca.pem. Because it is self-signed, it
        // acts as its own CA.
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", store.getPath(),
                "-storepass", "secret", "-file", new File(certs, "ca.pem").getPath());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are supplied, so the server presents its certificate, and the defaults
        // are used for trust and randomness.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        echo(server);
        try {
            int port = server.getAddress().getPort();
            ITransport t = transport(JSAFETransport.class, "transactScheme", "https",
                                     "certificates", certs.getPath());
            assertEquals("echo hello", send(t, port));
            assertEquals(38, code(t, closedPort()));

            // the JVM's default CAs do not know the test's certificate: the handshake ends in an alert
            ITransport untrusting = transport(JSAFETransport.class, "transactScheme", "https");
            // Without the certificates property, the transport refuses the server's certificate,
            // and the failed handshake gives code 2.
            assertEquals(2, code(untrusting, port));

            // a certificates directory holding no certificate fails init
            Files.write(new File(certs, "ca.pem").toPath(), "no certificate".getBytes());
            try {
                transport(JSAFETransport.class, "transactScheme", "https", "certificates", certs.getPath());
                fail();
            } catch (CommerceEngineException e) {
                // Creating a transport over that directory fails during connect with code 1.
                assertEquals(1, e.getCode());
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Runs the keytool of the running JDK, found under java.home, with the given arguments.
     */
    static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Errors are merged into the output, so the assertion message shows keytool's complaint
        // when the exit code is not 0.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read in full before waitFor, so a full pipe cannot stall the process.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }
}
