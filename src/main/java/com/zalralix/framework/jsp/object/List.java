/*
 * Registers all objects of class classname over table arg1 as a page list named by the tag's name.
 */
package com.zalralix.framework.jsp.object;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class List extends ObjectBase
{
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    IList oList = newObject().List(ics, getName());

    if(oList != null)
    {
      ics.RegisterList(getName(), oList);
    }
    return(super.doEndTag(ics, bDebug));
  }
}
