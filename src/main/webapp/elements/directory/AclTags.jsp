<%@ page contentType="text/plain; charset=UTF-8" import="COM.FutureTense.Interfaces.*, com.zalralix.framework.interfaces.IAbstractBase"
%><%@ taglib uri="/WEB-INF/tld/acl.tld" prefix="acl"
%><%--
  A SystemACL row through the acl tags: pagename=directory/AclTags&acl=A. Creates and saves the
  ACL A, lists the ACLs, loads A, saves a new description, loads it again and deletes it; prints
  one line per step (errno, list, loaded values).
--%><%
  ICS ics = (ICS)request.getAttribute("ics");
  String acl = ics.GetVar("acl");
%><acl:create name="a"><acl:argument name="aclname" value="<%= acl %>"/><acl:argument name="description" value="first"/></acl:create><acl:save name="a"/>save: <%= ics.GetErrno() %>
<acl:list name="acls"/>list: <%= ics.GetList("acls").stringInList(acl) %>
<acl:load name="b" acl="<%= acl %>"/>load: <%= ics.GetErrno() %> <%= ((IAbstractBase)ics.GetObj("b")).Get("description") %>
<acl:save name="b"><acl:argument name="description" value="second"/></acl:save><acl:load name="c" acl="<%= acl %>"/>saved: <%= ics.GetErrno() %> <%= ((IAbstractBase)ics.GetObj("c")).Get("description") %>
<acl:delete name="c"/>delete: <%= ics.GetErrno() %>
<acl:load name="d" acl="<%= acl %>"/>deleted: <%= ics.GetErrno() %>
