/*
 * Defines the integer codes 1 to 3 that pick how a payment is processed: authorization with
 * settlement in one step, authorization alone, or neither. The class holds only static constants,
 * and its private constructor blocks instances.
 */
package COM.zalralix.SecureLink.SDK;

public class OMTX_PaymentProcessingMode
{
  /** Instantiation not allowed: lifecycle managed by java VM **/
  private OMTX_PaymentProcessingMode() {}
  
  /**
   * Authorization followed by settlement (authorization and capture done as one step)
   **/
  public static final int OMTX_AuthSettle       = 1;
  
  /**
   * Authorization but no settlement (authorization and capture done as two steps)
   **/
  public static final int OMTX_AuthNoSettle     = 2;
  
  /**
   * No authorization and no settlement -- i.e. Credit only (for refunds)
   **/
  public static final int OMTX_NoAuthNoSettle   = 3;
}
