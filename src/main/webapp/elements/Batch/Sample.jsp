<%-- Sample page for the batch page job (PageDispatchServer?pagename=Batch/Sample&who=...):
     names the "who" variable the dispatcher passed on. --%>
Batch sample page for <%= String.valueOf(request.getParameter("who")).replace("&", "&amp;").replace("<", "&lt;") %>
