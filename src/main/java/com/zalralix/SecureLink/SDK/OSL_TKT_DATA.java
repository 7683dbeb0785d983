/*
 * The fields of a validated ticket, filled by OSL_TKT_ValidateTicket and read back through the
 * OSL_TKT_Get... calls.
 */
package COM.zalralix.SecureLink.SDK;

import java.util.LinkedHashMap;
import java.util.Map;

public class OSL_TKT_DATA
{
  int ticketType_;
  String signature_;
  Map<String, String> args_ = new LinkedHashMap<String, String>();

  public OSL_TKT_DATA()
  {
  }

  public String toString()
  {
    return "ticketType=" + ticketType_ + "; signature=" + signature_ + "; args=" + args_;
  }
}
