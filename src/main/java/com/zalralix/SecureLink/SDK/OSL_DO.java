/*
 * Digital offers (the "DO" part of the SDK): servers, store keys, stores, offers read from an
 * offer template file, the template's rules, and the offer URL that carries an offer's tags with
 * a MAC keyed by the store's key. Return codes are the OSL_DOMsgsIF and OSL_PDOMsgsIF ones, 0 for
 * success; OSL_CheckOffer answers OSL_PASSED (23) or OSL_FAILED (24).
 *
 * Offer template (.ofr): one row per line, '#' starts a comment line, the cells separated by '|'
 * in the column order of OSL_OfferColumn without the error column:
 *   name|type|default|value|constraint|comment|tag|required|prohibited|valueDefault|useDefault
 * type is text (constraint: the longest length), number (constraint: min..max), money, url (a
 * value starting with '/' is taken relative to the store's catalog server) or enum (constraint:
 * the allowed values, each as name or name=code, the code being what the URL carries). required
 * and prohibited are empty (no), 1 (always) or Row=v1/v2 (when that row's value is one of those).
 * default is the value a row has when none is set, written into the URL when useDefault is 1.
 *
 * Key file: one key per line, '#' starts a comment line:
 *   storeID keyID notBefore expires secret      (dates as yyyy-MM-dd, expires inclusive)
 */
