/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * the per-request server context. Variables, objects and lists live in this ICS; the catalog
 * (tables) is an embedded H2 database shared by every ICS of the JVM (system property
 * cs.db.url, default an in-memory database kept for the JVM's life). The server's own tables
 * SystemUsers, SystemUserAttr, SystemACL and SystemSeedAccess are created on first use.
 * The current user is the session variable currentUser (the SystemUsers id), set by the
 * CatalogManager command login (username, password) and cleared by logout. Session variables
 * live in the HTTP session when the ICS has a servlet request, else in the ICS itself.
 * CatalogManager leaves its reply in the variable cshttp: its ftStatusCode string, then the rows
 * of selectrow (untagged, so that a status block the caller appends names them, as RA's MySeed
 * does); retrievebinary leaves the bytes in the object cshttp.
 */
package COM.FutureTense.Interfaces;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import COM.FutureTense.Properties.KeyValueStoreProvider;
import COM.FutureTense.Util.TableData;
import COM.FutureTense.Util.ftStatusCode;

public class ICS
{
    static final String DB_URL = "jdbc:h2:mem:contentserver;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS SystemUsers (id VARCHAR(64) PRIMARY KEY, username VARCHAR(255) NOT NULL UNIQUE, password VARCHAR(255), acl VARCHAR(2000))",
        "CREATE TABLE IF NOT EXISTS SystemUserAttr (id VARCHAR(64) NOT NULL, name VARCHAR(255) NOT NULL, value VARCHAR(2000), urlvalue VARCHAR(512))",
        "CREATE TABLE IF NOT EXISTS SystemACL (aclname VARCHAR(64) PRIMARY KEY, description VARCHAR(255))",
        "CREATE TABLE IF NOT EXISTS SystemSeedAccess (classname VARCHAR(255) PRIMARY KEY, acl VARCHAR(2000))",
    };
    /** columns that find one row when a command names no tablekey */
    private static final Map<String, String[]> UNIQUE = new HashMap<>();
    static {
        UNIQUE.put("systemusers", new String[] {"id", "username"});
        UNIQUE.put("systemacl", new String[] {"aclname"});
        UNIQUE.put("systemseedaccess", new String[] {"classname"});
    }
    private static volatile boolean s_schema;

    private final FTValList vars = new FTValList();
    private final Map<String, Object> objs = new HashMap<>();
    private final Map<String, IList> lists = new HashMap<>();
    private final Map<String, String> ssvars = new HashMap<>();
    private final IRequest request;
    private int errno;

    public ICS()
    {
        this(null, null);
    }

    /** the request's parameters become the ICS variables */
    public ICS(IRequest request, String path)
    {
        this.request = request;
        HttpServletRequest req = servletRequest();
        if (req != null)
            for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
                String n = (String)e.nextElement();
                vars.setValString(n, req.getParameter(n));
            }
        if (req != null && req.getContentType() != null && req.getContentType().toLowerCase().startsWith("multipart/form-data"))
            readMultipart(req);
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * the files of a multipart request become BLOB variables (GetCgi): from the parts the
     * container parsed, else from the body (a request the container did not parse)
     */
    private void readMultipart(HttpServletRequest req)
    {
        try {
            for (Part p : req.getParts())
                if (p.getHeader("Content-Disposition") != null && FILE.matcher(p.getHeader("Content-Disposition")).find())
                    try (InputStream in = p.getInputStream()) {
                        vars.setValBLOB(p.getName(), in.readAllBytes());
                    }
            return;
        } catch (IOException | ServletException | RuntimeException notParsed) {
            // read the body below
        }
        String ct = req.getContentType();
        int b = ct.indexOf("boundary=");
        if (b < 0)
            return;
        String delim = "--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
        try {
            String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(delim))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!name.find())
                    continue;
                String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (FILE.matcher(part.substring(0, h)).find())
                    vars.setValBLOB(name.group(1), bytes);
                else if (vars.get(name.group(1)) == null)
                    vars.setValString(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            errno = -100;
        }
    }

    // ---------------------------------------------------------------- variables, objects, lists

    public String GetVar(String name) { return vars.getValString(name); }
    public void SetVar(String name, String value) { vars.setValString(name, value); }
    public void SetVar(String name, int value) { SetVar(name, String.valueOf(value)); }
    public void RemoveVar(String name) { vars.remove(name); }
    public Enumeration GetVars() { return new Vector(vars.keySet()).elements(); }
    public FTVAL GetCgi(String name) { return vars.getVal(name); }

    public Object GetObj(String name) { return objs.get(name); }
    public boolean SetObj(String name, Object o)
    {
        if (o == null)
            objs.remove(name);
        else
            objs.put(name, o);
        return true;
    }

    public boolean RegisterList(String name, IList list)
    {
        if (list == null)
            lists.remove(name);
        else
            lists.put(name, list);
        return true;
    }

    public IList GetList(String name) { return lists.get(name); }

    public int GetErrno() { return errno; }
    public void SetErrno(int e) { errno = e; }

    public String genID(boolean bUnique) { return Utilities.genID(); }

    /**
     * Empty in this stub; Content Server's FlushCatalog clears its cached query results for the
     * table.
     */
    public void FlushCatalog(String table) { /* no result cache to flush */ }

    public void close()
    {
        lists.clear();
        objs.clear();
    }

    // ---------------------------------------------------------------- request, session, user

    public IServlet getIServlet()
    {
        return request instanceof IServlet ? (IServlet)request : null;
    }

    /** the servlet request behind this ICS, or null */
    private HttpServletRequest servletRequest()
    {
        IServlet s = getIServlet();
        return s == null ? null : s.getServletRequest();
    }

    /** an attribute of the servlet request */
    public Object getAttribute(String name)
    {
        HttpServletRequest req = servletRequest();
        return req == null ? null : req.getAttribute(name);
    }

    private HttpSession session()
    {
        HttpServletRequest req = servletRequest();
        return req == null ? null : req.getSession(true);
    }

    public String GetSSVar(String name)
    {
        HttpSession s = session();
        return s != null ? (String)s.getAttribute(name) : ssvars.get(name);
    }

    public void SetSSVar(String name, String value)
    {
        HttpSession s = session();
        if (s != null)
            s.setAttribute(name, value);
        else if (value == null)
            ssvars.remove(name);
        else
            ssvars.put(name, value);
    }

    /** the servlet request's principal, else the user logged in through CatalogManager */
    public Principal getUserPrincipal()
    {
        HttpServletRequest req = servletRequest();
        Principal p = req == null ? null : req.getUserPrincipal();
        final String user = GetSSVar("username");
        if (p == null && user != null)
            p = () -> user;
        return p;
    }

    /** true when the current user's acl list holds one of the comma separated acls */
    public boolean UserIsMember(String acls)
    {
        String id = GetSSVar("currentUser");
        if (id == null || acls == null)
            return false;
        try (Connection c = connect();
             PreparedStatement ps = c.prepareStatement("SELECT acl FROM SystemUsers WHERE id=?")) {
            ps.setString(1, id);
            ResultSet rs = ps.executeQuery();
            if (!rs.next() || rs.getString(1) == null)
                return false;
            List<String> mine = Utilities.words(rs.getString(1), ",");
            for (Object a : Utilities.words(acls, ","))
                if (mine.contains(a))
                    return true;
        } catch (SQLException e) {
            errno = -100;
        }
        return false;
    }

    public String GetProperty(String name)
    {
        try {
            String v = KeyValueStoreProvider.getStore().getValue(name).toString();
            if (v != null)
                return v;
        } catch (RuntimeException noSettings) {
            // no settings file: system properties only
        }
        return System.getProperty(name);
    }

    /** the setting cs.systemsecure (true: seeds are checked against their access list) */
    public boolean IsSystemSecure()
    {
        return Boolean.parseBoolean(GetProperty("cs.systemsecure"));
    }

    /** writes to the response, or to standard output without one */
    public void StreamEvalBytes(String s)
    {
        try {
            if (request != null)
                request.write(s, false);
            else
                System.out.print(s);
        } catch (Exception e) {
            errno = -100;
        }
    }

    // ---------------------------------------------------------------- catalog

    static Connection connect() throws SQLException
    {
        Connection c = DriverManager.getConnection(System.getProperty("cs.db.url", DB_URL), "sa", "");
        if (!s_schema)
            synchronized (ICS.class) {
                if (!s_schema) {
                    try (Statement st = c.createStatement()) {
                        for (String s : SCHEMA)
                            st.execute(s);
                    }
                    s_schema = true;
                }
            }
        return c;
    }

    static File blobFolder()
    {
        return new File(System.getProperty("cs.blobs", System.getProperty("java.io.tmpdir") + File.separator + "cs-blobs"));
    }

    private static String ident(String s)
    {
        if (s == null || !s.matches("[A-Za-z_][A-Za-z0-9_]*"))
            throw new IllegalArgumentException("bad name: " + s);
        return s;
    }

    private static String idents(String s)
    {
        if (s.trim().equals("*"))
            return "*";
        StringBuilder sb = new StringBuilder();
        for (Object w : Utilities.words(s, ","))
            sb.append(sb.length() > 0 ? "," : "").append(ident((String)w));
        return sb.toString();
    }

    private IList query(Connection c, PreparedStatement ps, String listname, int limit) throws SQLException
    {
        ResultList l = new ResultList(listname, ps.executeQuery(), limit);
        errno = l.hasData() ? 0 : -101;
        if (listname != null)
            RegisterList(listname, l);
        return l;
    }

    /**
     * Rows of table with the columns in what ("*" for all), filtered on the comma separated
     * columns in where, each compared with the ICS variable of the same name (a value holding %
     * is a LIKE pattern; an unset variable drops its column). Errno -101 when no row matches.
     */
    public IList SelectTo(String table, String what, String where, String orderby, int limit,
                          String listname, boolean cache, StringBuffer errs)
    {
        // The cache argument is ignored here, so every call reads the database, whereas in Content
        // Server it asks for the result to be cached.
        try (Connection c = connect()) {
            StringBuilder sql = new StringBuilder("SELECT ").append(idents(what)).append(" FROM ").append(ident(table));
            List<String> values = new ArrayList<>();
            if (where != null)
                for (Object w : Utilities.words(where, ",")) {
                    String v = GetVar((String)w);
                    if (v == null)
                        continue;
                    sql.append(values.isEmpty() ? " WHERE " : " AND ").append(ident((String)w)).append(v.indexOf('%') >= 0 ? " LIKE ?" : "=?");
                    values.add(v);
                }
            if (orderby != null && orderby.length() > 0)
                sql.append(" ORDER BY ").append(idents(orderby));
            try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
                for (int i = 0; i < values.size(); i++)
                    ps.setString(i + 1, values.get(i));
                return query(c, ps, listname, limit);
            }
        } catch (SQLException | IllegalArgumentException e) {
            return fail(errs, e);
        }
    }

    /** runs sql as given; a query gives its rows (errno -101 for none) */
    public IList SQL(String tables, String sql, String listname, int limit, boolean cache, StringBuffer errs)
    {
        // As in SelectTo, cache is ignored here and never keeps a result, unlike Content Server,
        // where it asks for caching.
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            if (sql.trim().toUpperCase().startsWith("SELECT"))
                return query(c, ps, listname, limit);
            ps.executeUpdate();
            errno = 0;
            return null;
        } catch (SQLException e) {
            return fail(errs, e);
        }
    }

    private IList fail(StringBuffer errs, Exception e)
    {
        errno = -100;
        if (errs != null)
            errs.append(e.getMessage());
        return null;
    }

    /** value as an SQL literal for the column */
    public String literal(String table, String column, String value)
    {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    public void CatalogManager(FTValList cmd)
    {
        CatalogManager(cmd, null);
    }

    /**
     * Runs the ftcmd of the list: login, logout, addrow, addrows, deleterow, deleterows,
     * updaterow, updaterow2 (empty values of the columns in updaterowNullColumns become NULL),
     * selectrow, retrievebinary. Indexed commands take the columns of row i as column+i.
     * Errno: 0 done, -101 no row, -100 failure.
     */
    public void CatalogManager(FTValList cmd, Object batch)
    {
        ftStatusCode code = new ftStatusCode();
        String ftcmd = cmd.getValString("ftcmd");
        code.setCommand(ftcmd);
        String out = "";
        errno = 0;
        try (Connection c = connect()) {
            String table = cmd.getValString("tablename");
            List<String> cols = table == null ? null : columns(c, ident(table));
            if ("login".equals(ftcmd))
                login(c, first(cmd, "username", "authusername"), first(cmd, "password", "authpassword"));
            else if ("logout".equals(ftcmd)) {
                SetSSVar("currentUser", null);
                SetSSVar("username", null);
                SetSSVar("currentUserPassword", null);
            } else if ("addrow".equals(ftcmd))
                insert(c, table, cols, cmd, "");
            else if ("addrows".equals(ftcmd))
                for (int i = 0; has(cols, cmd, "" + i); i++)
                    insert(c, table, cols, cmd, "" + i);
            else if ("deleterow".equals(ftcmd))
                update(c, "DELETE FROM " + table + " WHERE " + ident(cmd.getValString("tablekey")) + "=?",
                       Collections.singletonList(cmd.getValString("tablekeyvalue")));
            else if ("deleterows".equals(ftcmd))
                for (int i = 0; has(cols, cmd, "" + i); i++) {
                    Map<String, Object> row = row(cols, cmd, "" + i);
                    update(c, whereEqual("DELETE FROM " + table, row), new ArrayList<>(row.values()));
                }
            else if ("updaterow".equals(ftcmd) || "updaterow2".equals(ftcmd))
                updateRow(c, table, cols, cmd, "updaterow2".equals(ftcmd));
            else if ("selectrow".equals(ftcmd))
                out = selectRow(c, table, cols, cmd);
            else if ("retrievebinary".equals(ftcmd)) {
                String col = ident(cmd.getValString("columnname"));
                try (PreparedStatement ps = c.prepareStatement("SELECT " + col + " FROM " + table + " WHERE "
                        + ident(cmd.getValString("tablekey")) + "=?")) {
                    ps.setString(1, cmd.getValString("tablekeyvalue"));
                    ResultSet rs = ps.executeQuery();
                    if (rs.next() && rs.getString(1) != null)
                        SetObj("cshttp", Files.readAllBytes(new File(blobFolder(), rs.getString(1)).toPath()));
                    else
                        errno = -101;
                }
            } else {
                errno = -100;
                code.setReason("unknown ftcmd " + ftcmd);
            }
        } catch (SQLException | IOException | RuntimeException e) {
            errno = -100;
            code.setReason(e.getMessage());
        }
        code.setError(errno);
        code.setResult(errno >= 0);
        SetVar("cshttp", code.getString() + out);
    }

    private static String first(FTValList l, String a, String b)
    {
        return l.getValString(a) != null ? l.getValString(a) : l.getValString(b);
    }

    private void login(Connection c, String user, String password) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement("SELECT id, password FROM SystemUsers WHERE username=?")) {
            ps.setString(1, user);
            ResultSet rs = ps.executeQuery();
            if (user != null && rs.next() && String.valueOf(password).equals(String.valueOf(rs.getString(2)))) {
                SetSSVar("currentUser", rs.getString(1));
                SetSSVar("username", user);
                SetSSVar("currentUserPassword", password);
            } else
                errno = -100;
        }
    }

    private static List<String> columns(Connection c, String table) throws SQLException
    {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
            ResultSetMetaData md = rs.getMetaData();
            List<String> cols = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++)
                cols.add(md.getColumnName(i).toLowerCase());
            return cols;
        }
    }

    private static String key(FTValList l, String name)
    {
        for (Object k : l.keySet())
            if (((String)k).equalsIgnoreCase(name))
                return (String)k;
        return null;
    }

    private static boolean has(List<String> cols, FTValList l, String suffix)
    {
        for (String col : cols)
            if (key(l, col + suffix) != null)
                return true;
        return false;
    }

    /** the table's columns given in the list (with the suffix), url columns stored as files */
    private static Map<String, Object> row(List<String> cols, FTValList l, String suffix) throws IOException
    {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String col : cols) {
            String k = key(l, col + suffix);
            if (k == null)
                continue;
            Object v = l.getVal(k).GetObj();
            if (v instanceof byte[]) {
                String folder = l.getValString(col + suffix + "_folder");
                String file = l.getValString(col + suffix + "_file");
                String rel = (folder == null ? "" : folder + "/") + (file == null ? Utilities.genID() : file);
                File f = new File(blobFolder(), rel);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), (byte[])v);
                v = rel;
            }
            row.put(col, v);
        }
        return row;
    }

    /** sql with a WHERE clause matching each column of the row to a parameter */
    private static String whereEqual(String sql, Map<String, Object> row)
    {
        StringBuilder sb = new StringBuilder(sql);
        for (String k : row.keySet())
            sb.append(sb.length() == sql.length() ? " WHERE " : " AND ").append(k).append("=?");
        return sb.toString();
    }

    private void insert(Connection c, String table, List<String> cols, FTValList l, String suffix) throws SQLException, IOException
    {
        Map<String, Object> row = row(cols, l, suffix);
        if (cols.contains("id") && !row.containsKey("id"))
            row.put("id", Utilities.genID());
        update(c, "INSERT INTO " + table + " (" + String.join(",", row.keySet()) + ") VALUES ("
               + String.join(",", Collections.nCopies(row.size(), "?")) + ")", new ArrayList<>(row.values()));
    }

    private void updateRow(Connection c, String table, List<String> cols, FTValList l, boolean bNulls) throws SQLException, IOException
    {
        Map<String, Object> row = row(cols, l, "");
        String key = l.getValString("tablekey"), keyValue = l.getValString("tablekeyvalue");
        if (key == null)
            for (String u : UNIQUE.getOrDefault(table.toLowerCase(), new String[0]))
                if (row.containsKey(u)) {
                    key = u;
                    keyValue = (String)row.get(u);
                    break;
                }
        row.remove(ident(key).toLowerCase());
        if (bNulls)
            for (Object n : Utilities.words(String.valueOf(l.getValString("updaterowNullColumns")), ","))
                if ("".equals(row.get(n)))
                    row.put((String)n, null);
        if (row.isEmpty())
            return;
        StringBuilder sql = new StringBuilder("UPDATE " + table + " SET ");
        for (String k : row.keySet())
            sql.append(k).append("=?,");
        sql.setLength(sql.length() - 1);
        List<Object> values = new ArrayList<>(row.values());
        values.add(keyValue);
        if (update(c, sql.append(" WHERE ").append(key).append("=?").toString(), values) == 0)
            errno = -101;
    }

    private String selectRow(Connection c, String table, List<String> cols, FTValList l) throws SQLException, IOException
    {
        Map<String, Object> row = row(cols, l, "");
        try (PreparedStatement ps = c.prepareStatement(whereEqual("SELECT * FROM " + table, row))) {
            int i = 1;
            for (Object v : row.values())
                ps.setObject(i++, v);
            IList list = query(c, ps, table, -1);
            TableData td = new TableData();
            td.setTableName(table);
            for (int col = 0; col < list.numColumns(); col++)
                td.addHeader(col, list.getColumnName(col), col == 0 ? "Key" : "", 1);
            for (int r = 1; list.moveTo(r); r++)
                for (int col = 0; col < list.numColumns(); col++)
                    td.addCell(r - 1, col, list.getValue(list.getColumnName(col)));
            StringWriter sw = new StringWriter();
            td.exportHTML(null, null, false, new PrintWriter(sw, true));
            return sw.toString();
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int update(Connection c, String sql, List<?> values) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++)
                ps.setObject(i + 1, values.get(i));
            return ps.executeUpdate();
        }
    }
}
