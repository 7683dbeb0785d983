/*
 * Runs one manual check that a transaction handle can be initialised and then freed, printing the
 * status code returned by the init call.
 */
package COM.zalralix.SecureLink.SDK;

public class OMTX_Test
{
  public static class OMTX_TestThread
  extends Thread
  {
    private OMTX_Test owner;
    
    /**
     * The check runs inside this constructor, on the caller's thread, and not in run.
     */
    public OMTX_TestThread(OMTX_Test owner)
    {
      super();
      
      this.owner = owner;
      
      this.owner = owner;
      
      OMTX omObj = new OMTX();
      
      OMTX_Handle omHandle = new OMTX_Handle();
      
      int result = 0;
      
      result = omObj.OMTX_InitTransact(omHandle);
      
      System.out.println("tst=> OMTX_InitTransact:");
      System.out.println("tst=> \tReturned=" + result);
      
      // The handle is freed whatever code the init call returned.
      omObj.OMTX_FreeTransact(omHandle);
    }
   
  }  /* OMTX_TestThread */

  
  public static void main(String[] args)
  {
    new OMTX_Test();
    System.exit(0);
  }
  
  public OMTX_Test()
  {
    new OMTX_TestThread(this);    
  }
}
