/*
 * Holds a user identifier as two strings, guid_ and uid_, and renders it as "guid:uid". The
 * setters and the two-part constructor turn null into an empty string.
 */
package com.zalralix.transactengine;

/*
 * A openmarket userID has two pieces:
 * 1) GUID
 * 2) UID
 */

class UserID {

  /**
   * guid_ already has a value from its initializer, so only uid_ needs one here.
   */
  protected UserID() {
    uid_ = "";
  }

  String guid_ = "";
  String uid_;

  /**
   * Does not call this(), but guid_ still gets its initializer value; e.g. 99999 gives uid
   * "99999".
   */
  protected UserID(long uid) {
    uid_ = new Long(uid).toString();
  }

  protected UserID(String guid, String uid) {
    this();

    if (guid == null) {
      guid = "";
    }

    if (uid == null) {
      uid = "";
    }

    guid_ = guid;
    uid_  = uid;
  }

  // parses "guid:uid"; without a colon the whole string is the uid
  protected UserID(String userID) {
    this();
    if (userID != null) {
      // The split is made at the first colon, so "a:b:c" gives guid "a" and uid "b:c".
      int pos = userID.indexOf(':');

      if (pos == -1) {
        guid_ = "";
        uid_ = userID;
      } else {
        guid_ = userID.substring(0, pos);
        uid_  = userID.substring(pos + 1);
      }
    }
  }

  public String toString() {
    // The colon is always present, so ":12345" parses back to the same two parts.
    return guid_ + ":" + uid_;
  }

  String getGUID() {
    return guid_;
  }

  String getUID() {
    return uid_;
  }

  void setGUID(String guid) {
    if (guid == null) {
      guid = "";
    }

    guid_ = guid;
  }

  void setUID(String uid) {
    if (uid == null) {
      uid = "";
    }

    uid_ = uid;
  }


  /**
   * Runs the UserIDTest checks.
   */

  public static void main(String[] args) {
    UserIDTest.main(args);
  }
}
