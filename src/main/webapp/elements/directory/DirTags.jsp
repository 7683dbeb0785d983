<%@ page contentType="text/plain; charset=UTF-8" import="COM.FutureTense.Interfaces.*"
%><%@ taglib uri="/WEB-INF/tld/dir.tld" prefix="dir"
%><%@ taglib uri="/WEB-INF/tld/acl.tld" prefix="acl"
%><%--
  The person/group cycle through the dir tags: pagename=directory/DirTags&username=U&group=G.
  Makes the group G (a SystemACL row, with the acl tags), then a person named by a new id with
  username U, and prints one line per step: the errno and the page lists (NAME=VALUE rows).
--%><%!
  static String rows(IList l) throws Exception
  {
    if (l == null) return "(no list)";
    StringBuilder sb = new StringBuilder();
    for (int i = 1; l.moveTo(i); i++) {
      for (int c = 0; c < l.numColumns(); c++)
        sb.append(c == 0 ? (i > 1 ? " | " : "") : "=").append(l.getValue(l.getColumnName(c)));
    }
    return sb.toString();
  }
%><%
  ICS ics = (ICS)request.getAttribute("ics");
  String user = ics.GetVar("username");
  String group = "cn=" + ics.GetVar("group") + ",ou=Groups";
  String id = ics.genID(true);
%><acl:create name="group"><acl:argument name="aclname" value='<%= ics.GetVar("group") %>'/></acl:create><acl:save name="group"/>
id: <%= id %>
<dir:create name="<%= id %>"><dir:argument name="username" value="<%= user %>"/><dir:argument name="password" value="secret"/><dir:argument name="mail" value="<%= user + \"@example.com\" %>"/></dir:create>create: <%= ics.GetErrno() %>
<dir:getattrs name="<%= id %>" attrs="username,mail" list="attrs"/>getattrs: <%= rows(ics.GetList("attrs")) %>
<dir:addattrs name="<%= id %>"><dir:argument name="phone" value="555-1"/></dir:addattrs><dir:removeattrs name="<%= id %>"><dir:argument name="mail" value="<%= user + \"@example.com\" %>"/></dir:removeattrs><dir:getattrs name="<%= id %>" attrs="phone,mail" list="attrs2"/>changed: <%= rows(ics.GetList("attrs2")) %>
<dir:addgroupmember name="<%= group %>" member="<%= id %>"/><dir:groupmembers name="<%= group %>" list="members"/>groupmembers: <%= rows(ics.GetList("members")) %>
<dir:groupmemberships name="<%= id %>" list="groups"/>groupmemberships: <%= rows(ics.GetList("groups")) %>
<dir:children name="ou=People" list="people"/>children: <%= rows(ics.GetList("people")) %>
<dir:listusers list="users"/>listusers: <%= rows(ics.GetList("users")) %>
<dir:removegroupmember name="<%= group %>" member="<%= id %>"/><dir:groupmembers name="<%= group %>" list="members2"/>removed: <%= rows(ics.GetList("members2")) %>
<dir:delete name="<%= id %>"/><dir:listusers list="users2"/>deleted: <%= rows(ics.GetList("users2")) %>
<acl:load name="group" acl='<%= ics.GetVar("group") %>'/><acl:delete name="group"/>
