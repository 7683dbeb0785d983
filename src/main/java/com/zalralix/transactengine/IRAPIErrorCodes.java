/*
 * Integer codes for the remote API, visible unqualified in classes that implement this interface.
 * Values 0 to 15 are statuses as read from a reply's Status header. The RAPI_ values use a
 * separate range: a warning base at 100000, and error codes from 200000 grouped in thousand-wide
 * blocks.
 */
package com.zalralix.transactengine;

interface IRAPIErrorCodes
{
  /**
   * checkRemoteApiStatus treats 0 as success and also maps a reply with no Status header to 0.
   */
  public static final int kApiOk = 0;
  public static final int kGenericError = 1;
  public static final int kHeaderVerError = 2;
  public static final int kProtocolError = 3;
  public static final int kVersionError = 4;
  public static final int kOperationError = 5;
  public static final int kCodeSetError = 6;
  /**
   * One of two error statuses, with kBadMacError, that checkRemoteApiStatus gives its own message
   * (LOAD_ERR) and code (35).
   */
  public static final int kPluginSetupError = 7;
  public static final int kXMLError = 8;
  /**
   * There is no dedicated case for this status in checkRemoteApiStatus, so it is reported as code
   * 36 with the server's ErrorMessage text.
   */
  public static final int kNoMacError = 9;
  /**
   * Reported as code 34 with the BAD_MAC message.
   */
  public static final int kBadMacError = 10;
  public static final int kDisabledError = 11;
  public static final int kMaintModeError = 12;
  public static final int kPluginError = 13;
  public static final int kResponseXMLError = 14;
  public static final int kNoSSLError = 15;
  
  // Remote API
  public static final int RAPI_GENERIC_WARNING = 100000;
  /**
   * The 2000xx codes after this one cover instance, transaction, user and address failures, with
   * one code per address field from 200009 to 200020.
   */
  public static final int RAPI_GENERIC_ERROR = 200000;
  public static final int RAPI_LOADINSTANCE_FAILED = 200001;
  public static final int RAPI_GETTRANS_FAILED = 200002;
  public static final int RAPI_BUYERID_INFO_MISSING = 200003;
  public static final int RAPI_INVALID_USERID = 200004;
  public static final int RAPI_INVALID_SEQID = 200005;
  public static final int RAPI_INVALID_USERNAME = 200006;
  public static final int RAPI_INVALID_PASSWORD = 200007;
  public static final int RAPI_GETADDRESS_FAIL = 200008;
  public static final int RAPI_INVALID_ADDRESS_NAME1 = 200009;
  public static final int RAPI_INVALID_ADDRESS_NAME2 = 200010;
  public static final int RAPI_INVALID_ADDRESS_ADDRESS1= 200011;
  public static final int RAPI_INVALID_ADDRESS_ADDRESS2= 200012;
  public static final int RAPI_INVALID_ADDRESS_CITY = 200013;
  public static final int RAPI_INVALID_ADDRESS_COUNTY = 200014;
  public static final int RAPI_INVALID_ADDRESS_STATE = 200015;
  public static final int RAPI_INVALID_ADDRESS_POSTCODE = 200016;
  public static final int RAPI_INVALID_ADDRESS_COUNTRY = 200017;
  public static final int RAPI_INVALID_ADDRESS_PHONE = 200018;
  public static final int RAPI_INVALID_ADDRESS_EMAIL = 200019;
  public static final int RAPI_INVALID_ADDRESS_FAX = 200020;
  public static final int RAPI_INVALID_ADDRESS_MISMATCH = 200021;
  /**
   * Authentication codes start a new block at 201000.
   */
  public static final int RAPI_AUTH_INVALID_USERNAME = 201000;
  public static final int RAPI_AUTH_INVALID_PASSWORD = 201001;
  /**
   * Next block starts at 202000, with codes running up to 202008.
   */
  public static final int RAPI_PHIST_NO_STORENUM = 202000;
  public static final int RAPI_PHIST_NO_MERCHNAME = 202001;
  public static final int RAPI_PHIST_NO_MERCHPASS = 202002;
  public static final int RAPI_PHIST_STORE_NOTFOUND = 202003;
  public static final int RAPI_PHIST_MERCH_NOTFOUND = 202004;
  public static final int RAPI_PHIST_BAD_MERCH_PASSWD = 202005;
  public static final int RAPI_PHIST_MERCH_NOT_PROP = 202006;
  public static final int RAPI_PHIST_BUYERSEQID_NOTFOUND = 202007;
  public static final int RAPI_PHIST_BUYERPRINID_NOTFOUND = 202008;

  /** 
   * Stored payment account error codes
   */ 
  public static final int RAPI_PA_UNKNOWN_ACCT_COMMAND = 203000; 
  /**
   * Stored payment account codes run from 203000 to 203011 without gaps.
   */
  public static final int RAPI_PA_GETACCTLIST_FAIL = 203001; 
  public static final int RAPI_PA_GETALLPMTBRANDS_FAIL = 203002; 
  public static final int RAPI_PA_INVALID_PAYINFO = 203003; 
  public static final int RAPI_PA_INVALID_GENERIC_PAYINFO = 203004; 
  public static final int RAPI_PA_CREATE_ACCT_FAIL = 203005; 
  public static final int RAPI_PA_ACCTID_MISSING = 203006; 
  public static final int RAPI_PA_DELETE_ACCT_FAIL = 203007;
  public static final int RAPI_PA_UNSUPPORTED_PMT_CLASS = 203008;
  public static final int RAPI_PA_UPDATE_ACCT_FAILED = 203009;
  public static final int RAPI_PA_LOOKUP_ACCT_FAILED = 203010;
  public static final int RAPI_PA_PMT_ACCT_NOT_PRINCIPALS = 203011;
}
