<%@ page import="COM.FutureTense.Interfaces.*, COM.FutureTense.Util.ftStatusCode, com.zalralix.Batch.*"
%><%--
  The client API inside the server: pagename=Batch/LocalDispatch&class=com.zalralix.RA.test.MySeed2
  gets a LocalClient from Client.getClient(ics), runs the seed class named by "class" as two jobs
  after one initClient, then the page Batch/Sample as a third job, waits (at most 10 s) for each
  and prints its dispatch status and its output (for the page job the whole HTTP reply).
--%><% ICS ics = (ICS)request.getAttribute("ics");
IClient c = Client.getClient(ics);
c.initClient(null, null, (char[]) null, IClient.CLASS, false);
String[][] jobs = {{"seed1", ics.GetVar("class")}, {"seed2", ics.GetVar("class")}, {"page", "Batch/Sample"}};
for (String[] job : jobs) {
    if (job[0].equals("page"))
        c.initClient(null, null, (char[]) null, IClient.PAGE, false);
    String id = "LocalDispatch-" + job[0];
    FTValList params = new FTValList();
    params.setValString("who", id);
    c.dispatch(job[1], id, params, null);
    ftStatusCode code = c.getStatusCode();
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
            && c.getStatus(id, null, false) && c.getRequestData() != null;)
        Thread.sleep(50);
    StringBuffer output = new StringBuffer();
    c.getStatus(id, output, true);
    out.println(job[0] + ": status " + code.getErrorID() + " (" + code.getReason() + ")\n" + output);
}
%>
