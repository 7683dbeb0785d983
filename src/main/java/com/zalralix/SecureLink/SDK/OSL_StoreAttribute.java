package COM.zalralix.SecureLink.SDK;

/**
 *
 *
 * Identifies configuration values for a given store.<br>
 *
**/
public class OSL_StoreAttribute
{

   /**********************************************************************
	*                       Store attributeTypes                          *
	**********************************************************************/

	/**
     * Micro Transaction Script name.
 	*/
	public static final int OSL_SA_MicroTransactionScript		= 1;
	
	/**
     * Multi Item Script name.
 	*/
	public static final int OSL_SA_MultiItemScript		= 2;
	
	/**
     * Order Form Script name.
 	*/
	public static final int OSL_SA_OrderFormScript		= 3;
	
	/**
     * Order Entry Script name.
 	*/
	public static final int OSL_SA_OrderEntryScript		= 4;
	
	/**
     * HTTP proxy host name.
 	*/
	public static final int OSL_SA_ProxyHost		= 5;
	
	/**
     * HTTP proxy port.
 	*/
	public static final int OSL_SA_ProxyPort		= 6;

	/**
     * HTTP User-Agent header.
 	*/
	public static final int OSL_SA_UserAgent		= 7;

	/**
     * Connect timeout.
 	*/
	public static final int OSL_SA_ConnectTimeout	= 8;

	/**
     * Request timeout.
 	*/
	public static final int OSL_SA_RequestTimeout	= 9;

	/**
     * Constructor is private. Do not allow an instance of an attribute type class
	 * to be declared.
	 */
	private OSL_StoreAttribute()
	{
	}

}
