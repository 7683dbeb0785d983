/*
 * Lists the integer tax-type codes as constants: 0 means no tax, 1 and 2 cover the US and Canadian
 * schemes, and 3 to 14 each name one country's VAT. The class has only a private constructor, so
 * the values are always reached through the class name.
 */
package COM.zalralix.SecureLink.SDK;

/**
 * Codes run without gaps from 0 to 14, and the VAT entries follow the alphabetical order of the
 * country names in English, so a new code needs the next free number to keep every value unique.
 */
public class OMTX_TaxType
{
  /** Instantiation not allowed: lifecycle managed by java VM **/
  private OMTX_TaxType() {}
  
  /**
   * No tax
   **/
  public static final int OMTX_NoTax          = 0;
  
  /**
   * US Sales tax
   **/
  public static final int OMTX_USSalesTax     = 1;
  
  /**
   * GST (Canadian Federal) + PST (Canadian provincial)
   **/
  public static final int OMTX_CanadianGSTPST = 2;

  /**
   * Belgian VAT
   **/
  public static final int OMTX_BelgiumVAT         = 3;

  /**
   * Danish VAT
   **/
  public static final int OMTX_DenmarkVAT         = 4;

  /**
   * French VAT
   **/
  public static final int OMTX_FranceVAT          = 5;

  /**
   * German VAT
   **/
  public static final int OMTX_GermanyVAT         = 6;

  /**
   * Greek VAT
   **/
  public static final int OMTX_GreeceVAT          = 7;

  /**
   * Irish VAT
   **/
  public static final int OMTX_IrelandVAT         = 8;

  /**
   * Italian VAT
   **/
  public static final int OMTX_ItalyVAT           = 9;

  /**
   * Luxembourg VAT
   **/
  public static final int OMTX_LuxembourgVAT      = 10;  

  /**
   * Netherlands VAT
   **/
  public static final int OMTX_NetherlandsVAT     = 11;

  /**
   * Portuguese VAT
   **/
  public static final int OMTX_PortugalVAT        = 12;

  /**
   * Spanish VAT
   **/
  public static final int OMTX_SpainVAT           = 13;

  /**
   * United Kingdom VAT
   **/
  public static final int OMTX_UKVAT              = 14;
}
