/*
 * Stand-in for the Transact commerce (billing) server, for runs and tests on this machine only.
 * A loopback HTTP server (com.sun.net.httpserver on 127.0.0.1) with one context per path: "/"
 * answers the engine's ping, the Remote API dispatcher answers the engine services' posts
 * (RemoteApi), and the SDK's own endpoints are registered by their handlers beside them. Every
 * handler shares one Ledger, so the answers follow from the requests. Start it with
 * "TransactServer port [seedFile]"; port 0 picks a free port.
 */
package transactserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactServer
{
  public final Ledger ledger = new Ledger();
  private final HttpServer http_;
  private final ExecutorService pool_ = Executors.newCachedThreadPool();

  public TransactServer(int port) throws IOException
  {
    http_ = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
  }

  public void start()
  {
    http_.start();
  }

  public int getPort()
  {
    return http_.getAddress().getPort();
  }

  public void stop()
  {
    http_.stop(0);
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
    TransactServer server = new TransactServer(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
    if (args.length > 1)
      server.ledger.load(args[1]);
    server.start();
    System.out.println("Transact stand-in listening on 127.0.0.1:" + server.getPort());
  }
}
