/*
 * Adds a member to a group in the user directory; both are given as strings and turned into
 * directory names. After a successful add, the SystemUsers catalog is flushed. Failures are logged
 * rather than rethrown, so the page keeps rendering.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AddGroupMember extends Base
{

  private static final String m_sTagName = "dir:addgroupmember";

  private String m_sName = null;
  private String m_sMember = null;

  private static Log log = LogFactory.getLog(AddGroupMember.class);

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
          oIUserDir.addGroupMember(ics, StaticFactory.newName(ics, m_sName), StaticFactory.newName(ics, m_sMember));
          // The flush runs only when addGroupMember returns normally. If addGroupMember throws,
          // control jumps to the catch and the flush is skipped.
          ics.FlushCatalog("SystemUsers");
        }
        catch(Exception e)
        {
          // Errors from the add or the flush are logged here and not passed on.
          log.error("addGroupMember caught following exception: ", e);
        }
      }
    }
    catch(Exception e)
    {
      // The outer catch logs failures that happen while getting the user directory itself.
      log.error("Caught following exception: ", e);
    }

    // The parent end tag runs whatever happened above.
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