package COM.zalralix.SecureLink.SDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OSL_DO
  extends OSL_PDO
  implements OSL_DOMsgsIF
{
  static class Server
  {
    String scheme_, host_, path_;
    int port_;

    String base()
    {
      return scheme_ + "://" + host_ + ":" + port_;
    }
  }

  static class Key
  {
    String store_, id_, secret_;
    long notBefore_, expires_;
  }

  static class Store
  {
    String id_, transactUrl_;
    Object transact_;       // a Server or OSL_TxSvc.Services
    Server fulfillment_, catalog_;
    Key key_;
  }

  /* Every key read from a key file, by "store.keyID", for checking offer URLs. */
  private static final Map<String, Key> keyDB_ = new HashMap<String, Key>();

  public OSL_DO()
  {
  }

  public int OSL_MakeServer(OSL_Server server, OSL_Error err, String scheme, String host,
                            int port, String path)
  {
    server.setValue(0);
    if (!"http".equals(scheme) && !"https".equals(scheme))
      return OSL_Objects.error(err, OSLDO_E_WRONG_SCHEME, "Wrong scheme \"" + scheme + "\": http or https expected");
    if (host == null || host.length() == 0)
      return OSL_Objects.error(err, OSLDO_E_CONTENT_HOST_NOT_SET, "Host name not set");
    if (port <= 0 || port > 65535)
      return OSL_Objects.error(err, OSLDO_E_INVALID_PORT, "Invalid port " + port);
    Server s = new Server();
    s.scheme_ = scheme;
    s.host_ = host;
    s.port_ = port;
    s.path_ = (path == null) ? "" : path;
    server.setValue(OSL_Objects.put(s));
    return OSL_Objects.ok(err);
  }

  public void OSL_FreeServer(OSL_Server server)
  {
    OSL_Objects.free(server);
  }

  /**
   * Reads the key of storeId from keyFile that is valid now (of several, the one listed last).
   */
  public int OSL_GetKeyFromFile(OSL_Key key, OSL_Error err, String storeId, String keyFile)
  {
    Key[] k = new Key[1];
    int status = currentKey(err, storeId, keyFile, k);
    if (status == 0)
      key.setValue(OSL_Objects.put(k[0]));
    return status;
  }

  public void OSL_FreeKey(OSL_Key key)
  {
    OSL_Objects.free(key);
  }

  /* Reads keyFile into the key DB and puts the valid key of storeId into out[0]. */
  static int currentKey(OSL_Error err, String storeId, String keyFile, Key[] out)
  {
    boolean any = false, early = false;
    long now = System.currentTimeMillis();
    try (BufferedReader in = new BufferedReader(new FileReader(keyFile))) {
      for (String line; (line = in.readLine()) != null; ) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#"))
          continue;
        String[] f = line.split("\\s+");
        if (f.length != 5)
          return OSL_Objects.error(err, OSLDO_E_LOAD_KEYDB, "Malformed key line in " + keyFile + ": " + line);
        Key k = new Key();
        k.store_ = f[0];
        k.id_ = f[1];
        k.notBefore_ = LocalDate.parse(f[2]).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        k.expires_ = LocalDate.parse(f[3]).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        k.secret_ = f[4];
        synchronized (keyDB_) {
          keyDB_.put(k.store_ + "." + k.id_, k);
        }
        if (!k.store_.equals(storeId))
          continue;
        any = true;
        if (now < k.notBefore_)
          early = true;
        else if (now < k.expires_)
          out[0] = k;
      }
    }
    catch (IOException | RuntimeException e) {
      return OSL_Objects.error(err, OSLDO_E_LOAD_KEYDB, "Cannot load key file " + keyFile + ": " + e.getMessage());
    }
    if (!any)
      return OSL_Objects.error(err, OSLDO_E_GET_STORE_FM_KEYDB, "No key for store " + storeId + " in " + keyFile);
    if (out[0] == null)
      return early ? OSL_Objects.error(err, OSLDO_E_KEY_TOO_EARLY, "Key of store " + storeId + " not valid yet")
                   : OSL_Objects.error(err, OSLDO_E_KEY_EXPIRED, "Key of store " + storeId + " expired");
    return OSL_Objects.ok(err);
  }

  /* The key "store.keyID" of the key DB if it is valid now, else an error status. */
  static int knownKey(OSL_Error err, String kid, Key[] out)
  {
    Key k;
    synchronized (keyDB_) {
      k = keyDB_.get(kid);
    }
    if (k == null)
      return OSL_Objects.error(err, OSLDO_E_KEY_NOT_FOUND, "Key not found: kid=" + kid);
    long now = System.currentTimeMillis();
    if (now < k.notBefore_)
      return OSL_Objects.error(err, OSLDO_E_KEY_TOO_EARLY, "Key not valid yet: kid=" + kid);
    if (now >= k.expires_)
      return OSL_Objects.error(err, OSLDO_E_KEY_EXPIRED, "Key expired: kid=" + kid);
    out[0] = k;
    return 0;
  }

  /**
   * The transact server may be an OSL_Server or the OSL_TransactServices handle of a configured
   * OSL_TxSvc; the fulfillment server may be null.
   */
  public int OSL_MakeStore(OSL_Store store, OSL_Error err, String storeId, OSL_Server transact,
                           OSL_Server fulfillment, OSL_Server catalog, Object unused, OSL_Key key)
  {
    store.setValue(0);
    Store s = new Store();
    s.id_ = storeId;
    Object t = OSL_Objects.get(transact);
    s.transact_ = t;
    if (t instanceof Server)
      s.transactUrl_ = ((Server)t).base() + ((Server)t).path_;
    else if (t instanceof OSL_TxSvc.Services)
      s.transactUrl_ = ((OSL_TxSvc.Services)t).url(OSL_TransactServicesAttribute.OSL_TSA_OrderFormScript);
    else
      return OSL_Objects.error(err, OSL_E_HOST_NOT_SET, "Transact server not set");
    s.catalog_ = OSL_Objects.get(catalog, Server.class);
    if (s.catalog_ == null)
      return OSL_Objects.error(err, OSLDO_E_CONTENT_HOST_NOT_SET, "Catalog server not set");
    s.fulfillment_ = OSL_Objects.get(fulfillment, Server.class);
    s.key_ = OSL_Objects.get(key, Key.class);
    if (s.key_ == null)
      return OSL_Objects.error(err, OSLDO_E_KEY_NOT_FOUND, "Store key not set");
    if (!s.key_.store_.equals(storeId))
      return OSL_Objects.error(err, OSLDO_E_STOREID_KID_NOMATCH, "Key of store " + s.key_.store_ + " given for store " + storeId);
    store.setValue(OSL_Objects.put(s));
    return OSL_Objects.ok(err);
  }

  public void OSL_FreeStore(OSL_Store store)
  {
    OSL_Objects.free(store);
  }

  public int OSL_MakeOfferFromFile(OSL_Offer offer, OSL_Error err, String ofrFile)
  {
    offer.setValue(0);
    Offer o = new Offer();
    try (BufferedReader in = new BufferedReader(new FileReader(ofrFile))) {
      for (String line; (line = in.readLine()) != null; ) {
        if (line.trim().length() == 0 || line.trim().startsWith("#"))
          continue;
        String[] f = line.split("\\|", -1);
        if (f.length > COLUMNS - 1 || f[0].trim().length() == 0)
          return OSL_Objects.error(err, OSL_PARSE, "Malformed row in " + ofrFile + ": " + line);
        String[] cells = new String[COLUMNS];
        for (int i = 0; i < f.length; i++)
          cells[i + 1] = (f[i].trim().length() == 0) ? null : f[i].trim();
        if (o.rows_.put(cells[OSL_OfferColumn.OSL_Column_name], cells) != null)
          return OSL_Objects.error(err, OSL_ENTRY_EXIST, "Row twice in " + ofrFile + ": " + f[0]);
      }
    }
    catch (IOException e) {
      return OSL_Objects.error(err, OSL_TDF_E_OPEN_FILE, "Cannot read offer file " + ofrFile + ": " + e.getMessage());
    }
    offer.setValue(OSL_Objects.put(o));
    return OSL_Objects.ok(err);
  }

  public int OSL_SetOfferCell(OSL_Offer offer, OSL_Error err, String row, int column,
                              String value, int flags)
  {
    Offer o = OSL_Objects.get(offer, Offer.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_NULL_OFFER, "Offer not found");
    if (column < 0 || column >= COLUMNS)
      return OSL_Objects.error(err, OSL_OFFER_COL, "No such offer column: " + column);
    String[] cells = o.rows_.get(row);
    if (cells == null && row != null && row.startsWith("CF__"))
      cells = customRow(o, row);
    if (cells == null)
      return OSL_Objects.error(err, OSL_NO_ROW, "No such row in the offer: " + row);
    cells[column] = value;
    return OSL_Objects.ok(err);
  }

  /* Custom fields (CF__name) are rows of their own, carried under their name. */
  private static String[] customRow(Offer o, String name)
  {
    String[] cells = new String[COLUMNS];
    cells[OSL_OfferColumn.OSL_Column_name] = name;
    cells[OSL_OfferColumn.OSL_Column_type] = "text";
    cells[OSL_OfferColumn.OSL_Column_tag] = name;
    o.rows_.put(name, cells);
    return cells;
  }

  /* The value of a row, or its default. */
  private static String valueOf(String[] cells)
  {
    String v = cells[OSL_OfferColumn.OSL_Column_value];
    return (v != null) ? v : cells[OSL_OfferColumn.OSL_Column_default];
  }

  /* Whether a required/prohibited condition holds for the offer. */
  private static boolean holds(Offer o, String cond)
  {
    if (cond == null || cond.equals("0"))
      return false;
    if (cond.equals("1"))
      return true;
    int eq = cond.indexOf('=');
    String[] cells = (eq < 0) ? null : o.rows_.get(cond.substring(0, eq));
    String v = (cells == null) ? null : valueOf(cells);
    if (v == null)
      return false;
    for (String c : cond.substring(eq + 1).split("/"))
      if (c.equals(v))
        return true;
    return false;
  }

  /* The URL code of an enum value (null when not allowed), or the name of a code (decode). */
  private static String enumMap(String constraint, String v, boolean decode)
  {
    for (String c : (constraint == null ? "" : constraint).split(",")) {
      int eq = c.indexOf('=');
      String name = (eq < 0) ? c : c.substring(0, eq), code = (eq < 0) ? c : c.substring(eq + 1);
      if ((decode ? code : name).equals(v))
        return decode ? name : code;
    }
    return null;
  }

  /* Null when the value meets the row's type and constraint, else what is wrong. */
  private static String badValue(String[] cells, String v)
  {
    String type = cells[OSL_OfferColumn.OSL_Column_type], c = cells[OSL_OfferColumn.OSL_Column_constraint];
    if ("money".equals(type) && !v.matches("\\d+(\\.\\d{1,2})?"))
      return "not an amount";
    if ("enum".equals(type) && enumMap(c, v, false) == null)
      return "not one of " + c;
    if ("number".equals(type)) {
      if (!v.matches("-?\\d+"))
        return "not a number";
      if (c != null && c.contains("..")) {
        long n = Long.parseLong(v);
        String[] r = c.split("\\.\\.");
        if (n < Long.parseLong(r[0]) || (r.length > 1 && n > Long.parseLong(r[1])))
          return "outside " + c;
      }
    }
    if ("text".equals(type) && c != null && c.matches("\\d+") && v.length() > Integer.parseInt(c))
      return "longer than " + c;
    return null;
  }

  /**
   * Checks every row against the template's rules: required rows have a value, prohibited ones
   * none, and each value meets its type and constraint. A failing row gets its error cell set.
   */
  public int OSL_CheckOffer(OSL_Offer offer, OSL_Error err)
  {
    Offer o = OSL_Objects.get(offer, Offer.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_NULL_OFFER, "Offer not found");
    int status = OSL_PASSED;
    String msg = null;
    for (String[] cells : o.rows_.values()) {
      String v = valueOf(cells), name = cells[OSL_OfferColumn.OSL_Column_name], bad = null;
      cells[OSL_OfferColumn.OSL_Column_error] = null;
      if (v == null && holds(o, cells[OSL_OfferColumn.OSL_Column_required]))
        bad = "required";
      else if (cells[OSL_OfferColumn.OSL_Column_value] != null && holds(o, cells[OSL_OfferColumn.OSL_Column_prohibited]))
        bad = "prohibited";
      else if (v != null)
        bad = badValue(cells, v);
      if (bad != null) {
        cells[OSL_OfferColumn.OSL_Column_error] = bad;
        if (msg == null) {
          msg = name + ": " + bad;
          status = OSL_FAILED;
          OSL_Objects.error(err, "required".equals(bad) ? OSL_REQUIRED : "prohibited".equals(bad) ? OSL_PROHIBITED : OSL_FALSE, msg);
        }
      }
    }
    if (status == OSL_PASSED)
      OSL_Objects.ok(err);
    return status;
  }

  /**
   * Writes the offer as scheme://host:port/path?MAC:kid=store.key&tag=value...&ss= on the
   * store's transact server; the MAC is the HMAC-MD5, keyed by the store's key, of all that
   * follows "MAC:".
   */
  public int OSL_WriteOfferToURL(OSL_Offer offer, OSL_Error err, OSL_Store store,
                                 OSL_String out, int maxLen)
  {
    Offer o = OSL_Objects.get(offer, Offer.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_NULL_OFFER, "Offer not found");
    Store s = OSL_Objects.get(store, Store.class);
    if (s == null)
      return OSL_Objects.error(err, OSL_E_NULL_STORE, "Store not found");
    Key[] k = new Key[1];
    int status = knownKey(err, s.key_.store_ + "." + s.key_.id_, k);
    if (status != 0)
      return status;
    StringBuilder q = new StringBuilder("kid=").append(s.id_).append('.').append(k[0].id_);
    for (String[] cells : o.rows_.values()) {
      String tag = cells[OSL_OfferColumn.OSL_Column_tag];
      String v = cells[OSL_OfferColumn.OSL_Column_value];
      if (v == null && "1".equals(cells[OSL_OfferColumn.OSL_Column_useDefault]))
        v = cells[OSL_OfferColumn.OSL_Column_default];
      if (tag == null || v == null)
        continue;
      if ("enum".equals(cells[OSL_OfferColumn.OSL_Column_type]) && enumMap(cells[OSL_OfferColumn.OSL_Column_constraint], v, false) != null)
        v = enumMap(cells[OSL_OfferColumn.OSL_Column_constraint], v, false);
      if ("url".equals(cells[OSL_OfferColumn.OSL_Column_type]) && v.startsWith("/"))
        v = s.catalog_.base() + v;
      q.append('&').append(tag).append('=').append(OSL_Objects.encode(v));
    }
    q.append("&ss=");
    String url = s.transactUrl_ + "?" + OSL_Objects.mac(k[0].secret_, q.toString()) + ":" + q;
    if (url.length() > maxLen)
      return OSL_Objects.error(err, OSLDO_E_BUF_OVERFLOW, "Offer URL longer than " + maxLen);
    out.setValue(url);
    return OSL_Objects.ok(err);
  }

  /**
   * Fills the offer from an offer URL written by OSL_WriteOfferToURL: each tag's value goes into
   * the value cell of the template row with that tag. With checkMAC nonzero the URL's MAC must
   * match the key named by its kid, read before by OSL_GetKeyFromFile.
   */
  public int OSL_LoadOfferFromURL(OSL_Offer offer, OSL_Error err, String url, int checkMAC)
  {
    Offer o = OSL_Objects.get(offer, Offer.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_NULL_OFFER, "Offer not found");
    int qm = url.indexOf('?'), colon = url.indexOf(':', qm + 1);
    if (qm < 0 || colon < 0 || !url.startsWith("kid=", colon + 1))
      return OSL_Objects.error(err, OSL_E_MALFORMED_DO, "Malformed offer URL");
    String mac = url.substring(qm + 1, colon), q = url.substring(colon + 1);
    Map<String, String> tags = new LinkedHashMap<String, String>();
    for (String pair : q.split("&")) {
      int eq = pair.indexOf('=');
      if (eq < 0)
        return OSL_Objects.error(err, OSL_E_MISSING_EQU, "Missing '=' in offer URL: " + pair);
      tags.put(pair.substring(0, eq), OSL_Objects.decode(pair.substring(eq + 1)));
    }
    String kid = tags.remove("kid"), ss = tags.remove("ss");
    if (ss == null || !(ss.equals("") || ss.equals("env")))
      return OSL_Objects.error(err, OSLDO_E_UNKNOWN_SS, "Unknown ss in offer URL: " + ss);
    if (checkMAC != 0) {
      Key[] k = new Key[1];
      int status = knownKey(err, kid, k);
      if (status != 0)
        return status;
      if (!OSL_Objects.macMatches(k[0].secret_, q, mac))
        return OSL_Objects.error(err, OSL_E_MALFORMED_DO, "Offer URL MAC does not match (kid=" + kid + ")");
    }
    for (Map.Entry<String, String> t : tags.entrySet()) {
      String[] cells = null;
      for (String[] c : o.rows_.values())
        if (t.getKey().equals(c[OSL_OfferColumn.OSL_Column_tag]))
          cells = c;
      if (cells == null && t.getKey().startsWith("CF__"))
        cells = customRow(o, t.getKey());
      if (cells == null)
        return OSL_Objects.error(err, OSL_E_MALFORMED_DO, "Unknown tag in offer URL: " + t.getKey());
      String v = t.getValue();
      if ("enum".equals(cells[OSL_OfferColumn.OSL_Column_type]) && enumMap(cells[OSL_OfferColumn.OSL_Column_constraint], v, true) != null)
        v = enumMap(cells[OSL_OfferColumn.OSL_Column_constraint], v, true);
      cells[OSL_OfferColumn.OSL_Column_value] = v;
    }
    return OSL_Objects.ok(err);
  }
}
