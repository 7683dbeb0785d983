package com.zalralix.commerceengine;

/**
 * Interface to a commerce engine instance, giving access to its services,
 * stores, transport and properties.
 */
public interface ICommerceEngine extends IEngineConstants {

  /**
   * Returns an instance to the service object named serviceName; errs if the
   * object isn't found.
   *
   * @param serviceName the service object to search for.
   * @return the service object whose name is serviceName
   */
  public IService getService(String serviceName) throws CommerceEngineException;

  /**
   * Retrieve the list of defined services.
   * @return the list of services.
   */
  public IPropertyList getServiceList();

  /**
   * Ping a specified port on a specified server name to determine if it is up.
   * @param server Hostname of server.
   * @param port Port number.
   * @return true is server is up on specified port, false otherwise.
   */
  public boolean ping(String server, int port);

  /**
   * Connects to the engine with the given properties.
   */
  public void connect(IEngineProperties engineProperties) throws CommerceEngineException;

  /**
   * Disconnects the engine.
   */
  public void disconnect();

  /**
   * Gets the engine properties.
   * @return The engine properties.
   */
  public IEngineProperties getEngineProperties();

  /**
   * Creates a new IStore instance.
   * @param storeAddress The address of the store.
   * @return The new IStore.
   */
  public IStore newStore(String storeAddress) throws CommerceEngineException;

  /**
   * Adds the store to the engine.
   * @param store Initialized store object.
   */
  public void addStore(IStore store) throws CommerceEngineException;

  /**
   * Overrides the default transport object used by the engine.
   *
   * @param transport The transport object to use in all future calls.
   */
  public void setTransport(ITransport transport);

  /**
   * Retrieves the transport object used by the engine to transfer data
   * @return The currently set transport object.
   */
  public ITransport getTransport();

  /**
    * Convenience method to create a new XML document.
    *
    * @param rootElementName name of the XML document element.
    * @param dtdName dtd name.
    * @return a new XML document with the given name and dtd.
    */
  public IXmlDocument newXmlDocument(String rootElementName, String dtdName) throws CommerceEngineException;

  /**
    * Convenience method to create a new XML document.
    *
    * @param rootElementName name of the XML document element.
    * @return a new XML document with the given name and no dtd.
    */
  public IXmlDocument newXmlDocument(String rootElementName) throws CommerceEngineException;

}
