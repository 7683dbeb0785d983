/*
 * Wraps a DOM document from the com.sun.xml.tree parser. The document can start empty, start as a
 * single root element with a doctype, or be parsed from a string with validation on. serialize
 * writes the tree out and collapses blank lines. validateTree sends that text through a fresh
 * parse and prints the resulting tree. The lookups walk children depth-first in document order:
 * findDocElement accepts dotted paths and a per-parent index, and getElementContent returns the
 * first child's value of the first matching element.
 */
package com.zalralix.commerceengine;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;
import com.sun.xml.tree.XmlWriteContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class SunXmlDocument implements IXmlDocument
{
  /**
   * The wrapped document that every method reads or changes; if the string constructor's parse
   * fails, the exception is only printed and this stays null.
   */
  private XmlDocument doc_ = null;
  /**
   * Field initializers run before constructor bodies, so the string constructor always sees true
   * here and parses with validation.
   */
  private boolean validate_   = true;

  public SunXmlDocument()
  {
    doc_ = new XmlDocument();
  }

  public SunXmlDocument( String dtdFile, String rootElement )
  {
    doc_ = new XmlDocument();
    ElementNode root =
      doc_.createElement(rootElement);
    // The root is appended before the doctype is set, so the document holds exactly one element
    // child when setDoctype runs.
    doc_.appendChild( root );
    doc_.setDoctype( null, dtdFile , null);
  }

  public SunXmlDocument( String xmlString )
  {
    ByteArrayInputStream bs = new ByteArrayInputStream(
      xmlString.getBytes());
    try
    {
      doc_ =
        XmlDocument.createXmlDocument(bs, validate_);
    }
    catch (org.xml.sax.SAXException se) 
    {
       // A SAXException may wrap an underlying cause; the cause's trace is printed when present,
       // otherwise the SAXException's own, and nothing is rethrown.
       Exception x = se.getException();
       ((x == null) ? se : x).printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public Document getDomXmlDocument()
  {
    return doc_;
  }

  public String serialize() throws CommerceEngineException
  {
    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    try
    {
      // An IOException is printed and not thrown, so whatever bytes were written before it still
      // go through the blank-line pass below.
      doc_.write(bs);
    }
    catch( IOException e )
    {
      e.printStackTrace();
    }

    StringBuffer sb = new StringBuffer();
    String xml = bs.toString(java.nio.charset.StandardCharsets.UTF_8);
    int idx = 0;
    int numSkip = 0;
    do
    {
      numSkip = 1;
      // Each pass looks for "\n\n" first and drops one character; only when none is left does it
      // look for "\r\n\r\n" and drop two. Trace for "a\n\n\nb": append "a", rest "\n\nb"; append
      // "", rest "\nb"; no match, append "\nb", giving "a\nb".
      idx = xml.indexOf("\n\n");
      if( idx == -1 )
      {
        idx = xml.indexOf("\r\n\r\n");
        numSkip = 2;
      }
      if( idx == -1 )
      {
        sb.append(xml);
      }
      else
      {
        sb.append(xml.substring(0, idx ));
        // Skipping only the first newline, or the first CRLF, keeps the second one, so lines stay
        // separated while empty lines vanish.
        xml = xml.substring( idx + numSkip );
      }
    }
    while( idx != -1 );
    
    return sb.toString();
  }

  private String serializeUgly() throws CommerceEngineException
  {
    java.io.StringWriter sw = new java.io.StringWriter();
    // Writes through an XmlWriteContext into a StringWriter instead of calling write on a byte
    // stream.
    XmlWriteContext context =
      doc_.createWriteContext(sw);
    try
    {
      doc_.writeXml( context );
    }
    catch( IOException e )
    {
    e.printStackTrace();
    }
    StringBuffer sb = new StringBuffer();
    String xml = sw.toString();
    int idx = 0;
    do
    {
      // Only "\n\n" is collapsed here, one character per match; CRLF pairs are left as they are.
      idx = xml.indexOf("\n\n");
      if( idx == -1 )
      sb.append(xml);
      else
      {
        sb.append(xml.substring(0, idx ));
        xml = xml.substring( idx + 1 );
      }
    }
    while( idx != -1 );
    
    return sb.toString();
  }

  public void printTree(PrintStream out, 
                        org.w3c.dom.Node n, 
                        int curIndent, 
                        int delta ) 
  {
    // Indentation is printed before the switch, so it is output even for processing instructions,
    // which print nothing after it.
    for( int i = 0 ; i < curIndent ; i++ ) 
      out.print( " " );
    // Only the node and its children are visited; attributes are never printed.
    switch( n.getNodeType() ) 
    {
    case org.w3c.dom.Node.DOCUMENT_NODE:
    case org.w3c.dom.Node.ELEMENT_NODE:
    case org.w3c.dom.Node.CDATA_SECTION_NODE:
    {
      out.println( n.getNodeName() );
      break;
    }
    case org.w3c.dom.Node.TEXT_NODE:
    {
      out.println(n.getNodeName() + " " + n.getNodeValue());
      break;
    }
    case org.w3c.dom.Node.DOCUMENT_TYPE_NODE:
    {
      out.println( "DOCTYPE " + n.getNodeName() );
      break;
    }
    case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
    {
    // print nothing
      break;
    }
    case org.w3c.dom.Node.COMMENT_NODE:
    {
      out.println(  "<!--" + n.getNodeValue() + "-->");
      break;
    }
    default:
    {
      out.println(  "??" + n.getNodeName());
      break;
    }
    }
    
    // recurse
    for ( org.w3c.dom.Node child = n.getFirstChild();
      child != null; child = child.getNextSibling() ) 
    {
      // Each level adds delta spaces: with curIndent 0 and delta 2, the document prints at 0, its
      // children at 2 and grandchildren at 4.
      printTree( out, child, curIndent + delta, delta );
    }
  }

  public boolean validateTree() throws Exception
  {
    try
    {
      // get the xml string and create a new document
      String xml = serialize();
      System.out.println( xml );
      // Parse errors are caught inside this constructor. After a failed parse getDomXmlDocument
      // returns null, printTree then throws on it, and the catch below makes the result false.
      IXmlDocument newDoc =
         new SunXmlDocument( xml );
         Document domDoc = newDoc.getDomXmlDocument();
         // recurse the tree - throws an exception on
         // parse errors
         newDoc.printTree( System.out, domDoc, 0, 2 );
         return true;
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
    }
    return false;
  }

  public Element findDocElement(String elementName)
    throws CommerceEngineException
  {
    // An index of -1 means the first match in depth-first order.
    return findDocElement(doc_, elementName, -1);
  }

  /**
   * Return the element of the given name that is a
   * descendant of the subtree at node.
   * @param node Parent node to start search.
   * @param elementName Name string to search for.
   * @return Element, null if none is found.
   */
  public Element findDocElement(Node node, String elementName)
    throws CommerceEngineException
  {
    return findDocElement(node, elementName, -1);
  }

  /**
   * Return the element of the given name.
   * @param elementName the name of the element to find
   *
   * @return the element, null if none is found
   */
  public Element findDocElement(String elementName,
                                int elementIndex)
    throws CommerceEngineException
  {
    return findDocElement(doc_, elementName, elementIndex);
  }

  public Element findDocElement(Node node,
                                String elementName,
                                int elementIndex)
    throws CommerceEngineException
  {
    String rest = null;
    String name = null;
    // Splits at the first dot only: "order.item.price" gives name "order" and rest "item.price",
    // which the recursion splits again.
    int sep = elementName.indexOf(".");
    if( sep == -1 )
    {
      name = elementName;
    }
    else
    {
      name = elementName.substring(0, sep);
      rest = elementName.substring(sep + 1);
    }
    Element element = null;
    int i = 0;
    // The loop stops as soon as element is set, so the first hit in document order wins.
    for (Node n = node.getFirstChild();
      element == null && n != null;
        n = n.getNextSibling())
    {
      if ( n instanceof DocumentType )
              continue;
      // Children are compared by their exact node name.
      if( (n instanceof Element)
          && n.getNodeName().equals(name) )
      {
        if( rest != null )
        {
          // The remaining path is searched only under this matched element, and elementIndex is
          // passed down to be applied at the last segment.
          element = findDocElement(n, rest, elementIndex);
        }
        else
        {
          if (elementIndex != -1)
          {
            // i counts matches among the children of this one node, and each recursive call starts
            // again at 0. With index 1, the second matching sibling under the first parent that
            // has two is returned.
            if (elementIndex == i++)
            {
              element = (Element)n;
            }
          }
          else
          {
            element = (Element)n;
          }
        }
      }
      
      // Recurses with the full, unsplit name, so a path may begin at any depth and a matched
      // element whose subpath fails is still searched inside.
      if (element == null)
        element = findDocElement(n, elementName, elementIndex);
    }    
    return element;
  }

  /**
   * Set and return the element of the given name.
   * Not implemented; always returns null.
   * @param elementName Tag name of the element to be set.
   * @param elementContent String content to set in the element.
   * @return null.
   */
  public Node setDocElement(String elementName, String elementContent )
    throws CommerceEngineException
  {
    return null;
  }

  public void removeDocElement( Node element )
    throws CommerceEngineException
  {
  }

  public int getDocElementCount( String elementName )
    throws CommerceEngineException
  {
    return 0;
  }

  public int getDocDataElementCount( String elementName )
    throws CommerceEngineException
  {
    return 0;
  }

  public Vector getDocDataElements( Node subDoc, String elementName )
    throws CommerceEngineException
  {
    return new Vector();		
  }

  public void copyElement( String fromName,
                           IXmlDocument toDoc,
                           String toName )
    throws CommerceEngineException
  {

  }

  /**
   * Return the root element of the document.
   * @return Document root element, null if there is not one
   */
  public Element getRootElement()
  {
    // Returns whatever element the wrapped document holds as its root.
    return doc_.getDocumentElement();
  }

  /**
   * Add a child element to an existing parent.
   * @param parent Element to use as a parent.
   * @param tag String of the element name.
   * @exception DOMException If not possible.
   */
  public Element addElement( Element parent, String tag )
    throws DOMException
  {
    Element child = doc_.createElement(tag);
    // The child is created by doc_, so parent must belong to this same document.
    parent.appendChild((Node)child);
    return child;
  }

  /**
   * Add a child element with content to an existing parent.
   * @param parent Element to use as a parent.
   * @param tag String of the element name.
   * @param value String containing the element content.
   * @exception DOMException If not possible.
   */
  public Element addElement( Element parent, String tag, String value )
    throws DOMException
  {
    // A null or empty value adds nothing and returns parent, so callers cannot assume the result
    // is a new child.
    if( (value != null) && !(value.equals("")) )
    {
      Element child = addElement(parent, tag);
      Text text = doc_.createTextNode( value );
      child.appendChild((Node)text);
      return child;
    }
    else
    {
      return parent;
    }
  }

  public String getElementContent(String elementName)
  {
    return getElementContent(doc_, elementName);
  }
  
  /**
   * Return the content of the element of the given name that is a
   * descendant of the subtree at node.
   * @param node Parent node to start search.
   * @param elementName Name string to search for.
   * @return The string content of the element. Null if not there.
   */
  public String getElementContent(Node node, String elementName)
  {
    String value = null;
    boolean found = false;
    Node n = null;

    for (n=node.getFirstChild();
        (value == null) && (n!=null);
        n=n.getNextSibling())
    {
      // The doctype node is skipped and not searched.
      if (n instanceof DocumentType)
      {
        continue;
      }

      if ((n instanceof Element) &&
            n.getNodeName().equals(elementName))
      {
        // Only the first child's value is taken. If that child is an element, its value is null,
        // and the search goes on into this element's descendants and then later siblings.
        value = makeChildrenText(n);
      }

      if (value == null)
        value = getElementContent(n, elementName);
    }

    return value;
  }

  private static String makeChildrenText(Node node)
  {
    Node ch = node.getFirstChild();
    // An element with no children leaves ch null, and null is returned as its content.
    return (ch == null) ? null : ch.getNodeValue();
  }

  private static String makeChildrenText(Node node, StringBuffer buffer)
  {
    // Text children are appended as they are. Element and entity-reference children add only their
    // own first child's value, through the one-argument overload, and are not searched deeper.
    for (Node ch = node.getFirstChild();
         ch != null;
         ch = ch.getNextSibling())
    {
      if ((ch instanceof Element)
	  || (ch instanceof EntityReference))
      {
        buffer.append(makeChildrenText(ch));
      }
      
      else if (ch instanceof Text)
      {
        buffer.append(ch.getNodeValue());
      }
    }
    return buffer.toString();
  }

  public static void main(String[] args)
  {
    com.zalralix.enginetests.SunXmlDocumentTest.main(args);
  }

}
