/*
 * Buyer profiles on the Transact server (the MU API). An MU handle is bound to a server, port,
 * store and the store's key (from the key file); OMTX_MUSignon signs the merchant on and keeps the
 * session the server gives. Each request goes to the bpapi script as a query
 * (op, store, session data, and a MAC of the query keyed by the store key), over https when the
 * port is the SSL port that the server's configuration named (OSL_ConfigureTransactServices);
 * Prepare calls build the request, OMTX_MUTransmit sends it, Finish calls read the answer. Bodies
 * and answers are "name=value" lines, values URL-encoded; every answer has a "status=N" line, 0 for
 * success.
 * A profile is sent as accessName, locale, UID, address.Field (the OMTX_Address fields),
 * cf.Name (custom fields), challenge.N.question/answer and password, each prefixed by "user.N."
 * in an establish or modify request; an establish/modify answer gives each user's UID, errorCode
 * and errorCodeList ("major:minor,..."). Return codes are 0, the server's status, or the
 * OSL_PDOMsgsIF codes of the SDK's HTTP.
 */
package COM.zalralix.SecureLink.SDK;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Inherits OMTX's transaction handle. Each MU handle that OMTX_MUInitHandle makes is added to its
 * Transact's handle list, so OMTX_FreeTransact frees any MU handle the caller did not free with
 * OMTX_MUFreeHandle.
 */
