/*
 * Multi-item insertion (OSLMI): sends a list of items to the Transact server's multi-item script
 * (the server given) and receives the offer for all of them. The request is a POST whose body has
 * one "item.N=name" and "qty.N=quantity" line per item; the answer has a "status.N=code" line per
 * item (OSLMI_Item status codes) and a "url=offer" line, or "RemoteError=code message". Return
 * codes are the OSL_MIMsgsIF ones, 0 for success.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_MI
  extends OSL_DO
  implements OSL_MIMsgsIF
{
  public OSL_MI()
  {
  }

  public int OSLMI_InsertItems(OSLMI_Item[] items, OSL_Error err, int count, int flags,
                               Object unused1, int timeout, OSL_Server server, Object unused2,
                               OSL_String out, int maxLen)
  {
    if (count <= 0 || items == null)
      return OSL_Objects.error(err, OSLMI_E_NO_ITEMS, "No items");
    if (timeout < 0)
      return OSL_Objects.error(err, OSLMI_E_NEGATIVE_TIMEOUT, "Negative timeout");
    Server s = OSL_Objects.get(server, Server.class);
    if (s == null)
      return OSL_Objects.error(err, OSLMI_E_MISSING_CS_HOST, "Server not set");
    if (s.path_.length() == 0)
      return OSL_Objects.error(err, OSLMI_E_MISSING_CS_PATHNAME, "Server has no path");
    StringBuilder body = new StringBuilder("count=").append(count).append('\n');
    for (int i = 0; i < count; i++) {
      if (i >= items.length || items[i] == null || items[i].getQuantity() < 0)
        return OSL_Objects.error(err, OSLMI_E_BAD_ITEM, "Bad item " + i);
      body.append("item.").append(i).append('=').append(OSL_Objects.encode(items[i].getItem())).append('\n');
      body.append("qty.").append(i).append('=').append(items[i].getQuantity()).append('\n');
    }
    OSL_Http r = OSL_Http.send("POST", s.base() + s.path_, "Content-Type: text/plain\r\n", body.toString(),
                               timeout, timeout);
    switch (r.failure_) {
    case OSL_Http.CONNECT:
      return OSL_Objects.error(err, OSLMI_E_CONNECT_FAILURE, r.message_);
    case OSL_Http.WRITE:
      return OSL_Objects.error(err, OSLMI_E_WRITE_FAILURE, r.message_);
    case OSL_Http.READ:
      return OSL_Objects.error(err, OSLMI_E_READ_FAILURE, r.message_);
    case OSL_Http.STATUS:
      return OSL_Objects.error(err, OSLMI_E_HTTP_STATUS_NOTOK, r.message_);
    default:
      break;
    }
    String url = null;
    for (int i = 0; i < count; i++)
      items[i].setStatus(OSLMI_Item.OSLMI_NOT_RETURNED);
    for (String line : r.body_.split("\r?\n")) {
      int eq = line.indexOf('=');
      if (eq < 0)
        continue;
      String name = line.substring(0, eq), value = line.substring(eq + 1);
      if (name.equals("RemoteError"))
        return OSL_Objects.error(err, OSLMI_E_REMOTE_ERROR, "Remote error " + value);
      if (name.equals("url"))
        url = value;
      else if (name.startsWith("status.")) {
        int i = Integer.parseInt(name.substring(7));
        if (i >= 0 && i < count)
          items[i].setStatus(Integer.parseInt(value));
      }
    }
    if (url == null)
      return OSL_Objects.error(err, OSLMI_E_MISSING_URL, "No offer URL in the answer");
    if (url.length() > maxLen)
      return OSL_Objects.error(err, OSLMI_E_BUF_OVERFLOW, "Offer longer than " + maxLen);
    out.setValue(url);
    return OSL_Objects.ok(err);
  }
}
