package com.zalralix.commerceengine;

/**
 * Interface to access the MAC (Message Authentication Code) service.
 */
public interface IMACService extends IService {

  /**
   * Generate a MAC for a given key and store.
   * @param key The MAC key.
   * @param store The store.
   */
  public String generateMAC(String key, IStore store) throws CommerceEngineException;

  /**
   * Generate a payload MAC for a given key and store.
   * @param key The MAC key.
   * @param store The store.
   */
  public String generatePayloadMAC(String key, IStore store) throws CommerceEngineException;
}
