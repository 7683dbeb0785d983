/*
 * Base of the XML template tag handlers. The template engine makes one handler per tag, sets the
 * enclosing handler with setParent, calls startTag with the tag's attributes (1 = process the
 * nested tags, 0 = skip them; a tag made with Base(false) has none) and endTag after its nested
 * tags. A tag keeps an attribute container that nested tags fill: getAttributes makes it on first
 * use through createAttributes.
 */
package com.zalralix.framework.xml;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Base
{
  protected Log _log = LogFactory.getLog(getClass());

  private boolean m_bBody;
  private Base m_oParent = null;
  private Object m_oAttributes = null;

  public Base()
  {
    this(true);
  }

  /**
   * @param bBody whether the tag has nested tags
   */
  public Base(boolean bBody)
  {
    m_bBody = bBody;
  }

  public int startTag(ICS ics, FTValList vIn)
  {
    return(m_bBody ? 1 : 0);
  }

  public int endTag(ICS ics, FTValList vIn)
  {
    return(0);
  }

  protected Object createAttributes(ICS ics)
  {
    return(null);
  }

  public Object getAttributes(ICS ics)
  {
    if(m_oAttributes == null)
    {
      m_oAttributes = createAttributes(ics);
    }
    return(m_oAttributes);
  }

  public Base getParent()
  {
    return(m_oParent);
  }

  public void setParent(Base oParent)
  {
    m_oParent = oParent;
  }
}
