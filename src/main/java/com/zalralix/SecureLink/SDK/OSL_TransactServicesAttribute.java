package COM.zalralix.SecureLink.SDK;

/**
 *
 *
 * defines values for initializing the TransactServices Object.  These defines
 * remove reliance upon magic numbers throughout the code.
 *
**/
public class OSL_TransactServicesAttribute
{
   /**
     * 0 
	 */
	public static final String OSL_HTTP_FLAGS_NONE = "0";
	
   /**
     * 1
	 */
	public static final String OSL_HTTP_FLAGS_SECURE = "1";
	
	// for dynamically defining these values
	private static int OSL_TSA_id_;
	

  /**
    * Host name or IP address for the store that you want to connect to.<br>
	 */
	public static final int OSL_TSA_HostName		           = OSL_TSA_id_++;

  /**
    * Specifies the protocol (HTTP/S), client authentication, and other options.<br>
	 */
	public static final int OSL_TSA_Flags			           = OSL_TSA_id_++;


  /**
    * Port number on which the HTTP requests will be received<br>
    * by the server. The normal port is 80.<br>
    */
	public static final int OSL_TSA_HttpPort		           = OSL_TSA_id_++;
	
 /**
    * Port number on which the SSL requests will be received by<br>
    * the server. The normal port is 443.
    */
	public static final int OSL_TSA_SSLPort			           = OSL_TSA_id_++;
	
  /**
    * proxy host or null.<br>
	 */
	public static final int OSL_TSA_ProxyHost		           = OSL_TSA_id_++;

   /**
    * proxy port or null.<br>
    */
	public static final int OSL_TSA_ProxyPort		           = OSL_TSA_id_++;

   /**
    * Amount of time (in seconds) that the client allows the server to take to establish<br>
    * a TCP/IP connection.
    */
	public static final int OSL_TSA_ConnectTimeout        = OSL_TSA_id_++;

   /**
    * Amount of time (in seconds) that the client allows the server to take to return specific data on the request.<br>
    */
  public static final int OSL_TSA_RequestTimeout          = OSL_TSA_id_++;

   /**
    * user name for proxy authentication or null.
   */
	public static final int OSL_TSA_Username      = OSL_TSA_id_++;

   /**
    * password for proxy authentication or null.
   */
	public static final int OSL_TSA_Password      = OSL_TSA_id_++;

  /**
    * Code set you want to use.<br>
    */
	public static final int OSL_TSA_CodeSet      = OSL_TSA_id_++;

  /**
    * Locale you want to use.<br>
    */
	public static final int OSL_TSA_Locale      = OSL_TSA_id_++;

  /**
    * HTTP user agent header.<br>
    */
	public static final int OSL_TSA_UserAgent      = OSL_TSA_id_++;

   /**
    * Name of the configuration script you want to use.
    */
	public static final int OSL_TSA_ConfigureScript      = OSL_TSA_id_++;
 
  /**
    * Version of the configuration API.
    */
	public static final int OSL_TSA_TransactVersion      = OSL_TSA_id_++;

  /**
    * default locale.
    */
	public static final int OSL_TSA_DefaultLocale        = OSL_TSA_id_++;

  /**
    * default codeSet.
    */
	public static final int OSL_TSA_DefaultCodeSet       = OSL_TSA_id_++;

  /**
    * The minimum reporting api version we can use.
    */
	public static final int OSL_TSA_ReportingMinVersion  = OSL_TSA_id_++;

  /**
    * the reporting api version we can use.
    */
	public static final int OSL_TSA_ReportingMaxVersion  = OSL_TSA_id_++;

  /**
    * the reporting script we can use.
    */
	public static final int OSL_TSA_ReportingScript  = OSL_TSA_id_++;

  /**
    * the reporting scheme supported if any.
    */
	public static final int OSL_TSA_ReportingSchemaVersion  = OSL_TSA_id_++;

  /**
    * The minimum branding api version we can use.
    */
	public static final int OSL_TSA_BrandingMinVersion  = OSL_TSA_id_++;

  /**
    * the Branding api version we can use.
    */
	public static final int OSL_TSA_BrandingMaxVersion  = OSL_TSA_id_++;

  /**
    * the Branding script we can use.
    */
	public static final int OSL_TSA_BrandingScript  = OSL_TSA_id_++;

  /**
    * preferred Customer Service icon width.
    */
	public static final int OSL_TSA_CustomerServiceIconWidth = OSL_TSA_id_++;

  /**
    * preferred Customer Service icon height.
    */
	public static final int OSL_TSA_CustomerServiceIconHeight = OSL_TSA_id_++;

  /**
    * The minimum multi-item api version we can use.
    */
	public static final int OSL_TSA_MultiItemMinVersion  = OSL_TSA_id_++;

  /**
    * the multi-item api version we can use.
    */
	public static final int OSL_TSA_MultiItemMaxVersion  = OSL_TSA_id_++;

  /**
    * the multi-item script we can use.
    */
	public static final int OSL_TSA_MultiItemScript  = OSL_TSA_id_++;

  /**
    * The minimum order entry api version we can use.
    */
	public static final int OSL_TSA_OrderEntryMinVersion  = OSL_TSA_id_++;

  /**
    * the order entry api version we can use.
    */
	public static final int OSL_TSA_OrderEntryMaxVersion  = OSL_TSA_id_++;

  /**
    * the order entry script we can use.
    */
	public static final int OSL_TSA_OrderEntryScript  = OSL_TSA_id_++;

  /**	
	* Specifies whether or not AuthCodes are returned from a server.<br>
*/
	public static final int OSL_TSA_OrderEntrySecurityLevel = OSL_TSA_id_++;

  /**
    * the order form script we can use.
    */
	public static final int OSL_TSA_OrderFormScript  = OSL_TSA_id_++;

  /**
    * the micro payment script we can use.
    */
	public static final int OSL_TSA_MicroPaymentScript  = OSL_TSA_id_++;

  /**
    * the reissue script we can use.
    */
	public static final int OSL_TSA_ReissueScript  = OSL_TSA_id_++;

  /**
    * the auth script we can use.
    */
	public static final int OSL_TSA_AuthScript  = OSL_TSA_id_++;

  /**
    * the user info script we can use.
    */
	public static final int OSL_TSA_UserInfoScript  = OSL_TSA_id_++;

  /**
    * the smart statement script we can use.
    */
	public static final int OSL_TSA_SmartStatementScript  = OSL_TSA_id_++;

  /**
    * the number of attributes defined above
    */
	public static final int OSL_TSA_ATTRIBUTE_COUNT = OSL_TSA_id_++;
	

	/**********************************************************************
	Constructor
	**********************************************************************/
	private OSL_TransactServicesAttribute()
	{
	}

};
