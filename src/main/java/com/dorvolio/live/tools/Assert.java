package com.dorvolio.live.tools;

/**
 * Checks that always run, whatever the -ea setting; a failed one throws an
 * {@link IllegalStateException}.
 */
public final class Assert {

    private Assert() {
    }

    public static void assertNotNull(Object object) {
        if (object == null) {
            throw new IllegalStateException("Assertion failed: value is null");
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Assertion failed: condition is false");
        }
    }

    public static void assertFalse(boolean condition) {
        if (condition) {
            throw new IllegalStateException("Assertion failed: condition is true");
        }
    }
}
