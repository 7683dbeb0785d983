/*
 * Checked exception for directory operations, carrying a message and optionally a cause.
 */
package com.zalralix.directory;

public class DirectoryException extends Exception {

    public DirectoryException(String reason) {
        super(reason);
    }

    public DirectoryException(String reason, Throwable th) {
        super(reason, th);
    }
}
