/*
 * Checked exception carrying only a message for internal errors; callers must declare or catch it.
 */
package com.hp.mx.portal.VPM;

/**
 * Throws general internal errors which should never occure during runtime
 *
 */
public class MxTmInternalException extends Exception {
    
    /**
     * Constructor for MxTmInternalException.
     * @param s the detailed error message
     */
    public MxTmInternalException(String s) {
        super(s);
    }
}
