/*
 * Produces unconnected TransactEngine instances and the matching property objects for the generic
 * factory machinery. Being in the same package, newCommerceEngine can reach the package-private
 * TransactEngine constructor that outside code cannot. The three newEngineProperties overloads
 * each hand their argument to the matching TransactEngineProperties constructor. FactoryManager
 * learns this class by name from TransactEngine's static block, so that class must load first.
 */
package com.zalralix.transactengine;

import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.paperobjects.AbstractEngineFactory;

/**
 * Returns Transact specific ICommerceEngine interface.
 * Also returns Transact specific IEngineProperties.
 * This factory is registered with the FactoryManager when
 * TransactEngine is loaded (implements object factory pattern).
 */
public class TransactEngineFactory extends AbstractEngineFactory
   implements IEngineFactory {

  /**
   * Creates an ICommerceEngine interface, but does <b>not</b> make a connection.
   * To actually connect, call <CODE>connect(engProps)</CODE> on the returned engine.
   * 
   * @see IEngineProperties
   * 
   * @return the API of the CommerceEngine
   */
  public ICommerceEngine newCommerceEngine() {
    /* note: use local class constructor */
    return new TransactEngine();
  }

  /**
   * Returns the engine-specific properties as defined in the interfaces package for this engine.
   * @return the engine-specific properties that the user later populates
   */
  public IEngineProperties newEngineProperties() {
    // Returns an empty property set whose descriptor table already includes the keys added by
    // TransactEngineProperties.
    return new TransactEngineProperties();
  }

    /**
     * Returns the engine-specific properties as defined in the interfaces package for this engine.
     * <code>numStores</code> specifies the nubmer of stores in the engine storelist.
     * @param numStores
     * @return the engine-specific properties that the user later populates
     */
  public IEngineProperties newEngineProperties(int numStores) {
    // Only passes numStores on to the superclass constructor.
    return new TransactEngineProperties(numStores);
  }

    /**
     * Returns the engine-specific properties as defined in the interfaces package for this engine.
     * <code>p</code> is an <code>IPropertyList</code> that has all of the slots previously described for IEngineProperties
     * @param p
     * @return the engine-specific properties that the user later populates
     */
  public IEngineProperties newEngineProperties(IPropertyList p) {
    return new TransactEngineProperties(p);
  }
}
