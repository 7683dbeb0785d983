/*
 * The SecureLink SDK's local jobs with the shipped sample files (samples/securelink): the test
 * programs OSL_DString, OSL_DO_Test, OSL_PDO_Test, OMTX_Test, OSL_TKT_Test and the sample GenClub,
 * an offer URL with a changed tag refused, the offer template's rules, and an order's round trip
 * through a DString.
 */
package COM.zalralix.SecureLink.SDK;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import COM.zalralix.SecureLink.Sample.GenClub;

public class SdkLocalTest
{
  /**
   * A relative path, so these tests only find the samples when run with the project root as
   * working directory.
   */
  static final String SAMPLES = "samples/securelink/";
  /* A ticket of store 110000, key 2, for 127.0.0.1, expiring in 2100, signed with tickets.secrets. */
  static final String TICKET = "DR:2:uid=36&domain=20&ip=127.0.0.1&expire=4102444800&ctx=2:b6261999eb90842036b3929e5b063fc1";

  /* What run prints on System.out. */
  static String output(Runnable run)
  {
    // System.out is restored in finally even if run throws; CRLF is folded to LF so the checks
    // match on any platform's line separator.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      run.run();
    }
    finally {
      System.setOut(old);
    }
    return out.toString().replace("\r\n", "\n");
  }

  @Test
  public void dstringSelfTest()
  {
    String out = output(() -> OSL_DString.main(new String[0]));
    // Checks the exact text and length of part 2, and that the output ends with a string truncated
    // to empty, length 0.
    assertTrue(out, out.contains("Append Part 2: This is a string.\nLength: 17\n"));
    assertTrue(out, out.endsWith("Truncate Part 4: \nLength: 0\n"));
  }

  @Test
  public void doTestRefusesEmptyServer()
  {
    // The test programs do their work in their constructors; with no server set, OSL_DO_Test
    // reports the wrong-scheme code and prints the server as 0.
    String out = output(() -> new OSL_DO_Test());
    assertTrue(out, out.contains("Returned=" + OSL_DOMsgsIF.OSLDO_E_WRONG_SCHEME));
    assertTrue(out, out.contains("OSL_Server=0\n"));
    assertTrue(out, out.contains("message: Wrong scheme"));
  }

  @Test
  public void pdoTestMakesOffer()
  {
    String out = output(() -> new OSL_PDO_Test());
    assertTrue(out, out.contains("Returned=0"));
    // Return 0 and an offer not printed as 0 show that an offer object was made.
    assertFalse(out, out.contains("OSL_Offer=0\n"));
  }

  @Test
  public void omtxTestInitsTransact()
  {
    assertTrue(output(() -> new OMTX_Test()).contains("Returned=0"));
  }

  private static int tktTest(String ticket) throws Exception
  {
    // OSL_TKT_Test runs in a child JVM on the same classpath because its result is the exit code;
    // its arguments are the ticket, client address, secrets file, store 110000, 20 (the ticket's
    // domain) and a page URL.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                   OSL_TKT_Test.class.getName(), ticket, "127.0.0.1", new File(SAMPLES + "tickets.secrets").getAbsolutePath(),
                                   "110000", "20", "http://store.example/page").inheritIO().start();
    return p.waitFor();
  }

  @Test
  public void tktTestValidatesTicketOrBuildsAuthRequest() throws Exception
  {
    // The ticket as signed exits 0; changing uid to 37 keeps the old signature part, so the
    // program exits 1.
    assertEquals(0, tktTest(TICKET));
    assertEquals(1, tktTest(TICKET.replace("uid=36", "uid=37")));
  }

  @Test
  public void genClubRewritesTheSameOffer()
  {
    // GenClub prints the offer URL on its first line and the rewritten one, prefixed "New ", on
    // its second; their equality shows the rewrite gives the same offer.
    String out = output(() -> new GenClub("paydemo.example", 443, SAMPLES + "osl.ofr", SAMPLES + "demokey.kf", "110000"));
    String[] lines = out.split("\n");
    assertTrue(out, lines[0].startsWith("DO: https://paydemo.example:443/tms-ts/bin/payment.cgi?"));
    assertTrue(out, lines[0].contains(":kid=110000.1&goodstype=h&desc=Juggling%20Clubs%20That%20Bounce&domain=k2n&amt=37.00"));
    assertEquals("New " + lines[0], lines[1]);
  }

  /* A store of 110000 and an offer made from the sample template, with GenClub's cells. */
  private static OSL_DO sample(OSL_Store store, OSL_Offer offer)
  {
    // Steps run in order, each returning 0: the https transact server and http catalog server on
    // port 8080 with a null path, the key for 110000, the store from them, the offer template,
    // then five cells in the value column at index 0.
    OSL_DO d = new OSL_DO();
    OSL_Error err = new OSL_Error();
    OSL_Server tx = new OSL_Server(), catalog = new OSL_Server();
    OSL_Key key = new OSL_Key();
    assertEquals(0, d.OSL_MakeServer(tx, err, "https", "paydemo.example", 443, "/tms-ts/bin/payment.cgi"));
    assertEquals(0, d.OSL_MakeServer(catalog, err, "http", "www.shop.example", 8080, null));
    assertEquals(0, d.OSL_GetKeyFromFile(key, err, "110000", SAMPLES + "demokey.kf"));
    assertEquals(0, d.OSL_MakeStore(store, err, "110000", tx, null, catalog, null, key));
    assertEquals(0, d.OSL_MakeOfferFromFile(offer, err, SAMPLES + "osl.ofr"));
    String[][] cells = { { "Type", "tangible" }, { "UniqueID", "k2n" }, { "OfferURL", "/mystore/juggling.html" },
                         { "Price", "37.00" }, { "Name", "Juggling Clubs" } };
    for (String[] c : cells)
      assertEquals(0, d.OSL_SetOfferCell(offer, err, c[0], OSL_OfferColumn.OSL_Column_value, c[1], 0));
    return d;
  }

  @Test
  public void offerUrlWithChangedTagRefused()
  {
    OSL_Store store = new OSL_Store();
    OSL_Offer offer = new OSL_Offer(), loaded = new OSL_Offer();
    OSL_Error err = new OSL_Error();
    OSL_String url = new OSL_String();
    OSL_DO d = sample(store, offer);
    assertEquals(0, d.OSL_WriteOfferToURL(offer, err, store, url, 1024));
    assertEquals(0, d.OSL_MakeOfferFromFile(loaded, err, SAMPLES + "osl.ofr"));
    // Only the amount changes, 37.00 to 3.00, and the MAC part stays; assertNotEquals makes sure
    // the URL held amt=37.00, so the replace did change something.
    String changed = url.getValue().replace("amt=37.00", "amt=3.00");
    assertNotEquals(url.getValue(), changed);
    assertEquals(OSL_PDOMsgsIF.OSL_E_MALFORMED_DO, d.OSL_LoadOfferFromURL(loaded, err, changed, 1));
    assertTrue(err.getMessage(), err.getMessage().contains("MAC does not match"));
  }

  @Test
  public void checkOfferAppliesTemplateRules()
  {
    OSL_Store store = new OSL_Store();
    OSL_Offer offer = new OSL_Offer();
    OSL_Error err = new OSL_Error();
    OSL_DO d = sample(store, offer);
    // After each change, OSL_CheckOffer gives OSL_FAILED, and err's status names the broken rule:
    // a priced coupon gives PROHIBITED, "37.5x" gives FALSE, a null Name gives REQUIRED. Each step
    // undoes the earlier break, so only one rule fails at a time.
    assertEquals(OSL_PDOMsgsIF.OSL_PASSED, d.OSL_CheckOffer(offer, err));
    // a coupon may carry no price, and needs a discount
    d.OSL_SetOfferCell(offer, err, "Type", OSL_OfferColumn.OSL_Column_value, "coupon", 0);
    assertEquals(OSL_PDOMsgsIF.OSL_FAILED, d.OSL_CheckOffer(offer, err));
    assertEquals(OSL_PDOMsgsIF.OSL_PROHIBITED, err.getStatus());
    d.OSL_SetOfferCell(offer, err, "Type", OSL_OfferColumn.OSL_Column_value, "tangible", 0);
    d.OSL_SetOfferCell(offer, err, "Price", OSL_OfferColumn.OSL_Column_value, "37.5x", 0);
    assertEquals(OSL_PDOMsgsIF.OSL_FAILED, d.OSL_CheckOffer(offer, err));
    assertEquals(OSL_PDOMsgsIF.OSL_FALSE, err.getStatus());
    d.OSL_SetOfferCell(offer, err, "Price", OSL_OfferColumn.OSL_Column_value, "37.50", 0);
    d.OSL_SetOfferCell(offer, err, "Name", OSL_OfferColumn.OSL_Column_value, null, 0);
    assertEquals(OSL_PDOMsgsIF.OSL_FAILED, d.OSL_CheckOffer(offer, err));
    assertEquals(OSL_PDOMsgsIF.OSL_REQUIRED, err.getStatus());
  }

  @Test
  public void orderRoundTripThroughDString()
  {
    OSL_OEAPI oe = new OSL_OEAPI();
    OSL_Error err = new OSL_Error();
    OSL_Order order = new OSL_Order(), copy = new OSL_Order();
    OSL_OrderItem item = new OSL_OrderItem();
    String dtd = SAMPLES + "order-entry.dtd";
    assertEquals(0, oe.OSL_MakeOrder(order, err, dtd));
    // The "&" in the value checks that writing the order to a DString and reading it back give the
    // same text.
    oe.OSL_SetOrderAttribute(order, err, "Payment.BillTo.City", "Springfield & Co");
    oe.OSL_SetOrderAttribute(order, err, "Currency", "USD");
    assertEquals(0, oe.OSL_MakeOrderItem(item, err, dtd));
    oe.OSL_SetOrderItemAttribute(item, err, "ItemType", "URLOffer");
    oe.OSL_SetOrderItemAttribute(item, err, "ItemValue", "http://store.example/x?m:kid=1.1&amt=1.00&ss=");
    oe.OSL_AddOrderItem(order, err, item);
    // The item is freed right after it is added; the count of 1 on the parsed copy shows the order
    // still holds it.
    oe.OSL_FreeOrderItem(item);
    OSL_DString text = new OSL_DString(), again = new OSL_DString(), value = new OSL_DString();
    oe.OSL_WriteOrderToDString(order, err, text);
    assertEquals(0, oe.OSL_MakeOrderFromDString(copy, err, dtd, text));
    oe.OSL_WriteOrderToDString(copy, err, again);
    // Writing the parsed copy gives the same text as the first write, so parsing and writing agree
    // for this order.
    assertEquals(text.getValue(), again.getValue());
    assertEquals(0, oe.OSL_GetOrderAttribute(copy, err, "Payment.BillTo.City", value));
    assertEquals("Springfield & Co", value.getValue());
    assertEquals(1, oe.OSL_GetOrderItemCount(copy));
    // names the DTD does not declare are refused
    assertEquals(OSL_PDOMsgsIF.OSL_E_UNKNOWN_ATTRIBUTE, oe.OSL_SetOrderAttribute(order, err, "Payment.City", "x"));
    // Nesting City under Payment does not match what the DTD declares, so parsing refuses the
    // string.
    assertEquals(OSL_PDOMsgsIF.OSL_E_INVALID_ORDER_STRING,
                 oe.OSL_MakeOrderFromDString(copy, err, dtd, new OSL_DString("<Order><Payment><City>x</City></Payment></Order>")));
  }
}
