/*
 * Names the string keys for order attributes as interface constants. They cover order-level
 * fields, bill-to and ship-to address fields, credentials and brand, shipping cost and tax,
 * per-item fields and payment-audit results. Dots in a key show nesting, as in
 * Payment.BillTo.City, and implementing classes can use the constants unqualified.
 */
package COM.zalralix.SecureLink.SDK;

public interface OSL_OEAPI_Attributes
{
  /**
   * Order-level keys carry no dotted prefix, except the tax group under Tax.
   */
  public static final  String OSLOE_RECEIPTPAGE               = "ReceiptPage";
  public static final  String OSLOE_ORDERNUMBER               = "OrderNumber";
  public static final  String OSLOE_DATE                      = "Date";  
  public static final  String OSLOE_ORDERID                   = "OrderID";
  /**
   * Currency, Total and SubTotal are order-wide figures; the per-item SubTotal and
   * DiscountedSubTotal keys appear further down.
   */
  public static final  String OSLOE_CURRENCY                  = "Currency";
  public static final  String OSLOE_TOTAL                     = "Total";
  public static final  String OSLOE_SUBTOTAL                  = "SubTotal"; 
  /**
   * These Tax values are the same strings as the OSLOE_ITEM_TAX keys below, so the same key names
   * the field at both order and item level, and the level comes from where the key is read.
   */
  public static final  String OSLOE_TAX_TOTALTAX              = "Tax.TotalTax";
  public static final  String OSLOE_TAX_TAXTYPE               = "Tax.TaxType";
  public static final  String OSLOE_TAX_CANADIANGST           = "Tax.CanadianGST";
  public static final  String OSLOE_TAX_CANADIANPST           = "Tax.CanadianPST";

  /**
   * Bill-to and ship-to share the same twelve field suffixes, from Name1 to FAXNumber, and differ
   * only in the Payment.BillTo and Shipping.ShipTo prefixes.
   */
  public static final  String OSLOE_PAYMENT_BILLTO_NAME1        = 
  	"Payment.BillTo.Name1";
  public static final  String OSLOE_PAYMENT_BILLTO_NAME2        = 
  	"Payment.BillTo.Name2";
  public static final  String OSLOE_PAYMENT_BILLTO_ADDRESS1     = 
  	"Payment.BillTo.Address1";
  public static final  String OSLOE_PAYMENT_BILLTO_ADDRESS2     = 
  	"Payment.BillTo.Address2";
  public static final  String OSLOE_PAYMENT_BILLTO_CITY         = 
  	"Payment.BillTo.City";
  public static final  String OSLOE_PAYMENT_BILLTO_COUNTY       = 
  	"Payment.BillTo.County";
  public static final  String OSLOE_PAYMENT_BILLTO_STATE        = 
  	"Payment.BillTo.State";
  public static final  String OSLOE_PAYMENT_BILLTO_POSTALCODE   = 
  	"Payment.BillTo.PostalCode";
  public static final  String OSLOE_PAYMENT_BILLTO_COUNTRYCODE  = 
  	"Payment.BillTo.CountryCode";
  public static final  String OSLOE_PAYMENT_BILLTO_PHONENUMBER  = 
  	"Payment.BillTo.PhoneNumber";
  public static final  String OSLOE_PAYMENT_BILLTO_EMAIL        = 
  	"Payment.BillTo.Email";
  public static final  String OSLOE_PAYMENT_BILLTO_FAXNUMBER    = 
  	"Payment.BillTo.FAXNumber";
  /**
   * The credential keys nest one level deeper, under Payment.Credentials, unlike the other Payment
   * keys.
   */
  public static final  String OSLOE_PAYMENT_USERNAME            = 
  	"Payment.Credentials.UserName";
  public static final  String OSLOE_PAYMENT_PASSWORD            = 
  	"Payment.Credentials.Password";
  public static final  String OSLOE_PAYMENT_PRINCIPALID         = 
  	"Payment.PrincipalID";
  public static final  String OSLOE_PAYMENT_ACCOUNTID           = 
  	"Payment.AccountID";
  /**
   * The constant's name and its value diverge: it maps to Payment.ExtraInstrumentInfo, with no
   * Account segment.
   */
  public static final  String OSLOE_PAYMENT_ACCOUNT_INSTRUMENT_EXTRA	= 
  	"Payment.ExtraInstrumentInfo";
  /**
   * Brand ID and instrument both sit under Payment.Brand.
   */
  public static final  String OSLOE_PAYMENT_BRANDID             = 
  	"Payment.Brand.BrandID";	
  public static final  String OSLOE_PAYMENT_INSTRUMENT          = 
  	"Payment.Brand.Instrument";	

