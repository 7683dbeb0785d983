/*
 * The Transact engine end to end: TransactEngine connected to the stand-in Transact server
 * (stubs/transactserver) on a free loopback port with the sample engine ini, then each service as
 * a caller uses it, and the TestEngine and TestEngineThread programs run against the same server.
 */
package com.zalralix.transactengine;

import static org.junit.Assert.*;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.IAddress;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IOrderItem;
import com.zalralix.commerceengine.IOrderService;
import com.zalralix.commerceengine.IPurchaseHistoryService;
import com.zalralix.commerceengine.IPurchaseSummary;
import com.zalralix.commerceengine.IPurchaseSummaryQuery;
import com.zalralix.commerceengine.IPaymentInfo;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.ITicket;
import com.zalralix.commerceengine.ITicketService;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.IUserService;
import com.zalralix.commerceengine.PropertyList;
import com.zalralix.commerceengine.CommerceEngineJobsTest;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import transactserver.TransactServer;

/**
 * Class-wide fixture: one server, one rewritten ini file, one factory, one engine and one store
 * are shared by all tests, so each test registers buyers under its own names.
 */
public class TransactEngineTest {

    /**
     * Set once in connect and read by every test and helper; disconnect releases the engine and
     * stops the server.
     */
    static TransactServer server_;
    static File ini_;
    static IEngineFactory factory_;
    static ICommerceEngine engine_;
    static IStore store_;

    @BeforeClass
    public static void connect() throws Exception {
        // Port 0 lets the server take a free port, which ini reads back through getPort when it
        // rewrites the sample.
        server_ = new TransactServer(0);
        // Loaded before start, so the first request already finds the seeded data the tests rely
        // on, such as merchant1 and user :36.
        server_.ledger.load("samples/transact/transact-seed.txt");
        server_.start();
        ini_ = File.createTempFile("engine", ".ini");
        ini_.deleteOnExit();
        List<String> lines = ini("samples/transact/engine.ini", server_);
        // The rewritten file is also the ini path passed to TestEngine and TestEngineThread at the
        // end of the class.
        Files.write(ini_.toPath(), lines);

        Class.forName("com.zalralix.transactengine.TransactEngine");
        FactoryManager.register("com.zalralix.transactengine.TransactEngineFactory");
        // factory_ must be set before engine(lines) runs, because engine reads it to create the
        // properties and the engine.
        factory_ = FactoryManager.getFactory();
        engine_ = engine(lines);
        // Every order, offer and query in these tests uses this store number.
        store_ = engine_.newStore("400027");
    }

