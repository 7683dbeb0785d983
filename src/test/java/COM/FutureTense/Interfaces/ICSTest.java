/*
 * The rules of the Content Server stand-in that the directory and batch code rest on: SelectTo
 * takes its filter from ICS variables (% as a wildcard, errno -101 for no rows), and the indexed
 * and keyed CatalogManager commands.
 */
package COM.FutureTense.Interfaces;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ICSTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static FTValList cmd(String ftcmd, String table, String... colValues) {
        FTValList l = new FTValList();
        l.setValString("ftcmd", ftcmd);
        l.setValString("tablename", table);
        for (int i = 0; i < colValues.length; i += 2)
            l.setValString(colValues[i], colValues[i + 1]);
        return l;
    }

    private static int rows(ICS ics, String table, String what, String where) {
        IList l = ics.SelectTo(table, what, where, null, -1, null, true, new StringBuffer());
        return l == null ? -1 : l.numRows();
    }

    @Test
    public void selectToFiltersOnVariables() throws Exception {
        ICS ics = new ICS();
        String n = Utilities.genID();
        ics.CatalogManager(cmd("addrows", "SystemUsers", "id0", "a" + n, "username0", "a" + n, "acl0", "Browser,Ed" + n,
                                                        "id1", "b" + n, "username1", "b" + n, "acl1", "Ed" + n + ",Visitor"));
        assertEquals(0, ics.GetErrno());

        ics.SetVar("acl", "%Ed" + n + "%");
        IList l = ics.SelectTo("SystemUsers", "id,acl", "acl", "id", -1, "found", true, new StringBuffer());
        assertEquals(0, ics.GetErrno());
        assertEquals(2, l.numRows());
        assertEquals("a" + n, l.getValue("ID"));
        assertTrue(l.moveToRow(1, 0));
        assertEquals("b" + n, l.getValue("id"));
        assertFalse(l.moveToRow(1, 0));
        assertSame(l, ics.GetList("found"));

        ics.SetVar("acl", "Ed" + n);                       // no wildcard: whole value only
        assertEquals(0, rows(ics, "SystemUsers", "id", "acl"));
        assertEquals(-101, ics.GetErrno());

        assertNull(ics.SelectTo("NoSuchTable", "*", null, null, -1, null, true, new StringBuffer()));
        assertEquals(-100, ics.GetErrno());
    }

    @Test
    public void catalogManagerCommands() throws Exception {
        String old = System.setProperty("cs.blobs", tmp.getRoot().getPath());
        try {
            catalogCommands();
        } finally {
            if (old == null) System.clearProperty("cs.blobs"); else System.setProperty("cs.blobs", old);
        }
    }

    private void catalogCommands() throws Exception {
        ICS ics = new ICS();
        String n = Utilities.genID();
        ics.CatalogManager(cmd("addrow", "SystemUsers", "allocaterow", "false", "id", n, "username", "u" + n, "acl", "Ed"));
        FTValList add = cmd("addrows", "SystemUserAttr", "id0", n, "name0", "mail", "value0", "a@x",
                                                         "id1", n, "name1", "mail", "value1", "b@x");
        add.setValBLOB("urlvalue1", "photo".getBytes());
        add.setValString("urlvalue1_folder", n + "/p");
        ics.CatalogManager(add);
        ics.SetVar("id", n);
        assertEquals(2, rows(ics, "SystemUserAttr", "*", "id"));
        ics.SetVar("name", "mail");
        IList photo = ics.SelectTo("SystemUserAttr", "urlvalue", "id,name", "urlvalue", -1, null, true, null);
        assertTrue(photo.moveTo(2));
        assertEquals("photo", new String(photo.getFileData("urlvalue")));

        ics.CatalogManager(cmd("deleterows", "SystemUserAttr", "id0", n, "name0", "mail", "value0", "a@x"));
        assertEquals(1, rows(ics, "SystemUserAttr", "*", "id"));

        // updaterow finds the SystemUsers row by its username; updaterow2 writes NULL for an
        // empty value of a column named in updaterowNullColumns
        ics.CatalogManager(cmd("updaterow", "SystemUsers", "username", "u" + n, "acl", "Ed,Author"));
        ics.SetVar("acl", "Ed,Author");
        assertEquals(1, rows(ics, "SystemUsers", "id", "id,acl"));
        ics.CatalogManager(cmd("updaterow2", "SystemUsers", "updaterowNullColumns", "acl", "username", "u" + n, "acl", ""));
        assertEquals(0, ics.GetErrno());
        ics.SetVar("acl", "%");
        assertEquals(0, rows(ics, "SystemUsers", "id", "id,acl"));   // NULL matches no pattern
        assertEquals("", ics.SelectTo("SystemUsers", "acl", "id", null, -1, null, true, null).getValue("acl"));

        ics.CatalogManager(cmd("deleterow", "SystemUsers", "tablekey", "id", "tablekeyvalue", n));
        assertEquals(0, rows(ics, "SystemUsers", "id", "id"));
        ics.CatalogManager(cmd("updaterow", "SystemUsers", "username", "u" + n, "acl", "x"));
        assertEquals(-101, ics.GetErrno());
    }
}