  /**
   * Shipping keys beyond the address are ShipperID, ShippingCost and the ShippingTax group.
   */
  public static final  String OSLOE_SHIPPING_SHIPTO_NAME1       = 
  	"Shipping.ShipTo.Name1";
  public static final  String OSLOE_SHIPPING_SHIPTO_NAME2       = 
  	"Shipping.ShipTo.Name2";
  public static final  String OSLOE_SHIPPING_SHIPTO_ADDRESS1    = 
  	"Shipping.ShipTo.Address1";
  public static final  String OSLOE_SHIPPING_SHIPTO_ADDRESS2    = 
  	"Shipping.ShipTo.Address2";
  public static final  String OSLOE_SHIPPING_SHIPTO_CITY        = 
  	"Shipping.ShipTo.City";
  public static final  String OSLOE_SHIPPING_SHIPTO_COUNTY      = 
  	"Shipping.ShipTo.County";
  public static final  String OSLOE_SHIPPING_SHIPTO_STATE       = 
  	"Shipping.ShipTo.State";
  public static final  String OSLOE_SHIPPING_SHIPTO_POSTALCODE  = 
  	"Shipping.ShipTo.PostalCode";
  /**
   * Country code and postal code are separate keys, as on the bill-to side.
   */
  public static final  String OSLOE_SHIPPING_SHIPTO_COUNTRYCODE = 
  	"Shipping.ShipTo.CountryCode";
  public static final  String OSLOE_SHIPPING_SHIPTO_PHONENUMBER = 
  	"Shipping.ShipTo.PhoneNumber";
  public static final  String OSLOE_SHIPPING_SHIPTO_EMAIL       = 
  	"Shipping.ShipTo.Email";
  public static final  String OSLOE_SHIPPING_SHIPTO_FAXNUMBER   = 
  	"Shipping.ShipTo.FAXNumber";
  public static final  String OSLOE_SHIPPING_SHIPPERID          = 
  	"Shipping.ShipperID";
  public static final  String OSLOE_SHIPPING_SHIPPINGCOST       = 
  	"Shipping.ShippingCost";
  /**
   * Shipping tax mirrors the order-level Tax keys, with a Shipping.ShippingTax prefix in place of
   * Tax.
   */
  public static final  String OSLOE_SHIPPING_SHIPPINGTAX_TOTALTAX  = 
  	"Shipping.ShippingTax.TotalTax";
  public static final  String OSLOE_SHIPPING_SHIPPINGTAX_TAXTYPE   = 
  	"Shipping.ShippingTax.TaxType";
  public static final  String OSLOE_SHIPPING_SHIPPINGTAX_CANADIANGST  = 
  	"Shipping.ShippingTax.CanadianGST";
  public static final  String OSLOE_SHIPPING_SHIPPINGTAX_CANADIANPST  = 
  	"Shipping.ShippingTax.CanadianPST";

  /**
   * Item keys carry no dotted prefix, except the Tax group.
   */
  public static final  String OSLOE_ITEM_TYPE                 = "ItemType";
  public static final  String OSLOE_ITEM_VALUE                = "ItemValue"; 
  public static final  String OSLOE_ITEM_DESIREDQUANTITY      = "DesiredQuantity";
  /**
   * This has the same value, SubTotal, as the order-level OSLOE_SUBTOTAL.
   */
  public static final  String OSLOE_ITEM_SUBTOTAL             = "SubTotal";
  public static final  String OSLOE_ITEM_DISCOUNTEDSUBTOTAL   = "DiscountedSubTotal"; 
  public static final  String OSLOE_ITEM_TAX_TOTALTAX         = "Tax.TotalTax";
  public static final  String OSLOE_ITEM_TAX_TAXTYPE          = "Tax.TaxType";
  public static final  String OSLOE_ITEM_TAX_CANADIANGST      = "Tax.CanadianGST";
  public static final  String OSLOE_ITEM_TAX_CANADIANPST      = "Tax.CanadianPST";

  /**
   * Audit keys sit three levels deep under PaymentAudit, grouped into AVS, Authorization and
   * PaymentAuditError.
   */
  public static final  String OSLOE_AVS_RESPONSE              	= 
  	"PaymentAudit.AVS.AVSResponse";
  public static final  String OSLOE_AVS_DESCRIPTION           	= 
  	"PaymentAudit.AVS.AVSDescription";

  public static final  String OSLOE_PMT_AUTHORIZATION_CODE    	= 
  	"PaymentAudit.Authorization.AuthorizationCode";
  public static final  String OSLOE_PMT_AUTHORIZATION_DATE    	=  
  	"PaymentAudit.Authorization.AuthorizationDate";
  /**
   * The error code and the error message are separate keys under PaymentAuditError.
   */
  public static final  String OSLOE_PMT_AUDIT_ERROR_CODE      	= 
  	"PaymentAudit.PaymentAuditError.ErrorCode";
  public static final  String OSLOE_PMT_AUDIT_ERROR_MSG       	= 
  	"PaymentAudit.PaymentAuditError.ErrorMessage";
  
}
