/*
 * Sets the field values of nested argument tags on the object held under the tag's name and saves
 * it: a loaded object updates its row, a created one adds a row. The result is in the errno.
 */
package com.zalralix.framework.jsp.object;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.objects.AbstractContent;

public class Save extends ObjectBase
{
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    AbstractContent oObject = getObject(ics);

    setFields(oObject);
    oObject.Save(ics);
    return(super.doEndTag(ics, bDebug));
  }
}
