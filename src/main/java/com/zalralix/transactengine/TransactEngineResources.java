/*
 * Supplies the package's message texts, which connect loads by this class's name into txres_. Most
 * entries are prefixes that callers follow with a detail, e.g. TENG1 followed by the config file
 * path, and BAD_CFG_FILE followed by the path that failed to open. TUSER6 instead holds
 * MessageFormat placeholders {0} and {1}.
 */
package com.zalralix.transactengine;

import java.util.ListResourceBundle;

public class TransactEngineResources extends ListResourceBundle {

    /**
     * Return transact error resources, the bulk of the error anyway.
     *
     * @return the engine resources
     */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row is a key and its text; ListResourceBundle reads this array through getContents, and
   * missing keys raise MissingResourceException on lookup.
   */
  static final Object[][] contents = {
    { "BAD_CFG_FILE", "Unable to open configuration file: "},

    { "MAC_NAME", "Message Authentication Code (MAC) Service" },
    { "ORDER_NAME", "Transact OEAPI-based Order Service" },
    { "PURCH_NAME", "Transact RAPI-based Purchase History Service" },
    { "TKT_NAME", "Stub Ticket Service" },
    { "USER_NAME", "Transact User Service (BPAPI and RAPI-based)" },

    {"TUSER1", "Buyer Profile InitTransact failed, status: " },
    {"TUSER2", "Buyer Profile InitHandle failed, status: " },
    {"TUSER3", "Buyer Profile SignOn failed, status: " },
    {"TUSER4", "Buyer Profile LookupByName failed, status: " },
    {"TUSER5", "Buyer Profile Establish failed, status: " },
    {"TUSER6", "Buyer Profile remote error={0}, errorCodeList={1} "},
    {"TUSER7", "Buyer Profile OMTX_MUSetCodeSet failed, status: "},

    { "TENG1", "Invalid configuration file: " },
    { "TENG2", "OSL_MakeServer failed: " },
    { "TENG3", "OSL_MakeStore failed: " },

    { "TORDER1", "OSL_MakeOffer failed: " },
    { "TORDER2", "OSL_SetOfferCell failed: " },
    { "TORDER3", "OSL_WriteOfferToURL failed: " },
    { "TORDER4", "OSL_LoadOfferFromURL failed: " },
    { "TORDER5", "OSL_GetOfferAttribute failed: " },
    { "TORDER6", "OSL_MakeOrder failed: " },
    { "TORDER7", "Remote order error: " },
    { "TORDER8", "OSL_CheckOrder failed: " },
    { "TORDER9", "OSL_EnterOrder failed: " },
    { "TORDER10", "OSL_MakeOrderItem failed: " },

  };
}
