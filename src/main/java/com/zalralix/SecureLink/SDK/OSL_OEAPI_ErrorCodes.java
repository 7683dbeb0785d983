/*
 * Integer status codes for the order-entry API, kept as interface constants so any implementing
 * class can use the names unqualified. Values fall in bands: three below 1000, request and
 * protocol codes from 1000, order and payment codes from 2000, and field and item validation codes
 * from 4000 up to 4201. Every field is a compile-time constant, so callers inline the number and
 * must be recompiled if a value changes.
 */
package COM.zalralix.SecureLink.SDK;

public interface OSL_OEAPI_ErrorCodes {
	/**
	 * Only three codes sit below 1000, and OE_GENERIC_WARNING at 201 is declared before 200, so
	 * list order is not numeric order.
	 */
	public static final int OE_ALTERNATE_LOCALE_USED = 101;
	public static final int OE_GENERIC_WARNING = 201;
	public static final int OE_DUPLICATE_ORDER_CAPTURED = 200;
	/**
	 * The 1000 band runs without gaps from 1000 to 1007, with 1000 as its generic member.
	 */
	public static final int OE_GENERIC_ERROR = 1000;
	public static final int OE_UNEXPECTED_PROTOCOL = 1001;
	public static final int OE_PROTOCOL_VERSION_INVALID = 1002;
	public static final int OE_OPERATION_INVALID = 1003;
	public static final int OE_CODESET_INVALID = 1004;
	public static final int OE_MALFORMED_REQUEST = 1005;
	public static final int OE_SERVICE_DISABLED = 1006;
	public static final int OE_SSL_REQUIRED = 1007;
	/**
	 * The 2000 band runs 2000 through 2012 with no gaps. Its MAC codes 2002 and 2003 are different
	 * numbers from OE_MAC_INVALID 4053 and OE_MISSING_MAC 4101, so a handler that matches one pair
	 * does not catch the other.
	 */
	public static final int OE_PAYMENT_AUTHORIZATION_FAILED = 2000;
	public static final int OE_DUPLICATE_ORDER_FAILED = 2001;
	public static final int OE_ORDER_MAC_MISSING = 2002;
	public static final int OE_ORDER_MAC_INVALID = 2003;
	public static final int OE_ORDER_FOR_DIFFERENT_STORE = 2004;
	public static final int OE_ORDER_STORE_CLOSED = 2005;
	public static final int OE_ORDER_CURRENCY_MISMATCH_WITH_STORE = 2006;
	public static final int OE_ORDER_COMPARISON_FAILED = 2007;
	public static final int OE_FATAL_TRANSACT_ERROR = 2008;
	public static final int OE_ORDER_STORE_INVALID = 2009;
	public static final int OE_DUPLICATE_ORDER_ID = 2010;
	public static final int OE_PAYMENT_AUTHORIZATION_SUCCESS_ABORTED = 2011;
	public static final int OE_PAYMENT_AUTHORIZATION_ABORTED = 2012;
	/**
	 * From here the 4000 band is not sequential. 4001 to 4004, 4011, 4012, 4026, 4028, 4061 to
	 * 4069, 4071 to 4079 and 4084 are unused, and several later values are declared before earlier
	 * ones.
	 */
	public static final int OE_MISSING_FIELD = 4000;
	/**
	 * 4005 is followed by 4014 and then 4006, so a new code must be checked against the whole
	 * list, not just the last line, to stay unique.
	 */
	public static final int OE_INVALID_ADDR_CITY_COUNTY_POSTAL = 4005;
	public static final int OE_INVALID_ADDR_STATE = 4014;
	public static final int OE_INVALID_ADDR_COUNTRY_CODE = 4006;
	public static final int OE_INVALID_ADDR_PHONE = 4015;
	public static final int OE_INVALID_ADDR_EMAIL = 4016;
	public static final int OE_PMT_AUTH_FAILED = 4007;
	public static final int OE_PMT_ACCOUNT_INVALID = 4008;
	public static final int OE_PMT_BRAND_NOT_IN_STORE_LIST = 4009;
	public static final int OE_PMT_INSTRUMENT_ERROR = 4010;
	public static final int OE_PMT_PRINCIPAL_ID_LOOKUP_FAILED = 4017;
	public static final int OE_SHIPPING_ERROR = 4013;
	public static final int OE_GENERIC_ORDER_WARNING = 4200;
	/**
	 * Derived rather than literal: 4200 + 1 gives 4201. It is still a compile-time constant
	 * because both parts are constants, and changing OE_GENERIC_ORDER_WARNING moves this code with
	 * it.
	 */
	public static final int OE_ORDER_TOTAL_HAS_CHANGED = 
							OE_GENERIC_ORDER_WARNING + 1;
	/**
	 * Numbering resumes at 4018 after the 4200 pair, following on from the field codes that
	 * stopped at 4017 above.
	 */
	public static final int OE_ITEM_NOT_OFFER_OR_COUPON = 4018;
	public static final int OE_COUPON_DISCOUNT_AMOUNT_INVALID = 4019;
	public static final int OE_COUPON_DISCOUNT_AMOUNT_MISSING = 4020;
	public static final int OE_COUPON_DISCOUNT_TYPE_INVALID = 4021;
	public static final int OE_COUPON_DISCOUNT_TYPE_MISSING = 4022;
	public static final int OE_COUPON_EXCLUSIVITY_INVALID = 4023;
	public static final int OE_COUPON_ITEM_MODIFIER_MISSING = 4024;
	public static final int OE_COUPON_MIN_PURCHASE_AMOUNT_INVALID = 4025;
	public static final int OE_COUPON_MIN_PURCHASE_TYPE_INVALID = 4027;
	public static final int OE_COUPON_PRIORITY_INVALID = 4029;
	public static final int OE_COUPON_PRIORITY_MISSING = 4030;
	public static final int OE_COUPON_SAD_MESSAGE_MISSING = 4031;
	public static final int OE_CURL_MISSING = 4032;
	public static final int OE_CURRENCY_CODE_DIFFERS_FROM_PREVIOUS_ITEM = 4033;
	public static final int OE_CURRENCY_CODE_INVALID = 4034;
	public static final int OE_DESCRIPTION_MISSING = 4035;
	public static final int OE_DESIRED_QUANTITY_LARGER_THAN_MAX_QUANTITY = 4036;
	public static final int OE_DESIRED_QUANTITY_LESS_THAN_MIN_QUANTITY = 4037;
	public static final int OE_DESIRED_QUANTITY_INVALID = 4038;
	public static final int OE_DETAIL_MISSING = 4039;
	public static final int OE_DIGEST_VERSION_INVALID = 4040;
	public static final int OE_DIGITAL_OFFER_INVALID = 4041;
	public static final int OE_DOMAIN_INVALID = 4042;
	public static final int OE_DOMAIN_MISSING = 4043;
	public static final int OE_DURATION_MISSING = 4044;
	public static final int OE_DURATION_NOT_ALLOWED = 4045;
	public static final int OE_DURATION_TOO_LARGE = 4046;
	public static final int OE_ENCODE_VERSION_INVALID = 4047;
	public static final int OE_EXPIRATION_MISSING = 4048;
	public static final int OE_EXPIRATION_INVALID = 4049;
	public static final int OE_FULFILLMENT_URL_MISSING = 4050;
	public static final int OE_GOODSTYPE_INVALID = 4051;
	public static final int OE_GOODSTYPE_MISSING = 4052;
	public static final int OE_MAC_INVALID = 4053;
	public static final int OE_MAX_QUANTITY_INVALID = 4054;
	/**
	 * 4070 and 4080 are placed among the 4054 to 4060 run rather than in numeric order.
	 */
	public static final int OE_OFFER_QUANTITY_LARGER_THAN_MAX_QUANTITY = 4070;
	public static final int OE_MIN_QUANTITY_INVALID = 4055;
	public static final int OE_OFFER_QUANTITY_LESS_THAN_MIN_QUANTITY = 4080;
	public static final int OE_OFFER_EXPIRED = 4056;
	public static final int OE_OFFER_FREIGHT_CHARGE_INVALID = 4057;
	public static final int OE_OFFER_PRICE_INVALID = 4058;
	public static final int OE_OFFER_PRICE_MISSING = 4059;
	public static final int OE_OFFER_QUANTITY_INVALID = 4060;
	/**
	 * Missing and invalid codes swap order here: weight is 4082 then 4081, and version further
	 * down is 4088 then 4087.
	 */
	public static final int OE_OFFER_WEIGHT_MISSING = 4082;
	public static final int OE_OFFER_WEIGHT_INVALID = 4081;
	public static final int OE_STORE_DIFFERS_FROM_PREVIOUS_ITEM = 4083;
	public static final int OE_TAX_RATE_MISSING = 4085;
	public static final int OE_TAX_RATE_INVALID = 4086;
	public static final int OE_VERSION_MISSING = 4088;
	public static final int OE_VERSION_INVALID = 4087;
	public static final int OE_FORMAT_INVALID = 4089;
	public static final int OE_FORMAT_MISSING = 4090;
	public static final int OE_SUBS_FREE_TYPE_INVALID = 4091;
	public static final int OE_SUBS_GRACE_INVALID = 4092;
	public static final int OE_SUBS_NUMBER_OF_INSTALLMENTS_MISSING = 4093;
	public static final int OE_SUBS_NUMBER_OF_INSTALLMENTS_INVALID = 4094;
	public static final int OE_SUBS_INSTALLMENTS_INVALID = 4095;
	public static final int OE_RECEIPT_DURATION_INVALID = 4096;
	public static final int OE_SUBS_RENEW_FLAG_INVALID = 4097;
	public static final int OE_UNKNOWN_ERROR = 4098;
	public static final int OE_ITEM_CANNOT_ADD = 4099;
	public static final int OE_BUYER_NOT_AUTHORIZED = 4100;
	public static final int OE_MISSING_MAC = 4101;
	/**
	 * 4102 is the highest value in the run that starts at 4000; only the 4200 and 4201 pair lie
	 * above it.
	 */
	public static final int OE_SUBS_NOT_SUPPORTED_BY_STORE = 4102;
}
