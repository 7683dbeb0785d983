/*
 * Stand-in for the com.sun.xml.tree parser's element class, which no registry serves. Elements of
 * an XmlDocument are JDK DOM elements seen through this interface (see XmlDocument).
 */
package com.sun.xml.tree;

import org.w3c.dom.Element;

public interface ElementNode extends Element
{
}
