/*
 * Defines the keys and numeric codes for an error entry kept as a property list: the attribute it
 * concerns, a code, a message and a nested details list. Codes are grouped into ranges of a
 * thousand by service: generic engine checks from 1000, the user service from 2000, the order
 * service from 3000, the MAC service from 4000 and the pass handler service from 5000, with 0
 * meaning success. Within a range each code is an offset from that range's start constant, so a
 * code's group is found by comparing it with the start and end pair. The user and order ranges
 * also use larger offsets, 100 and 900, to begin subgroups.
 */
package com.zalralix.commerceengine;

/**
 * Interface for storing an error message. 
 *
 * <P>
 * Properties shared by device instances:<br>
 * <ul>
 *   <li> attributeName - string
 *   <li> errorCode - integer
 *   <li> errorMessage - string
 *   <li> details - IPropertyList
 * </ul>
 *
 * @see IStatus
 */
public interface IError extends IPropertyList {

  /* Field names: */

  /**
   * Field name constant for the attribute name field.
   */
  public static final String ATTRIBUTE_NAME = "attributeName";

  /**
   * Field name constant for the error code field.
   */
  public static final String ERROR_CODE = "errorCode";

  /**
   * Field name constant for the error message field.
   */
  public static final String ERROR_MESSAGE = "errorMessage";

  /**
   * Field name constant for the error details field.
   */
  public static final String DETAILS = "details";


  /**
   * The operation was successful.
   */
  public static final int OK = 0;

  /**
   * CE Generic error range.
   */
  public static final int CE_GENERIC_START = 1000;
  /**
   * This is the upper bound of the generic range, and it is inclusive because the next range
   * begins at 2000, so a code c belongs here when 1000 <= c <= 1999. UNKNOWN_ERROR takes the start
   * value 1000 itself, and the highest generic code so far is INIT_SERVICE_ERROR at 1016.
   */
  public static final int CE_GENERIC_END = 1999;

  /**
   * Unknown CE error occurred ...
   */
  public static final int UNKNOWN_ERROR = CE_GENERIC_START;

  /**
   * Warning condition.
   */
  public static final int WARNING = CE_GENERIC_START + 1;

  /**
   * Missing field.
   */
  public static final int MISSING_FIELD = CE_GENERIC_START + 2;

  /**
   * Unknown or unsupported field.
   */
  public static final int UNKNOWN_FIELD = CE_GENERIC_START + 3;

  /**
   * Field is in use and cannot be used at this time.
   */
  public static final int IN_USE_FIELD = CE_GENERIC_START + 4;

  /**
   * Invalid field.
   */
  public static final int INVALID_FIELD = CE_GENERIC_START + 5;

  /**
   * Invalid or missing field.
   */
  public static final int INVALID_OR_MISSING_FIELD = CE_GENERIC_START + 6;

  /**
   * Invalid characters in field.
   */
  public static final int INVALID_CHARS_IN_FIELD = CE_GENERIC_START + 7;

  /**
   * Missing character in field.
   */
  public static final int MISSING_CHARS_IN_FIELD = CE_GENERIC_START + 8;

  /**
   * Field is too short in length.
   */
  public static final int TOO_SHORT_FIELD = CE_GENERIC_START + 9;

  /**
   * Field is too long in length.
   */
  public static final int TOO_LONG_FIELD = CE_GENERIC_START + 10;

  /**
   * Field is too small in value.
   */
  public static final int TOO_LITTLE_FIELD = CE_GENERIC_START + 11;

  /**
   * Field is too big in value.
   */
  public static final int TOO_BIG_FIELD = CE_GENERIC_START + 12;

  /**
   * Invalid address.
   */
  public static final int INVALID_ADDRESS = CE_GENERIC_START + 13;

  /**
   * Invalid login credentials.
   */
  public static final int INVALID_CREDENTIALS = CE_GENERIC_START + 14;

  /**
   * Unknown command sent to server.
   */
  public static final int UNKNOWN_COMMAND = CE_GENERIC_START + 15;

  /**
   * Initialization of a software component failed.
   */
  public static final int INIT_SERVICE_ERROR = CE_GENERIC_START + 16;




  /**
   * CE User Service error range.
   */
  public static final int CE_USERSERVICE_START = 2000;
  /**
   * This ends the user service range, 2000 to 2999. Codes 2000 to 2002 cover user records and
   * custom fields, while payment instrument failures start at offset 100, so
   * USER_CREATE_PAYACCT_FAILED is 2100 and USER_PMT_ACCT_NOT_PRINCIPALS is 2108.
   */
  public static final int CE_USERSERVICE_END = 2999;

  /**
   * User information not found.
   */
  public static final int USER_NOT_FOUND = CE_USERSERVICE_START + 0;

  /**
   * User information partially updated. 
   */
  public static final int CUSTOM_FIELDS_UPDATE = CE_USERSERVICE_START + 1; 

