/*
 * Adds no methods; it gets the same success, cancel and failure events as FlawCompletionCallBack.
 */
package com.sybedex.core.flow;

public interface EditorCompletionCallBack extends FlawCompletionCallBack {}
