package com.fr.base.core;

/**
 * Random UUIDs under the name the callers import (the code once ran on Java 1.4, which had no
 * java.util.UUID); the work is done by java.util.UUID.
 */
public class UUID {
    private UUID() {
    }

    /**
     * A random (version 4) UUID; its toString is the usual 36-character form.
     */
    public static java.util.UUID randomUUID() {
        return java.util.UUID.randomUUID();
    }
}
