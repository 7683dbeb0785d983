/*
 * Stand-in for the com.sun.xml.tree parser's write context: the Writer that XmlDocument.writeXml
 * writes the document to.
 */
package com.sun.xml.tree;

import java.io.Writer;

public class XmlWriteContext
{
  private Writer out_;

  public XmlWriteContext(Writer out)
  {
    out_ = out;
  }

  public Writer getWriter()
  {
    return out_;
  }
}
