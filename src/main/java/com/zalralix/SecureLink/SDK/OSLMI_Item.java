/*
 * Mutable record for one item, holding a status code, a quantity and an item string, with the
 * status codes 0 to 4 defined alongside. The no-argument constructor gives status 0 (OSLMI_VALID),
 * quantity 0 and an empty item.
 */
package COM.zalralix.SecureLink.SDK;

public class OSLMI_Item
{
  private int 				  status_;
  private int 				  quantity_;
  private String			  item_;
  
  public static final int OSLMI_VALID = 0;
  public static final int OSLMI_INVALID = 1;
  public static final int OSLMI_UNKNOWN = 2;
  public static final int OSLMI_NOT_RETURNED = 3;
  public static final int OSLMI_PROCESSING = 4;
	
  public OSLMI_Item()
  {
    this(0, 0, null);
  }
  
  public OSLMI_Item(int newStatus, int newQuantity, String item)
  {
    setStatus(newStatus);
    setQuantity(newQuantity);
    setItem(item);
  }

  public int getStatus()
  {
    return status_;
  }
  
  public void setStatus(int newStatus)
  {
    status_ = newStatus;
  }

  public int getQuantity()
  {
    return quantity_;
  }
  
  public void setQuantity(int newQuantity)
  {
    quantity_ = newQuantity;
  }

  public String getItem()
  {
    return item_;
  }
  
  public void setItem(String newItem)
  {
  	// A null item is stored as an empty string, so getItem and toString never yield null.
  	if (newItem == null) {
  		item_ = new String();
  	}
  	else {
    	item_ = newItem;
  	}
  }

  public String toString()
  {
    return "status=" + getStatus() + "; quantity=" + getQuantity() + 
    	"; item=" + getItem();
  }
}
