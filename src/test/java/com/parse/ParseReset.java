package com.parse;

/**
 * Test helper: clears Parse's statics, so that the next test's application can initialize Parse
 * again in the one sandbox that all tests share.
 */
public class ParseReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
