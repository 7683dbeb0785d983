/*
 * Contract for an XML document backed by org.w3c.dom. Elements are built with addElement and
 * setDocElement, found with the findDocElement overloads, read with getElementContent and the
 * count methods, and output with serialize or printTree. getDomXmlDocument gives direct access to
 * the DOM Document for work this interface does not cover.
 */
package com.zalralix.commerceengine;

import java.io.PrintStream;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
  <p>IXmlDocument is the interface used to build, query and serialize
  XML documents.</p>
 *
 */
public interface IXmlDocument extends IEngineConstants {

  public abstract Document                getDomXmlDocument();

  /**
   * Serialization failures arrive wrapped as CommerceEngineException, while validateTree below
   * declares a plain Exception.
   */
  public abstract String                  serialize() 
                      throws CommerceEngineException;

  /**
   * Writes the tree under the given node to the PrintStream passed in, not to a fixed output.
   */
  public abstract void                    printTree(
                              PrintStream os,
                              Node node, 
                              int nestLevel, 
                              int depth);

  public abstract boolean                 validateTree() throws Exception;
  
  /**
   * Four findDocElement overloads, with or without a starting Node and with or without an
   * occurrence index for choosing among repeated matches.
   */
  public abstract Element                 findDocElement(
                              String absElemTagName
                      ) throws CommerceEngineException;

  public abstract Element                 findDocElement(
                              Node currentNode, 
                              String absElemTagName
                      ) throws CommerceEngineException;

  public abstract Element                 findDocElement(
                              String absElemTagName, 
                              int occurrence
                      ) throws CommerceEngineException;

  public abstract Element                 findDocElement(
                              Node currentNode, 
                              String absElemTagName, 
                              int occurrence
                      ) throws CommerceEngineException;

  /**
   * Returns a Node, while the finders return Element.
   */
  public abstract Node                    setDocElement(
                              String absTagName, 
                              String absTagParam
                      ) throws CommerceEngineException;
  
  public abstract Element                 getRootElement();

  /**
   * Throws DOMException directly, unlike the tag-name-based methods, which report errors as
   * CommerceEngineException; the second overload also takes content.
   */
  public abstract Element                 addElement(
                              Element parent, 
                              String name
                      ) throws DOMException;

  public abstract Element                 addElement(
                              Element parent, 
                              String name, 
                              String content
                      ) throws DOMException;

  /**
   * Returns a String and declares no checked exception; one overload searches from a given parent
   * node.
   */
  public abstract String                  getElementContent(String name);

  public abstract String                  getElementContent(Node parent, String name);
  
  public abstract void                    removeDocElement(Node node) 
                      throws CommerceEngineException;
  
  /**
   * Two separate counts are offered, one for all matching elements and one for data elements;
   * getDocDataElements returns the data elements under a node as a raw Vector.
   */
  public abstract int                     getDocElementCount(String absElemTagName) 
                      throws CommerceEngineException;
  
  public abstract int                     getDocDataElementCount(String absElemTagName) 
                      throws CommerceEngineException;
  
  public abstract Vector                  getDocDataElements(
                              Node node, 
                              String absElemTagName
                      ) throws CommerceEngineException;
  
  /**
   * Copies the named element into another IXmlDocument under a new element name.
   */
  public abstract void                    copyElement(
                              String absElemTagName, 
                              IXmlDocument newDoc,
                              String newElemName
                      ) throws CommerceEngineException;

}
