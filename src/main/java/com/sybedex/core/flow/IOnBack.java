package com.sybedex.core.flow;

/**
 * Handling back press.
 */
public interface IOnBack {
    /**
     * Returns true when the back press was handled and should not propagate.
     */
    boolean onBackPressed();
}