    /** A sample ini's lines with the stand-in's ports. */
    static List<String> ini(String file, TransactServer server) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(file).toPath()))
            lines.add(line.replace("=9080", "=" + server.getPort()).replace("=9443", "=" + server.getSSLPort()));
        return lines;
    }

    /** An engine connected with the ini's properties, as TestEngine reads them. */
    static ICommerceEngine engine(List<String> lines) throws Exception {
        // storeList must already hold an IStore at every index that a storeList[n] line names;
        // otherwise elementAt throws.
        IEngineProperties props = factory_.newEngineProperties(2);
        for (String line : lines) {
            int eq = line.indexOf('=');
            // Skips comment lines and lines without "="; the value keeps any later "=" because
            // only the first one splits the line.
            if (line.startsWith("#") || eq < 0)
                continue;
            String name = line.substring(0, eq);
            // For "storeList[1].offerKeyFile=x", charAt(10) is '1', giving index 1, and
            // substring(13) is "offerKeyFile". Only single-digit indexes parse this way.
            if (name.startsWith("storeList["))
                ((IStore)props.getVector("storeList").elementAt(name.charAt(10) - '0'))
                    .set(name.substring(13), line.substring(eq + 1));
            else
                props.set(name, line.substring(eq + 1));
        }
        ICommerceEngine engine = factory_.newCommerceEngine();
        // Connects with the filled properties; the caller owns the returned engine and must
        // disconnect it.
        engine.connect(props);
        return engine;
    }

    @Test
    public void httpsEngineSignsOnAndLooksUpOverTheSslPort() throws Exception {
        // A separate server on free ports, started and stopped inside this test, so the shared
        // server is untouched.
        TransactServer tls = new TransactServer(0, 0);
        tls.ledger.load("samples/transact/transact-seed.txt");
        tls.start();
        // the SDK's https trusts the JVM's default trust store: here the sample keystore
        SSLContext saved = SSLContext.getDefault();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusts the certificates in the server's key store, so the TLS handshake with it
        // succeeds.
        tmf.init(TransactServer.keyStore());
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, tmf.getTrustManagers(), null);
        // The default context is process-wide, so the finally block restores the saved one before
        // any other test runs.
        SSLContext.setDefault(trusting);
        ICommerceEngine https = null;
        try {
            https = engine(ini("samples/transact/engine-https.ini", tls));
            IUser u = factory_.newUser();
            IUserService us = (IUserService)https.getService("user_service");
            // A zero status for the seeded user :36 shows that sign-on and lookup both completed
            // over the SSL port.
            assertEquals(0, us.lookupByID(https.newStore("400027"), ":36", u).getInt("statusCode"));
        } finally {
            SSLContext.setDefault(saved);
            if (https != null)
                https.disconnect();
            tls.stop();
        }
    }

    @AfterClass
    public static void disconnect() {
        // engine_ is null if connect failed before creating the engine.
        if (engine_ != null)
            engine_.disconnect();
        server_.stop();
    }

    /**
     * Builds a buyer with a full address, a user type and a password. The name becomes accessName
     * and must not already be registered, so each test passes its own.
     */
    static IUser buyer(String name) {
        IUser u = factory_.newUser();
        IAddress a = factory_.newAddress();
        a.set("name1", "jane");
        a.set("address1", "10 Sample Terrace");
        a.set("city", "Sampleton");
        a.set("state", "MA");
        a.set("postalCode", "00000");
        a.set("country", "US");
        a.set("telephone", "000-000-0000");
        a.set("emailAddress", "nobody@mail.example");
        // The address is nested as a property list and is read back by paths such as address.city.
        u.setPropertyList("address", a);
        u.set("userType", "buyer");
        u.set("accessName", name);
        u.set("password", "Password1");
        return u;
    }

    @Test
    public void connectBuildsTheConfiguredServicesOverMergedStores() throws Exception {
        IPropertyList services = engine_.getServiceList();
        // Expects five services from the ini, with user_service named IUserService.
        assertEquals(5, services.count());
        assertEquals("IUserService", services.get("user_service"));
        // The store's offerKeyFile comes from a storeList line in the ini, which shows the store
        // properties were merged into the store.
        assertEquals("samples/securelink/demokey.kf", store_.get("offerKeyFile"));
        assertTrue(engine_.ping("127.0.0.1", server_.getPort()));
    }

    @Test
    public void userServiceAuthenticatesLooksUpRegistersAndModifies() throws Exception {
        IUserService us = (IUserService)engine_.getService("user_service");
        assertEquals(0, us.authenticateUser("merchant1", "Merchant1pw").getInt("statusCode"));

        IUser u = buyer("alice");
        assertEquals(0, us.register(store_, u).getInt("statusCode"));
        String userID = u.get("userID");
        // Registration fills in userID with a server id that starts with ":".
        assertTrue(userID, userID.startsWith(":"));

        IUser found = factory_.newUser();
        assertEquals(0, us.lookupByName(store_, "alice", found).getInt("statusCode"));
        assertEquals(userID, found.get("userID"));
        assertEquals("Sampleton", found.get("address.city"));
        IUser sameByID = factory_.newUser();
        assertEquals(0, us.lookupByID(store_, userID, sameByID).getInt("statusCode"));
        // Lookup by name and lookup by ID must yield equal users with equal hash codes.
        assertEquals(found, sameByID);
        assertEquals(found.hashCode(), sameByID.hashCode());

        IUser change = factory_.newUser();
        IAddress a = factory_.newAddress();
        a.set("telephone", "999-999-9999");
        change.set("userID", userID);
        change.set("accessName", "alice");
        change.setPropertyList("address", a);
        // The change carries only a new telephone; the check below shows city kept, so modify
        // updates the given fields and leaves the rest of the address.
        assertEquals(0, us.modify(store_, change).getInt("statusCode"));
        IUser byID = factory_.newUser();
        assertEquals(0, us.lookupByID(store_, userID, byID).getInt("statusCode"));
        assertEquals("999-999-9999", byID.get("address.telephone"));
        assertEquals("Sampleton", byID.get("address.city"));

        IUser auth = factory_.newUser();
        assertEquals(0, us.authenticateUser("alice", "Password1", auth).getInt("statusCode"));
        assertEquals(userID, auth.get("userID"));
    }

    @Test
    public void badPasswordIsRefused() throws Exception {
        IUserService us = (IUserService)engine_.getService("user_service");
        IStatus s = us.authenticateUser("merchant1", "wrong");
        // A refused password gives a nonzero status, and the first error entry carries code 1014.
        assertNotEquals(0, s.getInt("statusCode"));
        assertEquals(1014, ((IPropertyList)s.getVector("error").elementAt(0)).getInt("errorCode"));
    }

    @Test
    public void paymentAccountsAreCreatedListedAndDeleted() throws Exception {
        IUserService us = (IUserService)engine_.getService("user_service");
        IPropertyList brands = new PropertyList();
        assertEquals(0, us.getAvailablePaymentBrands(brands).getInt("statusCode"));
        IUser u = buyer("bob");
        // :36 is a seeded user id, so the account is created for an existing user without
        // registering one.
        u.set("userID", ":36");
        // A non-ASCII city checks that these characters survive the round trip into
        // billToAddress.city.
        u.getPropertyList("address").set("city", "Z\u00fcrich-Gen\u00e8ve-Besan\u00e7on");
        IPaymentInfo pay = factory_.newPaymentInfo();
        pay.set("name", "My Visa");
        // brandID is taken from the map filled by getAvailablePaymentBrands, which is keyed by
        // brand name.
        pay.set("brandID", brands.get("Visa"));
        pay.set("ccn", "4050259005040");
        pay.set("expirationDate", "04/30");
        assertEquals(0, us.createPaymentAccount(u, pay).getInt("statusCode"));
        String accountID = pay.get("accountID");

        assertEquals(0, us.getPaymentAccounts(u).getInt("statusCode"));
        IPropertyList listed = u.getPropertyList("paymentAccounts").getPropertyList(accountID);
        // The listed account shows only the last four digits of the card number.
        assertEquals("5040", listed.get("ccn"));
        assertEquals("Z\u00fcrich-Gen\u00e8ve-Besan\u00e7on", listed.get("billToAddress.city"));

        assertEquals(0, us.deletePaymentAccount(u, accountID).getInt("statusCode"));
        // Empties the local list first, so the second listing reflects only what the server
        // returns.
        u.setPropertyList("paymentAccounts", new PropertyList());
        assertEquals(0, us.getPaymentAccounts(u).getInt("statusCode"));
        assertFalse(u.getPropertyList("paymentAccounts").isSet(accountID));
    }

    /** A registered buyer's order for quantity units of a digital offer, billed to the buyer. */
    static IOrder order(String buyerName, int quantity) throws Exception {
        IUser buyer = buyer(buyerName);
        // Registers the buyer first, so the order names a user the server knows.
        assertEquals(0, ((IUserService)engine_.getService("user_service")).register(store_, buyer)
            .getInt("statusCode"));
        buyer.set("password", "Password1");
        IOffer offer = factory_.newOffer();
        offer.set("Type", "digital");
        offer.set("StoreID", "400027");
        offer.set("Name", "Song");
        offer.set("UniqueID", "song1");
        offer.set("Price", "1.50");
        offer.set("OfferURL", "/song1.html");
        IOrderItem item = factory_.newOrderItem();
        item.set("inputStyle", "deserialized");
        item.setPropertyList("offer", offer);
        // Quantity times the offer's 1.50 price gives the order total; for example, 2 units come
        // to 3.00.
        item.setInt("quantity", quantity);
        Vector items = new Vector();
        items.addElement(item);
        IOrder o = factory_.newOrder();
        o.setPropertyList("store", store_);
        o.setPropertyList("buyer", buyer);
        o.setPropertyList("billToAddress", buyer.getPropertyList("address"));
        o.setVector("items", items);
        return o;
    }

    static void pay(IOrder o) {
        IPaymentInfo pay = factory_.newPaymentInfo();
        // order() does not set paymentBrandOptions, so pay must follow a checkOrder on the same
        // order, as both of its callers do.
        pay.set("brandID", o.getPropertyList("paymentBrandOptions").get("Visa"));
        pay.set("ccn", "4000000000000010");
        pay.set("expirationDate", "04/30");
        o.setPropertyList("paymentInfo", pay);
    }

    @Test
    public void orderServiceRoundTripsOffersAndChecksAndEntersOrders() throws Exception {
        IOrderService os = (IOrderService)engine_.getService("order_service");
        IOffer offer = (IOffer)((IPropertyList)((IOrderItem)order("carol", 2).getVector("items")
            .elementAt(0)).getPropertyList("offer"));
        String url = os.serializeOffer(offer, store_);
        // The serialized offer URL carries the store id in its kid parameter.
        assertTrue(url, url.contains("kid=400027."));
        IOffer back = os.deserializeOffer(url, store_);
        assertEquals("1.50", back.get("Price"));
        assertEquals("digital", back.get("Type"));

        IOrder o = order("dave", 2);
        o.getPropertyList("billToAddress").set("name1", "Zo\u00eb Bj\u00f8rnstad-Ib\u00e1\u00f1ez");
        // Without payment details the check fails; the second check after pay then succeeds.
        assertNotEquals(0, os.checkOrder(o).getInt("statusCode"));
        pay(o);
        assertEquals(0, os.checkOrder(o).getInt("statusCode"));
        // 2 units at 1.50 give a totalSalesAmount of 3.00.
        assertEquals("3.00", o.get("totalSalesAmount"));
        assertEquals(0, os.enterOrder(o).getInt("statusCode"));
        // A successful enterOrder sets orderID on the order.
        assertNotNull(o.get("orderID"));
    }

    @Test
    public void orderWithErrorsIsReportedNotEntered() throws Exception {
        IOrderService os = (IOrderService)engine_.getService("order_service");
        IOrder o = order("erin", 1);
        ((IAddress)o.getPropertyList("billToAddress")).delete("name1");
        IStatus s = os.checkOrder(o);
        // A missing name1 and missing payment give statusCode -1, with one error entry for each
        // attribute.
        assertEquals(-1, s.getInt("statusCode"));
        List<String> attrs = new ArrayList<String>();
        for (Object e : s.getVector("error"))
            attrs.add(((IPropertyList)e).get("attributeName"));
        assertTrue(attrs.toString(), attrs.contains("billToAddress.name1"));
        assertTrue(attrs.toString(), attrs.contains("paymentInfo.brandID"));
        assertEquals(-1, os.enterOrder(o).getInt("statusCode"));
        // The refused enterOrder leaves orderID unset.
        assertNull(o.get("orderID"));
    }

    @Test
    public void purchaseSummaryCountsTheBuyersEnteredOrders() throws Exception {
        IOrderService os = (IOrderService)engine_.getService("order_service");
        IPurchaseHistoryService ps = (IPurchaseHistoryService)engine_.getService("purchase_service");
        IOrder o = order("frank", 3);
        // The status is ignored here: this check fails without payment, and pay follows it, as in
        // the round-trip test.
        os.checkOrder(o);
        pay(o);
        assertEquals(0, os.enterOrder(o).getInt("statusCode"));

        IPurchaseSummaryQuery q = factory_.newPurchaseSummaryQuery();
        q.setPropertyList("buyer", (IUser)o.getPropertyList("buyer"));
        q.setPropertyList("store", store_);
        IPurchaseSummary sum = factory_.newPurchaseSummary();
        assertEquals(0, ps.getPurchaseSummary(q, sum).getInt("statusCode"));
        // This buyer has one entered order of 3 units at 1.50, so 4.50 in total; compareTo ignores
        // any difference in decimal scale.
        assertEquals(1, sum.getInt("totalPurchases"));
        assertEquals(3, sum.getInt("totalItemsPurchased"));
        assertEquals(0, new BigDecimal("4.50").compareTo(new BigDecimal(sum.get("totalSalesAmount"))));
        assertEquals("USD", sum.get("currencyCode"));
        assertTrue(sum.getLong("lastPurchaseDate") > 0);

        // A clone with wrong credentials leaves store_ unchanged for the other tests.
        IStore other = (IStore)store_.clone();
        other.set("credentials", "merchant1:wrong");
        q.setPropertyList("store", other);
        IStatus s = ps.getPurchaseSummary(q, sum);
        assertEquals(1005, ((IPropertyList)s.getVector("error").elementAt(0)).getInt("errorCode"));
    }

    @Test
    public void ticketServiceValidatesOrBuildsTheAuthRequest() throws Exception {
        ITicketService ts = (ITicketService)engine_.getService("ticket_service");
        ITicket t = factory_.newTicket();
        IStatus s = ts.validateTicket(store_, t, "/@@aFakeTicket");
        // Either outcome is accepted. A valid ticket must name user 36; otherwise the reason code
        // must be iv, and an auth request URL is built instead.
        if (s.getInt("statusCode") == 0) {
            assertEquals("36", t.get("userID"));
        } else {
            assertEquals("iv", t.get("reasonCode"));
            // Filled in by makeAuthRequestUrl, then checked for its https prefix.
            StringBuffer url = new StringBuffer();
            t.set("ticketFormat", "get");
            assertEquals(0, ts.makeAuthRequestUrl(url, store_, t, "/page").getInt("statusCode"));
            assertTrue(url.toString(), url.toString().startsWith("https://tickets.example/"));
        }
    }

    @Test
    public void testEngineRunsItsSwitches() throws Exception {
        // Runs TestEngine with every switch against the rewritten ini and collects its printed
        // output for the checks below.
        String out = CommerceEngineJobsTest.output(() -> TestEngine.main(new String[] {
            "-factory", "com.zalralix.transactengine.TransactEngineFactory", "-user", "-order",
            "-payacct", "-purchase", "-mac", "-ticket", "-cookie", ini_.getPath() }));
        // Each part prints a "==> " header, and every expected header must appear in the output.
        for (String test : new String[] { "UserService", "PaymentAccount", "TicketService",
                "PurchaseHistoryService test run #1", "OrderService", "PurchaseHistoryService test run #2",
                "MACService", "CSCookie" })
            assertTrue(out, out.contains("==> " + test));
        // no failed step (compare user, deserialize, the CSCookie receipt...), and the cookie test ran
        assertFalse(out, out.contains("** ERROR"));
        assertFalse(out, out.contains("Cookie test skipped"));
        // Texts printed when a step fails must all be absent.
        for (String fault : new String[] { "Exception code", "No payment accounts", "Failed to delete",
                "not set properly" })
            assertFalse(out, out.contains(fault));
    }

    @Test
    public void testEngineThreadRunsItsThreads() throws Exception {
        String out = CommerceEngineJobsTest.output(() -> {
            // Two threads, each running only the MAC and ticket parts.
            com.zalralix.enginetests.TestEngineThread.main(new String[] { "-threads", "2",
                "-factory", "com.zalralix.transactengine.TransactEngineFactory", "-mac", "-ticket",
                ini_.getPath() });
            // main may return while its threads are still running; joining each TestEngineThread
            // for up to 20 seconds lets their lines reach the captured output.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t instanceof com.zalralix.enginetests.TestEngineThread)
                    t.join(20000);
        });
        // Splitting and subtracting one counts the occurrences: each of the two threads must start
        // once and run the MAC test once.
        assertEquals(out, 2, out.split(": Thread started").length - 1);
        assertEquals(out, 2, out.split("MACService test").length - 1);
        assertFalse(out, out.contains("ERROR"));
        assertFalse(out, out.contains("Exception"));
    }
}
