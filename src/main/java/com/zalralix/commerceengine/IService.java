package com.zalralix.commerceengine;

/**

  Standard service interface

  <P>All Commerce Engine services inherit from this interface.  

 */
public interface IService extends IEngineConstants {


  /**

     return the service's interface-class name

     @return String The name of the Service class
   */
  public abstract String getName();

  /**

     return the service's ID

     @return String The Service class's configuration ID.
   */
  public abstract String getID();

  /**

     initialize service

     @param  engine reference to the commerce engine
     @param  id the service's configuration ID

   */
  public abstract void init( ICommerceEngine engine, String id ) 
                          throws CommerceEngineException;

  /**

     destroy (cleanup) service

     @param  engine reference to the commerce engine
  */
  public abstract void destroy( ICommerceEngine engine )
                          throws CommerceEngineException;

}
