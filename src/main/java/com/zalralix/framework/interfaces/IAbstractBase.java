/*
 * A content object whose field values are read by name.
 */
package com.zalralix.framework.interfaces;

public interface IAbstractBase
{
  /**
   * Method Get
   *
   *
   * @param sField
   *
   * @return the field's value, or null if the object holds none
   *
   */
  public Object Get(String sField);
}
