/*
 * The order-entry API of the SDK. An order and its items hold attributes with dotted names, the
 * names being the paths of the leaf elements of the order-entry DTD (from the Order element; an
 * item's from the Item element, which is not part of the order's names). An order is written to a
 * DString as XML after that DTD and made again from it.
 *
 * Checking and entering an order talks to the Transact server: Prepare builds the URL (the
 * order-entry script) and the body, a header of "name=value" lines, a "--" line and the order's
 * XML; Transmit posts it; Finish reads the answer, an <OrderResponse> holding the order as the
 * server completed it (totals), the <Error attr code> of the order, the <ItemError item attr code>
 * of its items, and the <PaymentBrand id>, <Shipper id>, <PaymentAccount id> and
 * <AddressOption kind> lists, or a <RemoteError code>. Return codes are the OSL_PDOMsgsIF ones:
 * OSL_PASSED (23) when the order has no errors, OSL_FAILED (24) when it has,
 * OSL_E_REMOTE_ERROR (92) when the server refused the request; the errors' codes are the
 * OSL_OEAPI_ErrorCodes ones.
 */
package COM.zalralix.SecureLink.SDK;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Keeps orders and order items as objects reached through handles, checks their dotted attribute
 * names against the leaf paths that readDTD finds in a DTD file, and turns an order into XML and
 * back. Checking or entering an order runs prepare, OSL_TransmitOrder and finish in that order,
 * either called one by one or all through oneCall. finish replaces the order's attributes, items,
 * errors and lists with the server's answer only after the whole answer has parsed. Iterating over
 * items, errors and answer lists keeps its position in an OSL_Context index: each GetFirst call
 * sets it to 0 and each GetNext call adds one before the lookup.
 */
