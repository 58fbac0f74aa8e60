/*
 * Callback that receives the connectivity answer of an AsynUserActionsTask on the UI thread: true
 * when a network is connected.
 */
package com.albevan.equinox.library;

public interface AsyncResponse {
    void processFinish(Boolean result);
}
