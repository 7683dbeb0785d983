/*
 * Exercises server creation once with an empty scheme, host and path and port 0, prints the return
 * code, the resulting handle and every field of the error record, then frees the server.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_DO_Test
{
  public static class OSL_DO_TestThread
  extends Thread
  {
    private OSL_DO_Test owner;
    
    /**
     * The whole check runs inside this constructor, on the caller's thread.
     */
    public OSL_DO_TestThread(OSL_DO_Test owner)
    {
      super();
      
      this.owner = owner;
      
      this.owner = owner;
      
      OSL_DO doObj = new OSL_DO();
      OSL_Server        aServer = new OSL_Server();
      OSL_Error         error = new OSL_Error();
      int result = 0;
      
      // The result is only printed; the server is freed below whatever was returned.
      result = doObj.OSL_MakeServer(aServer, error, "", "", 0, "");
      
      System.out.println("tst=> OSL_MakeServer:");
      System.out.println("tst=> \tReturned=" + result);
      System.out.println("tst=> \tOSL_Server=" + aServer.getValue());
      System.out.println("tst=> \tOSL_Error=");
      System.out.println("tst=> \t\tstatus:  " + error.getStatus());
      System.out.println("tst=> \t\tosError: " + error.getOsError());
      System.out.println("tst=> \t\tmessage: " + error.getMessage());

      doObj.OSL_FreeServer(aServer);
    }
   
  }  /* OSL_DO_TestThread */

  
  public static void main(String[] args)
  {
    new OSL_DO_Test();
    System.exit(0);    
  }
  
  public OSL_DO_Test()
  {
    new OSL_DO_TestThread(this);    
  }
}
