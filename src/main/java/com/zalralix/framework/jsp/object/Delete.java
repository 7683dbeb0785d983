/*
 * Deletes the row of the (loaded) object held under the tag's name. The result is in the errno.
 */
package com.zalralix.framework.jsp.object;

import COM.FutureTense.Interfaces.ICS;

public class Delete extends ObjectBase
{
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    getObject(ics).Delete(ics);
    return(super.doEndTag(ics, bDebug));
  }
}
