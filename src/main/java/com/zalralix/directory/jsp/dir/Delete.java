/*
 * Deletes the directory entry named by the name attribute. Any exception while getting the
 * directory, building the name or deleting is swallowed, so the page gets no failure signal, and
 * the parent end tag always runs.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.IDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.jsp.Base;

public class Delete extends Base
{

  private static final String m_sTagName = "dir:delete";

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
    try
    {
      IDir oIDir;

      if((oIDir = StaticFactory.newDir(ics)) != null)
      {
        try
        {
          oIDir.delete(ics, StaticFactory.newName(ics, m_sName));
        }
        catch(Exception oException) { }
      }
    }
    catch(Exception oException) { }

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
    // Resetting the name means a reused instance never carries the previous entry's name.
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
