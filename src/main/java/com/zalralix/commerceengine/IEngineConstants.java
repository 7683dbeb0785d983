/*
 * Holds constants shared by the engine: the name of its resource bundle and the integer codes
 * carried by engine exceptions. Generic codes count upward from EX_BASE_GENERIC, one step per
 * condition, while EX_BASE_SPECIFIC marks a separate range starting at 10000. Codes outside either
 * sequence, such as EX_UNIMPLEMENTED_METHOD, are fixed values.
 */
package com.zalralix.commerceengine;

/**
 * Constants for the Engine.
 */
public interface IEngineConstants {
  /**
   * Name of Engine resource bundle file.
   */
  public static final String ENGINE_RESOURCE_BUNDLE =
    "com.zalralix.commerceengine.EngineResources";

  /**
   * Exception base codes.
   */
  public static final int EX_BASE_GENERIC = 0;
  /**
   * This is the start of a second code range. The generic codes currently run from 0 to 39 and
   * EX_UNIMPLEMENTED_METHOD is 9999, so both stay below it.
   */
  public static final int EX_BASE_SPECIFIC = 10000;

  /**
   * Generic engine exception codes.
   */
  public static final int EX_GENERIC_EXCEPTION = EX_BASE_GENERIC + 0;
  /**
   * Each code is its offset from EX_BASE_GENERIC, so moving the base shifts all of them together.
   * The offsets must stay distinct, since each one names a single condition.
   */
  public static final int EX_SSL_STACK_INIT_ERROR = EX_BASE_GENERIC + 1;
  public static final int EX_SSL_CERT_ERROR = EX_BASE_GENERIC + 2;
  public static final int EX_SSL_REQUEST_ERROR = EX_BASE_GENERIC + 3;
  public static final int EX_ESTABLISH_CONNECTION_ERROR = EX_BASE_GENERIC + 4;
  public static final int EX_INVALID_SERVER_RESPONSE = EX_BASE_GENERIC + 5;
  public static final int EX_INVALID_SCHEME = EX_BASE_GENERIC + 6;
  public static final int EX_UNKNOWN_SERVICE_ID = EX_BASE_GENERIC + 7;
  public static final int EX_UNKNOWN_SERVICE_INSTANCE = EX_BASE_GENERIC + 8;
  public static final int EX_STORE_NOT_FOUND = EX_BASE_GENERIC + 9;
  public static final int EX_CLONE_ERROR = EX_BASE_GENERIC + 10;
  public static final int EX_COMP_PNAME_NOT_ALLOWED = EX_BASE_GENERIC + 11;
  public static final int EX_NO_SUCH_PROPERTY_LIST = EX_BASE_GENERIC + 12;
  public static final int EX_NO_SUCH_PROPERTY = EX_BASE_GENERIC + 13;
  public static final int EX_PROP_TYPE_MISMATCH = EX_BASE_GENERIC + 14;
  public static final int EX_INVALID_PROP_STATE = EX_BASE_GENERIC + 15;
  public static final int EX_REQUIRED_ARG_MISSING = EX_BASE_GENERIC + 16;
  public static final int EX_REQUIRED_PROP_MISSING = EX_BASE_GENERIC + 17;
  public static final int EX_USER_LOOKUP_FAILED = EX_BASE_GENERIC + 18;
  public static final int EX_OUT_OF_MEMORY = EX_BASE_GENERIC + 19;
  public static final int EX_NO_RESOURCE_BUNDLE = EX_BASE_GENERIC + 20;
  public static final int EX_GET_KEY_FROM_FILE_ERROR = EX_BASE_GENERIC + 21;
  public static final int EX_STORE_EXISTS = EX_BASE_GENERIC + 22;
  public static final int EX_USER_REGISTER_FAILED = EX_BASE_GENERIC + 23;
  public static final int EX_USER_MODIFY_FAILED = EX_BASE_GENERIC + 24;
  public static final int EX_EMPTY_PROPERTY_LIST = EX_BASE_GENERIC + 25;
  public static final int EX_CREATE_XML_DOC_FAILED = EX_BASE_GENERIC + 26;
  public static final int EX_INVALID_NUMERIC_STRING = EX_BASE_GENERIC + 27;
  public static final int EX_ERROR_GENERATING_MAC = EX_BASE_GENERIC + 28;
  public static final int EX_INVALID_CREDENTIALS = EX_BASE_GENERIC + 29;
  public static final int EX_AUTH_MERCHANT_FAILED = EX_BASE_GENERIC + 30;
  public static final int EX_INSTANCE_INIT_FAILED = EX_BASE_GENERIC + 31;
  public static final int EX_UID_MISMATCH = EX_BASE_GENERIC + 32;
  public static final int EX_MALFORMED_XML = EX_BASE_GENERIC + 33;
  public static final int EX_INVALID_MAC = EX_BASE_GENERIC + 34;
  public static final int EX_PLUGIN_LOAD_ERROR = EX_BASE_GENERIC + 35;
  public static final int EX_FATAL_REMOTE_ERROR = EX_BASE_GENERIC + 36;
  public static final int EX_UNSUPPORTED_CODESET= EX_BASE_GENERIC + 37;
  /**
   * Code 38 is the code HTTPTransport.doRequest attaches when it wraps any failure of a request.
   */
  public static final int EX_HTTP_REQUEST_ERROR  = EX_BASE_GENERIC + 38;
  /**
   * This is the highest generic offset so far, so a new generic code would take offset 40.
   */
  public static final int EX_BAD_TRANSPORT_CLASS = EX_BASE_GENERIC + 39;

  /**
   * This is a fixed value rather than an offset from a base, so it does not move if
   * EX_BASE_GENERIC changes, and it sits just below EX_BASE_SPECIFIC.
   */
  public static final int EX_UNIMPLEMENTED_METHOD = 9999;

}
