/*
 * Tickets (OSL_TKT): a ticket is TYPE:keyId:arguments:MAC, the arguments a query string
 * (uid, domain, ip, expire in seconds since 1970, ctx, ...) and the MAC the HMAC-MD5 of
 * "TYPE:keyId:arguments" keyed by the store's ticket secret of that key id. A ticket is valid when
 * its MAC matches, its ip is the client's address and it has not expired. An invalid ticket leads
 * to an authorization request: MAC:store=..&kid=..&type=..&url=..&ip=..&domain=..&ctx=..&v=..&rc=..&fmt=..
 * keyed by the current secret.
 *
 * Secrets file: one secret per line, '#' starts a comment line:
 *   storeID keyId TYPE secret       (the highest keyId of a store and type is the current one)
 */
package COM.zalralix.SecureLink.SDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class OSL_TKT
{
  public static final int STATUS_SUCCESS = 0;
  public static final int STATUS_INVALID_TICKET = OSL_PDOMsgsIF.OSL_E_MALFORMED_TICKET;

  /* Ticket type names by OSL_TKT_TYPE value. */
  private static final String[] TYPES = { null, "DR" };

  public OSL_TKT()
  {
  }

  private static int type(String name)
  {
    for (int i = 1; i < TYPES.length; i++)
      if (TYPES[i].equals(name))
        return i;
    return -1;
  }

  private static String typeName(int type)
  {
    return (type > 0 && type < TYPES.length) ? TYPES[type] : String.valueOf(type);
  }

  /* TYPE, keyId, arguments, MAC; null when malformed. */
  private static String[] parts(String ticket)
  {
    String[] p = (ticket == null) ? new String[0] : ticket.split(":", -1);
    if (p.length != 4 || type(p[0]) < 0 || !p[1].matches("\\d+"))
      return null;
    return p;
  }

  /** The key id of the ticket, its type into type; -1 when the ticket is malformed. */
  public int OSL_TKT_ExtractKeyIdFromTicket(String ticket, OSL_Int type)
  {
    String[] p = parts(ticket);
    if (p == null)
      return -1;
    type.setValue(type(p[0]));
    try {
      return Integer.parseInt(p[1]);
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }

  public int OSL_TKT_CheckTicketType(String ticket)
  {
    String[] p = parts(ticket);
    return (p == null) ? -1 : type(p[0]);
  }

  /** Reads the secret of store, key id (-1: the current one) and type from the secrets file. */
  public int OSL_TKT_GetSecretKey(String secretsFile, String storeID, int keyId, int ticketType,
                                  OSL_TKT_SECRETKEY key)
  {
    key.secret_ = null;
    key.keyId_ = -1;
    try (BufferedReader in = new BufferedReader(new FileReader(secretsFile))) {
      for (String line; (line = in.readLine()) != null; ) {
        String[] f = line.trim().split("\\s+");
        if (f.length != 4 || f[0].startsWith("#") || !f[0].equals(storeID) || type(f[2]) != ticketType)
          continue;
        int id = Integer.parseInt(f[1]);
        if ((keyId == -1 && id > key.keyId_) || id == keyId) {
          key.storeID_ = storeID;
          key.keyId_ = id;
          key.ticketType_ = ticketType;
          key.secret_ = f[3];
        }
      }
    }
    catch (IOException | NumberFormatException e) {
      return OSL_DOMsgsIF.OSLDO_E_LOAD_KEYDB;
    }
    return (key.secret_ == null) ? OSL_DOMsgsIF.OSLDO_E_KEY_NOT_FOUND : STATUS_SUCCESS;
  }

  public int OSL_TKT_ValidateTicket(String ticket, OSL_TKT_SECRETKEY key, String ipAddr,
                                    Object unused1, Object unused2, OSL_TKT_DATA data)
  {
    String[] p = parts(ticket);
    if (p == null || key.secret_ == null || !p[1].equals(String.valueOf(key.keyId_)))
      return STATUS_INVALID_TICKET;
    if (!OSL_Objects.macMatches(key.secret_, p[0] + ":" + p[1] + ":" + p[2], p[3]))
      return STATUS_INVALID_TICKET;
    data.args_.clear();
    data.args_.putAll(OSL_Objects.pairs(p[2], "&"));
    data.ticketType_ = type(p[0]);
    data.signature_ = p[3];
    try {
      if (!String.valueOf(ipAddr).equals(data.args_.get("ip")) ||
          Long.parseLong(data.args_.get("expire")) * 1000 < System.currentTimeMillis())
        return STATUS_INVALID_TICKET;
    }
    catch (NumberFormatException e) {
      return STATUS_INVALID_TICKET;
    }
    return STATUS_SUCCESS;
  }

  public int OSL_TKT_GetTicketType(OSL_TKT_DATA data)
  {
    return data.ticketType_;
  }

  public String OSL_TKT_GetReason(OSL_TKT_DATA data)
  {
    return data.args_.get("rc");
  }

  public String OSL_TKT_GetTicketSignature(OSL_TKT_DATA data)
  {
    return data.signature_;
  }

  public String OSL_TKT_GetUserId(OSL_TKT_DATA data)
  {
    return data.args_.get("uid");
  }

  public String OSL_TKT_GetDomain(OSL_TKT_DATA data)
  {
    return data.args_.get("domain");
  }

  public String OSL_TKT_GetUserContext(OSL_TKT_DATA data)
  {
    return data.args_.get("ctx");
  }

  public String OSL_TKT_GetTicketArgumentValue(OSL_TKT_DATA data, String name)
  {
    return data.args_.get(name);
  }

  /** Builds the authorization request for url into out, keyed by the given (current) secret. */
  public int OSL_TKT_MakeAuthRequest(String storeID, OSL_TKT_SECRETKEY key, String url,
                                     int userContext, int version, String ipAddr, String[] domains,
                                     Object unused, int ticketType, String format, String reason,
                                     OSL_String out)
  {
    if (key.secret_ == null)
      return OSL_DOMsgsIF.OSLDO_E_KEY_NOT_FOUND;
    StringBuilder d = new StringBuilder();
    for (int i = 0; domains != null && i < domains.length; i++)
      d.append(i == 0 ? "" : ",").append(domains[i]);
    String payload = "store=" + storeID + "&kid=" + key.keyId_ + "&type=" + typeName(ticketType) +
      "&url=" + OSL_Objects.encode(url) + "&ip=" + ipAddr + "&domain=" + OSL_Objects.encode(d.toString()) +
      "&ctx=" + userContext + "&v=" + version + "&rc=" + reason + "&fmt=" + format;
    out.setValue(OSL_Objects.mac(key.secret_, payload) + ":" + payload);
    return STATUS_SUCCESS;
  }

  public void OSL_TKT_DestroySecretKey(OSL_TKT_SECRETKEY key)
  {
    key.secret_ = null;
    key.keyId_ = -1;
  }

  public void OSL_TKT_DestroyTicket(String ticket)
  {
    // Java strings need no release.
  }

  public void OSL_TKT_DestroyTicketData(OSL_TKT_DATA data)
  {
    data.args_.clear();
    data.signature_ = null;
  }
}
