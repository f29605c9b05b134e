/*
 * Callback pair signalling when a recording starts and when it completes.
 */
package com.sybedex.core.flow;

public interface RecordCompletionCallBack {

    void recordStarted();

    void recordCompleted();
}
