/*
 * Removes the attributes collected by this tag from the directory entry named by the name
 * attribute. doEndTag takes the set from getAttributes and, when a directory is available, calls
 * deleteAttrs. Every failure is swallowed, and the parent end tag always runs.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.Attributes;
import com.zalralix.directory.IDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.jsp.Base;

public class RemoveAttrs extends Base
{

  private static final String m_sTagName = "dir:removeattrs";

  private String m_sName = null;

  /**
   * Method doEndTag
   *
   *
   * @param ics
   * @param bDebug
   *
   * @return
   *
   * @exception Exception
   *
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    Attributes oAttributes;

    // With no attribute set, nothing is sent to the directory.
    if((oAttributes = (Attributes)getAttributes()) != null)
    {
      try
      {
        IDir oIDir;

        if((oIDir = StaticFactory.newDir(ics)) != null)
        {
          try
          {
            oIDir.deleteAttrs(ics, StaticFactory.newName(ics, m_sName), oAttributes);
          }
          catch(Exception oException) { }
        }
      }
      catch(Exception oException) { }
    }

    return(super.doEndTag(ics, bDebug));
  }

  /**
   * Method getName
   *
   *
   * @return
   *
   */
  public String getName()
  {
    return(m_sName);
  }

  /**
   * Method release
   *
   */
  public void release()
  {
    super.release();
    // Resetting the name means a reused tag instance starts without the previous entry.
    m_sName = null;
  }

  /**
   * Method setName
   *
   *
   * @param sName
   *
   */
  public void setName(String sName)
  {
    m_sName = sName;
  }
}
