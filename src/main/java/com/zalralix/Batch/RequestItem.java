/*
 * Holds one batch job: its key, query string, output folder, start and end times, and its links to
 * the cache, thread and runnable. On the running side, starting deletes any earlier output file
 * and records the start time. done records the end time, flushes and stops the response, removes
 * the key from the cache and appends an entry to the completed log. encodedString writes the job
 * as a bracketed record that parseString turns back into detached items. diskName maps an id to a
 * file inside the folder and rejects ids that could leave it.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A batch request
 **/
public class RequestItem implements IRequestManager, IRequestData {
	/** 
	 * @see IRequestData#getKey()
	 */
	@Override
	public String getKey() {
		return mKey;
	}

	/** 
	 * @see IRequestData#getQuery()
	 */
	@Override
	public String getQuery() {
		return mQuery;
	}

	/** 
	 * @see IRequestData#getBeginDate()
	 */
	@Override
	public String getBeginDate() {
		return Utilities.jdbcDateFromCal(mCal);
	}

	/** 
	 * @see IRequestData#getEndDate()
	 */
	@Override
	public String getEndDate() {
		return null == mCal2 ? null : Utilities.jdbcDateFromCal(mCal2);
	}

	/** 
	 * @see IRequestData#running()
	 */
	@Override
	public boolean running() {
		// An item is running while it has no end time; parsed records whose end field is <empty>
		// count as running.
		return (mCal2 == null);
	}
	
	/**
	 * Empty Constructor
	 */
	private RequestItem() {}


	/**
	 * Besides naming output files, this shared constant is the lock for appendDispatchLog.
	 */
	private static final String sExt = "Output.html";
    private final static Log log = LogFactory.getLog("oracle.wcsites");
	/**
	 * Non-null while the job is registered. done clears it, so later starting and done calls
	 * return at once and done takes effect once.
	 */
	BatchCache mHash = null;
	CSRunnable mObject = null;

	String mKey;
	String mQuery;
	String mFolder;

	FakeResponse mRes;

	Calendar mCal = null;
	Calendar mCal2 = null;

	IThread mThread;

	protected void stopIO() {
		mRes.stop();
	}
	
	protected IThread getThread() {
		return mThread;
	}
	protected RequestItem(
		String key,
		String qry,
		String folder,
		FakeResponse res,
		BatchCache b,
		IThread it,
		CSRunnable o) {
		mKey = key;
		mQuery = qry;
		mRes = res;
		mHash = b;
		mFolder = folder;
		mObject = o;
		mThread = it;
		// The runnable is told its parent item, so o must be non-null.
		mObject.setParent(this);
	}

	/**
	* Called when starting
	* (start timer, delete any previous)
	**/
	@Override
	public void starting() {
		if (mHash == null)
			return;

		// A null name, from a bad id, skips the delete but still records the start time.
		String fname = diskName(mFolder, mKey);
		if (fname != null)
			Utilities.deleteFile(fname);
		mCal = new GregorianCalendar();
	}

	/**
	* Called when done
	* (remove from hashs, flush any data, stop, and log)
	**/
	@Override
	public void done() {
		if (mHash == null)
			return;
		// The end time is set first so that the log entry written last shows it. The key leaves
		// the cache before the reference is dropped.
		mCal2 = new GregorianCalendar();
		mRes.flushBytes();
		mRes.stop();
		mHash.remove(mKey);
		mHash = null;
		appendDispatchLog(mFolder, this);
	}

	/**
	 * Returns a string for the log file
	 * @return String for logging (with newline)
	 */
	@Override
	public String logString() {
		// Produces four lines, such as "Job:j1", "Start time:...", "End time:Running." and "Query
		// string:q", each ending in a newline.
		StringBuffer bf = new StringBuffer("Job:");

		bf.append(getKey()).append('\n');
		bf.append("Start time:");
		bf.append(getBeginDate()).append('\n');
		bf.append("End time:");

		String sEndDate = getEndDate();

		bf.append(null == sEndDate ? "Running." : sEndDate).append('\n');
		bf.append("Query string:");
		bf.append(getQuery()).append('\n');
		return bf.toString();
	}
	/**
	 * Returns an encoded string for making the request data from response
	 * @return String of encoded data
	 */
	@Override
	public String encodedString() {
		// Builds [key|||begin|||end|||query], with <empty> for a missing end. parseString recovers
		// the fields only if key and query contain neither "]" nor "|||".
		StringBuffer bf = new StringBuffer();
		bf.append(sBeg);
		bf.append(getKey());
		bf.append(sSep);
		bf.append(getBeginDate());
		bf.append(sSep);

		String sEndDate = getEndDate();

		bf.append(null == sEndDate ? sEmpty : sEndDate);
		bf.append(sSep);
		bf.append(getQuery());
		bf.append(sEnd);
		return bf.toString();
	}

