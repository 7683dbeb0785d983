/*
 * Shared constants for the batch dispatch classes: request parameter and command names, status and
 * error message text, configuration property keys with their defaults, and HTML fragments for
 * status pages and logs. DispatchEngine reads the property keys, and the message strings are
 * written into status codes and output pages.
 */
package com.zalralix.Batch;

/**
 *
 * This class encapsulates certain components common
 * across "Dispatch*" classes.
 */
public class Constants
{
    // Annoying protocol magic...
    final public static int PAGERUNNABLE = 1;
    final public static int SEEDRUNNABLE = 2;
    final public static String pagename = "pagename";
    /**
     * Name of the request variable that DefaultSecurity reads to find which class a user wants to
     * run.
     */
    final public static String classname = "class";
    final public static String seed = "Seed";
    final public static String page = "Page";

    // Hash name
    final public static String cachename = "CS Servlet Dispatcher";

    // Status command elements...
    final public static String reqName = "RequestName";
    /**
     * RequestName and RequestCommand are the request parameters that DispatchManagerSecurity puts
     * into its signed string; Dispatcher reads RequestName as the job id.
     */
    final public static String reqCmd = "RequestCommand";
    final public static String nothreads = "No free dispatch threads!";
    final public static String nostop = "Unable to stop thread!";


    // Hidden commands...
    final public static String dispatchcommand = "RequestDispatch";
    final public static String managercommand = "RequestManager";
    final public static String statuscommand = "Status";
    final public static String flushcommand = "Flush";

    final public static String resultsget = "Retrieve";
    final public static String queueget = "Queued";

    // Status messages...
    final public static String running = "Running.";
    final public static String notfound = "Not found.";
    final public static String none = "No items queued.";
    /**
     * The trailing space lets text be appended directly after this message.
     */
    final public static String busy = "Request still processing! ";
    /**
     * The leading space lets this be appended directly after other text.
     */
    final public static String notdone = " Incomplete";

    // Product names of interest
    protected final static String product = "Dispatch Service";
    protected final static String dserver = "DispatchServer";
    protected final static String mserver = "DispatchManager";

    // Property settings
    public final static String sProperty = "batch.ini";
    public final static String sIdle = "thread.idle";
    /**
     * Default idle time in seconds; DispatchEngine multiplies it by 1000, so 10 becomes 10000 ms.
     */
    public final static int idle = 10;
    public final static String sThreadcount = "thread.count";
    /**
     * Default maximum number of dispatch threads, passed to the thread cache as its size.
     */
    public final static int threadCount = 32;
    public final static String sWaittime = "thread.wait";
    /**
     * Default wait for a free thread, in seconds; it becomes 15000 ms in DispatchEngine.
     */
    public final static int waittime = 15;
    public final static String sGrow = "thread.growcache";
    public final static String sDebug = "debug";
    public final static String sResults = "request.folder";

    public final static String sSecurityClass = "security.class";
    /**
     * Fully qualified name of DefaultSecurity in this package.
     */
    public final static String sSecurityClassDefault = "com.zalralix.Batch.DefaultSecurity";

    public final static String sPageDispatchOrigin = "cs.batch.dispatch.origin";
    public final static String sPageDispatchOriginDefault = "";

    /**
     * DispatchEngine reads this flag with a default of true when the property is absent.
     */
    public final static String sPageDispatchAllowRequestOriginFallback = "cs.batch.dispatch.allowRequestOriginFallback";

    // Common error messages...
    public final static String sIllegal = "Illegal working folder:";
    public final static String sBadID = "Invalid request id! ";
    /**
     * DispatchEngine appends the request name directly after this text, so a busy "job7" reads
     * "Request id in use! job7".
     */
    public final static String sBusyID = "Request id in use! ";
    public final static String sBadFile = "Bad file name";
    public final static String sBadCmd = "Unrecognized request.";
    public final static String sBadParams = "Missing required input params.";
    public final static String illegalSeed = "Class is not a supported seed type.";

    // General request log markup...
    public final static String sQueueHeader = "Queued Requests<br>";
    public final static String sQueueFooter = "---------------<br>";
    public final static String sResultsHeader = "<!-- Processing Results -->";

    // Request information formatting...
    public static final String job = "Job:";
    public static final String started = "Start time:";
    public static final String ended = "End time:";
    public static final String query = "Query string:";

    // Batch dispatching log
    public final static String completions = "Completed.log";

    // Errors
    public final static int eInitError = -10100;

    /**
     * Character encoding name for status files.
     */
    public final static String STATUS_FILE_ENCODING = "utf-8";

    /*
     * Logger name for batch processing
     */
    public final static String BATCH_LOG = "oracle.wcsites";

}
