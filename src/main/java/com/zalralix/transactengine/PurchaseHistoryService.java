package com.zalralix.transactengine;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IInvoiceHistoryQuery;
import com.zalralix.commerceengine.IOrderHistoryQuery;
import com.zalralix.commerceengine.IPurchaseHistoryService;
import com.zalralix.commerceengine.IPurchaseSummary;
import com.zalralix.commerceengine.IPurchaseSummaryQuery;
import com.zalralix.commerceengine.IRange;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.IXmlDocument;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Implements IPurchaseHistoryService
 */
class PurchaseHistoryService extends AbstractService
	implements IPurchaseHistoryService
{

	private IEngineFactory factory_;

	// Request and response XML static strings
	private static final String PURCHASE_SUMMARY_VERSION	= "1.0";
	private static final String PURCHASE_SUMMARY_OPERATION	= "Create";
	private static final String PURCHASE_SUMMARY_TAG		= "PurchaseSummary";

	private static final String REQUEST_TAG			= "Request";
	private static final String STORE_ID_TAG		= "StoreID";
	private static final String CREDENTIALS_TAG		= "MerchantCredentials";
	private static final String USER_NAME_TAG		= "UserName";
	private static final String PASSWORD_TAG		= "Password";
	private static final String BUYER_ID_TAG		= "BuyerID";
	private static final String	BUYER_GUID_TAG      = "PrincipalID";
    private static final String BUYER_SEQID_TAG     = "PrincipalSeqID";
	private static final String START_DATE_TAG		= "StartDate";
	private static final String END_DATE_TAG		= "EndDate";
	private static final String PRODUCT_LIST_TAG	= "ProductList";
	private static final String PRODUCT_TAG			= "Product";

    private static final String RESPONSE_TAG	             = "Response";
	private static final String PURCHASE_SUMMARY_INFO_TAG    = "PurchaseSummaryInfo";
	private static final String CURRENCY_CODE_TAG            = "CurrencyCode";
	private static final String TOTAL_AMOUNT_TAG             = "TotalAmount";
	private static final String TOTAL_PURCHASES_TAG          = "TotalPurchases";
	private static final String TOTAL_ITEMS_PURCHASED_TAG    = "TotalItemsPurchased";
	private static final String FIRST_PURCHASE_DATE_TAG      = "FirstPurchaseDate";
	private static final String LAST_PURCHASE_DATE_TAG       = "LastPurchaseDate";

    private static final String ERROR_VECTOR_TAG      = "Error";

	private static final String ERROR_TAG             = "Error";
	private static final String ERROR_CODE_TAG        = "ErrorCode";
	private static final String ERROR_MESSAGE_TAG     = "ErrorMessage";



	// DTD file for purchase summary XML
	protected String purchaseSummaryDTD_;

	public PurchaseHistoryService()
	{
		this.factory_ = FactoryManager.getFactory();
	}
	

	/**
	 * get the user-friendly, translatable name.
	 * @return java.lang.String
	 */
	public String getName()
	{
		return txres_.getString("PURCH_NAME");
	}


	/**
	 * get the unique service ID.
	 * @return java.lang.String
	 */
	public String getID()
	{
		return serviceID_;
	}


	/**
	 * Initialize the service.
	 * @param engine The CommerceEngine handle
	 * @param serviceID The one that the engine assigned us.
	 * @exception com.zalralix.commerceengine.CommerceEngineException
	 */
	public void init(ICommerceEngine engine, String serviceID)
		throws CommerceEngineException
	{
		super.init(engine, serviceID);
		purchaseSummaryDTD_ = props_.get( "purchaseSummaryDTD" );
	}


	/**
	 * Obtain the order history of a buyer. Not implemented; always
	 * reports success.
	 * @param params Collection of query parameters (IPropertyList)
	 * @param orders Result Vector (left untouched)
	 * @return IStatus
	 */
	public IStatus getOrderHistory( IOrderHistoryQuery params, Vector orders )
	{
		IStatus s = factory_.newStatus();
		s.setInt("statusCode", 0);
		return s;
	}


	/**
	 * Obtain the invoice history of a buyer. Not implemented; always
	 * reports success.
	 * @param params Collection of query parameters (IPropertyList)
	 * @param orders Result Vector (left untouched)
	 * @return IStatus
	 */
	public IStatus getInvoiceHistory( IInvoiceHistoryQuery params,
		Vector orders )
	{
		IStatus s = factory_.newStatus();
		s.setInt("statusCode", 0);
		return s;
	}


	/**
	 * Get the summary of all purchases for the query parameters.
	 * @param params Collection of query parameters (IPropertyList)
	 * @param summary Result (first and last purchase dates, currency code,
	 *     total sales amount, total purchases, and total items purchased)
	 * @return com.zalralix.commerceengine.IStatus
	 */
	public IStatus getPurchaseSummary( IPurchaseSummaryQuery params,
		IPurchaseSummary summary )
		throws CommerceEngineException
	{
		IStatus s = factory_.newStatus();
		String storePrefix = "store" + PNAME_SEP;
		String buyerPrefix = "buyer" + PNAME_SEP;

		Debug.msg( "purchase summary query parameters: " + params );

		if ( !params.isValid() )
		{
			throw new CommerceEngineException
				( 17,
					engres_.getString("PL7")
					+ params.getMissingLeafNames() );
		}

		// Store data
		IStore store = (IStore)params.getPropertyList("store");
		String storeId = store.get("storeID");
		String username;
		String password;

		if ( storeId.equals("") )
		{
			s.setErrorStatus
				( 1002, engres_.getString("MISSING_FIELD"),
				storePrefix + "storeID" );
			return s;
		}

		String credentials = store.get("credentials");
		String uid;
		String guid;
		username = null;
		password = null;

		// credentials are colon-delimited
		int pos = ( credentials == null ) ? -1 : credentials.indexOf(':');
		if ( pos != -1 )
		{
			username = credentials.substring( 0, pos );
			password = credentials.substring( pos + 1 );
		}

		// Must give both credentials fields
		if ( credentials == null || username == null
			|| username.equals("") || password == null
			|| password.equals("") )
		{
			s.setErrorStatus
				( 1005, engres_.getString("INVALID_FIELD"),
				storePrefix + "credentials" );
			return s;
		}

		// Buyer data
		IUser buyer = (IUser)params.getPropertyList("buyer");

		// Validate user
		boolean buyerError = false;
		uid = null;
		guid = null;

		if ( buyer != null )
		{
			if ( !buyer.isSet("userID") )
			{
				buyerError = true;
			}
			else
			{
				UserID userid = new UserID(buyer.get("userID"));
				uid = userid.getUID();
				guid = userid.getGUID();

				if ( uid.equals("") && guid.equals("") )
				{
					buyerError = true;
				}
			}
		}

		// If there was an error
		if ( buyerError )
		{
			s.setErrorStatus
				( 1005, engres_.getString("INVALID_FIELD"),
				buyerPrefix + "userID" );
			return s;
		}

		// Prepare data
		IXmlDocument doc = engine_.newXmlDocument( purchaseSummaryDTD_, PURCHASE_SUMMARY_TAG );
		Element root = doc.getRootElement();

		Element item;
		item = doc.addElement(root, REQUEST_TAG);
		doc.addElement(item, STORE_ID_TAG, storeId);

		Element credsTag = doc.addElement(item, CREDENTIALS_TAG);
		doc.addElement(credsTag, USER_NAME_TAG, username);
		doc.addElement(credsTag, PASSWORD_TAG, password);
		
		IRange dateRange = (IRange)params.getPropertyList("dateRange");
		Vector productList = params.getVector("productList");

		if ( buyer != null )
		{
			Element idTag = doc.addElement(item, BUYER_ID_TAG);
			if ( !uid.equals("") )
			{
				doc.addElement(idTag, BUYER_SEQID_TAG, uid);
			}
			else
			{
				doc.addElement(idTag, BUYER_GUID_TAG, guid);
				
			}
		}

		if ( dateRange != null )
		{
			if ( dateRange.isSet("start") )
			{				
				doc.addElement(item, START_DATE_TAG,
					String.valueOf( dateRange.getLong("start") / 1000L ) );
			}

			if ( dateRange.isSet("end") )
			{
				doc.addElement(item, END_DATE_TAG,
					String.valueOf( dateRange.getLong("end") / 1000L ) );
			}
		}

		if ( productList != null && !productList.isEmpty() )
		{
			Element pListTag = doc.addElement(item, PRODUCT_LIST_TAG);
			for (Enumeration e = productList.elements() ; e.hasMoreElements() ;) {
				doc.addElement(pListTag, PRODUCT_TAG, (String)e.nextElement());				
			}
		}

		// Call Engine
		String response = doXmlRequest( doc, PURCHASE_SUMMARY_TAG,
			PURCHASE_SUMMARY_VERSION, PURCHASE_SUMMARY_OPERATION, true, store );

		Debug.msg( "purchase summary response (unextracted): \n" + response );

		// Extract the XML from the response
		response = extractXmlString( response );

		Debug.msg( "purchase summary response (extracted): \n" + response );
		
		// Convert back to XML document
		doc = engine_.newXmlDocument( response );
		
		// Get status information from XML String
		s = getPurchaseSummaryStatus( doc );
		if ( s.getInt("statusCode") == 0 )
		{
			// Assume all the following tags are present, if statusCode == 0
			summary.setLong("firstPurchaseDate",
				1000L * Long.parseLong(
					doc.getElementContent(FIRST_PURCHASE_DATE_TAG) )
				);
			summary.setLong("lastPurchaseDate",
				1000L * Long.parseLong(
					doc.getElementContent(LAST_PURCHASE_DATE_TAG) )
				);

			summary.set("currencyCode",
				doc.getElementContent(CURRENCY_CODE_TAG) );
			summary.set("totalSalesAmount",
				doc.getElementContent(TOTAL_AMOUNT_TAG) );
			summary.setInt("totalPurchases",
				Integer.parseInt( doc.getElementContent(TOTAL_PURCHASES_TAG) )
				);
			summary.setInt("totalItemsPurchased",
				Integer.parseInt(
					doc.getElementContent(TOTAL_ITEMS_PURCHASED_TAG) )
				);
		}
		return s;
	}


	/**
	 * Get the status of a purchase summary request.
	 * @param doc XML response document
	 * @return com.zalralix.commerceengine.IStatus
	 */
	protected IStatus getPurchaseSummaryStatus( IXmlDocument doc )
		throws CommerceEngineException
	{
		IStatus s = factory_.newStatus();
		String resultMsg;
		String attrName = null;
		int resultCode;
		String storePrefix = "store" + PNAME_SEP;
		String buyerPrefix = "buyer" + PNAME_SEP;

		// If we have a remote error
		String errorCodeField = doc.getElementContent(ERROR_CODE_TAG);
		if ( errorCodeField != null )
		{
			int errorCode = Integer.parseInt( errorCodeField );
			Debug.msg( "Remote error on purchase summary request:"
				+ errorCode );

			// Map remote error codes to local status codes
			switch ( errorCode )
			{
				case 202000:
					resultCode = 1002;
					resultMsg = engres_.getString("MISSING_FIELD");
					attrName = storePrefix + "storeID";
					break;

				case 202001:
				case 202002:
					resultCode = 1002;
					resultMsg = engres_.getString("MISSING_FIELD");
					attrName = storePrefix + "credentials";
					break;

				case 202003:
					resultCode = 1003;
					resultMsg = engres_.getString("UNKNOWN_FIELD");
					attrName = storePrefix + "storeID";
					break;

				case 202004:
				case 202005:
				case 202006:
					resultCode = 1005;
					resultMsg = engres_.getString("INVALID_FIELD");
					attrName = storePrefix + "credentials";
					break;

				case 202007:
				case 202008:
					resultCode = 1003;
					resultMsg = engres_.getString("UNKNOWN_FIELD");
					attrName = buyerPrefix + "userID";
					break;

				default:
					resultCode = 1000;
					resultMsg = engres_.getString("UNKNOWN_ERROR");
					break;
			}

			IError e = s.setErrorStatus( resultCode, resultMsg, attrName );
			e.set("details", doc.getElementContent(ERROR_MESSAGE_TAG));
		}
		else
		{
			// No remote error
			s.setInt("statusCode", 0);
		}

		return s;
	}

}
