/*
 * Message codes for the SDK, numbered consecutively from 1 to 116 with no gaps and no zero, kept
 * as interface constants so implementing classes can use them unqualified. OSL_MAX_MSG closes the
 * list by repeating the last value. These numbers overlap the order-entry codes: for example, 101
 * is both OSL_E_ORDER_ITEM_VALUE_REQUIRED and OE_ALTERNATE_LOCALE_USED, so a bare int does not say
 * which set it came from.
 */
package COM.zalralix.SecureLink.SDK;

public interface OSL_PDOMsgsIF {
	/**
	 * Each value is one more than the line above. Inserting a code in the middle would shift every
	 * later name, and because these compile-time constants are inlined, callers compiled earlier
	 * would keep the old numbers.
	 */
	public static final int OSL_EWRITE_ONLY = 1;
	public static final int OSL_BUFOVER = 2;
	public static final int OSL_ATTRLESS = 3;
	public static final int OSL_NO_ROW = 4;
	public static final int OSL_HASH_ENT = 5;
	public static final int OSL_ROW_COLUMN = 6;
	public static final int OSL_NO_ROW_DATA = 7;
	public static final int OSL_HASH_EMPTY = 8;
	public static final int OSL_ENTRY_EXIST = 9;
	public static final int OSL_OFFER_COL = 10;
	/**
	 * OSL_RESERVED (11) and OSL_RESERVED2 (28) are ordinary slots in the sequence; removing either
	 * would renumber everything after it.
	 */
	public static final int OSL_RESERVED = 11;
	public static final int OSL_SYS_ERROR = 12;
	public static final int OSL_PARSE = 13;
	public static final int OSL_TOO_MANY_OFFERS = 14;
	public static final int OSL_NONAME = 15;
	/**
	 * OSL_FALSE is 16 and OSL_TRUE is 22. Both are nonzero, so neither acts as a boolean in a test
	 * against zero; compare against the constant itself.
	 */
	public static final int OSL_FALSE = 16;
	public static final int OSL_MISSING_REQ = 17;
	public static final int OSL_TCL_INVALID = 18;
	public static final int OSL_TCL_ARGS = 19;
	public static final int OSL_TCL_ODD = 20;
	public static final int OSL_TCL_SPLIT = 21;
	public static final int OSL_TRUE = 22;
	/**
	 * OSL_PASSED 23 and OSL_FAILED 24 are adjacent codes, not a flag and its negation.
	 */
	public static final int OSL_PASSED = 23;
	public static final int OSL_FAILED = 24;
	public static final int OSL_CELL_UNSET = 25;
	public static final int OSL_PROHIBITED = 26;
	public static final int OSL_NULL_OFFER = 27;
	public static final int OSL_RESERVED2 = 28;
	public static final int OSL_REQUIRED = 29;
	public static final int OSL_SSI_NOT_FOUND = 30;
	public static final int OSL_DATASOURCE_TYPE_NOT_REGISTERED = 31;
	public static final int OSL_TOO_MANY_DATASOURCE_TYPE = 32;
	public static final int OSL_E_NO_MORE_DATASOURCE_TYPE = 33;
	public static final int OSL_E_WRONG_FORMAT = 34;
	public static final int OSL_E_WRONG_PROPERTY_NAME = 35;
	public static final int OSL_E_NOMORE_PROPERTY = 36;
	public static final int OSL_E_PROPERTY_NOT_SET = 37;
	/**
	 * The TDF_E codes span 38 to 43 but are interleaved with OSL_E_ codes such as 40, so a prefix
	 * does not map to a contiguous range.
	 */
	public static final int OSL_TDF_E_FILENAME_NOT_SET = 38;
	public static final int OSL_TDF_E_OPEN_FILE = 39;
	public static final int OSL_E_NO_MORE_ROW = 40;
	public static final int OSL_TDF_E_READ_FILE = 41;
	public static final int OSL_TDF_E_KEY_VALUE_NOT_SET = 42;
	public static final int OSL_TDF_E_KEY_NAME_NOT_IN_COLUMNS = 43;
	public static final int OSL_E_NO_MATCH_ROW = 44;
	public static final int OSL_E_INVALID_ESCAPE = 45;
	public static final int OSL_E_MISSING_EQU = 46;
	public static final int OSL_E_CREATE_HASH_ENTRY = 47;
	public static final int OSL_E_UNESCAPE_HTML = 48;
	public static final int OSL_E_DATE_STRING = 49;
	public static final int OSL_E_DUPLICATE_CONFIG_SECTION = 50;
	public static final int OSL_E_NO_SECTION_FOUND = 51;
	public static final int OSL_E_SETTING_FORMAT = 52;
	public static final int OSL_E_NO_ITEMS = 53;
	public static final int OSL_E_NEGATIVE_TIMEOUT = 54;
	public static final int OSL_E_INVALID_PORT = 55;
	public static final int OSL_E_MISSING_CS_HOST = 56;
	public static final int OSL_E_MISSING_CS_PATHNAME = 57;
	public static final int OSL_E_BAD_ITEM = 58;
	public static final int OSL_E_ALLOC_MEM = 59;
	public static final int OSL_E_BUF_OVERFLOW = 60;
	public static final int OSL_E_HTTP_FAILURE = 61;
	public static final int OSL_E_SSL_FAILURE = 62;
	public static final int OSL_E_INSERTION_FAILURE = 63;
	public static final int OSL_E_NO_RESPONSE = 64;
	public static final int OSL_E_HTTP_STATUS_NOTOK = 65;
	public static final int OSL_E_MALFORMED_RESPONSE = 66;
	public static final int OSL_E_UNSUPPORTED_VERSION = 67;
	public static final int OSL_E_UNKNOWN_STATUS = 68;
	public static final int OSL_E_MISSING_HTTP_STATUS = 69;
	public static final int OSL_E_MISSING_VERSION = 70;
	public static final int OSL_E_MISSING_STATUS = 71;
	public static final int OSL_E_MISSING_URL = 72;
	public static final int OSL_E_NULL_STORE = 73;
	public static final int OSL_E_NULL_VALUE = 74;
	public static final int OSL_E_CF_NAME_TOO_LONG = 75;
	public static final int OSL_E_CF_VALUE_TOO_LONG = 76;
	public static final int OSL_E_NEGATIVE_COOKIE_VALUE = 77;
	public static final int OSL_E_NO_MORE_ELEMENTS = 78;
	public static final int OSL_E_HTTPSEND_FAILURE = 79;
	public static final int OSL_E_CONNECT_FAILURE = 80;
	public static final int OSL_E_WRITE_FAILURE = 81;
	public static final int OSL_E_READ_FAILURE = 82;
	public static final int OSL_E_REQUEST_CANCELLED = 83;
	public static final int OSL_E_INVALID_CREDENTIALS = 84;
	public static final int OSL_E_SERVER_ERROR = 85;
	public static final int OSL_E_MALFORMED_DO = 86;
	public static final int OSL_E_MALFORMED_TICKET = 87;
	public static final int OSL_E_RADIX_DECODE = 88;
	public static final int OSL_E_NULL_OBJECT = 89;
	public static final int OSL_E_BAD_OBJECT = 90;
	public static final int OSL_E_HOST_NOT_SET = 91;
	public static final int OSL_E_REMOTE_ERROR = 92;
	public static final int OSL_E_INVALID_ATTRIBUTE = 93;
	public static final int OSL_E_XML_FAILURE = 94;
	public static final int OSL_E_INVALID_DTD = 95;
	public static final int OSL_E_INVALID_ORDER_STRING = 96;
	public static final int OSL_E_BAD_CONTEXT = 97;
	/**
	 * OSL_I_END_OF_LIST at 98 is the only I-prefixed code, and it sits between E-prefixed codes in
	 * the numbering.
	 */
	public static final int OSL_I_END_OF_LIST = 98;
	public static final int OSL_E_INVALID_ORDER_ITEM_TYPE = 99;
	public static final int OSL_E_ORDER_ITEM_TYPE_REQUIRED = 100;
	public static final int OSL_E_ORDER_ITEM_VALUE_REQUIRED = 101;
	public static final int OSL_E_UNKNOWN_ATTRIBUTE = 102;
	public static final int OSL_E_INVALID_SERVICE = 103;
	public static final int OSL_E_NOT_CONFIGURED = 104;
	public static final int OSL_E_SERVICE_UNAVAILABLE = 105;
	public static final int OSL_E_MISSING_PROTOCOL = 106;
	public static final int OSL_E_MISSING_OPERATION = 107;
	public static final int OSL_E_MISSING_CODESET = 108;
	public static final int OSL_E_MISSING_LOCALE = 109;
	public static final int OSL_E_MISSING_XML_BOUNDARY = 110;
	public static final int OSL_E_INVALID_XML_ORDER_RESPONSE = 111;
	public static final int OSL_E_INVALID_PROTOCOL = 112;
	public static final int OSL_E_INVALID_OPERATION = 113;
	public static final int OSL_E_UNSUPPORTED_CODESET = 114;
	public static final int OSL_E_UNICODE_NOT_SUPPORTED = 115;
	public static final int OSL_CREATE_MUTEX_ERROR = 116;
	/**
	 * OSL_MAX_MSG repeats 116 instead of following on, so it names no separate message and is the
	 * inclusive top of the range 1 to 116. A new code would need a new value here as well.
	 */
	public static final int OSL_MAX_MSG = 116;

}
