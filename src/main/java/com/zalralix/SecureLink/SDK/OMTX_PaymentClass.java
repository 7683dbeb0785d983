/*
 * Holds the integer codes for payment kinds, 1 to 3, as static constants in a class that cannot be
 * instantiated.
 */
package COM.zalralix.SecureLink.SDK;

public class OMTX_PaymentClass
{
  /** Instantiation not allowed: lifecycle managed by Java VM **/
  private OMTX_PaymentClass() {}
  
  /**
   * Credit Card
   **/
  public static final int OMTX_CreditCard     = 1;

  /**
   * Test Currency
   **/
  public static final int OMTX_TestCurrency   = 2;
  
  /**
   * Purchase Order
   **/
  public static final int OMTX_PurchaseOrder  = 3;
}
