package com.zalralix.directory.jndi;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

/**
 * Exposes operations shared by JNDIOp calls to DirContext classes.  This is done to allow for multiple
 * implementations that provide such operations, namely a pooled JNDIInterface implementation, or a live,
 * non-pooled, implementation.
 */
interface JNDIInterface {
  /**
   * Perform any cleanup necessary once the caller is done with this interface
   * @throws NamingException
   */
  void release() throws NamingException;

  /**
   * Creates a new object, delegating to DirContext.createSubcontext(Name, Attributes)
   * @param name Name for the newly created object.
   * @param atts Optional attributes of the object.  May be null.
   * @return A valid DirContext encapsulating the newly created object.
   * @throws NamingException
   */
  DirContext create(Name name, Attributes atts) throws NamingException;

  /**
   * Deletes object identified by name <code>Name</code>, delegating to DirContext.destroySubcontext(Name)
   * @param name
   * @throws NamingException
   */
  void delete(Name name) throws NamingException;

  /**
   * Searches in a single context for objects that contain a specified set of attributes, delegating to
   * DirContext.search(Name, String, SearchControls)
   * @param parent The name of the context to search.
   * @param filter The filter expression to use for the search.  May be null.
   * @param cons The search controls that control the search. If null, the default search controls are used
   * @return an enumeration of SearchResults of the objects that were found
   * @throws NamingException
   */
  NamingEnumeration search(Name parent, String filter, SearchControls cons) throws NamingException;

  /**
   * Lists the contents of a context <i>name</i>, delegating to DirContext.list(Name)
   * @param name The name of the context to list.
   * @return an enumeration of the names and class names of the bindings in the context.
   * @throws NamingException
   */
  NamingEnumeration list(Name name) throws NamingException;

  /**
   * Retrieves selected attributes associated with a named object, returning attributes immediately, delegating
   * to DirContext.getAttributes(Name, String[]).
   * @param dn The name of the object from which to retrieve attributes.
   * @param atts The identifiers of the attributes to retrieve. null indicates that all attributes
   *             should be retrieved; an empty array indicates that none should be retrieved.
   * @return The non-null set of requested attributes.
   * @throws NamingException
   */
  Attributes getAttributes(Name dn, String[] atts) throws NamingException;

  /**
   * Modifies the attributes of a named object, delegating to DirContext.modifyAttributes(Name, int, Attributes)
   * @param name The name of the object whose attributes will be updated.
   * @param op The modification operation.  One of:
   * <ul>
   *   <li>DirContext.ADD_ATTRIBUTE</li>
   *   <li>DirContext.REPLACE_ATTRIBUTE</li>
   *   <li>DirContext.REMOVE_ATTRIBUTE</li>
   * </ul>
   * @param atts The attributes to be used for the modification operation.
   * @throws NamingException
   */
  void modifyAttributes(Name name, int op, Attributes atts) throws NamingException;
}
