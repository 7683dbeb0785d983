/*
 * Holds an identifier string filled in by the SDK (OSL_GenerateID, and the ids of payment brands,
 * shippers and payment accounts). A null id is kept as an empty string.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_ID
{
  private String id_ = "";

  public OSL_ID()
  {
  }

  public String getID()
  {
    return id_;
  }

  void setID(String newID)
  {
    id_ = (newID == null) ? "" : newID;
  }

  public String toString()
  {
    return getID();
  }
}