  /**
   * User custom fields are missing. 
   */
  public static final int CUSTOM_FIELDS_MISSING = CE_USERSERVICE_START + 2; 


  /**
   * Unable to create a payment instrument associated with the user's account.
   */
  public static final int USER_CREATE_PAYACCT_FAILED = CE_USERSERVICE_START + 100;

  /**
   * Unable to delete a payment instrument associated with the user's account.
   */
  public static final int USER_DELETE_PAYACCT_FAILED = CE_USERSERVICE_START + 101;

  /**
   * Unable to get the list of supported payment instruments.
   */
  public static final int USER_GET_PAYBRANDS_FAILED = CE_USERSERVICE_START + 102;

  /**
   * Unable to get a list of payment instruments associated with the user's account.
   */
  public static final int USER_GET_PAYACCT_FAILED = CE_USERSERVICE_START + 103;

  /**
   * Unable to create/update/delete a payment instrument -- invalid payment instrument information
   * passed or invalid combination of information such as passing in an ID and requesting
   * an update/delete (which is not allowed).
   */
  public static final int USER_INVALID_INTRUMENT_INFO = CE_USERSERVICE_START + 104;

  /**
   * Unable to get/delete a payment instrument -- payment instrument ID missing.
   */
  public static final int USER_PAY_ACCTID_MISSING = CE_USERSERVICE_START + 105;

  /**
   * Unable to update payment account information.
   */
  public static final int USER_UPDATE_ACCT_FAILED = CE_USERSERVICE_START + 106;

  /**
   * Unable to lookup payment account information.
   */
  public static final int USER_LOOKUP_PAY_ACCT_FAILED = CE_USERSERVICE_START + 107;

  /**
   * Unable to update payment account information - non principal account holder cannot update
   * payment account.
   */
  public static final int USER_PMT_ACCT_NOT_PRINCIPALS = CE_USERSERVICE_START + 108;




  /**
   * CE Order Service error range.
   */
  public static final int CE_ORDERSERVICE_START_ERR = 3000;
  /**
   * This ends the order service range, 3000 to 3999. Order-level errors use offsets 0 to 7, so
   * ORDER_TOTAL_HAS_CHANGED is 3007, while offer errors start at offset 900, giving INVALID_OFFER
   * 3900 and INVALID_QUANTITY 3901. Order-level codes up to 3899 leave the offer subgroup
   * untouched.
   */
  public static final int CE_ORDERSERVICE_END_ERR = 3999;

  /**
   * Order is invalid or has an error. 
   */
  public static final int INVALID_ORDER = CE_ORDERSERVICE_START_ERR + 0;

  /**
   * Shipper type is invalid or unknown. 
   */
  public static final int INVALID_SHIPPER = CE_ORDERSERVICE_START_ERR + 1;

  /**
   * Payment information is invalid. 
   */
  public static final int INVALID_PAYMENT_INFORMATION = CE_ORDERSERVICE_START_ERR + 2;

  /**
   * Payment brand is not supported by the merchant. 
   */
  public static final int PAYMENT_BRAND_NOT_SUPPORTED = CE_ORDERSERVICE_START_ERR + 3;

  /**
   * Payment authorization failed.
   */
  public static final int PAYMENT_AUTHORIZATION_FAILED = CE_ORDERSERVICE_START_ERR + 4;

  /**
   * Payment authorization has detected and AVS match failure.
   */
  public static final int PAYMENT_AVS_CHECK_FAILED = CE_ORDERSERVICE_START_ERR + 5;

  /**
   * Order has one or more err items.
   */
  public static final int INVALID_ITEMS = CE_ORDERSERVICE_START_ERR + 6;

  /**
   * order total has changed since the quote was made.
   */
  public static final int ORDER_TOTAL_HAS_CHANGED = CE_ORDERSERVICE_START_ERR + 7;

  /**
   * Offer is invalid or expired. 
   */
  public static final int INVALID_OFFER = CE_ORDERSERVICE_START_ERR + 900;

  /**
   * Offer desired quantity exceeds available quantity.  
   */
  public static final int INVALID_QUANTITY = CE_ORDERSERVICE_START_ERR + 901;



  /*
   * CE MAC Service error range. 
   */
  public static final int CE_MACSERVICE_START_ERR = 4000;
  /**
   * This is the MAC service range, 4000 to 4999. No single codes in it are declared here, so a
   * code in this span can only be tested against the bounds.
   */
  public static final int CE_MACSERVICE_END_ERR = 4999;



  /*
   * CE PassHandler Service error range. 
   */
  public static final int CE_PHSERVICE_START_ERR = 5000;
  /**
   * This is the pass handler range, 5000 to 5999, which likewise declares only its bounds. It is
   * the last range, so a code above 5999 falls in none of them.
   */
  public static final int CE_PHSERVICE_END_ERR = 5999;



}
