/*
 * Creates a directory entry, named by the name attribute, from the tag's collected attributes,
 * optionally seeded with defaults. The defaults string is parsed into a WebMap whose values are
 * lists, and each value is merged in through putAttributeValue before create is called. A missing
 * name, or an error number already set on ics, stops the tag, logs and sets an error number.
 * Failures from create itself are only logged.
 */
package com.zalralix.directory.jsp.dir;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.directory.common.WebMap;
import com.zalralix.directory.jsp.Base;
import com.zalralix.logging.Logging;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Create extends Base
{

  private static final String m_sTagName = "dir:create";

  private String m_sDefaults = null;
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
    // A missing name is checked first, so it takes priority over any earlier error; errno becomes
    // -15024.
    if(m_sName == null)
    {
      Logging.error("Directory", ics, -15024, new Object[] { "dir:create" });

      ics.SetErrno(-15024);
    }
    else if (ics.GetErrno() < 0)
    {
      Logging.error("Directory", ics, -15036, new Object[] { "dir:create" });

      ics.SetErrno(-15036);
    }
    else
    {
      try
      {
        if(m_sDefaults != null)
        {
          Map oMap;

          oMap = new WebMap(m_sDefaults);

          for(Iterator oIterator1 = oMap.entrySet().iterator(); oIterator1.hasNext(); )
          {
            Map.Entry oEntry;
            List     oList;

            oEntry = (Map.Entry)oIterator1.next();
            // Each map value is cast to a List; any other type throws, the catch below logs it,
            // and the merging of defaults stops partway.
            oList = (List)oEntry.getValue();

            for(Iterator oIterator2 = oList.iterator(); oIterator2.hasNext(); )
            {
              // Defaults are appended to any values already held for the same key, not substituted
              // for them.
              putAttributeValue(oEntry.getKey(), oIterator2.next());
            }
          }
        }
      }
      catch(Exception oException)
      {
        // A parse or merge failure is only logged; the create still goes ahead with whatever was
        // merged.
        Logging.error("Directory", ics, oException.getMessage());
      }

      Attributes oAttributes;

      // If there is no attribute set, putAttributeValue dropped the defaults, and this branch ends
      // with errno -15036.
      if((oAttributes = (Attributes)getAttributes()) != null)
      {
        try
        {
          IDir oIDir;

          if((oIDir = StaticFactory.newDir(ics)) != null)
          {
            try
            {
              oIDir.create(ics, StaticFactory.newName(ics, m_sName), oAttributes);
            }
            catch(DirectoryException oException)
            {
              // Directory errors are logged but errno is left untouched.
              Logging.error("Directory", ics, oException.getMessage());
            }
          }
        }
        catch(DirectoryException oException)
        {
          Logging.error("Directory", ics, oException.getMessage());
        }
      }
      else
      {
        Logging.error("Directory", ics, -15036, new Object[] { "dir:create" });

        ics.SetErrno(-15036);
      }
    }

    return(super.doEndTag(ics, bDebug));
  }

  /**
   * Method getDefaults
   *
   *
   * @return
   *
   */
  public String getDefaults()
  {
    return(m_sDefaults);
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
    m_sDefaults = null;
    m_sName = null;
  }

  /**
   * Method setDefaults
   *
   *
   * @param sDefaults
   *
   */
  public void setDefaults(String sDefaults)
  {
    m_sDefaults = sDefaults;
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
