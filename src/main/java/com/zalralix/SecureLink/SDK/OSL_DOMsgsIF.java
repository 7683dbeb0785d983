/*
 * Declares numeric message codes 1 to 20 as interface constants, together with a ceiling constant
 * that must equal the largest code.
 */
package COM.zalralix.SecureLink.SDK;

public interface OSL_DOMsgsIF
{
  /*
   * Add any user error messages below. Be sure to add 100 to each 
   * user message number to ensure portability.
   */
  public static final int OSLDO_RESERVED              = 1;
  /**
   * Codes run from 1 to 20 without gaps, so a loop from 1 to OSLDO_MAX_MSG visits each built-in
   * code exactly once.
   */
  public static final int OSLDO_RESERVED2             = 2;
  public static final int OSLDO_E_LOAD_KEYDB           = 3;
  public static final int OSLDO_E_GET_STORE_FM_KEYDB   = 4;
  public static final int OSLDO_E_KEY_TOO_EARLY        = 5;
  public static final int OSLDO_E_KEY_EXPIRED          = 6;
  public static final int OSLDO_E_KEY_NOT_FOUND        = 7;
  public static final int OSLDO_E_CONTENT_HOST_NOT_SET = 8;
  public static final int OSLDO_E_FULFILLMENT_HOST_NOT_SET = 9;
  /**
   * The values are ints in a shared interface, so implementing classes can use the names
   * unqualified.
   */
  public static final int OSLDO_E_BUF_OVERFLOW         = 10;
  public static final int OSLDO_E_ALLOC_MEM            = 11;
  public static final int OSLDO_E_NULL_INPUT_BUF       = 12;
  public static final int OSLDO_E_UNKNOWN_SS           = 13;
  public static final int OSLDO_E_WRONG_SCHEME         = 14;
  public static final int OSLDO_E_EXPIRES_BEFORE_NOW   = 15;
  public static final int OSLDO_E_INVALID_PORT         = 16;
  public static final int OSLDO_E_STOREID_KID_NOMATCH  = 17;
  public static final int OSLDO_E_DIGEST_VERSION       = 18;
  public static final int OSLDO_E_ENCODE_VERSION       = 19;
  /**
   * This is the highest code in use; a new one takes 21, and OSLDO_MAX_MSG must be raised to
   * match.
   */
  public static final int OSLDO_E_INVALID_DR           = 20;

  
  /*
   * Update this value every time a message is added, or 
   * ensure that the offset is the maximum value used above
   */
  public static final int OSLDO_MAX_MSG               = 20;
}
