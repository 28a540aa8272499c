package com.ibm.flr.java.api.dsm.data;

/**
 * Custom exception that wraps an {@link RCObject}.
 */
public class RCException extends Exception {
    private static final long serialVersionUID = 3552529961520478189L;
    /**
     * Marked transient, so after deserialization this is null and getRC returns null.
     */
    private transient RCObject rcObject;

    /**
     * Instantiates a new {@link RCException} using the provided {@link RCObject}.
     * 
     * @param rc
     *            the {@link RCObject} encapsulated by the exception
     */
    public RCException(RCObject rc) {
        // rc must not be null, because its message is read before anything else happens.
        super(rc.getMsg());
        this.rcObject = rc;
    }

    /**
     * Instantiates a new {@link RCException} using the provided {@link RCObject} and {@link Exception}.
     * 
     * @param rc
     *            the {@link RCObject} encapsulated by the exception
     * @param e
     *            the exception that caused this exception
     */
    public RCException(RCObject rc, Exception e) {
        super(rc.getMsg(), e);
        this.rcObject = rc;
        // The cause is also stored on the RCObject, so code that only holds the RCObject can still
        // reach it.
        this.rcObject.setException(e);
    }

    /**
     * Retrieves the {@link RCObject} object wrapped by this exception.
     * 
     * @return the {@link RCObject} that is wrapped by this exception
     */
    public RCObject getRC() {
        return this.rcObject;
    }
}
