/*
 * Removes a member from a group in the user directory; both are given as strings and turned into
 * directory names. After a successful removal, the SystemUsers catalog is flushed. Every failure
 * is swallowed without logging, and the parent end tag always runs.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.jsp.Base;

public class RemoveGroupMember extends Base
{

  private static final String m_sTagName = "dir:removegroupmember";

  private String m_sName = null;
  private String m_sMember = null;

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
      IUserDir oIUserDir;

      if((oIUserDir = StaticFactory.newUserDir(ics)) != null)
      {
        try
        {
          oIUserDir.removeGroupMember(ics, StaticFactory.newName(ics, m_sName), StaticFactory.newName(ics, m_sMember));
          // The flush runs only when removeGroupMember returns normally; an exception skips it.
          ics.FlushCatalog("SystemUsers");
        }
        catch(Exception oException) { }
      }
    }
    catch(Exception oException) { }

    return(super.doEndTag(ics, bDebug));
  }

  /**
   * Method getMember
   *
   *
   * @return
   *
   */
  public String getMember()
  {
    return(m_sMember);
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
    m_sMember = null;
    // Both names are reset so a reused instance carries nothing over.
    m_sName = null;
  }

  /**
   * Method setMember
   *
   *
   * @param sMember
   *
   */
  public void setMember(String sMember)
  {
    m_sMember = sMember;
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
