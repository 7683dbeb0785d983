/*
 * Stand-in for the com.sun.xml.tree parser's document class, which no registry serves. The DOM,
 * the parse (validating against the DTD when asked) and the output are the JDK's own (JAXP default
 * implementations, so the JVM-wide factories are left alone). Every node handed out is a JDK node
 * seen through a java.lang.reflect.Proxy that unwraps node arguments, so that nodes made by this
 * document (an ElementNode from createElement) and nodes found in its tree can be mixed freely.
 */
package com.sun.xml.tree;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.*;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlDocument implements Document
{
  private static final String SELF = "com.sun.xml.tree.XmlDocument";

  /** The JDK document. */
  private Document raw_;
  /** The JDK document seen through the proxy; every DOM method below goes through it. */
  private Document d_;

  public XmlDocument()
  {
    this(builder(false).newDocument());
  }

  private XmlDocument(Document raw)
  {
    raw_ = raw;
    d_ = (Document)proxy(raw);
    raw.setUserData(SELF, this, null);
  }

  public static XmlDocument createXmlDocument(InputStream in, boolean validate)
    throws IOException, SAXException
  {
    return new XmlDocument(builder(validate).parse(in));
  }

  public ElementNode createElement(String tagName)
  {
    return (ElementNode)d_.createElement(tagName);
  }

  /** Puts a document type naming the root element before it; the internal subset is not kept. */
  public void setDoctype(String publicId, String systemId, String internalSubset)
  {
    DocumentType dt = raw_.getImplementation().createDocumentType(
      raw_.getDocumentElement().getTagName(), publicId, systemId);
    if (raw_.getDoctype() != null)
      raw_.replaceChild(dt, raw_.getDoctype());
    else
      raw_.insertBefore(dt, raw_.getDocumentElement());
  }

  public void write(OutputStream out) throws IOException
  {
    Writer w = new OutputStreamWriter(out, "UTF-8");
    writeXml(createWriteContext(w));
    w.flush();
  }

  public XmlWriteContext createWriteContext(Writer out)
  {
    return new XmlWriteContext(out);
  }

  public void writeXml(XmlWriteContext context) throws IOException
  {
    try
    {
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      DocumentType dt = raw_.getDoctype();
      if (dt != null && dt.getSystemId() != null)
        t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
      if (dt != null && dt.getPublicId() != null)
        t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, dt.getPublicId());
      t.transform(new DOMSource(raw_), new StreamResult(context.getWriter()));
    }
    catch (TransformerException e)
    {
      throw new IOException(e);
    }
  }

  private static DocumentBuilder builder(boolean validate)
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
    f.setValidating(validate);
    f.setIgnoringElementContentWhitespace(validate);
    try
    {
      DocumentBuilder b = f.newDocumentBuilder();
      // Errors, validity errors included, end the parse; warnings are ignored.
      b.setErrorHandler(new ErrorHandler() {
          public void warning(SAXParseException e) {}
          public void error(SAXParseException e) throws SAXException { throw e; }
          public void fatalError(SAXParseException e) throws SAXException { throw e; }
        });
      return b;
    }
    catch (ParserConfigurationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** A JDK node, node list or node map seen through a proxy; this document for its JDK document. */
  private static Object wrap(Object o)
  {
    if (o instanceof Document && ((Document)o).getUserData(SELF) != null)
      return ((Document)o).getUserData(SELF);
    // Each call makes a new proxy, so the same JDK node fetched twice gives two objects that are
    // not ==, unlike the library, whose nodes are its own objects; equals and hashCode go through
    // the handler to the JDK node, so they still match.
    if ((o instanceof Node || o instanceof NodeList || o instanceof NamedNodeMap)
        && !(o instanceof XmlDocument) && !Proxy.isProxyClass(o.getClass()))
      return proxy(o);
    return o;
  }

  private static Object unwrap(Object o)
  {
    if (o instanceof XmlDocument)
      return ((XmlDocument)o).raw_;
    if (o != null && Proxy.isProxyClass(o.getClass())
        && Proxy.getInvocationHandler(o) instanceof Unwrapper)
      return ((Unwrapper)Proxy.getInvocationHandler(o)).raw_;
    return o;
  }

  private static Object proxy(Object raw)
  {
    Set<Class<?>> types = new LinkedHashSet<Class<?>>();
    for (Class<?> c = raw.getClass(); c != null; c = c.getSuperclass())
      addDomInterfaces(c, types);
    if (raw instanceof Element)
      types.add(ElementNode.class);
    return Proxy.newProxyInstance(XmlDocument.class.getClassLoader(),
      types.toArray(new Class<?>[0]), new Unwrapper(raw));
  }

  private static void addDomInterfaces(Class<?> c, Set<Class<?>> types)
  {
    for (Class<?> i : c.getInterfaces())
    {
      if (i.getName().startsWith("org.w3c.dom."))
        types.add(i);
      addDomInterfaces(i, types);
    }
  }

  private static class Unwrapper implements InvocationHandler
  {
    private final Object raw_;

    Unwrapper(Object raw)
    {
      raw_ = raw;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      if (args != null)
        for (int i = 0; i < args.length; i++)
          args[i] = unwrap(args[i]);
      try
      {
        return wrap(m.invoke(raw_, args));
      }
      catch (InvocationTargetException e)
      {
        throw e.getCause();
      }
    }
  }

  // The DOM, through the proxy.
  public Node adoptNode(Node a0) { return d_.adoptNode(a0); }
  public Node appendChild(Node a0) { return d_.appendChild(a0); }
  public Node cloneNode(boolean a0) { return d_.cloneNode(a0); }
  public short compareDocumentPosition(Node a0) { return d_.compareDocumentPosition(a0); }
  public Attr createAttribute(String a0) { return d_.createAttribute(a0); }
  public Attr createAttributeNS(String a0, String a1) { return d_.createAttributeNS(a0, a1); }
  public CDATASection createCDATASection(String a0) { return d_.createCDATASection(a0); }
  public Comment createComment(String a0) { return d_.createComment(a0); }
  public DocumentFragment createDocumentFragment() { return d_.createDocumentFragment(); }
  public Element createElementNS(String a0, String a1) { return d_.createElementNS(a0, a1); }
  public EntityReference createEntityReference(String a0) { return d_.createEntityReference(a0); }
  public ProcessingInstruction createProcessingInstruction(String a0, String a1) { return d_.createProcessingInstruction(a0, a1); }
  public Text createTextNode(String a0) { return d_.createTextNode(a0); }
  public NamedNodeMap getAttributes() { return d_.getAttributes(); }
  public String getBaseURI() { return d_.getBaseURI(); }
  public NodeList getChildNodes() { return d_.getChildNodes(); }
  public DocumentType getDoctype() { return d_.getDoctype(); }
  public Element getDocumentElement() { return d_.getDocumentElement(); }
  public String getDocumentURI() { return d_.getDocumentURI(); }
  public DOMConfiguration getDomConfig() { return d_.getDomConfig(); }
  public Element getElementById(String a0) { return d_.getElementById(a0); }
  public NodeList getElementsByTagName(String a0) { return d_.getElementsByTagName(a0); }
  public NodeList getElementsByTagNameNS(String a0, String a1) { return d_.getElementsByTagNameNS(a0, a1); }
  public Object getFeature(String a0, String a1) { return d_.getFeature(a0, a1); }
  public Node getFirstChild() { return d_.getFirstChild(); }
  public DOMImplementation getImplementation() { return d_.getImplementation(); }
  public String getInputEncoding() { return d_.getInputEncoding(); }
  public Node getLastChild() { return d_.getLastChild(); }
  public String getLocalName() { return d_.getLocalName(); }
  public String getNamespaceURI() { return d_.getNamespaceURI(); }
  public Node getNextSibling() { return d_.getNextSibling(); }
  public String getNodeName() { return d_.getNodeName(); }
  public short getNodeType() { return d_.getNodeType(); }
  public String getNodeValue() { return d_.getNodeValue(); }
  public Document getOwnerDocument() { return d_.getOwnerDocument(); }
  public Node getParentNode() { return d_.getParentNode(); }
  public String getPrefix() { return d_.getPrefix(); }
  public Node getPreviousSibling() { return d_.getPreviousSibling(); }
  public boolean getStrictErrorChecking() { return d_.getStrictErrorChecking(); }
  public String getTextContent() { return d_.getTextContent(); }
  public Object getUserData(String a0) { return d_.getUserData(a0); }
  public String getXmlEncoding() { return d_.getXmlEncoding(); }
  public boolean getXmlStandalone() { return d_.getXmlStandalone(); }
  public String getXmlVersion() { return d_.getXmlVersion(); }
  public boolean hasAttributes() { return d_.hasAttributes(); }
  public boolean hasChildNodes() { return d_.hasChildNodes(); }
  public Node importNode(Node a0, boolean a1) { return d_.importNode(a0, a1); }
  public Node insertBefore(Node a0, Node a1) { return d_.insertBefore(a0, a1); }
  public boolean isDefaultNamespace(String a0) { return d_.isDefaultNamespace(a0); }
  public boolean isEqualNode(Node a0) { return d_.isEqualNode(a0); }
  public boolean isSameNode(Node a0) { return d_.isSameNode(a0); }
  public boolean isSupported(String a0, String a1) { return d_.isSupported(a0, a1); }
  public String lookupNamespaceURI(String a0) { return d_.lookupNamespaceURI(a0); }
  public String lookupPrefix(String a0) { return d_.lookupPrefix(a0); }
  public void normalize() { d_.normalize(); }
  public void normalizeDocument() { d_.normalizeDocument(); }
  public Node removeChild(Node a0) { return d_.removeChild(a0); }
  public Node renameNode(Node a0, String a1, String a2) { return d_.renameNode(a0, a1, a2); }
  public Node replaceChild(Node a0, Node a1) { return d_.replaceChild(a0, a1); }
  public void setDocumentURI(String a0) { d_.setDocumentURI(a0); }
  public void setNodeValue(String a0) { d_.setNodeValue(a0); }
  public void setPrefix(String a0) { d_.setPrefix(a0); }
  public void setStrictErrorChecking(boolean a0) { d_.setStrictErrorChecking(a0); }
  public void setTextContent(String a0) { d_.setTextContent(a0); }
  public Object setUserData(String a0, Object a1, UserDataHandler a2) { return d_.setUserData(a0, a1, a2); }
  public void setXmlStandalone(boolean a0) { d_.setXmlStandalone(a0); }
  public void setXmlVersion(String a0) { d_.setXmlVersion(a0); }
}
