/*
 * Registers the members of a named group from the user directory as a page list. The group name is
 * resolved and groupMembers returns a collection. That collection is wrapped in a CollectionList
 * with column NAME and registered under the list attribute.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.jsp.Base;
import com.zalralix.framework.util.CollectionList;

import java.util.Collection;

public class GroupMembers extends Base
{

  private static final String m_sTagName = "dir:groupmembers";

  private String m_sName = null;
  private String m_sList = null;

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
        Collection oCollection;

        oCollection = null;

        try
        {
          // An exception here is swallowed and leaves the collection null.
          oCollection = oIUserDir.groupMembers(ics, StaticFactory.newName(ics, m_sName));
        }
        catch(Exception oException) { }

        // Only a non-null result registers a list, so a failure shows up as no list at all.
        if(oCollection != null)
        {
          ics.RegisterList(m_sList, new CollectionList(m_sList, oCollection, "NAME"));
        }
      }
    }
    catch(Exception oException) { }

    return(super.doEndTag(ics, bDebug));
  }

  /**
   * Method getList
   *
   *
   * @return
   *
   */
  public String getList()
  {
    return(m_sList);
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
    m_sList = null;
    // Both attributes are reset so a reused instance carries nothing over.
    m_sName = null;
  }

  /**
   * Method setList
   *
   *
   * @param sList
   *
   */
  public void setList(String sList)
  {
    m_sList = sList;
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
