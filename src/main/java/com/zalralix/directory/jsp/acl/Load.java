/*
 * Loads one system ACL by primary key. The acl attribute supplies the value that is matched
 * against the aclname field, and the class and first argument are fixed before the parent load
 * runs.
 */
package com.zalralix.directory.jsp.acl;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.objects.AbstractContent;

public class Load extends com.zalralix.framework.jsp.object.Load
{

  public static final String m_sSystemACLPrimaryKey = "aclname";

  private String m_sAcl = null;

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
    super.setClassname(AbstractContent.class.getName());
    super.setArg1("SystemACL");
    super.setField(m_sSystemACLPrimaryKey);
    super.setValue(m_sAcl);
    return(super.doEndTag(ics, bDebug));
  }

  /**
   * Method getAcl
   *
   *
   * @return
   *
   */
  public String getAcl()
  {
    return(m_sAcl);
  }

  /**
   * Method release
   *
   */
  public void release()
  {
    super.release();
    // Clearing the acl after super.release means a reused tag instance never carries the previous
    // value.
    m_sAcl = null;
  }

  /**
   * Method setAcl
   *
   *
   * @param sAcl
   *
   */
  public void setAcl(String sAcl)
  {
    m_sAcl = sAcl;
  }
}
