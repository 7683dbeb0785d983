/*
 * Self-test for UserID that builds identifiers through each constructor and setter and compares
 * guid, uid and toString with expected values. Every comparison bumps a shared counter, and
 * mismatches are only reported through Debug.errmsg; nothing is thrown or returned, so a passing
 * run prints nothing.
 */
package com.zalralix.transactengine;

import com.zalralix.commerceengine.Debug;

/* self-test for UserID; failures are reported through Debug.errmsg
 */

public class UserIDTest {

  /**
   * Counts checkResults calls, so error messages carry the 1-based number of the failing check.
   */
  private static int testNum__ = 0;

  static void logError(String expected, String actual) {
    Debug.errmsg("test #" + testNum__ + " fails,"
      + " expected: " + expected
      + " actual: " + actual);
  }

  /**
   * given a userid, expect the data in it,
   * compare the actual data in it to the expectation
   */

  static void checkResults(UserID id,
    String expected_guid,
    String expected_uid,
    String expected_userID) {

    // Incremented before comparing, so the first check reports as test #1.
    testNum__++;

    String guid = id.getGUID();
    String uid = id.getUID();
    String userID = id.toString();
    if (!expected_guid.equals(guid)) {
      logError("guid=" + expected_guid, "guid=" + guid);
    }
    if (!expected_uid.equals(uid)) {
      logError("uid=" + expected_uid, "uid=" + uid);
    }
    if (!expected_userID.equals(userID)) {
      logError("userID=" + expected_userID, "userID=" + userID);
    }

  }

  public static void main(String[] args) {

    // passing in an empty guid

    String expected_uid = "12345";
    String expected_guid = "";
    String expected_userID = expected_guid + ":" + expected_uid;

    // A null guid must come back as an empty guid and print as ":12345".
    UserID id = new UserID(null, expected_uid);

    checkResults(id, expected_guid, expected_uid, expected_userID);

    // A string with no colon must give the same result as the two-part constructor above.
    id = new UserID(expected_uid);

    checkResults(id, expected_guid, expected_uid, expected_userID);

    // parsing a value

    expected_uid = "12345";
    expected_guid = "1234-ABCD";
    expected_userID = expected_guid + ":" + expected_uid;

    // "1234-ABCD:12345" must split at the colon into guid "1234-ABCD" and uid "12345".
    id = new UserID(expected_userID);

    checkResults(id, expected_guid, expected_uid, expected_userID);

    // test resetting uid after constructing with userID

    expected_uid = "54321";
    expected_userID = expected_guid + ":" + expected_uid;

    // Changing the uid must keep the parsed guid, giving "1234-ABCD:54321".
    id.setUID(expected_uid);

    checkResults(id, expected_guid, expected_uid, expected_userID);

    // test resetting guid after constructing with userID

    expected_guid = "A1B2-C3D4";
    expected_userID = expected_guid + ":" + expected_uid;

    id.setGUID(expected_guid);

    checkResults(id, expected_guid, expected_uid, expected_userID);

    // passing in a known long value

    long longUid = 99999;
    // The long constructor must give uid "99999", an empty guid and ":99999".
    expected_uid = new Long(longUid).toString();
    expected_guid = "";
    expected_userID = expected_guid + ":" + expected_uid;

    id = new UserID(longUid);

    checkResults(id, expected_guid, expected_uid, expected_userID);
  }

}
