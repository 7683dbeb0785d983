/*
 * Holds the fixed cipher-suite array that JSAFETransport.init hands to its SSL support factory.
 */
package com.zalralix.commerceengine;

import COM.rsa.ssl.crypto.JSAFE_CipherSuite;
import COM.rsa.ssl.impl.CipherSuite;

/**
  Holds the list of ciphersuites supported by the JSAFE SSL transport.
*/
public class JSAFECipherList {

  /**
   * Package-private; this is the JSAFE RSA suite list.
   */
  static final CipherSuite[] JSAFE_CIPHERS = JSAFE_CipherSuite.CIPHER_SUITES_RSA_WITH_ALL;

}
