// Stand-in for xUtils' DbException (no Maven artifact here): the database error type.
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }
}
