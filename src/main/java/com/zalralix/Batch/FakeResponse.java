/*
 * Stands in for an HTTP response so that content produced for a request goes to a file instead of
 * a client. The file is the path nioPath.get makes from the string given at construction, and the
 * same string labels error logs. getWriter and getOutputStream each open it on first use and
 * return the same object afterwards. flushBytes and stop then flush and close whatever was opened,
 * logging failures instead of throwing. Header, status and cookie setters do nothing, while
 * locale, add*Header and the header or status getters forward to the wrapped response.
 */
package com.zalralix.Batch;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FakeResponse  implements HttpServletResponse {
		private static final Log log = LogFactory.getLog("oracle.wcsites");
		/**
		 * Both the output file location and the text appended to error log messages.
		 */
		private final                 String     mLog;
		HttpServletResponse mRes = null;
		
		/**
		 * Adapts a plain OutputStream to ServletOutputStream; only write(int) is overridden, so
		 * array writes reach the file one byte at a time through the inherited OutputStream loop.
		 */
		class FakeServletOutputStream extends ServletOutputStream
		{
			private final OutputStream m_oOutputStream;
			FakeServletOutputStream(OutputStream oOutputStream)
			{
				m_oOutputStream = oOutputStream;
			}
			 
			@Override
			public void close() throws IOException
			{
				m_oOutputStream.close();
			}
			 
			@Override
			public void flush() throws IOException
			{
				m_oOutputStream.flush();
			}
			
		    @Override
		    public void write(int cData) throws IOException
		    {
		        m_oOutputStream.write(cData);
		    }
		}

		private PrintWriter          m_oPrintWriter       = null;
		private ServletOutputStream  m_oServletOutputStream = null;


		/**
		 * Closes the writer and then the stream; any exception is logged, not thrown, so this can
		 * be called from cleanup code.
		 */
		protected void stop() 
		{
			try 
			{
				if (m_oPrintWriter != null) 
				{
					m_oPrintWriter.close();
				}
				if (m_oServletOutputStream != null) 
				{
					m_oServletOutputStream.close();
				}
			} catch (Exception exception) {
				log.error("Exception closing output stream to " + mLog, exception);

			}
		}

		/**
		 * Delegates to flushBytes, so flush failures are logged and never reach the caller despite
		 * the throws clause.
		 */
		@Override
		public void flushBuffer() throws IOException
		{
			flushBytes();
		}

		@Override
		public int getBufferSize()
		{
			// Buffer size is always 0 and isCommitted always true; reset, resetBuffer and
			// setBufferSize have no effect, so nothing already written can be discarded.
			return 0;
		}

		@Override
		public boolean isCommitted()
		{
			return true;
		}

		@Override
		public void reset()
		{
			
		}

		@Override
		public void resetBuffer()
		{
			
		}

		@Override
		public void setBufferSize(int size)
		{
			
		}

		protected void flushBytes() 
		{
			try 
			{
				if (m_oPrintWriter != null) 
				{
					m_oPrintWriter.flush();
				}
				if (m_oServletOutputStream != null) 
				{
					m_oServletOutputStream.flush();
				}
			} catch (Exception exception) {
				log.error("Exception flushing output stream to " + mLog, exception);
			}
		}

		FakeResponse(HttpServletResponse res, String log) 
		{
		    mRes  = res;
			mLog = log;
		}
		
		@Override
		public ServletOutputStream getOutputStream() throws IOException 
		{
			// Built once and reused; Files.newOutputStream with no options creates the file or
			// truncates an existing one.
			if (m_oServletOutputStream == null) {
	            m_oServletOutputStream = new FakeServletOutputStream(Files.newOutputStream(nioPath.get(mLog)));
	        }
	        return m_oServletOutputStream;
		}

		@Override
		public PrintWriter getWriter() throws IOException 
		{
			if (m_oPrintWriter == null) {
	            // Text is always encoded as UTF-8: setCharacterEncoding ignores its argument, and
	            // getCharacterEncoding reports the wrapped response's value instead.
	            m_oPrintWriter = new PrintWriter(new OutputStreamWriter(Files.newOutputStream(nioPath.get(mLog)), "utf-8"));
	        }       
	        return m_oPrintWriter;
		}

		public String encodeUrl(String url) 
		{
			return mRes.encodeURL(url);
		}

		@Override
		public String encodeURL(String url)
		{
			return mRes.encodeURL(url);
		}

		public String encodeRedirectUrl(String url) 
		{
			return mRes.encodeRedirectURL(url);
		}

		@Override
		public String encodeRedirectURL(String url)
		{
			return mRes.encodeRedirectURL(url);
		}

		@Override
		public String getCharacterEncoding()
		{
			return mRes.getCharacterEncoding();
		}

		@Override
		public String getContentType()
		{
			// The content type is never stored; setContentType ignores its argument, so this is
			// always null.
			return null;
		}

		@Override
		public void setCharacterEncoding(String string)
		{
		}
		
		@Override
		public void setContentType(String type)
		{
		}

		@Override
		public void setContentLength(int len)
		{
		}

		@Override
		public void addCookie(Cookie cookie)
		{
		}

		/**
		 * Header setters below are no-ops, so this is false even after setHeader, while add*Header
		 * calls do reach the wrapped response.
		 */
		@Override
		public boolean containsHeader(String name)
		{
			return false;
		}

		@Override
		public void sendError(int sc, String msg) throws IOException
		{
			
		}

		@Override
		public void sendError(int sc) throws IOException
		{
			
		}

		@Override
		public void sendRedirect(String location) throws IOException
		{
			
		}

		@Override
		public void setDateHeader(String name, long date)
		{
			
		}

		@Override
		public void setHeader(String name, String value)
		{
			
		}

		@Override
		public void setIntHeader(String name, int value)
		{
			
		}

		/**
		 * Status setters are ignored, so getStatus always reports the wrapped response's status.
		 */
		@Override
		public void setStatus(int sc)
		{
			
		}

		@Override
		public void setStatus(int sc, String sm)
		{
			
		}

		@Override
		public void setLocale(Locale loc)
		{
			mRes.setLocale(loc);
		}

		@Override
		public void addDateHeader(String name, long date)
		{
			mRes.addDateHeader(name, date);
		}

		@Override
		public void addHeader(String name, String value)
		{
			mRes.addHeader(name, value);
		}

		@Override
		public void addIntHeader(String name, int value)
		{
			mRes.addIntHeader(name, value);
		}

		@Override
		public Locale getLocale()
		{
			return mRes.getLocale();
		}


		@Override
		public String getHeader(String name)
		{
			return mRes.getHeader(name);
		}


		@Override
		public Collection<String> getHeaderNames()
		{
			return mRes.getHeaderNames();
		}


		@Override
		public Collection<String> getHeaders(String name)
		{
			return mRes.getHeaders(name);
		}


		@Override
		public int getStatus()
		{
			return mRes.getStatus();
		}
		
}
