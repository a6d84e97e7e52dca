/*
 * Checked exception for non-business API failures; each constructor passes its message and cause
 * unchanged to Exception, and the timeout and no-network exceptions extend it.
 */
package cn.jalvodor.exception;

/**
 * Non-business failure of an API call (I/O, parsing, ...).
 */
public class ZYException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZYException() {
        super();
    }

    public ZYException(String message) {
        super(message);
    }

    public ZYException(Throwable cause) {
        super(cause);
    }

    public ZYException(String message, Throwable cause) {
        super(message, cause);
    }
}
