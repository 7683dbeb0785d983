/*
 * The SDK's handle table: every OSL_Handle value handed out by a Make call is a key into this
 * table, so the handles of one SDK object can be used through any other (a store made through
 * OSL_DO, an offer read through OSL_PDO). Free calls remove the entry and set the handle to 0.
 * Also holds the helpers the SDK classes share: setting an error,
 * the HMAC used for every MAC, URL encoding, and reading "name=value" pairs.
 */
package COM.zalralix.SecureLink.SDK;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class OSL_Objects
{
  private static final Map<Long, Object> table_ = new HashMap<Long, Object>();
  private static long next_ = 1;

  private OSL_Objects() {}

  static synchronized long put(Object o)
  {
    long h = next_++;
    table_.put(Long.valueOf(h), o);
    return h;
  }

  static synchronized Object get(OSL_Handle h)
  {
    return (h == null) ? null : table_.get(Long.valueOf(h.getValue()));
  }

  /* The object behind h when it is of class c, else null. */
  static <T> T get(OSL_Handle h, Class<T> c)
  {
    Object o = get(h);
    return c.isInstance(o) ? c.cast(o) : null;
  }

  static synchronized void free(OSL_Handle h)
  {
    if (h != null) {
      table_.remove(Long.valueOf(h.getValue()));
      h.setValue(0);
    }
  }

  /* Sets status and message on err (when given) and returns the status. */
  static int error(OSL_Error err, int status, String message)
  {
    if (err != null) {
      err.setStatus(status);
      err.setMessage(message);
    }
    return status;
  }

  static int ok(OSL_Error err)
  {
    return error(err, 0, null);
  }

  /* Hex HMAC-MD5 (32 characters) of data under secret. */
  static String mac(String secret, String data)
  {
    try {
      Mac m = Mac.getInstance("HmacMD5");
      m.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacMD5"));
      byte[] b = m.doFinal(data.getBytes("UTF-8"));
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < b.length; i++)
        sb.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
      return sb.toString();
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /* Whether mac is the MAC of data under secret, compared in constant time. */
  static boolean macMatches(String secret, String data, String mac)
  {
    return MessageDigest.isEqual(mac(secret, data).getBytes(StandardCharsets.UTF_8),
                                 mac.getBytes(StandardCharsets.UTF_8));
  }

  static String encode(String s)
  {
    try {
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
    catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  static String decode(String s)
  {
    try {
      return URLDecoder.decode(s, "UTF-8");
    }
    catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /* The "name=value" pairs of text split at sep (a regex), values decoded; null text has none. */
  static Map<String, String> pairs(String text, String sep)
  {
    Map<String, String> m = new LinkedHashMap<String, String>();
    for (String pair : (text == null ? "" : text).split(sep)) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        m.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
    }
    return m;
  }
}
