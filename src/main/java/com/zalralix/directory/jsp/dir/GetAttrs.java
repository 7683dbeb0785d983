/*
 * Reads attributes of a named directory entry and registers them as a page list. The optional
 * attrs string is split on commas into the names to fetch. The directory returns an Attributes,
 * which is wrapped in an AttributeList under the list name.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.Attributes;
import com.zalralix.directory.IDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.jsp.Base;
import com.zalralix.directory.util.AttributeList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class GetAttrs extends Base
{

  private static final String m_sTagName = "dir:getattrs";

  private String m_sAttrs = null;
  private String m_sList = null;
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
        String[] asName;

        asName = null;

        // When attrs is unset, asName stays null and null is passed to getAttrs.
        if(m_sAttrs != null)
        {
          Collection oCollection;

          oCollection = new ArrayList();

          // StringTokenizer drops empty tokens but keeps spaces: "cn, mail" yields "cn" and "
          // mail" with its leading space, and "a,,b" yields "a" and "b".
          for(Enumeration oEnumeration = new StringTokenizer(m_sAttrs, ","); oEnumeration.hasMoreElements(); )
          {
            oCollection.add(oEnumeration.nextElement());
          }

          // An attrs value of only commas yields no tokens, so asName stays null, the same as when
          // attrs is unset.
          if(!oCollection.isEmpty())
          {
            asName = (String[])oCollection.toArray(new String[oCollection.size()]);
          }
        }

        Attributes oAttributes;

        oAttributes = null;

        try
        {
          // A failure leaves oAttributes null, and then no list is registered.
          oAttributes = oIDir.getAttrs(ics, StaticFactory.newName(ics, m_sName), asName);
        }
        catch(Exception oException) { }

        if(oAttributes != null)
        {
          ics.RegisterList(m_sList, new AttributeList(m_sList, oAttributes));
        }
      }
    }
    catch(Exception oException) { }

    return(super.doEndTag(ics, bDebug));
  }

  /**
   * Method getAttrs
   *
   *
   * @return
   *
   */
  public String getAttrs()
  {
    return(m_sAttrs);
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
    m_sAttrs = null;
    m_sList = null;
    // All three attributes are reset so a reused instance starts empty.
    m_sName = null;
  }

  /**
   * Method setAttrs
   *
   *
   * @param sAttrs
   *
   */
  public void setAttrs(String sAttrs)
  {
    m_sAttrs = sAttrs;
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
