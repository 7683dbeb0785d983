/*
 * A list resource bundle that maps message keys to English text for the engine. Callers look
 * entries up with getString and either append a detail to text that ends in ": " or pass text with
 * numbered placeholders to MessageFormat. ContentServerTransport formats REQ_ERR with a single
 * argument, and FactoryManager appends the class name to BAD_FACTORY.
 */
package com.zalralix.commerceengine;

import java.util.ListResourceBundle;

public class EngineResources extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this to build its lookup table from the key and value pairs.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row is a key followed by its message. Entries with {0}, {1} or {2} expect that many
     * MessageFormat arguments; ENG5, for example, takes a host and a port, and PL5 takes a
     * property name with the expected and actual types. Entries ending in ": " are meant to have
     * the detail appended directly. CHK_PLUGINS begins with a space so that it stays separated
     * when it is concatenated after another message.
     */
    static final Object[][] contents =
    {
        { "BAD_FACTORY", "Unable to instantiate factory class: " },
        { "UNKNOWN_ERROR", "Unknown error" },
        { "WARNING", "Warning" },
        { "MISSING_FIELD", "Missing value" },
        { "UNKNOWN_FIELD", "No such value" },
        { "UNIMPLEMENTED", "The specified method is not implemented." },
        { "IN_USE_FIELD", "Value already in use" },
        { "INVALID_FIELD", "Value invalid" },
        { "INVALID_OR_MISSING_FIELD", "Invalid or Missing value" },
        { "INVALID_CHARS_IN_FIELD", "Value contains invalid characters" },
        { "MISSING_CHARS_IN_FIELD", "Value missing required characters" },
        { "TOO_SHORT_FIELD", "Value too short" },
        { "TOO_LONG_FIELD", "Value too long" },
        { "TOO_LITTLE_FIELD", "Value too small" },
        { "TOO_BIG_FIELD", "Value too large" },
        { "INVALID_PAYMENT_INFORMATION", "Invalid Payment Information" },
        { "INVALID_ORDER_ITEMS", "Invalid Order Item" },
        { "INVALID_SHIPPER", "Invalid Shipper Information" },
        { "SHIPPING_PROBLEM", "Shipping problem" },
        { "INVALID_CREDENTIALS", "Invalid Credentials" },
        { "INVALID_ADDRESS", "Invalid Address" },
        { "INVALID_OFFER", "Invalid Offer" },
        { "PAYMENT_BRAND_NOT_SUPPORTED", "Payment Brand not supported" },
        { "ORDER_TOTAL_HAS_CHANGED", "Order Total has Changed" },
        { "TOO_SHORT_FIELD", "Value too short" },
        { "TOO_LONG_FIELD", "Value too long" },
        { "NO_STORES", "No valid stores defined." },
        { "SSL1", "Unable to initialize SSL stack. " },
        { "CERT_ERR", "Certificate exception: " },
        { "ENG1", "Unknown service ID: " },
        { "ENG2", "Unable to locate instance for service ID: " },
        { "ENG3", "Invalid server response" },
        { "ENG4", "Unable to allocate memory in: " },
        { "ENG5", "Unable to establish connection with {0}:{1}." },
        { "ENG6", "Store not found: " },
        { "ENG7", "Invalid scheme: " },
        { "ENG8", "Null argument passed: " },
        { "ENG9", "Store key lookup failed: " },
        { "ENG10", "Attempt to add a store that already exists: " },
        { "ENG11", "Unable to locate start of XML document in response." },
        { "ENG12", "Unable to locate end of XML document in response." },
        { "ENG13", "Unable to construct XML request document: " },
        { "ENG14", "Invalid numeric string: " },
        { "ENG15", "Failed to generate Message Authentication Code (MAC): " },
        { "ENG16", "Invalid merchant credentials supplied for store: " },
        { "ENG17", "Unable to authenticate the merchant for store: " },
        {
            "ENG18",
            "Unable to instantiate service object for ID: {0}; class: {1}"
        },
        { "ENG19", "Unsupported codeset: " },
        { "INIT_SVC_ERR", "Unable to initialize one or more services. " },
        {
            "CHK_PLUGINS",
            " Check to make sure the required plug-ins are installed on the remote system."
        },
        { "LOAD_ERR", "Remote system unable to load required plug-in." },
        { "BAD_MAC", "Invalid Message Authentication Code (MAC) detected on " +
          "remote system." },
        { "RAPI_ERR", "Fatal error encountered on remote system.  Status {0}; " +
          "{1}" },
        { "DB_TRANS_ERR", "Database Transaction error has occurred" },
        {
            "ENG21",
            "Internal error -- UID mismatch: local/remote = "
        },
        { "ENG20", "Unknown command (operation) passed in XML request header" },
        { "USER1", "Registered user not found" },
        { "USER2", "Unable to register new user : " },
        { "USER3", "Unable to modify existing user : " },
        { "USER4", "Invalid credentials" },
        { "USER5", "User already exists" },
        { "USER6", "Unknown Buyer Profile error: " },
        { "CUSTOM_FIELDS_UPDATE", "User information partially updated" },
        { "CUSTOM_FIELDS_MISSING", "User custom fields are missing" },
        { "CREATE_PAY", "Unable to create payment account." },
        { "DELETE_PAY", "Unable to delete payment account." },
        { "UPDATE_PAY", "Unable to update payment account." },
        { "LOOKUP_PAY", "Unable to lookup payment account." },
        { "GET_BRANDS", "Unable to fetch list of payment brands." },
        { "GET_PAY", "Unable to fetch list of payment accounts for user." },
        {
            "INST_INFO",
            "Invalid instrument info passed as payment information."
        },
        {
            "INV_PAY_USER",
            "A valid principal (buyer) tried to update or delete a valid "
            + "payment account which did not belong to them."
        },
        { "ACCT_ID", "Account ID is missing from payment information." },
        { "PL1", "Composite property name not allowed: " },
        { "PL2", "No such property list: " },
        { "PL3", "No such property: " },
        { "PL4", "Error trying to clone object: " },
        { "PL5", "Property type mismatch: {0}; expected {1}, actual {2}" },
        { "PL6", "Unknown state {0} for field {1}" },
        { "PL7", "Missing property(s): " },
        { "BAD_XPORT", "Unable to instantiate ITransport class: {0}" },
        { "REQ_ERR", "Unable to process HTTP request: {0}" }
    };
}
