/*
 * Makes a new object of class classname over table arg1, sets the field values of nested argument
 * tags on it and puts it in the ICS object pool under the tag's name.
 */
package com.zalralix.framework.jsp.object;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.objects.AbstractContent;

public class Create extends ObjectBase
{
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    AbstractContent oObject = newObject();

    setFields(oObject);
    ics.SetObj(getName(), oObject);
    return(super.doEndTag(ics, bDebug));
  }
}
