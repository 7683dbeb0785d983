/*
 * Transact services: a handle holding the OSL_TransactServicesAttribute values of one Transact
 * server. OSL_ConfigureTransactServices reads the server's configuration (GET of the configure
 * script on HostName:HttpPort) into it: the answer has one "Name=value" line per attribute, Name
 * being the attribute's name without OSL_TSA_, or "RemoteError=code message" when the server
 * refuses. Return codes are the OSL_PDOMsgsIF ones, 0 for success.
 */
package COM.zalralix.SecureLink.SDK;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Make puts a Services object into the shared OSL_Objects handle table. Set, Get and Configure
 * look it up by handle and return OSL_E_NULL_OBJECT when the handle was freed or names an object
 * of another class.
 */
public class OSL_TxSvc
  implements OSL_PDOMsgsIF
{
  /**
   * One array slot per attribute id. A null slot means the attribute is unset, and HostName has no
   * default, so it starts null.
   */
  static class Services
  {
    String[] attrs_ = new String[OSL_TransactServicesAttribute.OSL_TSA_ATTRIBUTE_COUNT];

    Services()
    {
      // These defaults stay until OSL_SetTransactServicesAttribute or a configuration answer
      // overwrites them.
      attrs_[OSL_TransactServicesAttribute.OSL_TSA_Flags] = OSL_TransactServicesAttribute.OSL_HTTP_FLAGS_NONE;
      attrs_[OSL_TransactServicesAttribute.OSL_TSA_HttpPort] = "80";
      attrs_[OSL_TransactServicesAttribute.OSL_TSA_SSLPort] = "443";
      attrs_[OSL_TransactServicesAttribute.OSL_TSA_ConnectTimeout] = "30";
      attrs_[OSL_TransactServicesAttribute.OSL_TSA_RequestTimeout] = "60";
      attrs_[OSL_TransactServicesAttribute.OSL_TSA_ConfigureScript] = "/tms-ts/bin/configure.cgi";
    }

    String get(int attr)
    {
      return attrs_[attr];
    }

    int timeout(int attr)
    {
      try {
        // An unset slot makes parseInt(null) throw NumberFormatException, and so does a non-number
        // such as "abc"; both give 0.
        return Integer.parseInt(attrs_[attr]);
      }
      catch (NumberFormatException e) {
        return 0;
      }
    }

    /* URL of a script attribute: https on the SSL port when Flags is secure, else http. */
    String url(int scriptAttr)
    {
      boolean secure = OSL_TransactServicesAttribute.OSL_HTTP_FLAGS_SECURE.equals(get(OSL_TransactServicesAttribute.OSL_TSA_Flags));
      return (secure ? "https://" : "http://") + get(OSL_TransactServicesAttribute.OSL_TSA_HostName) + ":" +
        get(secure ? OSL_TransactServicesAttribute.OSL_TSA_SSLPort : OSL_TransactServicesAttribute.OSL_TSA_HttpPort) +
        (get(scriptAttr) == null ? "" : get(scriptAttr));
    }
  }

  /* "host:port" of each SSL port that a server's configuration named (OMTX_MU speaks https there). */
  static final Set<String> sslPorts_ = ConcurrentHashMap.newKeySet();

  /* Attribute ids by their names without OSL_TSA_. */
  private static final Map<String, Integer> names_ = new HashMap<String, Integer>();
  static {
    // Only public int fields starting with OSL_TSA_ are taken; substring(8) strips that
    // 8-character prefix, so OSL_TSA_HttpPort is found under "HttpPort".
    for (Field f : OSL_TransactServicesAttribute.class.getFields())
      if (f.getName().startsWith("OSL_TSA_") && f.getType() == int.class) {
        try {
          names_.put(f.getName().substring(8), Integer.valueOf(f.getInt(null)));
        }
        catch (IllegalAccessException e) {
          // A failure here aborts class initialization, so no OSL_TxSvc call can run.
          throw new IllegalStateException(e);
        }
      }
  }

  public OSL_TxSvc()
  {
  }

  public int OSL_MakeTransactServices(OSL_TransactServices services, OSL_Error err)
  {
    // The handle value goes into services, and the caller passes it to every other call on this
    // object.
    services.setValue(OSL_Objects.put(new Services()));
    return OSL_Objects.ok(err);
  }

  public void OSL_FreeTransactServices(OSL_TransactServices services)
  {
    OSL_Objects.free(services);
  }

  public int OSL_SetTransactServicesAttribute(OSL_TransactServices services, OSL_Error err,
                                              int attr, String value)
  {
    Services s = OSL_Objects.get(services, Services.class);
    if (s == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Transact services not made");
    // Rejects ids outside the array before indexing; an id equal to OSL_TSA_ATTRIBUTE_COUNT is out
    // of range too.
    if (attr < 0 || attr >= OSL_TransactServicesAttribute.OSL_TSA_ATTRIBUTE_COUNT)
      return OSL_Objects.error(err, OSL_E_INVALID_ATTRIBUTE, "Invalid attribute " + attr);
    // A null value unsets the slot; Get then returns OSL_E_PROPERTY_NOT_SET, and a null HostName
    // makes Configure fail.
    s.attrs_[attr] = value;
    return OSL_Objects.ok(err);
  }

  public int OSL_GetTransactServicesAttribute(OSL_TransactServices services, OSL_Error err,
                                              int attr, OSL_DString out)
  {
    // Cleared first so that no failure path leaves an earlier value in out.
    out.setValue(null);
    Services s = OSL_Objects.get(services, Services.class);
    if (s == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Transact services not made");
    if (attr < 0 || attr >= OSL_TransactServicesAttribute.OSL_TSA_ATTRIBUTE_COUNT)
      return OSL_Objects.error(err, OSL_E_INVALID_ATTRIBUTE, "Invalid attribute " + attr);
    if (s.attrs_[attr] == null)
      return OSL_Objects.error(err, OSL_E_PROPERTY_NOT_SET, "Attribute " + attr + " not set");
    out.setValue(s.attrs_[attr]);
    return OSL_Objects.ok(err);
  }

  public int OSL_ConfigureTransactServices(OSL_TransactServices services, OSL_Error err,
                                           OSL_RemoteError remoteErr)
  {
    Services s = OSL_Objects.get(services, Services.class);
    if (s == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Transact services not made");
    if (s.get(OSL_TransactServicesAttribute.OSL_TSA_HostName) == null)
      return OSL_Objects.error(err, OSL_E_HOST_NOT_SET, "HostName not set");
    // Always plain http on HttpPort, whatever Flags says, unlike Services.url.
    String url = "http://" + s.get(OSL_TransactServicesAttribute.OSL_TSA_HostName) + ":" +
      s.get(OSL_TransactServicesAttribute.OSL_TSA_HttpPort) + s.get(OSL_TransactServicesAttribute.OSL_TSA_ConfigureScript);
    OSL_Http r = OSL_Http.send("GET", url, null, null, s.timeout(OSL_TransactServicesAttribute.OSL_TSA_ConnectTimeout),
                               s.timeout(OSL_TransactServicesAttribute.OSL_TSA_RequestTimeout));
    // On failure, err already holds the phase's code and message, and that code is returned
    // unchanged.
    int status = httpStatus(err, r);
    if (status != 0)
      return status;
    int n = 0;
    // Lines may end in LF or CRLF. Lines without '=' are skipped. The split is at the first '=',
    // so values may contain '='.
    for (String line : r.body_.split("\r?\n")) {
      int eq = line.indexOf('=');
      if (eq < 0)
        continue;
      String name = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
      // A RemoteError line stops parsing at once; attributes set from earlier lines stay in s.
      if (name.equals("RemoteError"))
        return remoteError(err, remoteErr, value);
      // Unknown names are ignored and not counted. A repeated name overwrites the slot and counts
      // again.
      Integer attr = names_.get(name);
      if (attr != null) {
        s.attrs_[attr.intValue()] = value;
        n++;
      }
    }
    // Reached when no line named a known attribute, so s is unchanged.
    if (n == 0)
      return OSL_Objects.error(err, OSL_E_MALFORMED_RESPONSE, "No configuration in the answer of " + url);
    // Records the host with the SSL port, which is the one the answer gave or the "443" default.
    sslPorts_.add(s.get(OSL_TransactServicesAttribute.OSL_TSA_HostName) + ":" + s.get(OSL_TransactServicesAttribute.OSL_TSA_SSLPort));
    return OSL_Objects.ok(err);
  }

  /* 0 when the request went through, else the OSL code of the failed phase. */
  static int httpStatus(OSL_Error err, OSL_Http r)
  {
    // Any failure value other than the three phases listed is reported as OSL_E_HTTP_STATUS_NOTOK.
    switch (r.failure_) {
    case OSL_Http.OK:
      return 0;
    case OSL_Http.CONNECT:
      return OSL_Objects.error(err, OSL_E_CONNECT_FAILURE, r.message_);
    case OSL_Http.WRITE:
      return OSL_Objects.error(err, OSL_E_WRITE_FAILURE, r.message_);
    case OSL_Http.READ:
      return OSL_Objects.error(err, OSL_E_READ_FAILURE, r.message_);
    default:
      return OSL_Objects.error(err, OSL_E_HTTP_STATUS_NOTOK, r.message_);
    }
  }

  /* A "code message" remote error: into remoteErr, and OSL_E_REMOTE_ERROR. */
  static int remoteError(OSL_Error err, OSL_RemoteError remoteErr, String value)
  {
    // "42 bad key" gives code 42 and message "bad key"; "42" gives code 42 and message ""; "oops"
    // fails to parse, giving OE_GENERIC_ERROR and "".
    int sp = value.indexOf(' ');
    int code;
    try {
      code = Integer.parseInt(sp < 0 ? value : value.substring(0, sp));
    }
    catch (NumberFormatException e) {
      code = OSL_OEAPI_ErrorCodes.OE_GENERIC_ERROR;
    }
    if (remoteErr != null) {
      remoteErr.setStatus(code);
      remoteErr.setMessage(sp < 0 ? "" : value.substring(sp + 1));
    }
    // err gets the raw value whether or not remoteErr was given.
    return OSL_Objects.error(err, OSL_E_REMOTE_ERROR, "Remote error " + value);
  }
}
