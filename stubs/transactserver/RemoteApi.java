/*
 * Stand-in for the Transact server's Remote API dispatcher (/tms-ts/remoteservice/dispatch.cgi),
 * part of the stand-in server TransactServer. A post holds control headers (Protocol, Version,
 * Operation, MAC), a MIME boundary and an XML document; the reply holds a Status header and the
 * answer document between two boundaries, with the request's root and doctype. It serves
 * AuthService/Authenticate, PayAcct GetBrands, Edit (Create, Modify, Delete) and List, and
 * PurchaseSummary/Create from the Ledger. Remote errors go in an ErrorVector of Error elements
 * with ErrorCode and ErrorMessage.
 */
package transactserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class RemoteApi implements HttpHandler
{
  private static final String BOUNDARY = "--OMKT-REMOTE-API-BBB21AD0-DA04-11d1-A26F-00A0C973C3F3";
  private static final String[] BILLTO_TAGS = { "Name1", "Name2", "Address1", "Address2", "City",
    "State", "PostalCode", "County", "CountryCode", "Email", "PhoneNumber", "FAXNumber" };

  private final Ledger ledger_;

  RemoteApi(Ledger ledger)
  {
    ledger_ = ledger;
  }

  public void handle(HttpExchange exchange) throws IOException
  {
    String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
    String protocol = header(body, "Protocol:");
    String operation = header(body, "Operation:");
    int start = body.indexOf("\r\n\r\n", body.indexOf(BOUNDARY));
    int end = body.lastIndexOf(BOUNDARY);
    Document doc;
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      doc = f.newDocumentBuilder().parse(
          new ByteArrayInputStream(body.substring(start + 4, end).trim().getBytes("UTF-8")));
    }
    catch (Exception e)
    {
      TransactServer.send(exchange, 200, "text/plain",
          "Status: 8\r\nErrorMessage: " + e + "\r\n\r\n");
      return;
    }
    String answer;
    if ("AuthService".equals(protocol) && "Authenticate".equals(operation))
      answer = authenticate(doc);
    else if ("PayAcct".equals(protocol))
      answer = payAcct(doc, operation);
    else if ("PurchaseSummary".equals(protocol) && "Create".equals(operation))
      answer = purchaseSummary(doc);
    else
    {
      TransactServer.send(exchange, 200, "text/plain",
          "Status: 3\r\nErrorMessage: Unknown protocol " + protocol + "/" + operation + "\r\n\r\n");
      return;
    }
    Element root = doc.getDocumentElement();
    String doctype = doc.getDoctype() == null || doc.getDoctype().getSystemId() == null ? ""
        : "<!DOCTYPE " + root.getTagName() + " SYSTEM \"" + doc.getDoctype().getSystemId() + "\">\n";
    TransactServer.send(exchange, 200, "text/plain",
        "Status: 0\r\n\r\n" + BOUNDARY + "\r\nContent-Type: application/x-omkt-remote-api\r\n\r\n"
        + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + doctype
        + "<" + root.getTagName() + "><Response>" + answer + "</Response></"
        + root.getTagName() + ">\r\n" + BOUNDARY + "\r\n");
  }

  private String authenticate(Document doc)
  {
    Ledger.Principal p = ledger_.findByName(text(doc, "UserName"));
    if (p == null)
      return error(201000, "Unknown user name");
    if (!p.password.equals(text(doc, "Password")))
      return error(201001, "Wrong password");
    return leaf("PrincipalSeqID", String.valueOf(p.uid));
  }

  private String payAcct(Document doc, String operation)
  {
    if ("GetBrands".equals(operation))
    {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, String> b : ledger_.brands.entrySet())
        sb.append(tag("BrandInformation", leaf("BrandName", b.getKey()) + leaf("BrandID", b.getValue())));
      return tag("GetBrandsResponse", sb.toString());
    }
    String seq = text(doc, "PrincipalSeqID");
    Ledger.Principal p = seq == null ? null : ledger_.findByUid(Long.parseLong(seq));
    if (p == null)
      return error(200004, "Unknown buyer");
    if ("List".equals(operation))
    {
      String only = text(first(doc, "List"), "AccountID");
      StringBuilder sb = new StringBuilder();
      for (Ledger.Account a : ledger_.accountsOf(p.uid))
      {
        if (only != null && !only.equals(a.accountID))
          continue;
        StringBuilder info = new StringBuilder(leaf("AccountID", a.accountID));
        StringBuilder billTo = new StringBuilder();
        for (Map.Entry<String, String> f : a.fields.entrySet())
        {
          String v = f.getKey().equals("CCN") ? f.getValue().substring(Math.max(0, f.getValue().length() - 4))
              : f.getValue();
          if (java.util.Arrays.asList(BILLTO_TAGS).contains(f.getKey()))
            billTo.append(leaf(f.getKey(), v));
          else
            info.append(leaf(f.getKey(), v));
        }
        sb.append(tag("PaymentInformation", info + tag("BillTo", billTo.toString())));
      }
      return tag("ListResponse", sb.toString());
    }
    if (!"Edit".equals(operation))
      return error(203000, "Unknown account command " + operation);
    Element create = first(doc, "Create");
    Element modify = first(doc, "Modify");
    Element delete = first(doc, "Delete");
    if (create != null)
    {
      Map<String, String> fields = fields(create);
      if (!ledger_.brands.containsValue(fields.get("BrandID")) || fields.get("CCN") == null)
        return error(203003, "Invalid payment information");
      Ledger.Account a = ledger_.addAccount(p.uid, fields);
      return tag("EditResponse", leaf("PrincipalSeqID", seq) + leaf("AccountID", a.accountID));
    }
    String accountID = text(modify != null ? modify : delete, "AccountID");
    Ledger.Account a = accountID == null ? null : ledger_.getAccount(accountID);
    if (a == null)
      return error(203006, "Account ID missing or unknown");
    if (a.uid != p.uid)
      return error(203011, "Account of another principal");
    if (delete != null)
      ledger_.deleteAccount(accountID);
    else
      a.fields.putAll(fields(modify));
    return tag("EditResponse", leaf("PrincipalSeqID", seq) + leaf("AccountID", accountID));
  }

  private String purchaseSummary(Document doc)
  {
    String storeID = text(doc, "StoreID");
    String name = text(doc, "UserName");
    String password = text(doc, "Password");
    if (storeID == null || storeID.length() == 0)
      return error(202000, "No store number");
    if (name == null)
      return error(202001, "No merchant name");
    if (password == null)
      return error(202002, "No merchant password");
    Ledger.Store store = ledger_.getStore(storeID);
    if (store == null)
      return error(202003, "Store not found: " + storeID);
    Ledger.Principal merchant = ledger_.findByName(name);
    if (merchant == null)
      return error(202004, "Merchant not found: " + name);
    if (!merchant.password.equals(password))
      return error(202005, "Wrong merchant password");
    if (!store.merchant.equals(name))
      return error(202006, "Merchant does not own store " + storeID);
    long uid = -1;
    String seq = text(doc, "PrincipalSeqID");
    if (seq != null)
    {
      if (ledger_.findByUid(Long.parseLong(seq)) == null)
        return error(202007, "Buyer not found: " + seq);
      uid = Long.parseLong(seq);
    }
    else if (first(doc, "PrincipalID") != null)
      return error(202008, "Buyer not found: " + text(doc, "PrincipalID"));
    String startDate = text(doc, "StartDate");
    String endDate = text(doc, "EndDate");
    long from = startDate == null ? 0 : Long.parseLong(startDate);
    long to = endDate == null ? Long.MAX_VALUE : Long.parseLong(endDate);
    NodeList products = doc.getElementsByTagName("Product");
    BigDecimal total = BigDecimal.ZERO;
    int count = 0, items = 0;
    long firstDate = 0, lastDate = 0;
    for (Ledger.Purchase p : ledger_.purchases())
    {
      if (!p.storeID.equals(storeID) || (uid != -1 && p.uid != uid) || p.time < from || p.time > to)
        continue;
      boolean wanted = products.getLength() == 0;
      for (int i = 0; i < products.getLength(); i++)
        wanted |= p.products.contains(products.item(i).getTextContent());
      if (!wanted)
        continue;
      total = total.add(p.amount);
      count++;
      items += p.items;
      firstDate = firstDate == 0 ? p.time : firstDate;
      lastDate = p.time;
    }
    return tag("PurchaseSummaryInfo", leaf("CurrencyCode", store.currency)
        + leaf("TotalAmount", total.toPlainString()) + leaf("TotalPurchases", String.valueOf(count))
        + leaf("TotalItemsPurchased", String.valueOf(items))
        + leaf("FirstPurchaseDate", String.valueOf(firstDate))
        + leaf("LastPurchaseDate", String.valueOf(lastDate)));
  }

  /**
   * The leaf elements under a Create or Modify request, by tag (BillTo names included).
   */
  private static Map<String, String> fields(Element parent)
  {
    Map<String, String> fields = new LinkedHashMap<String, String>();
    NodeList all = parent.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++)
    {
      Element e = (Element)all.item(i);
      if (e.getElementsByTagName("*").getLength() == 0 && !e.getTagName().equals("AccountID"))
        fields.put(e.getTagName(), e.getTextContent().trim());
    }
    return fields;
  }

  private static String header(String body, String name)
  {
    int i = body.indexOf(name);
    if (i == -1)
      return null;
    int end = body.indexOf("\r\n", i);
    return body.substring(i + name.length(), end == -1 ? body.length() : end).trim();
  }

  private static Element first(Node parent, String tag)
  {
    if (parent == null)
      return null;
    NodeList l = parent instanceof Document ? ((Document)parent).getElementsByTagName(tag)
        : ((Element)parent).getElementsByTagName(tag);
    return l.getLength() == 0 ? null : (Element)l.item(0);
  }

  private static String text(Node parent, String tag)
  {
    Element e = first(parent, tag);
    return e == null ? null : e.getTextContent().trim();
  }

  private static String error(int code, String message)
  {
    return tag("ErrorVector", tag("Error", leaf("ErrorCode", String.valueOf(code))
        + leaf("ErrorMessage", message)));
  }

  private static String tag(String name, String xml)
  {
    return "<" + name + ">" + xml + "</" + name + ">";
  }

  private static String leaf(String name, String text)
  {
    return tag(name, text.replace("&", "&amp;").replace("<", "&lt;"));
  }
}
