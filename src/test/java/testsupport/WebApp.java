/*
 * Test support: starts the project's web app (src/main/webapp with the build's classes, context
 * path /cs) once per JVM in an embedded Jetty 9.4 on 127.0.0.1 and a free port, and gives its base
 * URL. Its settings file is a copy of the shipped cs.properties with request.folder in a temp
 * folder (the cs.settings system property names it). Tests may add JSP elements of their own with
 * element(); they go into a temp folder laid over src/main/webapp. The server's threads are daemon
 * threads and it is stopped when the JVM exits.
 */
package testsupport;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

public class WebApp
{
    public static final String CONTEXT_PATH = "/cs";

    private static Server s_server;
    private static String s_url;
    private static Path s_overlay;
    private static Path s_requests;

    /** Starts the web app on first use and returns its base URL, e.g. http://127.0.0.1:PORT/cs. */
    public static synchronized String url() throws Exception
    {
        if (s_server != null)
            return s_url;
        Path base = Files.createTempDirectory("cs-webapp");
        s_overlay = Files.createDirectories(base.resolve("overlay"));
        s_requests = Files.createDirectories(base.resolve("requests"));

        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/webapp/WEB-INF/cs.properties")))
        {
            settings.load(in);
        }
        settings.setProperty("request.folder", s_requests.toString());
        Path settingsFile = base.resolve("cs.properties");
        try (OutputStream out = Files.newOutputStream(settingsFile))
        {
            settings.store(out, "test settings");
        }
        System.setProperty("cs.settings", settingsFile.toString());

        QueuedThreadPool pool = new QueuedThreadPool();
        pool.setDaemon(true);
        Server server = new Server(pool);
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);

        WebAppContext ctx = new WebAppContext();
        ctx.setContextPath(CONTEXT_PATH);
        ctx.setBaseResource(new ResourceCollection(Resource.newResource(s_overlay.toFile()),
                Resource.newResource(new File("src/main/webapp"))));
        ctx.addOverrideDescriptor(new File("src/main/jetty/override-web.xml").getAbsolutePath());
        ctx.setTempDirectory(Files.createDirectories(base.resolve("work")).toFile());
        // the project's classes and libraries come from the test class path
        ctx.setParentLoaderPriority(true);
        // a servlet that cannot start (e.g. its class is missing) fails url() with the cause
        ctx.setThrowUnavailableOnStartupException(true);
        Configuration.ClassList.setServerDefault(server).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
        server.setHandler(ctx);
        server.setStopAtShutdown(true);
        try
        {
            server.start();
        }
        catch (Exception e)
        {
            server.stop();
            throw e;
        }
        s_server = server;
        s_url = "http://127.0.0.1:" + connector.getLocalPort() + CONTEXT_PATH;
        return s_url;
    }

    /** Writes elements/&lt;pagename&gt;.jsp into the overlay, so ContentServer?pagename= renders it. */
    public static void element(String pagename, String jsp) throws Exception
    {
        url();
        Path file = s_overlay.resolve("elements/" + pagename + ".jsp");
        Files.createDirectories(file.getParent());
        Files.write(file, jsp.getBytes(StandardCharsets.UTF_8));
    }

    /** The request.folder of the running web app. */
    public static Path requestFolder() throws Exception
    {
        url();
        return s_requests;
    }
}
