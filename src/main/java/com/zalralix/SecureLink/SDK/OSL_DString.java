/*
 * Adds length, prefix append and in-place truncation to OSL_String, working on its inherited
 * value_ buffer. main traces both operations and prints the string and its length after each step.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_DString
extends OSL_String
{
  public OSL_DString()
  {
    this(null);
  }

  public OSL_DString(String newValue)
  {
    super(newValue);
  }

  public int getDStringLength()
  {
    return(value_.length());
  }


  /**
   * A negative length appends all of appendString. Otherwise only its first appendStringLen
   * characters go on the end, and a length larger than appendString makes substring throw
   * StringIndexOutOfBoundsException.
   */
  public void appendDString(String appendString, int appendStringLen)
  {
	if (appendStringLen < 0) {
      value_.append(appendString);
	}
	else {
	  // Inserting at the current length has the same effect as appending.
	  value_.insert(getDStringLength(), appendString.substring(0, appendStringLen));  
	}
  }
  

  /* Lengths outside 0..current length are ignored. */
  public void truncateDString(int length)
  {
  	int l = getDStringLength();
  	
    if ( (length <= l) && (length >= 0) ) {
  	  // A length of zero clears the value through setValue(null) instead of setting the buffer
  	  // length.
  	  if (length == 0) {
  	  	setValue(null);
  	  }
  	  else {
  	  	value_.setLength(length);
  	  }
  	}
  }

	
  public static void main(String[] args)
  {
  	OSL_DString str = new OSL_DString();
  	
  	str.setValue("This is a string");
  	System.out.print("Construct: "); System.out.println(str.getValue());
  	System.out.print("Length: "); System.out.println(str.getDStringLength());
  	
  	str.appendDString(". This is another string.", -1);
  	System.out.print("Append: "); System.out.println(str.getValue());
  	System.out.print("Length: "); System.out.println(str.getDStringLength());
  	
  	// After 16 and then 25 characters the length is 41; cutting to 12 leaves "This is a st", and
  	// the next 5-character append makes "This is a string." with length 17.
  	str.truncateDString(12);
  	System.out.print("Truncate: "); System.out.println(str.getValue());
  	System.out.print("Length: "); System.out.println(str.getDStringLength());
  	
  	str.appendDString("ring. This should not appear.", 5);
  	System.out.print("Append Part 2: "); System.out.println(str.getValue());
  	System.out.print("Length: "); System.out.println(str.getDStringLength());

  	// 200 and -1 both fall outside 0..17, so these two calls change nothing.
  	str.truncateDString(200);
  	System.out.print("Truncate Part 2: "); System.out.println(str.getValue());
  	System.out.print("Length: "); System.out.println(str.getDStringLength());

  	str.truncateDString(-1);
  	System.out.print("Truncate Part 3: "); System.out.println(str.getValue());
  	System.out.print("Length: "); System.out.println(str.getDStringLength());

  	str.truncateDString(0);
  	System.out.print("Truncate Part 4: "); System.out.println(str.getValue());
  	System.out.print("Length: "); System.out.println(str.getDStringLength());

  }
}
