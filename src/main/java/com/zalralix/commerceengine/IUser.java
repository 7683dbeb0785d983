/*
 * Key names for a user account property list, which IUserService reads when authenticating and
 * registering users and fills when looking them up. ACCESS_NAME and PASSWORD are for login, while
 * USER_ID is a separate identifier. CHALLENGES and PAYMENT_ACCOUNTS each hold a nested
 * IPropertyList.
 */
package com.zalralix.commerceengine;

/**
   <p>IUser contain a user's account information including access credentials,
   address, user locale and payment accounts.</p>
   
   <p>The IUser interface is a property list which may contain user-defined fields
   in addition to those defined below.</p>

 */
public interface IUser extends IPropertyList {

  /**
   * This key is 'userType', unlike ITicket.TYPE ('ticketType'), so the type keys of a user list
   * and a ticket list never collide.
   */
  public static final String TYPE                = "userType";

  /**
     User's access name. This access name is used to authenticate a user 
     for access to user information resources. 
  */
  public static final String ACCESS_NAME         = "accessName";

  /**
     User's password. This password is used to authenticate a user
     for access to user information resources. 
   */
  public static final String PASSWORD            = "password";

  /**
     User's ID. This ID is a unique string used to identify 
     the buyer. It is distinct from the access name used when
     logging in.
  */
  public static final String USER_ID             = "userID";
  /**
     User's address.
  */
  public static final String ADDRESS             = "address";

  /**
    This field is used to specify the user's locale.
  */
  public static final String LOCALE              = "locale";

  /**
    This field contains a IPropertyList which contains
    challenge question-response pairs.
  */
  public static final String CHALLENGES          = "challenges";

  /**
    This field contains an IPropertyList which contains
    a user's payment account list. 
  */
  public static final String PAYMENT_ACCOUNTS    = "paymentAccounts";
}
