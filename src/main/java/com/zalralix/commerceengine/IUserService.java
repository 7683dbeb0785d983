/*
 * Declares the user repository service: authentication, lookup by access name or by user ID,
 * registration, modification and payment-account management. Each operation returns an IStatus
 * rather than a boolean, and most take an IUser that the call either reads from or fills. The main
 * calls come in pairs, with and without an IStore carrying store configuration; within a pair the
 * IStore is the only difference in signature. A failure can come back in the returned IStatus or
 * as a thrown CommerceEngineException, so callers must handle both.
 */
package com.zalralix.commerceengine;

/**
   <p>The UserService processes user lookup, registration and payment 
   account requests.</p>
   
 */
public interface IUserService extends IService {

  /** 
   * This method authenticates user credentials against 
   * information stored in the user service repository.
   *
   *  @param   accessName   a String identifying the user
   *  @param   password     password used to authenticate a user
   *  @param   user         user to be authenticated.
   *  @return  IStatus      contains function return data 
   *                        based on performed user query
   *
   *  @see com.zalralix.commerceengine.IUser
   *  @see com.zalralix.commerceengine.IStatus
  */
  public IStatus authenticateUser(String accessName, String password )
    throws CommerceEngineException;
  /**
   * Unlike the two-argument form above, this overload also takes the IUser the call works on. The
   * two-argument form has nothing to fill, so its whole outcome lies in the returned IStatus.
   */
  public IStatus authenticateUser(String accessName, String password, IUser user )
    throws CommerceEngineException;

  /**
   *  This method offers a query lookup based on IUser name fields. 
   *
   *  @param   info         contains configuration data for IStore instance
   *  @param   accessName   a String identifying the user
   *  @param   user         user to be looked up.
   *  @return  IStatus      contains function return data
   *                        based on performed user query
   *
   *  @see com.zalralix.commerceengine.IStore
   *  @see com.zalralix.commerceengine.IUser
   *  @see com.zalralix.commerceengine.IStatus
   */
  public IStatus lookupByName( IStore info, String accessName, IUser user ) 
    throws CommerceEngineException;
  /**
   * Lookup by access name without a store; otherwise identical to the store-scoped form above, for
   * callers that have no IStore configuration.
   */
  public IStatus lookupByName( String accessName, IUser user ) 
    throws CommerceEngineException;

  /**
   *  This method offers a query lookup based on IUser ids.
   * 
   *  @param   info         contains configuration data for IStore instance
   *  @param   userID       a String identifying the user
   *  @param   user         user to be looked up.
   *  @return  IStatus      contains function return data 
   *                        based on performed user query
   *
   *  @see com.zalralix.commerceengine.IStore
   *  @see com.zalralix.commerceengine.IUser
   *  @see com.zalralix.commerceengine.IStatus
   */
  public IStatus lookupByID( IStore info, String userID, IUser user )
    throws CommerceEngineException;
  /**
   * Lookup by user ID without a store. USER_ID is a different key from ACCESS_NAME, so this pair
   * and the lookupByName pair search by different fields.
   */
  public IStatus lookupByID( String userID, IUser user )
    throws CommerceEngineException;
  
  /**
   * This method allows a user to register with the user service repository.
   * 
   * @param   info         contains configuration data for IStore instance
   * @param   user         user information
   * @return  IStatus      contains function return data 
   *
   * @see com.zalralix.commerceengine.IUser
   * @see com.zalralix.commerceengine.IStatus
  */
  public IStatus register( IUser user ) 
    throws CommerceEngineException;
  /**
   * Store-scoped registration. In register and modify the store-less overload is declared first,
   * the reverse of the order used for the lookup pairs.
   */
  public IStatus register( IStore info, IUser user ) 
    throws CommerceEngineException;
  
  /**
   * This method allows a user to modify a previously registered users information 
   * with the user service repository.
   *
   * @param   info         contains configuration data for IStore instance
   * @param   user         user information
   * @return  IStatus      contains function return data 
   *
   * @see com.zalralix.commerceengine.IStore
   * @see com.zalralix.commerceengine.IStatus
   * @see com.zalralix.commerceengine.IUser
  */
  public IStatus modify( IUser user ) 
    throws CommerceEngineException;
  /**
   * Store-scoped modify; it takes the same IUser as the store-less form and adds only the store
   * configuration.
   */
  public IStatus modify( IStore info, IUser user ) 
    throws CommerceEngineException;
  

  /**
     Get available payment accounts. This method creates a list of payment 
     account names in the provided userBrands PropertyList object.
     @param userBrands PropertyList into which account names will be placed.
  */
  public IStatus getAvailablePaymentBrands( IPropertyList userBrands ) 
    throws CommerceEngineException;

  /**
     Create a payment account. This method creates a payment account for
     the user specified. The payment account is defined by the provided
     PropertyList object.

     @param user IUser object that identifies user to be updated.
     @param newAccount PropertyList object that defines new payment account.
     (see IPaymentInfo for a list of parameter names)
  */
  public IStatus createPaymentAccount( IUser user, IPaymentInfo newAccount ) 
    throws CommerceEngineException;
  
  /**
     Delete a payment account. This method deletes the specified payment 
     account for the specified user.

     @param user IUser object that identifies user to be updated.
     @param uid String that identifies account to be deleted.
  */
  public IStatus deletePaymentAccount( IUser user, String uid )
    throws CommerceEngineException;
  
  /**
     Modify a payment account. This method modifies the specified payment 
     account for the specified user.

     @param user IUser object that identifies user to be updated 
     @param managedPayment PropertyList object that specifies any changes 
     to be made to the specified payment account.
  */
  public IStatus modifyPaymentAccount( IUser user, IPaymentInfo managedPayment )
    throws CommerceEngineException; 
  
  /**
     Get payment accounts. This method returns a list of payment accounts
     associated with the specified user.

     @param user IUser object that identifies user from which payment accounts
     are to be retrieved.
   */
  public IStatus getPaymentAccounts( IUser user )
    throws CommerceEngineException;
}
