package com.zalralix.commerceengine;

/**
   This PropertyList holds the bounds of a range.
    <ul>
    <li>START - the minimum value</li>
    <li>END - the maximum value </li>
    </ul>
 */
public interface IRange extends IPropertyList {
  
  /**
     minimum value in range
   */
  public static final String START = "start";

  /**
     maximum value in range
   */
  public static final String END   = "end";
}