public class OMTX_MU
  extends OMTX
  implements OSL_PDOMsgsIF
{
  /**
   * The url of every request this class builds: signon, getprofile, establish and modify all go to
   * this one script, told apart by the op in the query.
   */
  static final String SCRIPT = "/tms-ts/bin/bpapi.cgi";

  /**
   * Per-handle state. session_ stays empty until OMTX_MUSignon succeeds, and codeSet_ is sent in
   * every query as "UTF8" until OMTX_MUSetCodeSet changes it.
   */
  static class MU
  {
    String server_, codeSet_ = "UTF8", session_ = "";
    int port_, store_;
    OSL_DO.Key key_;
  }

  /* The OMTX_Address fields, by their getter names without "get". */
  private static final List<String> addressFields_ = new ArrayList<String>();
  static {
    // Collects each no-argument getter returning String, taking the name after "get", so getCity
    // would give "City". writeProfile calls these getters, and readProfile accepts only "address."
    // keys whose suffix is in this list.
    for (Method m : OMTX_Address.class.getDeclaredMethods())
      if (m.getName().startsWith("get") && m.getReturnType() == String.class && m.getParameterTypes().length == 0)
        addressFields_.add(m.getName().substring(3));
    // getDeclaredMethods gives no fixed order, so sorting keeps the address lines of a request
    // body in the same order on every run.
    java.util.Collections.sort(addressFields_);
  }

  public OMTX_MU()
  {
  }

  public int OMTX_MUInitHandle(OMTX_Handle transact, String server, int port, int storeID,
                               String keyFile, OMTX_MUHandle handle)
  {
    // Zeroed first, so on any early error return the caller's handle holds 0 rather than an old
    // value.
    handle.setValue(0);
    Transact t = OSL_Objects.get(transact, Transact.class);
    if (t == null)
      return OSL_E_NULL_OBJECT;
    if (server == null || server.length() == 0)
      return OSL_E_HOST_NOT_SET;
    if (port <= 0 || port > 65535)
      return OSL_E_INVALID_PORT;
    MU mu = new MU();
    OSL_DO.Key[] k = new OSL_DO.Key[1];
    // Reads the whole key file into OSL_DO's key DB and picks this store's key that is valid now.
    // Its error status is returned as is; with a null error object there is no message.
    int status = OSL_DO.currentKey(null, String.valueOf(storeID), keyFile, k);
    if (status != 0)
      return status;
    mu.server_ = server;
    mu.port_ = port;
    mu.store_ = storeID;
    mu.key_ = k[0];
    // The handle joins the transaction only once every check has passed, so a failed init leaves
    // nothing for OMTX_FreeTransact to free.
    handle.setValue(OSL_Objects.put(mu));
    t.handles_.add(handle);
    return 0;
  }

  public void OMTX_MUFreeHandle(OMTX_Handle transact, OMTX_MUHandle handle)
  {
    Transact t = OSL_Objects.get(transact, Transact.class);
    if (t != null)
      t.handles_.remove(handle);
    // The handle is freed even when the transaction is not found.
    OSL_Objects.free(handle);
  }

  public int OMTX_MUSetCodeSet(OMTX_MUHandle handle, String codeSet)
  {
    MU mu = OSL_Objects.get(handle, MU.class);
    if (mu == null)
      return OSL_E_NULL_OBJECT;
    if (codeSet == null || codeSet.length() == 0)
      return OSL_E_MISSING_CODESET;
    mu.codeSet_ = codeSet;
    return 0;
  }

  /* The query of an operation, with the store, code set, session and the query's MAC. */
  private static String query(MU mu, String op, String rest)
  {
    // With store 12, key 12.3 and no session yet, this gives
    // "op=signon&store=12&codeset=UTF8&session=&kid=12.3", then rest. Only rest is URL-encoded
    // here, by its callers.
    String q = "op=" + op + "&store=" + mu.store_ + "&codeset=" + mu.codeSet_ + "&session=" + mu.session_ +
      "&kid=" + mu.key_.store_ + "." + mu.key_.id_ + rest;
    // The MAC covers everything before it, rest included, so no part of the query can be changed
    // after this without breaking the MAC.
    return q + "&mac=" + OSL_Objects.mac(mu.key_.secret_, q);
  }

  /* The answer's status: 0, the server's status, or OSL_E_MALFORMED_RESPONSE without one. */
  private static int status(Map<String, String> answer)
  {
    try {
      // A missing status line gives null, which parseInt rejects with NumberFormatException, so
      // both a missing and a non-numeric status come out as OSL_E_MALFORMED_RESPONSE.
      return Integer.parseInt(answer.get("status"));
    }
    catch (NumberFormatException e) {
      return OSL_E_MALFORMED_RESPONSE;
    }
  }

  public int OMTX_MUSignon(OMTX_MUHandle handle, String merchant, String password)
  {
    MU mu = OSL_Objects.get(handle, MU.class);
    if (mu == null)
      return OSL_E_NULL_OBJECT;
    OSL_String reply = new OSL_String();
    // The merchant and password travel in the POST body, encoded, not in the MACed query. The
    // query still carries the current, possibly empty, session.
    int status = OMTX_MUTransmit(handle, SCRIPT, query(mu, "signon", ""), "",
                                 "merchant=" + OSL_Objects.encode(merchant) + "\npassword=" + OSL_Objects.encode(password) + "\n",
                                 reply);
    if (status != 0)
      return status;
    Map<String, String> answer = OSL_Objects.pairs(reply.getValue(), "\r?\n");
    status = status(answer);
    // The session is kept only on success. Every later query built for this handle carries it.
    if (status == 0)
      mu.session_ = answer.get("session");
    return status;
  }

  public int OMTX_MUTransmit(OMTX_MUHandle handle, String url, String query, String headers,
                             String post, OSL_String reply)
  {
    MU mu = OSL_Objects.get(handle, MU.class);
    if (mu == null)
      return OSL_E_NULL_OBJECT;
    // Uses https only when this exact "server:port" pair was registered as an SSL port; any other
    // port on the same host goes over plain http.
    String scheme = OSL_TxSvc.sslPorts_.contains(mu.server_ + ":" + mu.port_) ? "https://" : "http://";
    // A null post makes a GET, and any other post, even an empty one, makes a POST. A null or
    // empty query adds no '?'.
    OSL_Http r = OSL_Http.send(post == null ? "GET" : "POST", scheme + mu.server_ + ":" + mu.port_ + url +
                               (query == null || query.length() == 0 ? "" : "?" + query), headers, post, 30, 60);
    // reply is set only when the HTTP status maps to 0; on failure the caller's reply keeps its
    // old value.
    int status = OSL_TxSvc.httpStatus(null, r);
    if (status == 0)
      reply.setValue(r.body_);
    return status;
  }

  private int profilePrepare(OMTX_MUHandle handle, int profileClass, String key, OSL_String url,
                             OSL_String query, OSL_String headers)
  {
    MU mu = OSL_Objects.get(handle, MU.class);
    if (mu == null)
      return OSL_E_NULL_OBJECT;
    url.setValue(SCRIPT);
    // ClassA gives "A"; any other class value gives "B". key is a ready query fragment such as
    // "&uid=42" or "&name=" plus the encoded name.
    query.setValue(query(mu, "getprofile", "&class=" + (profileClass == OMTX_MUProfileClass.ClassA ? "A" : "B") + key));
    headers.setValue("Content-Type: text/plain\r\n");
    return 0;
  }

  public int OMTX_MUGetProfilePrepare(OMTX_MUHandle handle, int profileClass, String accessName,
                                      OSL_String url, OSL_String query, OSL_String headers)
  {
    return profilePrepare(handle, profileClass, "&name=" + OSL_Objects.encode(accessName), url, query, headers);
  }

  public int OMTX_MUGetProfilePrepare(OMTX_MUHandle handle, int profileClass, long uid,
                                      OSL_String url, OSL_String query, OSL_String headers)
  {
    return profilePrepare(handle, profileClass, "&uid=" + uid, url, query, headers);
  }

  public int OMTX_MUGetProfileFinish(OMTX_MUHandle handle, String reply, OMTX_MUUserProfile profile)
  {
    // Splits the answer into name=value pairs on LF or CRLF line ends.
    Map<String, String> answer = OSL_Objects.pairs(reply, "\r?\n");
    int status = status(answer);
    if (status != 0)
      return status;
    readProfile(answer, profile);
    return 0;
  }

  private int getProfile(OMTX_MUHandle handle, int profileClass, String key, OMTX_MUUserProfile profile)
  {
    OSL_String url = new OSL_String(), query = new OSL_String(), headers = new OSL_String(), reply = new OSL_String();
    int status = profilePrepare(handle, profileClass, key, url, query, headers);
    if (status == 0)
      status = OMTX_MUTransmit(handle, url.getValue(), query.getValue(), headers.getValue(), null, reply);
    // Runs prepare, then a GET with no body, then finish. It stops at the first nonzero status and
    // returns it.
    return (status == 0) ? OMTX_MUGetProfileFinish(handle, reply.getValue(), profile) : status;
  }

  public int OMTX_MUGetProfileByUID(OMTX_MUHandle handle, int profileClass, long uid, OMTX_MUUserProfile profile)
  {
    return getProfile(handle, profileClass, "&uid=" + uid, profile);
  }

  public int OMTX_MUGetProfileByName(OMTX_MUHandle handle, int profileClass, String accessName,
                                     OMTX_MUUserProfile profile)
  {
    return getProfile(handle, profileClass, "&name=" + OSL_Objects.encode(accessName), profile);
  }

  /* An unset (empty) value is left out, so a modify changes only the fields sent. */
  private static void line(StringBuilder sb, String name, Object value)
  {
    // A null or empty value writes nothing. A UID of 0 is still sent, since Long 0 prints as "0".
    if (value != null && value.toString().length() > 0)
      sb.append(name).append('=').append(OSL_Objects.encode(value.toString())).append('\n');
  }

  private static void writeProfile(StringBuilder sb, String p, OMTX_MUUserProfile profile)
  {
    line(sb, p + "accessName", profile.getAccessName());
    line(sb, p + "locale", profile.getLocale());
    try {
      for (String f : addressFields_)
        line(sb, p + "address." + f, OMTX_Address.class.getMethod("get" + f).invoke(profile.getAddress()));
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // Only the first getCustomFieldsCount entries are read, and null entries are skipped.
    for (int i = 0; i < profile.getCustomFieldsCount(); i++)
      if (profile.getCustomFields()[i] != null)
        line(sb, p + "cf." + profile.getCustomFields()[i].getName(), profile.getCustomFields()[i].getValue());
  }

  private static void readProfile(Map<String, String> answer, OMTX_MUUserProfile profile)
  {
    List<OMTX_MUCustomField> cf = new ArrayList<OMTX_MUCustomField>();
    try {
      for (Map.Entry<String, String> e : answer.entrySet()) {
        String k = e.getKey(), v = e.getValue();
        // Keys outside the profile, such as status or session, match no branch and are ignored.
        if (k.equals("accessName"))
          profile.setAccessName(v);
        else if (k.equals("locale"))
          profile.setLocale(v);
        else if (k.equals("UID"))
          profile.setUID(Long.parseLong(v));
        else if (k.equals("creationDate"))
          profile.setCreationDate(Long.parseLong(v));
        else if (k.equals("lastSignonDate"))
          profile.setLastSignonDate(Long.parseLong(v));
        else if (k.startsWith("address.") && addressFields_.contains(k.substring(8)))
          OMTX_Address.class.getMethod("set" + k.substring(8), String.class).invoke(profile.getAddress(), v);
        else if (k.startsWith("cf."))
          cf.add(new OMTX_MUCustomField(k.substring(3), v));
      }
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    // Custom fields are replaced only when the answer carried at least one "cf." line; otherwise
    // the profile keeps the ones it had.
    if (!cf.isEmpty())
      profile.setCustomFields(cf.toArray(new OMTX_MUCustomField[cf.size()]));
  }

  private int updatePrepare(String op, OMTX_MUHandle handle, OMTX_MUUserDetails[] details, int n,
                            OSL_String url, OSL_String query, OSL_String headers, OSL_String post)
  {
    MU mu = OSL_Objects.get(handle, MU.class);
    if (mu == null)
      return OSL_E_NULL_OBJECT;
    // n must lie in 1..details.length, and only the first n details are sent.
    if (details == null || n <= 0 || n > details.length)
      return OSL_E_NO_ITEMS;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) {
      // Every line of user i is prefixed with its index, so user 0's password goes out as
      // "user.0.password=...".
      String p = "user." + i + ".";
      // The UID is sent only for modify, because an establish gets each user's UID from the
      // answer.
      if (op.equals("modify"))
        line(sb, p + "UID", Long.valueOf(details[i].getUID()));
      line(sb, p + "password", details[i].getPassword());
      writeProfile(sb, p, details[i].getProfile());
      // Challenges are numbered by their array position, so a null entry leaves a gap in the
      // numbers sent.
      for (int j = 0; j < details[i].getChallengesCount(); j++)
        if (details[i].getChallenges()[j] != null) {
          line(sb, p + "challenge." + j + ".question", details[i].getChallenges()[j].getChallenge());
          line(sb, p + "challenge." + j + ".answer", details[i].getChallenges()[j].getResponse());
        }
    }
    url.setValue(SCRIPT);
    query.setValue(query(mu, op, "&count=" + n));
    // Content-Length counts UTF-8 bytes, not characters, so "é" counts as 2.
    headers.setValue("Content-Type: text/plain\r\nContent-Length: " + sb.toString().getBytes(StandardCharsets.UTF_8).length + "\r\n");
    post.setValue(sb.toString());
    return 0;
  }

  public int OMTX_MUEstablishPrepare(OMTX_MUHandle handle, OMTX_MUUserDetails[] details, int n,
                                     OSL_String url, OSL_String query, OSL_String headers, OSL_String post)
  {
    return updatePrepare("establish", handle, details, n, url, query, headers, post);
  }

  public int OMTX_MUModifyPrepare(OMTX_MUHandle handle, OMTX_MUUserDetails[] details, int n,
                                  OSL_String url, OSL_String query, OSL_String headers, OSL_String post)
  {
    return updatePrepare("modify", handle, details, n, url, query, headers, post);
  }

  /* Each user's UID, errorCode and errorCodeList from the answer. */
  private static int updateFinish(OMTX_MUUserDetails[] details, int n, String reply)
  {
    Map<String, String> answer = OSL_Objects.pairs(reply, "\r?\n");
    int status = status(answer);
    if (status != 0)
      return status;
    // Bounded by both n and the array length, so a short details array cannot overrun.
    for (int i = 0; i < n && i < details.length; i++) {
      String p = "user." + i + ".";
      try {
        // A missing UID or errorCode counts as 0. The UID is copied into the user's profile as
        // well.
        details[i].setUID(Long.parseLong(answer.getOrDefault(p + "UID", "0")));
        details[i].getProfile().setUID(details[i].getUID());
        details[i].setErrorCode(Integer.parseInt(answer.getOrDefault(p + "errorCode", "0")));
      }
      catch (NumberFormatException e) {
        return OSL_E_MALFORMED_RESPONSE;
      }
      // errorCodeList stays null when the answer has no such line for this user.
      details[i].setErrorCodeList(answer.get(p + "errorCodeList"));
    }
    return 0;
  }

  public int OMTX_MUEstablishFinish(OMTX_MUHandle handle, OMTX_MUUserDetails[] details, int n, String reply)
  {
    // The handle is not used. Establish and modify answers are read the same way.
    return updateFinish(details, n, reply);
  }

  public int OMTX_MUModifyFinish(OMTX_MUHandle handle, OMTX_MUUserDetails[] details, int n, String reply)
  {
    return updateFinish(details, n, reply);
  }
}
