/*
 * What the object tags share: the object's name in the ICS object pool, its class (classname, a
 * subclass of AbstractContent) and its table (arg1, the constructor's argument). Nested argument
 * tags give field values (putAttributeValue(field, value)) that Create and Save set on the object.
 */
package com.zalralix.framework.jsp.object;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.objects.AbstractContent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ObjectBase extends Base
{
  private String m_sName = null;
  private String m_sClassname = null;
  private String m_sArg1 = null;

  protected AbstractContent newObject() throws Exception
  {
    return((AbstractContent)Class.forName(m_sClassname).getConstructor(String.class).newInstance(m_sArg1));
  }

  protected AbstractContent getObject(ICS ics)
  {
    return((AbstractContent)ics.GetObj(m_sName));
  }

  /**
   * Sets the field values given by nested tags on the object.
   */
  protected void setFields(AbstractContent oObject)
  {
    for(Iterator oIterator = ((Map)getAttributes()).entrySet().iterator(); oIterator.hasNext(); )
    {
      Map.Entry oEntry = (Map.Entry)oIterator.next();

      oObject.Set(oEntry.getKey().toString(), oEntry.getValue());
    }
  }

  protected Object createAttributes(ICS ics)
  {
    return(new LinkedHashMap());
  }

  public void putAttributeValue(Object oKey, Object oValue)
  {
    ((Map)getAttributes()).put(oKey, oValue);
  }

  public String getName()
  {
    return(m_sName);
  }

  public void setName(String sName)
  {
    m_sName = sName;
  }

  public void setClassname(String sClassname)
  {
    m_sClassname = sClassname;
  }

  public void setArg1(String sArg1)
  {
    m_sArg1 = sArg1;
  }

  public void release()
  {
    super.release();
    m_sName = null;
    m_sClassname = null;
    m_sArg1 = null;
  }
}
