package com.rs.fmmob.core;

/**
 * Receives a network client's reply, on the UI thread.
 */
public interface FMMOBCallback {
    void run(String result);
}