public class OSL_OEAPI
  extends OSL_TxSvc
  implements OSL_OEAPI_ErrorCodes
{
  /* Address option kinds in OSL_AddressOptionList order. */
  static final String[] OPTIONS = { "BillToCity", "BillToCounty", "BillToPostalCode",
                                    "ShipToCity", "ShipToCounty", "ShipToPostalCode" };

  /**
   * Attribute holder for an order item and, through Order, for the order itself, so setAttribute,
   * getAttribute and error() can fetch either kind as Item.
   */
  static class Item
  {
    /**
     * Allowed dotted names from readDTD. A copy shares this set with its source, and nothing in
     * this class changes the set after it is assigned.
     */
    Set<String> names_;
    /**
     * Kept in insertion order, which is the order in which writeAttributes emits the elements.
     */
    Map<String, String> attrs_ = new LinkedHashMap<String, String>();
    /**
     * Filled only by finish from the answer's Error or ItemError elements and read back by
     * error().
     */
    List<String[]> errors_ = new ArrayList<String[]>();    // {attribute, code, message}

    /**
     * Copies the attributes and errors into new containers, so later edits on either side do not
     * reach the other; names_ stays shared.
     */
    void copyFrom(Item i)
    {
      names_ = i.names_;
      attrs_ = new LinkedHashMap<String, String>(i.attrs_);
      errors_ = new ArrayList<String[]>(i.errors_);
    }
  }

  /**
   * An order: its own attributes and errors through Item, plus its items and the lists that finish
   * fills from the server's answer.
   */
  static class Order
    extends Item
  {
    /**
     * Allowed names for the items; each Item that readOrder builds from XML gets this set.
     */
    Set<String> itemNames_;
    /**
     * Each entry is a separate copy made by OSL_AddOrderItem or readOrder, not the caller's item
     * object.
     */
    List<Item> items_ = new ArrayList<Item>();
    /**
     * Brands, shippers and accounts each hold {id, name} pairs taken from the id attribute and
     * text of their answer elements.
     */
    List<String[]> brands_ = new ArrayList<String[]>();      // {id, name}
    List<String[]> shippers_ = new ArrayList<String[]>();
    List<String[]> accounts_ = new ArrayList<String[]>();
    /**
     * One list per OPTIONS kind, at the matching index. It stays empty until the answer holds an
     * AddressOption, and then finish grows it to all six lists at once.
     */
    List<List<String>> options_ = new ArrayList<List<String>>();
  }

  public OSL_OEAPI()
  {
  }

  /* [0] the order's attribute names, [1] the item's, from the DTD file. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  static Set<String>[] readDTD(String dtdPath) throws Exception
  {
    // The DTD is read again as UTF-8 on every call, so each new order or item reflects the file as
    // it is at that moment.
    String text = new String(Files.readAllBytes(Paths.get(dtdPath)), StandardCharsets.UTF_8);
    Map<String, List<String>> children = new HashMap<String, List<String>>();
    Set<String> leaves = new HashSet<String>();
    // Each <!ELEMENT name content> declaration yields the name in group 1 and its content model in
    // group 2; children maps every declared element to the names its model lists.
    Matcher m = Pattern.compile("<!ELEMENT\\s+(\\S+)\\s+([^>]*)>").matcher(text);
    while (m.find()) {
      List<String> c = new ArrayList<String>();
      // Tokens are names, optionally with a leading '#'. Separators and marks such as ",", "|",
      // "*" and "?" are not matched and drop out. #PCDATA marks the element as a leaf, while EMPTY
      // and ANY add no child.
      Matcher t = Pattern.compile("#?[A-Za-z_][\\w.-]*").matcher(m.group(2));
      while (t.find())
        if (t.group().equals("#PCDATA"))
          leaves.add(m.group(1));
        else if (!t.group().equals("EMPTY") && !t.group().equals("ANY"))
          c.add(t.group());
      children.put(m.group(1), c);
    }
    // Both roots must be declared, or no names could be collected; the caller turns this into
    // OSL_E_INVALID_DTD.
    if (!children.containsKey("Order") || !children.containsKey("Item"))
      throw new Exception("no Order and Item elements in " + dtdPath);
    Set<String>[] names = new Set[] { new HashSet<String>(), new HashSet<String>() };
    // Example: with Order (BillTo, Item*), BillTo (Name) and Name (#PCDATA), the order's set
    // becomes {"BillTo.Name"}. collect skips Item, so item paths start from the Item element
    // instead.
    collect(children, leaves, "Order", "", names[0], 0);
    collect(children, leaves, "Item", "", names[1], 0);
    return names;
  }

  /**
   * Walks the element tree depth first and builds dotted paths from the root. A #PCDATA element is
   * added as a name and still descended into, so mixed content can yield both its own path and
   * longer paths below it.
   */
  private static void collect(Map<String, List<String>> children, Set<String> leaves, String element,
                              String prefix, Set<String> names, int depth)
  {
    // The depth cap of 20 stops the walk on recursive content models, which would otherwise
    // recurse without end; an undeclared element adds nothing.
    if (depth > 20 || !children.containsKey(element))
      return;
    for (String c : children.get(element)) {
      // Item is never entered from Order, so item attributes stay out of the order's names and
      // live in their own set.
      if (c.equals("Item"))
        continue;
      String path = prefix.length() == 0 ? c : prefix + "." + c;
      if (leaves.contains(c))
        names.add(path);
      collect(children, leaves, c, path, names, depth + 1);
    }
  }

  /**
   * Both sets come from one readDTD call: index 0 for the order, index 1 for its items.
   */
  private static Order newOrder(Set<String>[] names)
  {
    Order o = new Order();
    o.names_ = names[0];
    o.itemNames_ = names[1];
    return o;
  }

  public int OSL_MakeOrder(OSL_Order order, OSL_Error err, String dtdPath)
  {
    // The handle is cleared first, so on failure the caller holds 0 rather than an earlier value.
    order.setValue(0);
    try {
      order.setValue(OSL_Objects.put(newOrder(readDTD(dtdPath))));
    }
    catch (Exception e) {
      return OSL_Objects.error(err, OSL_E_INVALID_DTD, "Invalid order-entry DTD: " + e.getMessage());
    }
    return OSL_Objects.ok(err);
  }

  public int OSL_MakeOrderItem(OSL_OrderItem item, OSL_Error err, String dtdPath)
  {
    // As in OSL_MakeOrder, a failed DTD read leaves the handle at 0; only the item set, index 1,
    // is kept.
    item.setValue(0);
    Item i = new Item();
    try {
      i.names_ = readDTD(dtdPath)[1];
    }
    catch (Exception e) {
      return OSL_Objects.error(err, OSL_E_INVALID_DTD, "Invalid order-entry DTD: " + e.getMessage());
    }
    item.setValue(OSL_Objects.put(i));
    return OSL_Objects.ok(err);
  }

  public void OSL_FreeOrder(OSL_Order order)
  {
    OSL_Objects.free(order);
  }

  public void OSL_FreeOrderItem(OSL_OrderItem item)
  {
    OSL_Objects.free(item);
  }

  /**
   * Serves both order and item setters, since Order extends Item. A name outside the DTD's leaf
   * paths is refused before any change, and a null value removes the attribute instead of storing
   * null.
   */
  private static int setAttribute(OSL_Handle h, OSL_Error err, String name, String value)
  {
    Item i = OSL_Objects.get(h, Item.class);
    if (i == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order or item not made");
    if (!i.names_.contains(name))
      return OSL_Objects.error(err, OSL_E_UNKNOWN_ATTRIBUTE, "Unknown attribute " + name);
    if (value == null)
      i.attrs_.remove(name);
    else
      i.attrs_.put(name, value);
    return OSL_Objects.ok(err);
  }

  private static int getAttribute(OSL_Handle h, OSL_Error err, String name, OSL_DString out)
  {
    // The output is cleared before any check, so every failure returns with out holding null.
    out.setValue(null);
    Item i = OSL_Objects.get(h, Item.class);
    if (i == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order or item not made");
    if (!i.names_.contains(name))
      return OSL_Objects.error(err, OSL_E_UNKNOWN_ATTRIBUTE, "Unknown attribute " + name);
    // Separates a known but unset name (OSL_E_PROPERTY_NOT_SET) from one the DTD does not define
    // (OSL_E_UNKNOWN_ATTRIBUTE).
    if (!i.attrs_.containsKey(name))
      return OSL_Objects.error(err, OSL_E_PROPERTY_NOT_SET, "Attribute not set: " + name);
    out.setValue(i.attrs_.get(name));
    return OSL_Objects.ok(err);
  }

  public int OSL_SetOrderAttribute(OSL_Order order, OSL_Error err, String name, String value)
  {
    return setAttribute(order, err, name, value);
  }

  public int OSL_GetOrderAttribute(OSL_Order order, OSL_Error err, String name, OSL_DString out)
  {
    return getAttribute(order, err, name, out);
  }

  public int OSL_SetOrderItemAttribute(OSL_OrderItem item, OSL_Error err, String name, String value)
  {
    return setAttribute(item, err, name, value);
  }

  public int OSL_GetOrderItemAttribute(OSL_OrderItem item, OSL_Error err, String name, OSL_DString out)
  {
    return getAttribute(item, err, name, out);
  }

  /** Adds a copy of the item: the caller may free its item at once. */
  public int OSL_AddOrderItem(OSL_Order order, OSL_Error err, OSL_OrderItem item)
  {
    Order o = OSL_Objects.get(order, Order.class);
    Item i = OSL_Objects.get(item, Item.class);
    if (o == null || i == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order or item not made");
    // ItemType and ItemValue must both be set. ItemType is checked first, so an item missing both
    // reports the ItemType code.
    if (!i.attrs_.containsKey("ItemType"))
      return OSL_Objects.error(err, OSL_E_ORDER_ITEM_TYPE_REQUIRED, "Item has no ItemType");
    if (!i.attrs_.containsKey("ItemValue"))
      return OSL_Objects.error(err, OSL_E_ORDER_ITEM_VALUE_REQUIRED, "Item has no ItemValue");
    // The copy gives the order its own containers, which is why the caller may change or free its
    // item afterwards.
    Item copy = new Item();
    copy.copyFrom(i);
    o.items_.add(copy);
    return OSL_Objects.ok(err);
  }

  /** Removes the item the context is on (the first one for a new context). */
  public int OSL_RemoveOrderItem(OSL_Order order, OSL_Error err, OSL_Context context)
  {
    Order o = OSL_Objects.get(order, Order.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order not made");
    // Index bounds are checked here; after the removal, the items that followed move down by one
    // index.
    if (context.index_ < 0 || context.index_ >= o.items_.size())
      return OSL_Objects.error(err, OSL_E_BAD_CONTEXT, "No item at " + context.index_);
    o.items_.remove(context.index_);
    return OSL_Objects.ok(err);
  }

  public int OSL_GetOrderItemCount(OSL_Order order)
  {
    Order o = OSL_Objects.get(order, Order.class);
    // An unmade order counts as having no items.
    return (o == null) ? 0 : o.items_.size();
  }

  public int OSL_GetFirstOrderItem(OSL_Order order, OSL_Error err, OSL_OrderItem item, OSL_Context context)
  {
    context.index_ = 0;
    return orderItem(order, err, item, context);
  }

  public int OSL_GetNextOrderItem(OSL_Order order, OSL_Error err, OSL_OrderItem item, OSL_Context context)
  {
    // Adds one before the lookup, so the context is expected to come from a GetFirst call on the
    // same order.
    context.index_++;
    return orderItem(order, err, item, context);
  }

  /* Copies the order's item at the context into item. */
  private static int orderItem(OSL_Order order, OSL_Error err, OSL_OrderItem item, OSL_Context context)
  {
    Order o = OSL_Objects.get(order, Order.class);
    Item i = OSL_Objects.get(item, Item.class);
    if (o == null || i == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order or item not made");
    // Past the last item this reports OSL_I_END_OF_LIST and leaves item as it was.
    if (context.index_ >= o.items_.size())
      return OSL_Objects.error(err, OSL_I_END_OF_LIST, "No more items");
    // The order's item is copied into the caller's item, so edits to the caller's item do not
    // reach the order unless it is added again.
    i.copyFrom(o.items_.get(context.index_));
    return OSL_Objects.ok(err);
  }

  /* ---- the order as XML ---- */

  @SuppressWarnings("unchecked")
  private static void writeAttributes(StringBuilder sb, Map<String, String> attrs)
  {
    // Turns dotted names into a nested map: "BillTo.Name"="A" and "BillTo.City"="B" become BillTo
    // → {Name: A, City: B}, written as <BillTo><Name>A</Name><City>B</City></BillTo>. A branch
    // appears where its first attribute was set.
    Map<String, Object> tree = new LinkedHashMap<String, Object>();
    for (Map.Entry<String, String> e : attrs.entrySet()) {
      String[] path = e.getKey().split("\\.");
      Map<String, Object> t = tree;
      for (int i = 0; i < path.length - 1; i++) {
        // Every path step except the last reuses the branch map already at that key, or puts a new
        // map in its place.
        if (!(t.get(path[i]) instanceof Map))
          t.put(path[i], new LinkedHashMap<String, Object>());
        t = (Map<String, Object>)t.get(path[i]);
      }
      t.put(path[path.length - 1], e.getValue());
    }
    writeTree(sb, tree);
  }

  @SuppressWarnings("unchecked")
  private static void writeTree(StringBuilder sb, Map<String, Object> tree)
  {
    // A map becomes nested elements and a string becomes escaped text; element names are the
    // attribute name parts as they stand.
    for (Map.Entry<String, Object> e : tree.entrySet()) {
      sb.append('<').append(e.getKey()).append('>');
      if (e.getValue() instanceof Map)
        writeTree(sb, (Map<String, Object>)e.getValue());
      else
        sb.append(escape((String)e.getValue()));
      sb.append("</").append(e.getKey()).append('>');
    }
  }

  static String escape(String s)
  {
    // The ampersand is replaced first, so the "&" that the later replacements add is not escaped a
    // second time.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static String orderXml(Order o)
  {
    // Order attributes come first, then each item in its own <Item> element; readOrder expects
    // this shape when reading it back.
    StringBuilder sb = new StringBuilder("<Order>");
    writeAttributes(sb, o.attrs_);
    for (Item i : o.items_) {
      sb.append("<Item>");
      writeAttributes(sb, i.attrs_);
      sb.append("</Item>");
    }
    return sb.append("</Order>").toString();
  }

  static Element parseXml(String xml) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // This parser feature rejects any document that carries a DOCTYPE declaration, so such input
    // throws and the caller reports it as invalid.
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  /* Reads the leaf elements under e into attrs, checking each name against names. */
  private static void readAttributes(Element e, String prefix, Set<String> names,
                                     Map<String, String> attrs) throws Exception
  {
    // Only element children are visited; text and comments between them are skipped.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        readAttribute((Element)n, prefix.length() == 0 ? n.getNodeName() : prefix + "." + n.getNodeName(), names, attrs);
  }

  /* Reads element e, named path, into attrs: a known name, or the leaf elements under it. */
  private static void readAttribute(Element e, String path, Set<String> names,
                                    Map<String, String> attrs) throws Exception
  {
    // Example: the path "BillTo" is not itself a name but holds <Name>, so the code recurses and
    // stores "BillTo.Name". An element with no child elements and an unknown path throws, which
    // fails the whole read.
    if (names.contains(path))
      attrs.put(path, e.getTextContent());
    else if (e.getElementsByTagName("*").getLength() == 0)
      throw new Exception("unknown attribute " + path);
    else
      readAttributes(e, path, names, attrs);
  }

  /* Fills o's attributes and items from an <Order> element. */
  static void readOrder(Element e, Order o) throws Exception
  {
    // The root must be named Order, or the string counts as invalid.
    if (!e.getNodeName().equals("Order"))
      throw new Exception("no Order element");
    // Results go into fresh containers and are set on o only at the end, so a throw part way
    // leaves the order's previous attributes and items in place.
    Map<String, String> attrs = new LinkedHashMap<String, String>();
    List<Item> items = new ArrayList<Item>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element))
        continue;
      if (n.getNodeName().equals("Item")) {
        Item i = new Item();
        // Items get the item name set, and their paths start below the Item element, so their
        // names carry no "Item." prefix.
        i.names_ = o.itemNames_;
        readAttributes((Element)n, "", o.itemNames_, i.attrs_);
        items.add(i);
      }
      else
        readAttribute((Element)n, n.getNodeName(), o.names_, attrs);
    }
    o.attrs_ = attrs;
    o.items_ = items;
  }

  public int OSL_WriteOrderToDString(OSL_Order order, OSL_Error err, OSL_DString out)
  {
    Order o = OSL_Objects.get(order, Order.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order not made");
    // orderXml writes attributes and items only, so errors and answer lists are not part of this
    // string.
    out.setValue(orderXml(o));
    return OSL_Objects.ok(err);
  }

  public int OSL_MakeOrderFromDString(OSL_Order order, OSL_Error err, String dtdPath, OSL_DString in)
  {
    order.setValue(0);
    Order o;
    try {
      // The DTD is read before parsing, so element paths in the string can be checked against its
      // name sets.
      o = newOrder(readDTD(dtdPath));
    }
    catch (Exception e) {
      return OSL_Objects.error(err, OSL_E_INVALID_DTD, "Invalid order-entry DTD: " + e.getMessage());
    }
    try {
      // Any parse or name failure becomes OSL_E_INVALID_ORDER_STRING, and the handle stays 0.
      readOrder(parseXml(in.getValue()), o);
    }
    catch (Exception e) {
      return OSL_Objects.error(err, OSL_E_INVALID_ORDER_STRING, "Invalid order string: " + e.getMessage());
    }
    order.setValue(OSL_Objects.put(o));
    return OSL_Objects.ok(err);
  }

  /* ---- IDs and MACs ---- */

  /** A new unique ID: 32 hex digits. */
  public void OSL_GenerateID(OSL_ID id)
  {
    // A random UUID's text is 36 characters including four hyphens; removing the hyphens leaves 32
    // hex digits.
    id.setID(UUID.randomUUID().toString().replace("-", ""));
  }

  /** The MAC (32 hex digits) of data, keyed by the store's current key in keyFile. */
  public int OSL_GenerateMAC(String data, String storeID, String keyFile, OSL_DString mac, OSL_Error err)
  {
    OSL_DO.Key[] k = new OSL_DO.Key[1];
    // currentKey fills k[0] with the store's current key. A nonzero status from it is returned as
    // it stands, with mac not set.
    int status = OSL_DO.currentKey(err, storeID, keyFile, k);
    if (status != 0)
      return status;
    mac.setValue(OSL_Objects.mac(k[0].secret_, data));
    return OSL_Objects.ok(err);
  }

  /**
   * The payload with its MAC, as MAC:kid=store.key&payload, the MAC keyed by the store's current
   * key in keyFile and taken of all that follows "MAC:".
   */
  public int OSL_GeneratePayloadMAC(String payload, String storeID, String keyFile, OSL_DString mac, OSL_Error err)
  {
    OSL_DO.Key[] k = new OSL_DO.Key[1];
    int status = OSL_DO.currentKey(err, storeID, keyFile, k);
    if (status != 0)
      return status;
    // Example: store "S1", key id "3" and payload "a=1" give the signed text "kid=S1.3&a=1" and
    // the output "<mac>:kid=S1.3&a=1", where the MAC is taken of the signed text only.
    String signed = "kid=" + storeID + "." + k[0].id_ + "&" + payload;
    mac.setValue(OSL_Objects.mac(k[0].secret_, signed) + ":" + signed);
    return OSL_Objects.ok(err);
  }

  /* ---- checking and entering orders ---- */

  public int OSL_PrepareCheckOrder(OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr,
                                   OSL_Handle handle, OSL_String url, OSL_String body)
  {
    // This only builds the request; remoteErr is not used in this step.
    return prepare("check", order, err, handle, url, body);
  }

  public int OSL_PrepareEnterOrder(OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr,
                                   OSL_Handle handle, OSL_String url, OSL_String body)
  {
    return prepare("enter", order, err, handle, url, body);
  }

  /* The services behind a handle: an OSL_TransactServices, or the one a store was made with. */
  private static Services services(OSL_Handle handle)
  {
    Object h = OSL_Objects.get(handle);
    // A store handle is followed to the object it holds in transact_.
    if (h instanceof OSL_DO.Store)
      h = ((OSL_DO.Store)h).transact_;
    return (h instanceof Services) ? (Services)h : null;
  }

  private int prepare(String operation, OSL_Order order, OSL_Error err, OSL_Handle handle,
                      OSL_String url, OSL_String body)
  {
    Order o = OSL_Objects.get(order, Order.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order not made");
    Object h = OSL_Objects.get(handle);
    Services s = services(handle);
    String target;
    // The URL comes from services with an order-entry script set; failing that, from a store whose
    // transact_ is a Server, using the store's transactUrl_. With neither, the order cannot be
    // sent.
    if (s != null && s.get(OSL_TransactServicesAttribute.OSL_TSA_OrderEntryScript) != null)
      target = s.url(OSL_TransactServicesAttribute.OSL_TSA_OrderEntryScript);
    else if (h instanceof OSL_DO.Store && ((OSL_DO.Store)h).transact_ instanceof OSL_DO.Server)
      target = ((OSL_DO.Store)h).transactUrl_;
    else
      return OSL_Objects.error(err, OSL_E_NOT_CONFIGURED, "Transact services not configured");
    String codeSet = "UTF8", locale = "en-US";
    if (s != null) {
      // The default attribute is read first and the specific one second, so the specific one wins
      // when both are set: DefaultLocale "fr-FR" with Locale "de-DE" gives locale=de-DE. Without
      // services the values stay UTF8 and en-US.
      for (int a : new int[] { OSL_TransactServicesAttribute.OSL_TSA_DefaultCodeSet, OSL_TransactServicesAttribute.OSL_TSA_CodeSet })
        if (s.get(a) != null)
          codeSet = s.get(a);
      for (int a : new int[] { OSL_TransactServicesAttribute.OSL_TSA_DefaultLocale, OSL_TransactServicesAttribute.OSL_TSA_Locale })
        if (s.get(a) != null)
          locale = s.get(a);
    }
    // The header lines are protocol, version (1 unless a maximum version is set), operation,
    // codeset, locale and, for a store handle only, store; a "--" line then separates them from
    // the order's XML.
    StringBuilder b = new StringBuilder("protocol=OEAPI\n");
    b.append("version=").append(s == null || s.get(OSL_TransactServicesAttribute.OSL_TSA_OrderEntryMaxVersion) == null
                                ? "1" : s.get(OSL_TransactServicesAttribute.OSL_TSA_OrderEntryMaxVersion)).append('\n');
    b.append("operation=").append(operation).append('\n');
    b.append("codeset=").append(codeSet).append('\n');
    b.append("locale=").append(locale).append('\n');
    if (h instanceof OSL_DO.Store)
      b.append("store=").append(((OSL_DO.Store)h).id_).append('\n');
    b.append("--\n").append(orderXml(o));
    // Both outputs are set only on success, after the body is complete.
    url.setValue(target);
    body.setValue(b.toString());
    return OSL_Objects.ok(err);
  }

  public int OSL_TransmitOrder(OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr,
                               OSL_Handle handle, String url, String body, OSL_String response)
  {
    Services s = services(handle);
    // Without services the connect and read timeouts are 30 and 60 seconds, the units
    // OSL_Http.send takes.
    OSL_Http r = OSL_Http.send("POST", url, "Content-Type: text/plain\r\n", body,
                               s == null ? 30 : s.timeout(OSL_TransactServicesAttribute.OSL_TSA_ConnectTimeout),
                               s == null ? 60 : s.timeout(OSL_TransactServicesAttribute.OSL_TSA_RequestTimeout));
    // httpStatus turns a failed OSL_Http result into this call's status; response is set only when
    // that status is 0.
    int status = httpStatus(err, r);
    if (status != 0)
      return status;
    response.setValue(r.body_);
    return OSL_Objects.ok(err);
  }

  public int OSL_FinishCheckOrder(OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr,
                                  OSL_TransactServices services, String response)
  {
    // Both finish calls run the same code; the services argument is not used.
    return finish(order, err, remoteErr, response);
  }

  public int OSL_FinishEnterOrder(OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr,
                                  OSL_TransactServices services, String response)
  {
    return finish(order, err, remoteErr, response);
  }

  /**
   * Gives {key attribute, code attribute, text}, the {attribute, code, message} triple that
   * error() reads back.
   */
  private static String[] entry(Element e, String key)
  {
    return new String[] { e.getAttribute(key), e.getAttribute("code"), e.getTextContent() };
  }

  private int finish(OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr, String response)
  {
    Order o = OSL_Objects.get(order, Order.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order not made");
    // The answer is parsed into a separate order that shares the name sets, so a failure leaves o
    // untouched.
    Order answer = new Order();
    answer.names_ = o.names_;
    answer.itemNames_ = o.itemNames_;
    try {
      // A parse failure, a wrong root, an unknown attribute name, a bad ItemError index or an
      // unknown address kind all throw and end in OSL_E_INVALID_XML_ORDER_RESPONSE.
      Element root = parseXml(response);
      if (!root.getNodeName().equals("OrderResponse"))
        throw new Exception("no OrderResponse element");
      // ItemError indexes the items read from the Order element, so that element must come before
      // any ItemError in the answer.
      for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (!(n instanceof Element))
          continue;
        Element e = (Element)n;
        String name = e.getNodeName();
        // A RemoteError returns at once through remoteError, before o changes; elements after it
        // are not read.
        if (name.equals("RemoteError"))
          return remoteError(err, remoteErr, e.getAttribute("code") + " " + e.getTextContent());
        else if (name.equals("Order"))
          readOrder(e, answer);
        else if (name.equals("Error"))
          answer.errors_.add(entry(e, "attr"));
        else if (name.equals("ItemError"))
          answer.items_.get(Integer.parseInt(e.getAttribute("item"))).errors_.add(entry(e, "attr"));
        else if (name.equals("PaymentBrand"))
          answer.brands_.add(new String[] { e.getAttribute("id"), e.getTextContent() });
        else if (name.equals("Shipper"))
          answer.shippers_.add(new String[] { e.getAttribute("id"), e.getTextContent() });
        else if (name.equals("PaymentAccount"))
          answer.accounts_.add(new String[] { e.getAttribute("id"), e.getTextContent() });
        else if (name.equals("AddressOption")) {
          // indexOf maps the kind to its OPTIONS position, or -1 for a kind not listed.
          int k = java.util.Arrays.asList(OPTIONS).indexOf(e.getAttribute("kind"));
          // All six lists are created on the first AddressOption, so any kind found later can be
          // indexed.
          while (answer.options_.size() < OPTIONS.length)
            answer.options_.add(new ArrayList<String>());
          answer.options_.get(k).add(e.getTextContent());
        }
      }
    }
    catch (Exception e) {
      return OSL_Objects.error(err, OSL_E_INVALID_XML_ORDER_RESPONSE, "Invalid order response: " + e);
    }
    // The copy happens only after the loop has ended without error; it also replaces the errors
    // and lists of any earlier answer.
    o.attrs_ = answer.attrs_;
    o.items_ = answer.items_;
    o.errors_ = answer.errors_;
    o.brands_ = answer.brands_;
    o.shippers_ = answer.shippers_;
    o.accounts_ = answer.accounts_;
    o.options_ = answer.options_;
    // The items must be in place first, because OSL_AreAllOrderItemsValid reads o.items_ through
    // the handle. The order fails when it or any of its items has an error.
    boolean failed = !o.errors_.isEmpty() || OSL_AreAllOrderItemsValid(order) == 0;
    // When the order fails, err gets OSL_FAILED and a message; otherwise it gets code 0 and no
    // message. The return is OSL_PASSED (23) or OSL_FAILED (24), not 0.
    OSL_Objects.error(err, failed ? OSL_FAILED : 0, failed ? "The order has errors" : null);
    return failed ? OSL_FAILED : OSL_PASSED;
  }

  public int OSL_CheckOrder(OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr, OSL_Handle handle)
  {
    return oneCall("check", order, err, remoteErr, handle);
  }

  public int OSL_EnterOrder(OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr, OSL_Handle handle)
  {
    return oneCall("enter", order, err, remoteErr, handle);
  }

  private int oneCall(String operation, OSL_Order order, OSL_Error err, OSL_RemoteError remoteErr, OSL_Handle handle)
  {
    OSL_String url = new OSL_String(), body = new OSL_String(), response = new OSL_String();
    // Each step runs only if the one before returned 0; otherwise that step's status is returned
    // unchanged.
    int status = prepare(operation, order, err, handle, url, body);
    if (status == 0)
      status = OSL_TransmitOrder(order, err, remoteErr, handle, url.getValue(), body.getValue(), response);
    return (status == 0) ? finish(order, err, remoteErr, response.getValue()) : status;
  }

  /* ---- the answer's errors and lists ---- */

  public int OSL_GetOrderErrorCount(OSL_Order order)
  {
    Order o = OSL_Objects.get(order, Order.class);
    return (o == null) ? 0 : o.errors_.size();
  }

  public int OSL_GetOrderItemErrorCount(OSL_OrderItem item)
  {
    Item i = OSL_Objects.get(item, Item.class);
    return (i == null) ? 0 : i.errors_.size();
  }

  /** 1 when no item of the order has errors, else 0. */
  public int OSL_AreAllOrderItemsValid(OSL_Order order)
  {
    // An unmade order gives 0, the same as an order with an item in error.
    Order o = OSL_Objects.get(order, Order.class);
    if (o == null)
      return 0;
    for (Item i : o.items_)
      if (!i.errors_.isEmpty())
        return 0;
    return 1;
  }

  /* The error at the context: its attribute name into name, its code and message into remoteErr. */
  private static int error(OSL_Handle h, OSL_Error err, OSL_DString name, OSL_RemoteError remoteErr,
                           OSL_Context context)
  {
    // Orders and items both pass as Item here, so one routine serves the order's and the items'
    // error lists; name is cleared before any check.
    name.setValue(null);
    Item i = OSL_Objects.get(h, Item.class);
    if (i == null)
      return OSL_Objects.error(err, OSL_E_NULL_OBJECT, "Order or item not made");
    // Past the last error this returns OSL_I_END_OF_LIST without touching remoteErr.
    if (context.index_ >= i.errors_.size())
      return OSL_Objects.error(err, OSL_I_END_OF_LIST, "No more errors");
    String[] e = i.errors_.get(context.index_);
    name.setValue(e[0]);
    // The code, kept as text from the answer's code attribute, is turned into an int only here.
    remoteErr.setStatus(Integer.parseInt(e[1]));
    remoteErr.setMessage(e[2]);
    return OSL_Objects.ok(err);
  }

  public int OSL_GetFirstOrderError(OSL_Order order, OSL_Error err, OSL_DString name,
                                    OSL_RemoteError remoteErr, OSL_Context context)
  {
    context.index_ = 0;
    return error(order, err, name, remoteErr, context);
  }

  public int OSL_GetNextOrderError(OSL_Order order, OSL_Error err, OSL_DString name,
                                   OSL_RemoteError remoteErr, OSL_Context context)
  {
    context.index_++;
    return error(order, err, name, remoteErr, context);
  }

  public int OSL_GetFirstOrderItemError(OSL_OrderItem item, OSL_Error err, OSL_DString name,
                                        OSL_RemoteError remoteErr, OSL_Context context)
  {
    context.index_ = 0;
    return error(item, err, name, remoteErr, context);
  }

  public int OSL_GetNextOrderItemError(OSL_OrderItem item, OSL_Error err, OSL_DString name,
                                       OSL_RemoteError remoteErr, OSL_Context context)
  {
    context.index_++;
    return error(item, err, name, remoteErr, context);
  }

  /* The {id, name} entry at the context of one of the order's lists. */
  private static int listEntry(List<String[]> list, OSL_Error err, OSL_ID id, OSL_DString name, OSL_Context context)
  {
    // Both outputs are cleared first, so an end-of-list result leaves an empty id and a null name.
    id.setID(null);
    name.setValue(null);
    if (context.index_ >= list.size())
      return OSL_Objects.error(err, OSL_I_END_OF_LIST, "End of list");
    id.setID(list.get(context.index_)[0]);
    name.setValue(list.get(context.index_)[1]);
    return OSL_Objects.ok(err);
  }

  private static Order order(OSL_Order order)
  {
    Order o = OSL_Objects.get(order, Order.class);
    // An unmade order gives a fresh empty Order, so every count is 0 and every first lookup
    // reports end of list.
    return (o == null) ? new Order() : o;
  }

  public int OSL_GetOrderPaymentBrandCount(OSL_Order order)
  {
    return order(order).brands_.size();
  }

  public int OSL_GetFirstOrderPaymentBrand(OSL_Order order, OSL_Error err, OSL_ID id, OSL_DString name, OSL_Context context)
  {
    context.index_ = 0;
    return listEntry(order(order).brands_, err, id, name, context);
  }

  public int OSL_GetNextOrderPaymentBrand(OSL_Order order, OSL_Error err, OSL_ID id, OSL_DString name, OSL_Context context)
  {
    context.index_++;
    return listEntry(order(order).brands_, err, id, name, context);
  }

  public int OSL_GetOrderShipperCount(OSL_Order order)
  {
    return order(order).shippers_.size();
  }

  public int OSL_GetFirstOrderShipper(OSL_Order order, OSL_Error err, OSL_ID id, OSL_DString name, OSL_Context context)
  {
    context.index_ = 0;
    return listEntry(order(order).shippers_, err, id, name, context);
  }

  public int OSL_GetNextOrderShipper(OSL_Order order, OSL_Error err, OSL_ID id, OSL_DString name, OSL_Context context)
  {
    context.index_++;
    return listEntry(order(order).shippers_, err, id, name, context);
  }

  public int OSL_GetOrderPaymentAccountCount(OSL_Order order)
  {
    return order(order).accounts_.size();
  }

  public int OSL_GetFirstOrderPaymentAccount(OSL_Order order, OSL_Error err, OSL_ID id, OSL_DString name, OSL_Context context)
  {
    context.index_ = 0;
    return listEntry(order(order).accounts_, err, id, name, context);
  }

  public int OSL_GetNextOrderPaymentAccount(OSL_Order order, OSL_Error err, OSL_ID id, OSL_DString name, OSL_Context context)
  {
    context.index_++;
    return listEntry(order(order).accounts_, err, id, name, context);
  }

  private static List<String> options(OSL_Order order, int option)
  {
    List<List<String>> all = order(order).options_;
    // An option outside 0 to size-1, or an answer with no address options, gives an empty list.
    return (option >= 0 && option < all.size()) ? all.get(option) : new ArrayList<String>();
  }

  public int OSL_GetOrderAddressOptionCount(OSL_Order order, int option)
  {
    return options(order, option).size();
  }

  public int OSL_GetFirstOrderAddressOption(OSL_Order order, OSL_Error err, int option, OSL_DString value, OSL_Context context)
  {
    context.index_ = 0;
    return addressOption(order, err, option, value, context);
  }

  public int OSL_GetNextOrderAddressOption(OSL_Order order, OSL_Error err, int option, OSL_DString value, OSL_Context context)
  {
    context.index_++;
    return addressOption(order, err, option, value, context);
  }

  private static int addressOption(OSL_Order order, OSL_Error err, int option, OSL_DString value, OSL_Context context)
  {
    value.setValue(null);
    List<String> l = options(order, option);
    // Past the last value this returns OSL_I_END_OF_LIST with value left null.
    if (context.index_ >= l.size())
      return OSL_Objects.error(err, OSL_I_END_OF_LIST, "End of list");
    value.setValue(l.get(context.index_));
    return OSL_Objects.ok(err);
  }
}
