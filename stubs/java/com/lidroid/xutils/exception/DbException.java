// Stand-in for xUtils 2's DbException (not served by Maven Central): the checked error of every DbUtils call.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