	/**
	 * Returns the disk name to use for this request
	 * @return the disk name to use for this request, or null if it would leave the folder
	 */
    protected static final String diskName(String folder, String id){	
        if (id == null || folder == null) {
            return null;
        }
        // Rejects ids with separators, colons, NUL or "..", even before any path is built.
        if (!isSafeRequestId(id)){
            return null;
        }
        try {
            // Both paths are made canonical so that links and dot segments are resolved before
            // comparing. For example, folder "/data/batch" with id "j1" gives
            // "/data/batch/j1Output.html".
            File base = new File(folder).getCanonicalFile();
            File result = new File(base, id + sExt).getCanonicalFile();
            String basePath = base.getPath();
            String resultPath = result.getPath();
            // A trailing separator is added so that a sibling such as "/data/batch2/..." does not
            // pass the prefix test for "/data/batch".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (resultPath.startsWith(basePrefix)) {
                return resultPath;
            }
        } catch (IOException e) {
            // fall through
        }
        return null;    
    }

    protected static final boolean isSafeRequestId(String id) {
        // Accepts ids of 1 to 128 characters with none of the listed characters or sequences.
        return id != null
            && id.length() > 0
            && id.length() <= 128
            && id.indexOf('/') < 0
            && id.indexOf('\\') < 0
            && id.indexOf(':') < 0
            && id.indexOf('\0') < 0
            && id.indexOf("..") < 0;
    }

	final static char sBeg = '[';
	final static char sEnd = ']';
	final static String sSep = "|||";
	final static String sEmpty = "<empty>";

	/**
	 * Returns a collection of RequestItems respresented by the string
	 * @param data
	 * @return a collection of RequestItems respresented by the string
	 */
	public final static List parseString(String data) {
		// Scans for each [...] record in turn and resumes from its closing bracket. Null data, or
		// data with no "[", gives an empty list.
		List list = new ArrayList();
		int ii = 0;
		if (data != null) {
			while (ii < data.length()) {
				int iStart = data.indexOf(sBeg, ii);
				if (iStart <= -1)
					break;

				int iEnd = data.indexOf(sEnd, iStart);
				// Stops at a "[" that has no matching "]" after it.
				if (iEnd <= 0)
					break;

				try {
					String item = data.substring(iStart + 1, iEnd);
					
					
					RequestItem ri = new RequestItem();
					
					// Fields are read by position, so a record with fewer than four parts throws;
					// it is logged and skipped, and scanning goes on.
					Vector parts = Utilities.words(item, sSep);
					
					ri.mKey = (String)parts.elementAt(0);
					ri.mCal = Utilities.calendarFromJDBCString((String)parts.elementAt(1));
					
					String sEndDate = (String)parts.elementAt(2);
					// The <empty> marker maps back to a null end time, which makes running() true.
					ri.mCal2 = sEmpty.equals(sEndDate) ? null : Utilities.calendarFromJDBCString(sEndDate);
					ri.mQuery = (String)parts.elementAt(3);
					list.add(ri);
				} catch (Exception exception) {
				    log.error("Exception parsing manager response " + data, exception);
				}
				ii = iEnd;
			}
		}
		return list;
	}
	/**
		 * append the request item to the log file
		 * @param folder
		 * @param ri
		 */
	public final static void appendDispatchLog(String folder, RequestItem ri) {
		// Locks on a static constant so that concurrent done calls do not interleave writes. The
		// log file is placed inside folder, whether or not folder ends with a separator.
		synchronized (sExt) {
			String fname = new File(folder, "Completed.log").getPath();
			Utilities.appendFile(fname, ri.logString() + '\n');
		}
	}


}
