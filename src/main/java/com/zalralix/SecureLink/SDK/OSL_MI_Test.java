/*
 * Builds three valid items and creates a server for an HTTPS payment endpoint on port 443. If that
 * succeeds, it inserts the items, prints the return code and the offer buffer, and frees the
 * server. The whole sequence runs in the thread's constructor.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_MI_Test
{
  public static class OSL_MI_TestThread
  extends Thread
  {
    private OSL_MI_Test owner;
    
    public OSL_MI_TestThread(OSL_MI_Test owner)
    {
      super();
      
      this.owner = owner;
      
      this.owner = owner;
      
      OSL_MI miObj = new OSL_MI();
      
      // The array length supplies the item count passed to the insert call, so the count and the
      // array always agree.
      final int 	MAX_MI = 3;
      
      OSLMI_Item    anItem[];

      anItem = new OSLMI_Item[MAX_MI];

      OSL_Error       error = new OSL_Error();
      OSL_Server      aServer = new OSL_Server();
      OSL_String		  offer = new OSL_String();
      int         		result = 0;
      
      anItem[0] = new OSLMI_Item(OSLMI_Item.OSLMI_VALID, 0, "One");
      anItem[1] = new OSLMI_Item(OSLMI_Item.OSLMI_VALID, 0, "Two");
      anItem[2] = new OSLMI_Item(OSLMI_Item.OSLMI_VALID, 0, "Three");
      
      result = miObj.OSL_MakeServer(aServer, error, "https", "paydemo.example", 
        443, "/tms-ts/bin/payment.cgi");

      // 0 means success, the same value as OSL_Error.OSL_NO_ERROR; on failure only the error
      // record is printed and OSL_FreeServer is skipped.
      if (result == 0) {
        result = miObj.OSLMI_InsertItems(anItem, error, anItem.length, 
      	  0, null, 0, aServer, null, offer, 1024);

        System.out.println("tst=> OSL_MakeOffer:");
        System.out.println("tst=> \tReturned=" + result);
        System.out.println("tst=> \tbuffer=" + offer);

        miObj.OSL_FreeServer(aServer);
      }
      else {
        // OSL_Error.toString prints the status, osError and message together.
        System.err.println("OSL_MakeServer: " + error);
      }
    }
   
  }  /* OSL_MI_TestThread */

  
  public static void main(String[] args)
  {
    new OSL_MI_Test();
    System.exit(0);    
  }
  
  public OSL_MI_Test()
  {
    new OSL_MI_TestThread(this);    
  }
}
