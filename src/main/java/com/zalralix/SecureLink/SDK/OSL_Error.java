/*
 * Mutable error record holding a status, an operating-system error number and a message; toString
 * joins all three for logging.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_Error
{
  private int status_;
  private int osError_;
  private String message_;
 
  /**
   * Status 0 means no error, and it is also what the no-argument constructor sets.
   */
  public static final int OSL_NO_ERROR = 0;
	
  public OSL_Error()
  {
    this(0, null);
  }
  
  public OSL_Error(int newStatus, String newMessage)
  {
    // osError defaults to 0 when only a status and a message are given.
    this(newStatus, 0, newMessage);
  }
  
  public OSL_Error(int newStatus, int newOsError, String newMessage)
  {
    setStatus(newStatus);
    setOsError(newOsError);
    setMessage(newMessage);
  }

  public int getStatus()
  {
    return status_;
  }
  
  public void setStatus(int newStatus)
  {
    status_ = newStatus;
  }

  public int getOsError()
  {
    return osError_;
  }
  
  public void setOsError(int newOsError)
  {
    osError_ = newOsError;
  }

  public String getMessage()
  {
    return message_;
  }
  
  public void setMessage(String newMessage)
  {
  	// A null message becomes an empty string, so getMessage never returns null.
  	if (newMessage == null) {
  		message_ = new String();
  	}
  	else {
    	message_ = newMessage;
  	}
  }

  public String toString()
  {
    return "status=" + getStatus() + "; osError=" + getOsError() + 
    	"; message=" + getMessage();
  }
}
