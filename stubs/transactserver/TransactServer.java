/*
 * Stand-in for the Transact commerce (billing) server, for runs and tests on this machine only.
 * A loopback HTTP server (com.sun.net.httpserver on 127.0.0.1) with one context per path: "/"
 * answers the engine's ping, the Remote API dispatcher answers the engine services' posts
 * (RemoteApi), and the SDK's own endpoints are registered by their handlers beside them. Every
 * handler shares one Ledger, so the answers follow from the requests. Start it with
 * "TransactServer port [seedFile] [sslPort]"; port 0 picks a free port. With an SSL port the same
 * contexts are also served over TLS there, with the key and certificate for 127.0.0.1 of the
 * sample keystore samples/transact/transact-tls.p12 (password changeit).
 */
package transactserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TransactServer
{
  public final Ledger ledger = new Ledger();
  static final String KEYSTORE = "samples/transact/transact-tls.p12";
  static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

  private final HttpServer http_;
  private final HttpsServer https_;   // null without an SSL port
  private final ExecutorService pool_ = Executors.newCachedThreadPool();

  public TransactServer(int port) throws IOException
  {
    this(port, -1);
  }

  /**
   * Also serves TLS on sslPort when it is 0 (a free port) or more.
   */
  public TransactServer(int port, int sslPort) throws IOException
  {
    http_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    https_ = (sslPort < 0) ? null : HttpsServer.create(new InetSocketAddress("127.0.0.1", sslPort), 0);
    if (https_ != null) {
      https_.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
      https_.setExecutor(pool_);
    }
    context("/", exchange -> send(exchange, exchange.getRequestURI().getPath().equals("/") ? 200 : 404,
        "text/html", "<html><body>Transact</body></html>"));
    context("/tms-ts/remoteservice/dispatch.cgi", new RemoteApi(ledger));
    // The SDK's endpoints register their contexts (and read and write ledger) on the next line.
    SdkEndpoints.register(this);
    http_.setExecutor(pool_);
  }

  /**
   * Registers the handler for one path.
   */
  public void context(String path, HttpHandler handler)
  {
    http_.createContext(path, handler);
    if (https_ != null)
      https_.createContext(path, handler);
  }

  /**
   * The sample keystore: the TLS server's key and certificate, which a client may also trust.
   */
  public static KeyStore keyStore() throws IOException, GeneralSecurityException
  {
    try (InputStream in = new FileInputStream(KEYSTORE)) {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(in, KEYSTORE_PASSWORD);
      return ks;
    }
  }

  /* The sample keystore's key and certificate as the TLS server's. */
  static SSLContext sslContext() throws IOException
  {
    try {
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyStore(), KEYSTORE_PASSWORD);
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(kmf.getKeyManagers(), null, null);
      return tls;
    }
    catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  public void start()
  {
    http_.start();
    if (https_ != null)
      https_.start();
  }

  public int getPort()
  {
    return http_.getAddress().getPort();
  }

  /**
   * The TLS port, or 443 (named in the configuration, not served) without one.
   */
  public int getSSLPort()
  {
    return (https_ == null) ? 443 : https_.getAddress().getPort();
  }

  public void stop()
  {
    http_.stop(0);
    if (https_ != null)
      https_.stop(0);
    pool_.shutdownNow();
  }

  /**
   * Sends a whole reply and closes the exchange.
   */
  public static void send(HttpExchange exchange, int code, String type, String body)
      throws IOException
  {
    byte[] bytes = body.getBytes("UTF-8");
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  public static void main(String[] args) throws IOException
  {
    TransactServer server = new TransactServer(args.length > 0 ? Integer.parseInt(args[0]) : 9080,
                                               args.length > 2 ? Integer.parseInt(args[2]) : -1);
    if (args.length > 1)
      server.ledger.load(args[1]);
    server.start();
    System.out.println("Transact stand-in listening on 127.0.0.1:" + server.getPort() +
                       (args.length > 2 ? ", TLS on 127.0.0.1:" + server.getSSLPort() : ""));
  }
}
