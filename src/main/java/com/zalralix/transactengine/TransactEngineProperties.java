/*
 * Adds the engine's own keys (configFile, debugMode, httpDebugMode and useSecureLinkTransport) to
 * the shared "EngineProperties" descriptor table when the class loads. The properties classes
 * share that table, so they also accept these keys. Otherwise it only forwards each constructor to
 * EngineProperties and is built solely through TransactEngineFactory.
 */
package com.zalralix.transactengine;

import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;
import com.zalralix.commerceengine.paperobjects.EngineProperties;

import java.util.Hashtable;

/**
 * This class defines methods for manipulating the populated properties list.
 * It is not instantiated directly, but instead by TransactEngineFactory.
 */
class TransactEngineProperties extends EngineProperties
    implements IEngineProperties {

    /**
     * These keys are the names connect reads through prop.get.
     */
    private final static String CONFIG_FILE   = "configFile";
    private final static String DEBUG_MODE = "debugMode";
    private final static String HTTP_DEBUG_MODE = "httpDebugMode";
  private final static String USE_OSL_STACK = "useSecureLinkTransport";

  /* define the Transact-specific property descriptors for the engine properties.
   */
  static {
    // Runs once per class load; each name is registered with the flag false.
    Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("EngineProperties");

    PropertyList.defineProperty(pTable, CONFIG_FILE, false);
    PropertyList.defineProperty(pTable, DEBUG_MODE, false);
    PropertyList.defineProperty(pTable, HTTP_DEBUG_MODE, false);
    PropertyList.defineProperty(pTable, USE_OSL_STACK, false);
  }

  /**
    * constructor with IPropertyList contsructor
    * @param p
    */
  TransactEngineProperties(IPropertyList p) {
    super(p);
  }

  /**
    * constructor with numStores
    * @param numStores
    */
  TransactEngineProperties(int numStores) {
    super(numStores);
  }

  /**
    * default constructor
    */
  TransactEngineProperties() {
  }
}
