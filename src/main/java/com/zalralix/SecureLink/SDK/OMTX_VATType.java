/*
 * Gives the three integer codes that say whether order amounts include VAT (0), exclude it (1) or
 * are exempt (2).
 */
package COM.zalralix.SecureLink.SDK;

public class OMTX_VATType
{
  /** Instantiation not allowed: lifecycle managed by java VM **/
  private OMTX_VATType() {}
  
  /**
   * Order amounts given are inclusive of VAT
   **/
  public static final int OMTX_Inclusive      = 0;
  
  /**
   * Order amounts given are exclusive of VAT
   **/
  public static final int OMTX_Exclusive      = 1;
  
  /**
   * No VAT
   **/
  public static final int OMTX_Exempt         = 2;
}
