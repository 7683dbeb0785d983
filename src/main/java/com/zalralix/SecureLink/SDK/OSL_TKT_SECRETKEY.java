/*
 * A ticket secret key read from a secrets file by OSL_TKT_GetSecretKey: store, key id, ticket
 * type and the secret. toString leaves the secret out.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_TKT_SECRETKEY
{
  String storeID_;
  int keyId_ = -1;
  int ticketType_;
  String secret_;

  public OSL_TKT_SECRETKEY()
  {
  }

  public String toString()
  {
    return "storeID=" + storeID_ + "; keyId=" + keyId_ + "; ticketType=" + ticketType_ +
      "; secret=" + ((secret_ == null) ? "(null)" : "****");
  }
}
