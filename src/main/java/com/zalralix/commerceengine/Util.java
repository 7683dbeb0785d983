/*
 * Static helpers with three jobs. One reads a string leniently as a boolean. One merges string
 * enumerations into a vector without duplicates. One builds a seed buffer from secure random bytes
 * mixed with the current time, object hash codes and a directory timestamp, all as decimal text.
 */
package com.zalralix.commerceengine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Vector;

public class Util implements IEngineConstants
{
  /**
   * As a useful utility, treat strings that represent
   * an affirmative condition as true.
   * @param value A string with possible boolean semantics
   * @return Boolean the string is interpreted as indicating.
   */
  public static boolean toBoolean(String value)
  {
    // A null value counts as false. Matching ignores case, so "YES" and "On" give true while "0",
    // "no" and any other text give false.
    if (value == null) value = "false";
    return
      ( value.equalsIgnoreCase("true")
        || value.equalsIgnoreCase("yes")
        || value.equalsIgnoreCase("on")
        || value.equalsIgnoreCase("1"));
  }

  public static void addToVector( Enumeration e, Vector v )
  {
    if( v != null )
    {
      while( e.hasMoreElements() )
      {
        // Every element must be a String, or the cast throws ClassCastException.
        String pName = (String)e.nextElement();
        // contains compares with equals, so repeats within e are skipped as well as names already
        // in v.
        if( !v.contains(pName) )
          v.addElement(pName);
      }
    }
  }

  public static ByteArrayOutputStream generateSeed(int numBytes)
  {
    ByteArrayOutputStream bs =
      new ByteArrayOutputStream();
    // Requests under 32 are raised to 32; for example 10 becomes 32, giving 8 random bytes before
    // the text parts.
    if (numBytes < 32) numBytes = 32;
    byte[] randomBytes = new byte[numBytes-24];
    long msec = System.currentTimeMillis();
    SecureRandom r = new SecureRandom();
    r.nextBytes(randomBytes);
    bs.write(randomBytes, 0, randomBytes.length);
    randomBytes = (new Long(msec)).toString().getBytes();
    bs.write(randomBytes, 0, randomBytes.length);
    // The two hash codes are added as ints, so the sum can wrap before it is widened to long.
    long code = new Object().hashCode() + new Object().hashCode();
    code = code ^ msec;
    randomBytes = (new Long(code)).toString().getBytes();
    bs.write(randomBytes, 0, randomBytes.length);
    String currentDir = System.getProperty("user.dir");
    File cwp = new File(currentDir);
    long lastMod = cwp.lastModified();
    lastMod = lastMod ^ code;
    randomBytes = (new Long(lastMod)).toString().getBytes();
    bs.write(randomBytes, 0, randomBytes.length);
    
    // No trimming is done, so the buffer can end up longer than numBytes.
    int padBytes = numBytes - bs.size();
    if (padBytes > 0)
    {
      // Padding reuses the last text array, refilled with random bytes, so at most that array's
      // length is available to write.
      r.nextBytes(randomBytes);
      bs.write(randomBytes, 0, padBytes );
    }

    return bs;
  }

}
