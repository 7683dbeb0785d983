/*
 * Declares numeric message codes 1 to 26 as interface constants, plus OSLMI_MAX_MSG, which must
 * equal the largest code in use.
 */
package COM.zalralix.SecureLink.SDK;

public interface OSL_MIMsgsIF
{
	/*
	* Add any user error messages below. Be sure to add 100 to each 
	* message number to ensure portability.
	*/
	public static final int OSLMI_E_NO_ITEMS              = 1;
	/**
	 * Codes run without gaps, so iterating from 1 to OSLMI_MAX_MSG visits every built-in code
	 * exactly once.
	 */
	public static final int OSLMI_E_NEGATIVE_TIMEOUT      = 2;
	public static final int OSLMI_E_MISSING_CS_HOST       = 3;
	public static final int OSLMI_E_MISSING_CS_PATHNAME   = 4;
	public static final int OSLMI_E_BAD_ITEM              = 5;
	public static final int OSLMI_E_ALLOC_MEM             = 6;
	public static final int OSLMI_E_BUF_OVERFLOW          = 7;
	/**
	 * Codes 8 to 26 are named after transfer and response failures: HTTP, SSL, connect, write,
	 * read, cancellation, credentials and remote errors.
	 */
	public static final int OSLMI_E_HTTP_FAILURE          = 8;
	public static final int OSLMI_E_SSL_FAILURE           = 9;
	public static final int OSLMI_E_INSERTION_FAILURE     = 10;
	public static final int OSLMI_E_NO_RESPONSE           = 11;
	public static final int OSLMI_E_HTTP_STATUS_NOTOK     = 12;
	public static final int OSLMI_E_MALFORMED_RESPONSE    = 13;
	public static final int OSLMI_E_UNSUPPORTED_VERSION   = 14;
	public static final int OSLMI_E_UNKNOWN_STATUS        = 15;
	public static final int OSLMI_E_MISSING_HTTP_STATUS   = 16;
	/**
	 * Each missing response field has its own code, from 16 to 19.
	 */
	public static final int OSLMI_E_MISSING_VERSION       = 17;
	public static final int OSLMI_E_MISSING_STATUS        = 18;
	public static final int OSLMI_E_MISSING_URL           = 19;
	public static final int OSLMI_E_HTTPSEND_FAILURE      = 20;
	public static final int OSLMI_E_CONNECT_FAILURE       = 21;
	public static final int OSLMI_E_WRITE_FAILURE         = 22;
	public static final int OSLMI_E_READ_FAILURE          = 23;
	public static final int OSLMI_E_REQUEST_CANCELLED     = 24;
	public static final int OSLMI_E_INVALID_CREDENTIALS   = 25;
	/**
	 * This is the highest code in use; a new one takes 27, and OSLMI_MAX_MSG must be raised to
	 * match.
	 */
	public static final int OSLMI_E_REMOTE_ERROR          = 26;

	/*
	* Update this value every time a message is added, or 
	* ensure that the offset is the maximum value used above
	*/
	public static final int OSLMI_MAX_MSG                 = 26;
}
