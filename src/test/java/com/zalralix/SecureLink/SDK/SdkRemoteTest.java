/*
 * The SecureLink SDK's remote jobs against the stand-in Transact server (stubs/transactserver) on
 * a free loopback port: the test programs OSL_TxSvc_Test, OSL_OEAPI_Test, OSL_MI_Test and
 * OMTX_MU_Test reach it under their own host names through http.proxyHost/http.proxyPort, as in
 * the README; and a refused connection gives the SDK's connect-failure codes.
 */
package COM.zalralix.SecureLink.SDK;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import transactserver.TransactServer;

public class SdkRemoteTest
{
  /**
   * Each test gets a fresh server: start creates it and stop shuts it down.
   */
  private TransactServer server_;

  @Before
  public void start() throws Exception
  {
    // Port 0 lets the system pick a free port, so the real port is read through getPort only after
    // start.
    server_ = new TransactServer(0);
    // The seed ledger is loaded before start. The sign-on test later reads otheruser14's UID from
    // this same ledger.
    server_.ledger.load("samples/transact/transact-seed.txt");
    server_.start();
    // Routing all SDK HTTP traffic through the proxy properties sends requests for the test
    // programs' own host names to this loopback server.
    proxy(server_.getPort());
  }

  @After
  public void stop()
  {
    // The proxy properties are JVM-wide. Clearing them keeps later tests from sending requests to
    // a server that has been stopped.
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    server_.stop();
  }

  /**
   * Points the JVM-wide HTTP proxy at the given loopback port. The refused-connection test calls
   * it again with a port that has no listener.
   */
  private static void proxy(int port)
  {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  @Test
  public void txSvcTestConfigures()
  {
    String out = SdkLocalTest.output(() -> new OSL_TxSvc_Test());
    assertTrue(out, out.contains("HTTP Port: 9080\nOrderEntry Script Name: /tms-ts/bin/order-entry.cgi\nSSL Port: 443\n"));
  }

  @Test
  public void oeapiTestChecksOrder() throws Exception
  {
    // OSL_OEAPI_Test reads order-entry.dtd from /tmp, so the sample is copied there first, and
    // REPLACE_EXISTING lets a rerun overwrite it.
    Files.copy(Paths.get(SdkLocalTest.SAMPLES + "order-entry.dtd"), Paths.get("/tmp/order-entry.dtd"),
               StandardCopyOption.REPLACE_EXISTING);
    String out = SdkLocalTest.output(() -> new OSL_OEAPI_Test());
    assertTrue(out, out.contains("Attribute Value: URLOffer\nID: "));
    assertTrue(out, out.contains("Order Error Count: 4\n1st Order Error: Payment.BillTo.Name1\nNext Order Error: Payment.Brand.BrandID\n"));
    assertTrue(out, out.endsWith("Finished\n"));
  }

  @Test
  public void miTestInsertsItems()
  {
    String out = SdkLocalTest.output(() -> new OSL_MI_Test());
    assertTrue(out, out.contains("Returned=0\ntst=> \tbuffer=https://paydemo.example:443/tms-ts/bin/order-form.cgi?cart=1\n"));
  }

  @Test
  public void omtxMuTestSignsOnAndEstablishesUsers()
  {
    String out = SdkLocalTest.output(() -> new OMTX_MU_Test("merchant1", "Merchant1pw", "ticketuser", null,
      "release.server.example", 8081, SdkLocalTest.SAMPLES + "demokey.kf", 400027));
    assertTrue(out, out.contains("OMTX_MUSignon as merchant1 returns: 0"));
    assertTrue(out, out.contains("accessName=ticketuser; UID=36;"));
    // The expected UID comes from the server's ledger rather than a fixed number, so the check
    // follows whatever UID the seed gives otheruser14.
    assertTrue(out, out.contains("Element 1: UID=" + server_.ledger.findByName("otheruser14").uid + "; errorCode=0;"));
    assertTrue(out, out.contains("OMTX_MUGetProfileByName: otheruser14\ndah=> \tReturned=0"));
  }

  @Test
  public void refusedConnectionGivesConnectFailure() throws Exception
  {
    // The socket binds a free port and closes at once, leaving a port with no listener, so a
    // connection to it is refused.
    int closed;
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    proxy(closed);
    OSL_OEAPI oe = new OSL_OEAPI();
    OSL_TransactServices ts = new OSL_TransactServices();
    OSL_Error err = new OSL_Error();
    oe.OSL_MakeTransactServices(ts, err);
    oe.OSL_SetTransactServicesAttribute(ts, err, OSL_TransactServicesAttribute.OSL_TSA_HostName, "txhost.example");
    // The failure appears both in the return value and in the status of the error object passed
    // in.
    assertEquals(OSL_PDOMsgsIF.OSL_E_CONNECT_FAILURE, oe.OSL_ConfigureTransactServices(ts, err, new OSL_RemoteError()));
    assertEquals(OSL_PDOMsgsIF.OSL_E_CONNECT_FAILURE, err.getStatus());
    // With the proxy still on the closed port, the MI test program fails too, and its output
    // carries the MI code for a connect failure.
    String out = SdkLocalTest.output(() -> new OSL_MI_Test());
    assertTrue(out, out.contains("Returned=" + OSL_MIMsgsIF.OSLMI_E_CONNECT_FAILURE));
  }
}
