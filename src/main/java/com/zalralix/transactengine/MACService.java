/*
 * Engine service that produces MACs through the SecureLink native API, keyed by a store's ID and
 * key file. init runs the shared AbstractService setup and then creates the native API object, so
 * both generate methods need init first. Each generate method reads the two store values and calls
 * the native routine with holders for the result and the error. A non-zero status becomes code 28,
 * which doXmlRequest treats as "send without a MAC".
 */
package com.zalralix.transactengine;

import COM.zalralix.SecureLink.SDK.OSL_DString;
import COM.zalralix.SecureLink.SDK.OSL_Error;
import COM.zalralix.SecureLink.SDK.OSL_OEAPI;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IMACService;
import com.zalralix.commerceengine.IStore;

class MACService extends AbstractService  implements IMACService
{
  /**
   * Created in init and null until then.
   */
  private OSL_OEAPI oeapi_;
	
  public String getName()
  {
    return txres_.getString("MAC_NAME");
  }


  public String getID()
  {
    return serviceID_;
  }


  public void init(ICommerceEngine engine, String serviceID) throws CommerceEngineException
  {
    // Superclass setup runs first, so engres_ and txres_ exist before any method here uses them.
    super.init(engine, serviceID);
    oeapi_ = new OSL_OEAPI();	
  }


  public String generateMAC(String data, IStore store)
      throws CommerceEngineException
  {
    // storeID and offerKeyFile are both required; a missing one throws code 17, which doXmlRequest
    // does not swallow.
    String storeID = store.get("storeID");
    if (storeID == null)
      throw new CommerceEngineException(17,
          engres_.getString("PL7") + "IStore.STORE_ID from IStore");
    String keyFile = store.get("offerKeyFile");
    if (keyFile == null)
      throw new CommerceEngineException(17,
          engres_.getString("PL7") + "IStore.OFFER_KEY_FILE from IStore");
    OSL_DString mac = new OSL_DString();
    OSL_Error error = new OSL_Error();
    // The native call fills mac and error through the holder objects and reports success with
    // status 0.
    int status = oeapi_.OSL_GenerateMAC(data, storeID, keyFile, mac, error);

    if (status != 0)
    {
      throw new CommerceEngineException(28,
          engres_.getString("ENG15") + error.getMessage());
    }
    return mac.getValue();	  
  }


  /**
   * Same checks and error codes as generateMAC, but calls OSL_GeneratePayloadMAC; doXmlRequest
   * calls generateMAC, not this method.
   */
  public String generatePayloadMAC(String payload, IStore store)
      throws CommerceEngineException 
  {
    String storeID = store.get("storeID");
    if (storeID == null)
      throw new CommerceEngineException(17,
          engres_.getString("PL7") + "IStore.STORE_ID from IStore");
    String keyFile = store.get("offerKeyFile");
    if (keyFile == null)
      throw new CommerceEngineException(17,
          engres_.getString("PL7") + "IStore.OFFER_KEY_FILE from IStore");
    OSL_DString mac = new OSL_DString();
    OSL_Error error = new OSL_Error();
    int status = oeapi_.OSL_GeneratePayloadMAC(payload, storeID, keyFile, mac, error);
    
    if (status != 0)
    {
      throw new CommerceEngineException(28,
          engres_.getString("ENG15") + error.getMessage());
    }
      return mac.getValue();
  }
}
