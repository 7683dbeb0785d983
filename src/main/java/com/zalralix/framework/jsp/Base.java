/*
 * Base of the JSP tag handlers. The container's doEndTag finds the request's ICS (the host puts it
 * in the request attribute "ics") and calls the subclass's doEndTag(ICS, boolean debug); debug is
 * on when this tag's log is at debug level. A tag keeps an attribute container that nested tags
 * fill through putAttributeValue: getAttributes makes it on first use through createAttributes,
 * and it is dropped when the tag starts and after it ends, so a reused handler starts empty.
 */
package com.zalralix.framework.jsp;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Servlet.ContentServer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Base extends TagSupport
{
  protected Log _log = LogFactory.getLog(getClass());

  private Object m_oAttributes = null;

  public int doStartTag() throws JspException
  {
    m_oAttributes = null;
    return(EVAL_BODY_INCLUDE);
  }

  public int doEndTag() throws JspException
  {
    try
    {
      return(doEndTag(getICS(), _log.isDebugEnabled()));
    }
    catch(JspException oException)
    {
      throw oException;
    }
    catch(Exception oException)
    {
      throw new JspException(oException);
    }
    finally
    {
      m_oAttributes = null;
    }
  }

  /**
   * Method doEndTag
   *
   *
   * @param ics
   * @param bDebug
   *
   * @return EVAL_PAGE
   *
   * @exception Exception
   *
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    return(EVAL_PAGE);
  }

  /**
   * Makes the container that getAttributes returns; null (the default) means the tag keeps none.
   */
  protected Object createAttributes(ICS ics)
  {
    return(null);
  }

  public Object getAttributes()
  {
    if(m_oAttributes == null)
    {
      m_oAttributes = createAttributes(getICS());
    }
    return(m_oAttributes);
  }

  /**
   * Adds a named value handed in by a nested tag; tags that take values override it.
   */
  public void putAttributeValue(Object oKey, Object oValue)
  {
  }

  public void release()
  {
    super.release();
    m_oAttributes = null;
  }

  protected ICS getICS()
  {
    return((ICS)pageContext.getRequest().getAttribute(ContentServer.ICS_ATTRIBUTE));
  }
}
