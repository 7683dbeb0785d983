/*
 * Stand-in for the Transact billing service: the endpoints the SecureLink SDK
 * (COM.zalralix.SecureLink.SDK) calls, part of the stand-in server TransactServer, which
 * registers them. It answers from the shared Ledger and what it was sent before; it never
 * charges anything (an entered order is only recorded, its payment never authorized).
 *   /tms-ts/bin/configure.cgi    the configuration, one "Name=value" line per services attribute
 *                                (SSLPort: the server's TLS port, or 443 without one)
 *   /tms-ts/bin/order-entry.cgi  check/enter an order: prices its offer items (coupons pass, no
 *                                discount), totals, shipping, errors of missing billing/payment/
 *                                shipping data and bad card numbers, brands, shippers, payment
 *                                accounts and address options; enter records the order for the
 *                                buyer (by UID or user name and password): goods amount and units,
 *                                and answers its receipt page as https://<host as asked>:<SSLPort>
 *   /tms-ts/bin/receipt.cgi      an entered order's receipt, only for a request with a CSCookie
 *                                cookie; without one an authFailed page
 *   /tms-ts/bin/payment.cgi      multi-item insertion: keeps the items as a cart, answers its URL
 *   /tms-ts/bin/bpapi.cgi        buyer profiles: merchant signon, get profile, establish, modify
 *                                (only the fields sent; passwords need letters and digits)
 */
package transactserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SdkEndpoints
{
  static final String CONFIG = "TransactVersion=4.0\nDefaultLocale=en-US\nDefaultCodeSet=UTF8\n" +
    "OrderEntryMinVersion=1\nOrderEntryMaxVersion=1\nOrderEntryScript=/tms-ts/bin/order-entry.cgi\n" +
    "OrderFormScript=/tms-ts/bin/order-form.cgi\nMultiItemMinVersion=1\nMultiItemMaxVersion=1\n" +
    "MultiItemScript=/tms-ts/bin/payment.cgi\nUserInfoScript=/tms-ts/bin/bpapi.cgi\n";
  /* Shippers: id, name, cost. */
  static final String[][] SHIPPERS = { { "1", "Ground", "5.00" }, { "2", "Express", "15.00" } };
  /* OMTX_Address fields of a profile and the ledger's profile keys. */
  static final String[][] ADDRESS = { { "Name", "name1" }, { "Name2", "name2" }, { "Address1", "address1" },
    { "Address2", "address2" }, { "Address3", "city" }, { "Address4", "state" }, { "PostalCode", "postalCode" },
    { "County", "county" }, { "CountyCode", "countyCode" }, { "Country", "country" },
    { "EmailAddress", "emailAddress" }, { "Telephone", "telephone" }, { "Fax", "fax" } };

  private final Ledger ledger_;
  private final TransactServer server_;
  private final Map<String, String> receipts_ = new HashMap<String, String>();   // order number -> page
  private final Map<String, String> sessions_ = new HashMap<String, String>();   // session -> store
  private final Set<String> orderIDs_ = new HashSet<String>();
  private final List<List<String>> carts_ = new ArrayList<List<String>>();

  private SdkEndpoints(TransactServer server)
  {
    ledger_ = server.ledger;
    server_ = server;
  }

  public static void register(TransactServer server)
  {
    SdkEndpoints e = new SdkEndpoints(server);
    server.context("/tms-ts/bin/configure.cgi", x -> TransactServer.send(x, 200, "text/plain",
                                                                         CONFIG + "SSLPort=" + server.getSSLPort() + "\n"));
    server.context("/tms-ts/bin/order-entry.cgi", x -> TransactServer.send(x, 200, "text/xml", e.orderEntry(x, body(x))));
    server.context("/tms-ts/bin/receipt.cgi", x -> e.receipt(x));
    server.context("/tms-ts/bin/payment.cgi", x -> TransactServer.send(x, 200, "text/plain", e.insertItems(x, body(x))));
    server.context("/tms-ts/bin/bpapi.cgi", x -> TransactServer.send(x, 200, "text/plain", e.bpapi(x, body(x))));
  }

  static String body(HttpExchange x) throws IOException
  {
    return new String(x.getRequestBody().readAllBytes(), "UTF-8");
  }

  static String dec(String s)
  {
    try {
      return URLDecoder.decode(s, "UTF-8");
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  static String enc(String s)
  {
    try {
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /* "name=value" pairs split by sep, values decoded. */
  static Map<String, String> pairs(String text, String sep)
  {
    Map<String, String> m = new LinkedHashMap<String, String>();
    for (String p : (text == null ? "" : text).split(sep)) {
      int eq = p.indexOf('=');
      if (eq > 0)
        m.put(p.substring(0, eq), dec(p.substring(eq + 1)));
    }
    return m;
  }

  static String esc(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /* ---- order entry ---- */

  /* The element at a dotted path under e, made when make is set (else null when absent). */
  static Element at(Element e, String path, boolean make)
  {
    for (String name : path.split("\\.")) {
      Element c = null;
      for (Node n = e.getFirstChild(); n != null && c == null; n = n.getNextSibling())
        if (n instanceof Element && n.getNodeName().equals(name))
          c = (Element)n;
      if (c == null && !make)
        return null;
      if (c == null)
        c = (Element)e.appendChild(e.getOwnerDocument().createElement(name));
      e = c;
    }
    return e;
  }

  static String text(Element e, String path)
  {
    Element a = at(e, path, false);
    return (a == null || a.getTextContent().trim().length() == 0) ? null : a.getTextContent().trim();
  }

  static void error(StringBuilder sb, String element, String where, String attr, int code, String msg)
  {
    sb.append('<').append(element).append(where).append(" attr=\"").append(attr).append("\" code=\"").append(code)
      .append("\">").append(esc(msg)).append("</").append(element).append('>');
  }

  static String remote(int code, String msg)
  {
    return "<OrderResponse><RemoteError code=\"" + code + "\">" + esc(msg) + "</RemoteError></OrderResponse>";
  }

  synchronized String orderEntry(HttpExchange x, String body)
  {
    int sep = body.indexOf("\n--\n");
    if (sep < 0)
      return remote(1005, "Malformed request");
    Map<String, String> h = pairs(body.substring(0, sep), "\n");
    if (!"OEAPI".equals(h.get("protocol")))
      return remote(1001, "Unexpected protocol " + h.get("protocol"));
    String op = h.get("operation");
    if (!"check".equals(op) && !"enter".equals(op))
      return remote(1003, "Invalid operation " + op);
    if (!"UTF8".equals(h.get("codeset")))
      return remote(1004, "Invalid code set " + h.get("codeset"));
    Document doc;
    try {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(body.substring(sep + 4))));
    }
    catch (Exception e) {
      return remote(1005, "Malformed order: " + e.getMessage());
    }
    Element order = doc.getDocumentElement();
    StringBuilder errors = new StringBuilder();
    BigDecimal subTotal = BigDecimal.ZERO;
    String currency = null, store = h.get("store");
    boolean tangible = false;
    List<String> products = new ArrayList<String>();
    int i = -1, units = 0;
    for (Node n = order.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element) || !n.getNodeName().equals("Item"))
        continue;
      Element item = (Element)n;
      String where = " item=\"" + (++i) + "\"";
      if ("URLCoupon".equals(text(item, "ItemType")))
        continue;   // a coupon item: accepted, no discount applied
      if (!"URLOffer".equals(text(item, "ItemType"))) {
        error(errors, "ItemError", where, "ItemType", 4018, "Not an offer");
        continue;
      }
      String value = text(item, "ItemValue");
      int colon = (value == null) ? -1 : value.indexOf(':', value.indexOf('?') + 1);
      Map<String, String> tags = pairs(colon < 0 ? "" : value.substring(colon + 1), "&");
      String amt = tags.get("amt"), qty = text(item, "DesiredQuantity");
      String kidStore = tags.containsKey("kid") ? tags.get("kid").split("\\.")[0] : null;
      if (amt == null)
        error(errors, "ItemError", where, "ItemValue", 4059, "Offer price missing");
      else if (!amt.matches("\\d+(\\.\\d{1,2})?"))
        error(errors, "ItemError", where, "ItemValue", 4058, "Offer price invalid");
      else if (qty != null && !qty.matches("[1-9]\\d{0,5}"))
        error(errors, "ItemError", where, "DesiredQuantity", 4038, "Desired quantity invalid");
      else if (currency != null && !currency.equals(tags.get("cc")))
        error(errors, "ItemError", where, "ItemValue", 4033, "Currency differs from the previous item");
      else if (store != null && kidStore != null && !store.equals(kidStore))
        error(errors, "ItemError", where, "ItemValue", 4083, "Store differs from the previous item");
      else {
        BigDecimal sub = new BigDecimal(amt).multiply(new BigDecimal(qty == null ? "1" : qty));
        at(item, "SubTotal", true).setTextContent(sub.toPlainString());
        subTotal = subTotal.add(sub);
        units += (qty == null) ? 1 : Integer.parseInt(qty);
        currency = tags.get("cc");
        store = kidStore != null ? kidStore : store;
        tangible |= "h".equals(tags.get("goodstype"));
        products.add(tags.containsKey("desc") ? tags.get("desc") : "item " + i);
      }
    }
    if (i < 0)
      error(errors, "Error", "", "Item", 4039, "The order has no items");
    BigDecimal total = subTotal;
    at(order, "SubTotal", true).setTextContent(subTotal.toPlainString());
    if (currency != null && text(order, "Currency") == null)
      at(order, "Currency", true).setTextContent(currency);
    if (text(order, "Payment.BillTo.Name1") == null)
      error(errors, "Error", "", "Payment.BillTo.Name1", 4000, "Missing field");
    String brand = text(order, "Payment.Brand.BrandID");
    if (brand == null && text(order, "Payment.AccountID") == null)
      error(errors, "Error", "", "Payment.Brand.BrandID", 4000, "Missing field");
    else if (brand != null && !ledger_.brands.containsValue(brand))
      error(errors, "Error", "", "Payment.Brand.BrandID", 4009, "Brand not accepted by the store");
    String ccn = pairs(text(order, "Payment.Brand.Instrument"), "&").get("CCN");
    if (ccn != null && !luhn(ccn))
      error(errors, "Error", "", "Payment.Brand.Instrument", 4010, "Invalid card number");
    if (tangible) {
      String shipper = text(order, "Shipping.ShipperID");
      if (text(order, "Shipping.ShipTo.Address1") == null)
        error(errors, "Error", "", "Shipping.ShipTo.Address1", 4000, "Missing field");
      if (shipper == null)
        error(errors, "Error", "", "Shipping.ShipperID", 4013, "No shipper chosen");
      for (String[] s : SHIPPERS)
        if (s[0].equals(shipper)) {
          at(order, "Shipping.ShippingCost", true).setTextContent(s[2]);
          total = total.add(new BigDecimal(s[2]));
        }
      if (shipper != null && text(order, "Shipping.ShippingCost") == null)
        error(errors, "Error", "", "Shipping.ShipperID", 4013, "Unknown shipper");
    }
    at(order, "Total", true).setTextContent(total.toPlainString());
    long uid = 0;
    try {
      uid = Long.parseLong(text(order, "Payment.PrincipalID"));
    }
    catch (NumberFormatException e) {
      // no principal: a guest order, or a buyer named by user name and password
      Ledger.Principal buyer = ledger_.findByName(String.valueOf(text(order, "Payment.Credentials.UserName")));
      if (buyer != null && buyer.password.equals(text(order, "Payment.Credentials.Password")))
        uid = buyer.uid;
      else if (text(order, "Payment.Credentials.UserName") != null)
        error(errors, "Error", "", "Payment.Credentials.UserName", 4007, "Invalid user name or password");
    }
    if ("enter".equals(op) && errors.length() == 0) {
      String orderID = text(order, "OrderID");
      if (orderID == null || !orderIDs_.add(orderID))
        return remote(2010, "Duplicate or missing order ID " + orderID);
      Ledger.Purchase p = ledger_.addPurchase(store, uid, subTotal, units, products);
      String number = String.valueOf(orderIDs_.size());
      at(order, "OrderNumber", true).setTextContent(number);
      at(order, "Date", true).setTextContent(String.valueOf(p.time));
      String host = x.getRequestHeaders().getFirst("Host");   // else the address the request reached
      host = (host == null) ? x.getLocalAddress().getHostString() : host.replaceFirst(":\\d+$", "");
      at(order, "ReceiptPage", true).setTextContent("https://" + host + ":" + server_.getSSLPort() +
                                                    "/tms-ts/bin/receipt.cgi?order=" + number);
      receipts_.put(number, "<html><body><div class=\"smartReceipt\">Order " + esc(orderID) + " of store " + store + ": " +
                    esc(String.join(", ", products)) + ", " + subTotal.toPlainString() + " " + currency +
                    " (not charged)</div></body></html>");
      at(order, "PaymentAudit.PaymentAuditError.ErrorMessage", true).setTextContent("not charged (stand-in)");
    }
    StringBuilder sb = new StringBuilder("<OrderResponse>");
    try {
      StringWriter w = new StringWriter();
      javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(order), new StreamResult(w));
      sb.append(w);
    }
    catch (Exception e) {
      return remote(2008, e.toString());
    }
    sb.append(errors);
    for (Map.Entry<String, String> b : ledger_.brands.entrySet())
      sb.append("<PaymentBrand id=\"").append(b.getValue()).append("\">").append(esc(b.getKey())).append("</PaymentBrand>");
    for (int s = 0; tangible && s < SHIPPERS.length; s++)
      sb.append("<Shipper id=\"").append(SHIPPERS[s][0]).append("\">").append(SHIPPERS[s][1]).append("</Shipper>");
    for (Ledger.Account a : ledger_.accountsOf(uid))
      sb.append("<PaymentAccount id=\"").append(a.accountID).append("\">")
        .append(esc(String.valueOf(a.fields.getOrDefault("AccountName", a.accountID)))).append("</PaymentAccount>");
    String[] kinds = { "BillToCity", "BillToCounty", "BillToPostalCode", "ShipToCity", "ShipToCounty", "ShipToPostalCode" };
    for (String k : kinds) {
      String v = text(order, (k.startsWith("Bill") ? "Payment.BillTo." : "Shipping.ShipTo.") + k.substring(6));
      if (v != null)
        sb.append("<AddressOption kind=\"").append(k).append("\">").append(esc(v.toUpperCase())).append("</AddressOption>");
    }
    return sb.append("</OrderResponse>").toString();
  }

  /* The receipt page of an entered order, for a request with a CSCookie cookie. */
  synchronized void receipt(HttpExchange x) throws IOException
  {
    String receipt = receipts_.get(pairs(x.getRequestURI().getRawQuery(), "&").get("order"));
    String cookie = x.getRequestHeaders().getFirst("Cookie");
    if (receipt == null)
      TransactServer.send(x, 404, "text/html", "<html><body>No such receipt</body></html>");
    else if (cookie == null || !cookie.matches("(.*;\\s*)?CSCookie=.*"))
      TransactServer.send(x, 200, "text/html", "<html><body><div class=\"authFailed\">Sign-on required</div></body></html>");
    else
      TransactServer.send(x, 200, "text/html", receipt);
  }

  /* The Luhn check digit rule of a card number. */
  static boolean luhn(String ccn)
  {
    int sum = 0;
    for (int k = 0; k < ccn.length(); k++) {
      int d = Character.digit(ccn.charAt(ccn.length() - 1 - k), 10) * (k % 2 + 1);
      sum += (d > 9) ? d - 9 : d;
    }
    return ccn.matches("\\d{12,19}") && sum % 10 == 0;
  }

  /* ---- multi-item insertion ---- */

  synchronized String insertItems(HttpExchange x, String body)
  {
    Map<String, String> m = pairs(body, "\n");
    List<String> cart = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; m.containsKey("item." + i); i++) {
      String item = m.get("item." + i), qty = m.getOrDefault("qty." + i, "0");
      boolean valid = item.length() > 0 && qty.matches("\\d+");
      if (valid)
        cart.add(item + "*" + qty);
      sb.append("status.").append(i).append('=').append(valid ? 0 : 1).append('\n');
    }
    if (cart.isEmpty())
      return "RemoteError=4039 No items\n";
    carts_.add(cart);
    return sb.append("url=https://").append(x.getRequestHeaders().getFirst("Host"))
      .append("/tms-ts/bin/order-form.cgi?cart=").append(carts_.size()).append('\n').toString();
  }

  /* ---- buyer profiles ---- */

  synchronized String bpapi(HttpExchange x, String body)
  {
    Map<String, String> q = pairs(x.getRequestURI().getRawQuery(), "&");
    Map<String, String> b = pairs(body, "\n");
    String op = q.get("op");
    if ("signon".equals(op)) {
      Ledger.Store s = ledger_.getStore(q.get("store"));
      Ledger.Principal m = ledger_.findByName(b.get("merchant"));
      if (s == null || m == null || !m.accessName.equals(s.merchant) || !m.password.equals(b.get("password")))
        return "status=6\n";
      String session = UUID.randomUUID().toString();
      sessions_.put(session, s.storeID);
      return "status=0\nsession=" + session + "\n";
    }
    if (!q.getOrDefault("store", "").equals(sessions_.get(q.get("session"))))
      return "status=6\n";
    if ("getprofile".equals(op)) {
      Ledger.Principal p = q.containsKey("uid") ? ledger_.findByUid(Long.parseLong(q.get("uid")))
                                               : ledger_.findByName(q.get("name"));
      if (p == null)
        return "status=7\n";
      StringBuilder sb = new StringBuilder("status=0\nUID=" + p.uid + "\naccessName=" + enc(p.accessName) + "\n");
      for (Map.Entry<String, String> e : p.profile.entrySet()) {
        String field = null;
        for (String[] a : ADDRESS)
          if (a[1].equals(e.getKey()))
            field = "address." + a[0];
        if (field == null && (e.getKey().equals("locale") || e.getKey().startsWith("cf.")))
          field = e.getKey();
        if (field != null)
          sb.append(field).append('=').append(enc(e.getValue())).append('\n');
      }
      return sb.toString();
    }
    if (!"establish".equals(op) && !"modify".equals(op))
      return "status=9\n";
    StringBuilder sb = new StringBuilder("status=0\n");
    for (int i = 0; b.containsKey("user." + i + ".accessName") || b.containsKey("user." + i + ".UID"); i++) {
      String p = "user." + i + ".", name = b.get(p + "accessName"), password = b.getOrDefault(p + "password", "");
      List<String> list = new ArrayList<String>();
      Ledger.Principal user = null;
      if ("modify".equals(op)) {
        user = ledger_.findByUid(Long.parseLong(b.getOrDefault(p + "UID", "0")));
        if (user == null) {
          sb.append(p).append("errorCode=7\n");
          continue;
        }
      }
      if (name == null ? user == null : name.length() == 0)
        list.add("40:1");
      else if (name != null && ledger_.findByName(name) != null && ledger_.findByName(name) != user)
        list.add("40:4");
      if (password.length() > 0 && password.length() < 6 || password.length() == 0 && user == null)
        list.add(password.length() == 0 ? "41:1" : "41:5");
      if (password.length() > 0 && !password.matches("(?=.*[A-Za-z])(?=.*\\d).*"))
        list.add("41:8");
      if (user == null && b.getOrDefault(p + "address.Name", "").length() == 0)
        list.add("30:1");
      String email = b.get(p + "address.EmailAddress");
      if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
        list.add("35:2");
      if (!list.isEmpty()) {
        sb.append(p).append("errorCode=5\n").append(p).append("errorCodeList=").append(String.join(",", list)).append('\n');
        continue;
      }
      if (user == null)
        user = ledger_.addPrincipal(name, password);
      else {
        user.accessName = (name != null) ? name : user.accessName;
        if (password.length() > 0)
          user.password = password;
      }
      for (String[] a : ADDRESS)
        if (b.containsKey(p + "address." + a[0]))
          user.profile.put(a[1], b.get(p + "address." + a[0]));
      for (Map.Entry<String, String> e : b.entrySet())
        if (e.getKey().startsWith(p + "cf.") || e.getKey().equals(p + "locale"))
          user.profile.put(e.getKey().substring(p.length()), e.getValue());
      sb.append(p).append("UID=").append(user.uid).append('\n').append(p).append("errorCode=0\n");
    }
    return sb.toString();
  }
}
