/*
 * Nested tag that hands a name and a value to the nearest enclosing framework tag through
 * putAttributeValue(name, value): an attribute for dir:create, dir:addattrs and dir:removeattrs,
 * a field for the object tags. Outside such a tag it sets error code -10025.
 */
package com.zalralix.framework.jsp;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;

public class Argument extends Base
{
  private String m_sName = null;
  private String m_sValue = null;

  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    Base oParent = (Base)findAncestorWithClass(this, Base.class);

    if(oParent == null)
    {
      ErrorCode.Set(ics, -10025, "argument tag requires a parent");
    }
    else
    {
      oParent.putAttributeValue(m_sName, m_sValue);
    }
    return(super.doEndTag(ics, bDebug));
  }

  public void setName(String sName)
  {
    m_sName = sName;
  }

  public void setValue(String sValue)
  {
    m_sValue = sValue;
  }

  public void release()
  {
    super.release();
    m_sName = null;
    m_sValue = null;
  }
}
