/*
 * Base for transact-engine services. init reads engine properties and resource bundles, picks the
 * server port from the configured scheme and keeps the engine's transport. Subclasses then call
 * doXmlRequest to send an XML document to the remote dispatch URL. doXmlRequest serializes the
 * document, may obtain a MAC from the engine's "mac_service", wraps headers and XML in a
 * boundary-delimited body, and posts it through the transport. checkRemoteApiStatus turns a
 * non-zero Status header in the reply into an exception, and extractXmlString cuts the XML payload
 * out of the reply. init must run first, because the request and error paths read the fields it
 * sets.
 */
package com.zalralix.transactengine;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IMACService;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IService;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.ITransport;
import com.zalralix.commerceengine.IXmlDocument;
import com.zalralix.commerceengine.Util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

abstract class AbstractService implements
	IService,
	ITransactEngineConstants,
	IRAPIErrorCodes
{
  /**
   * Set by init; doXmlRequest asks it for the "mac_service" when a MAC is requested.
   */
  protected ICommerceEngine engine_;
  protected IEngineProperties props_;
  protected String serviceID_;

  /**
   * init sets serverPort_ to serverSSLPort_ or serverHttpPort_, whichever matches serverScheme_;
   * doXmlRequest connects to serverName_ on serverPort_.
   */
  protected String serverName_;
  protected String serverScheme_;
  protected int serverSSLPort_;
  protected int serverHttpPort_;
  protected int serverPort_;

  protected IEngineFactory factory_;
  protected ITransport transport_;
  protected ResourceBundle engres_;
  protected ResourceBundle txres_;
  /**
   * True when the useSecureLinkTransport property is false according to Util.toBoolean.
   */
  protected boolean useEngineStack_;

  /**
   * Every request posts to this path. The MIME type and boundary frame the XML part of the body,
   * and the Status and ErrorMessage prefixes are searched for in the reply.
   */
  private static final String REMOTE_DISPATCH_URL = "/tms-ts/remoteservice/dispatch.cgi";
  private static final String RAPI_MIME_TYPE = "application/x-omkt-remote-api";
  private static final String RAPI_MIME_BOUNDARY =
      "--OMKT-REMOTE-API-BBB21AD0-DA04-11d1-A26F-00A0C973C3F3";
  private static final String RAPI_HEADER_VERSION = "1.0:";
  private static final String RAPI_STATUS_HEADER = "Status:";
  private static final String RAPI_ERROR_MESSAGE_HEADER = "ErrorMessage:";
  
  // IPropertyList stuff
  protected final static String PNAME_SEP = String.valueOf('.');
  /**
   * Property names are "address." plus a field, e.g. "address.city" or "address.postalCode", so
   * all of them share this prefix.
   */
  static final String USER_ADDRESS_PREFIX = new StringBuffer("address").append(PNAME_SEP).toString();
  static final String USER_ADDRESS_NAME1 = new StringBuffer(USER_ADDRESS_PREFIX).append("name1").toString();
  static final String USER_ADDRESS_NAME2 = new StringBuffer(USER_ADDRESS_PREFIX).append("name2").toString();
  static final String USER_ADDRESS_ADDRESS1 = new StringBuffer(USER_ADDRESS_PREFIX).append("address1").toString();
  static final String USER_ADDRESS_ADDRESS2 = new StringBuffer(USER_ADDRESS_PREFIX).append("address2").toString();
  static final String USER_ADDRESS_CITY = new StringBuffer(USER_ADDRESS_PREFIX).append("city").toString();
  static final String USER_ADDRESS_STATE = new StringBuffer(USER_ADDRESS_PREFIX).append("state").toString();
  static final String USER_ADDRESS_POSTAL_CODE = new StringBuffer(USER_ADDRESS_PREFIX).append("postalCode").toString();
  static final String USER_ADDRESS_COUNTY = new StringBuffer(USER_ADDRESS_PREFIX).append("county").toString();
  static final String USER_ADDRESS_COUNTRY = new StringBuffer(USER_ADDRESS_PREFIX).append("country").toString();
  static final String USER_ADDRESS_TELEPHONE = new StringBuffer(USER_ADDRESS_PREFIX).append("telephone").toString();
  static final String USER_ADDRESS_EMAIL_ADDRESS = new StringBuffer(USER_ADDRESS_PREFIX).append("emailAddress").toString();
  static final String USER_ADDRESS_FAX = new StringBuffer(USER_ADDRESS_PREFIX).append("fax").toString();


  public void init(ICommerceEngine engine, String serviceID)
      throws CommerceEngineException
  {
    engine_ = engine;
    serviceID_ = serviceID;
    factory_ = FactoryManager.getFactory();

    try
    {
      // Both bundles load before the scheme check below, because that check's error text comes
      // from engres_; a missing bundle becomes code 20.
      engres_ = ResourceBundle.getBundle("com.zalralix.commerceengine.EngineResources");
      txres_ = ResourceBundle.getBundle(TRANSACT_RESOURCE_BUNDLE);
    }
    catch (MissingResourceException mre) 
    {
      throw new CommerceEngineException(20,
          "AbstractService.init: Unable to locate resource bundle(s).");
    }

    props_ = engine_.getEngineProperties();
    serverName_ = props_.get("transactServer");
    // Both ports are parsed even though only one is used, so each property must hold an integer.
    serverHttpPort_ = Integer.parseInt(props_.get("transactHttpPort"));
    serverSSLPort_ = Integer.parseInt(props_.get("transactSSLPort"));
    serverScheme_ = props_.get("transactScheme");
    // The scheme match ignores case: "HTTPS" selects the SSL port and "Http" the HTTP port.
    // Anything else fails with code 6, using the ENG7 text followed by the scheme.
    if (serverScheme_.equalsIgnoreCase("https"))
      serverPort_ = serverSSLPort_;
    else if (serverScheme_.equalsIgnoreCase("http"))
      serverPort_ = serverHttpPort_;
    else
    {
      throw new CommerceEngineException(6,
                engres_.getString("ENG7") + serverScheme_);
    }

    // useEngineStack_ is the inverse of useSecureLinkTransport.
    useEngineStack_ = !Util.toBoolean(props_.get("useSecureLinkTransport"));
    
    transport_ = engine_.getTransport();
  }


  public void destroy(ICommerceEngine engine) throws CommerceEngineException
  {

  }


  protected String buildRemoteApiProtocolHeaders(String protocol, String version,
      String operation, String mac)
  {
    // Writes one "Name: value" line per header, each ending in CRLF. The MAC line appears only
    // when mac is non-null, and a blank line closes the block.
    StringBuffer headers = new StringBuffer();

    headers.append("HeaderVersion: " + RAPI_HEADER_VERSION + "\r\n");
    headers.append("Protocol: " + protocol + "\r\n");
    headers.append("Version: " + version + "\r\n");
    headers.append("Operation: " + operation + "\r\n");
    headers.append("CodeSet: UTF8\r\n");
    headers.append("Locale: en-US\r\n");
    if (mac != null)
      headers.append("MAC: " + mac + "\r\n");
    headers.append("\r\n");

    return headers.toString();
  }


  protected String extractRemoteApiResponseHeader(String response, String header)
  {
    String msg = null;

    // Finds the first occurrence of header, skips to the first space after it and returns the text
    // up to the next CRLF or the end of the reply. For example, header "Status:" in "Status:
    // 10\r\n" gives "10". Returns null when header is absent.
    int start = response.indexOf(header);
    if (start != -1)
    {
      start = response.indexOf(" ", start);
      start++;
      int end = response.indexOf("\r\n", start);
      if (end != -1)
        msg = response.substring(start, end);
      else
        msg = response.substring(start);
    }
    
    return msg;
  }


  protected void checkRemoteApiStatus(String response) throws CommerceEngineException
  {
    String status = extractRemoteApiResponseHeader(response, RAPI_STATUS_HEADER);
    // A reply with no Status header counts as status 0, which is kApiOk.
    int statusInt = status == null ? 0 : Integer.parseInt(status);
    int exCode;
    String exMsg;
    
    switch(statusInt)
    {
      // Only success leaves exMsg null; each error case sets a message, so the throw below fires.
      case kApiOk:
        exMsg = null;
        exCode = -1;
        break;
      case kBadMacError:
        exMsg = engres_.getString("BAD_MAC");
        exCode = 34;
        break;
      case kPluginSetupError:
        exMsg = engres_.getString("LOAD_ERR");
        exCode = 35;
        break;
      // Every other status, kNoMacError and kXMLError included, is reported with code 36. The
      // message is the RAPI_ERR pattern formatted with the status text and the ErrorMessage header
      // value (possibly null) as arguments 0 and 1.
      default:
        // retrieve the error message from the response
        String msg = extractRemoteApiResponseHeader(response, RAPI_ERROR_MESSAGE_HEADER);
        Object[] args = { status, msg };
        MessageFormat mf = new MessageFormat(engres_.getString("RAPI_ERR"));
   	    exMsg = mf.format(args);
    	exCode = 36;
      break;
    }
    if (exMsg != null)
    {
      throw new CommerceEngineException(exCode, exMsg);
    }
  }


  protected String doXmlRequest(IXmlDocument doc, String protocol, String version,
      String operation) throws CommerceEngineException
  {
    // Sends without a MAC, so no store is needed.
    return doXmlRequest(doc, protocol, version, operation, false, null);
  }


  protected String doXmlRequest(IXmlDocument doc, String protocol, String version,
      String operation, boolean macRequest, IStore store) throws CommerceEngineException
  {
    String xmlString = doc.serialize();
    String mac = null;
    // The MAC covers the trimmed serialized XML, while the untrimmed string is what gets posted.
    if (macRequest)
    {
      try
      {
        // MACService.generateMAC throws code 28 when its native call fails, so only that failure
        // falls through to an unsigned request. A missing store value (code 17) still propagates.
        IMACService ms = (IMACService) engine_.getService("mac_service");
        mac = ms.generateMAC(xmlString.trim(), store);
      }
      catch (CommerceEngineException ex)
      {
        // a failed MAC generation sends the request without a MAC
        if (ex.getCode() != 28)
          throw ex;
      }
    }
    String controlHeaders = buildRemoteApiProtocolHeaders(protocol, version, operation, mac);

    // This block handles the construction of the Remote API message
    StringBuffer postData = new StringBuffer(controlHeaders);
    // Body layout: control headers, boundary line, part Content-Type, blank line, the XML, a blank
    // line, then the boundary again.
    postData.append(RAPI_MIME_BOUNDARY + "\r\n");
    postData.append("Content-Type: " + RAPI_MIME_TYPE + "\r\n");
    postData.append("\r\n");
    postData.append(xmlString);
    postData.append("\r\n\r\n");
    postData.append(RAPI_MIME_BOUNDARY + "\r\n");
    StringBuffer headers = new StringBuffer("Content-Type: text/plain\r\n");
    headers.append("Content-Length: ");
    // Content-Length counts the UTF-8 bytes of the finished body rather than its characters, so a
    // two-byte character adds 2.
    headers.append(new StringBuffer(String.valueOf(postData.toString().getBytes(StandardCharsets.UTF_8).length)).append("\r\n").toString());

    // The transport writes the raw reply into res, and getEntity extracts the entity text; a null
    // entity becomes code 5.
    ByteArrayOutputStream res = new ByteArrayOutputStream();
    
    transport_.doRequest(serverName_, serverPort_, REMOTE_DISPATCH_URL,
        headers.toString(), postData.toString(), res);

    String response = transport_.getEntity(res);
    if (response == null)
      throw new CommerceEngineException(5,
          engres_.getString("ENG3"));

    // Callers only receive replies whose Status is absent or 0.
    checkRemoteApiStatus(response);
    
    return response;
  }


  protected String extractXmlString(String response) throws CommerceEngineException
  {
    // Extract the embedded xml
    int start = response.indexOf("<?xml");
    // The XML runs from the first "<?xml" up to, but not including, the last boundary, so any text
    // between the XML and that boundary stays in the result. If either marker is missing, the
    // method throws code 33.
    if (start == -1)
      throw new CommerceEngineException(33,
          engres_.getString("ENG11") + engres_.getString("CHK_PLUGINS"));

    // make sure this is the last instance of the boundary
    int end = response.lastIndexOf(RAPI_MIME_BOUNDARY);
    if (end == -1)
      throw new CommerceEngineException(33,
          engres_.getString("ENG12") + engres_.getString("CHK_PLUGINS"));

    return response.substring(start, end);
  }


  protected String setPropertyFromXml(IXmlDocument doc, Element parent, String tag,
      IPropertyList pList, String pName)
  {
    // Sets pName only when the element has content, so an existing property survives a missing
    // element. The returned value lets callers detect absence.
    String value = doc.getElementContent(parent, tag);
    
    if(value!=null)
    {
      pList.set(pName, value);
    }
    
    return value;
  }

  protected String setXmlFromProperty(IXmlDocument doc, Element parent, String tag,
      IPropertyList pList, String pName)
  {
    // Mirror of setPropertyFromXml: the element is added only when the property exists, so absent
    // properties produce no empty elements.
    String value = pList.get(pName);
    
    if (value != null)
    {
      doc.addElement(parent, tag, value);
    }
    
    return value;
  }

  /**
   * MACService supplies these as a bundle string and the serviceID_ stored by init.
   */
  public abstract String getName();
  
  public abstract String getID();
}
