/*
 * Key names for the ticket property list that ITicketService.validateTicket checks and that
 * makeAuthRequestUrl reads a user context from.
 */
package com.zalralix.commerceengine;

/**
   <p>This is a basic property list interface which outlines the 
   standard properties used while processing tickets:
   <ul>
   <li>USER_ID - unique ID of user</li>
   <li>USER_CONTEXT - user-defined tagged data for extra context</li> 
   <li>DOMAINS - domains in which the ticket is valid</li>
   <li>SIGNATURE - signature of the ticket</li>
   <li>TYPE - type of ticket to process</li> 
   <li>FORMAT - data representation of ticket received</li>
   <li>REASON_CODE - reason code returned with the ticket, if any</li>
   </ul>
   </p>

   <p>Refer further to ITicketService.<p>

   @see com.zalralix.commerceengine.ITicketService

 */
public interface ITicket extends IPropertyList { 

  /**
   * The same string as IUser.USER_ID, so a ticket and a user record store the user's ID under one
   * key name.
   */
  public static final String USER_ID          = "userID";
  public static final String USER_CONTEXT     = "userContext";
  public static final String DOMAINS          = "ticketDomains";
  public static final String SIGNATURE        = "signature";
  /**
   * This key is 'ticketType', which is distinct from IUser.TYPE ('userType'); the two constants
   * share a Java name but not a key.
   */
  public static final String TYPE             = "ticketType";
  public static final String FORMAT           = "ticketFormat";
  public static final String REASON_CODE      = "reasonCode";
}
