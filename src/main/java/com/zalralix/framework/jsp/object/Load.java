/*
 * Loads the object of class classname over table arg1 whose field equals value and puts it in the
 * ICS object pool under the tag's name. When no row matches, errno is -101 and the pool is left
 * as it was.
 */
package com.zalralix.framework.jsp.object;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.objects.AbstractContent;

public class Load extends ObjectBase
{
  private String m_sField = null;
  private String m_sValue = null;

  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    AbstractContent oObject = newObject();

    if(oObject.Load(ics, m_sField, m_sValue))
    {
      ics.SetObj(getName(), oObject);
    }
    return(super.doEndTag(ics, bDebug));
  }

  public void setField(String sField)
  {
    m_sField = sField;
  }

  public void setValue(String sValue)
  {
    m_sValue = sValue;
  }

  public void release()
  {
    super.release();
    m_sField = null;
    m_sValue = null;
  }
}
