/*
 * Lets checked throwables be rethrown unchecked without being declared. wrap passes runtime
 * exceptions through unchanged and wraps anything else. The wrapped throwable serves as the cause
 * and prints its own stack trace.
 */
package com.melnevex.base.utils;

public class UtilsJsonMapperNestedException extends RuntimeException {

    private static final long serialVersionUID = 5893258079497055346L;
    private Throwable throwable;

    private UtilsJsonMapperNestedException(final Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * The constructor is private, so wrap is the only way to obtain an instance.
     */
    public static RuntimeException wrap(final Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        } else {
            return new UtilsJsonMapperNestedException(throwable);
        }
    }

    @Override
    public Throwable getCause() {
        return throwable;
    }

    @Override
    public void printStackTrace() {
        throwable.printStackTrace();
    }
}
