/*
 * The engine's transports against loopback servers: a request sent and its reply read, and a
 * refused or failed connection reported with the transport's error code. The engine that init
 * reads its properties from is a proxy here (see the README's note on TransactEngine).
 */
package com.zalralix.commerceengine;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class TransportsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An engine whose properties are the given name/value pairs. */
    static ICommerceEngine engine(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        Object props = Proxy.newProxyInstance(TransportsTest.class.getClassLoader(),
            new Class<?>[] { IEngineProperties.class }, (p, m, a) -> map.get(a[0]));
        return (ICommerceEngine) Proxy.newProxyInstance(TransportsTest.class.getClassLoader(),
            new Class<?>[] { ICommerceEngine.class }, (p, m, a) -> props);
    }

    /** Answers every request with "echo " and the request body. */
    static HttpServer echo(HttpServer server) {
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
        t.doRequest("127.0.0.1", port, "/remote",
                    "Content-Type: text/plain\r\nContent-Length: 5\r\n", "hello", res);
        return t.getEntity(res);
    }

    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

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
            HTTPTransport t = new HTTPTransport();
            t.init(engine("transportTimeout", "5"));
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
        File certs = tmp.newFolder("certificates");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "san=ip:127.0.0.1", "-validity", "1", "-keystore", store.getPath(),
                "-storepass", "secret", "-storetype", "PKCS12");
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", store.getPath(),
                "-storepass", "secret", "-file", new File(certs, "ca.pem").getPath());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        echo(server);
        try {
            int port = server.getAddress().getPort();
            JSAFETransport t = new JSAFETransport();
            t.init(engine("certificates", certs.getPath()));
            assertEquals("echo hello", send(t, port));
            assertEquals(38, code(t, closedPort()));

            // the JVM's default CAs do not know the test's certificate: the handshake ends in an alert
            JSAFETransport untrusting = new JSAFETransport();
            untrusting.init(engine());
            assertEquals(2, code(untrusting, port));

            // a certificates directory holding no certificate fails init
            Files.write(new File(certs, "ca.pem").toPath(), "no certificate".getBytes());
            try {
                new JSAFETransport().init(engine("certificates", certs.getPath()));
                fail();
            } catch (CommerceEngineException e) {
                assertEquals(1, e.getCode());
            }
        } finally {
            server.stop(0);
        }
    }

    static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }
}
