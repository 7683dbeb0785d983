/*
 * Ticket types known to OSL_TKT; each type is written into a ticket by its two-letter name.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_TKT_TYPE
{
  private OSL_TKT_TYPE() {}

  /** Digital receipt ticket, written "DR". */
  public static final int TYPE_DR = 1;
}
