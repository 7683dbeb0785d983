/*
 * A DirectoryException subtype that passes its message to the parent constructor unchanged.
 */
package com.zalralix.directory;

public class NoChildrenException extends DirectoryException{
  public NoChildrenException(String msg) {
    super(msg);
  }
  
}
