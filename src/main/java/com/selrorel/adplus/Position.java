package com.selrorel.adplus;

/**
 * An ad position as listeners see it: only the name of the platform that serves it.
 */
public interface Position {
    String getPlatformName();

    /**
     * The position of a failure that has none, e.g. no config or nothing left to try.
     */
    class NullPosition implements Position {
        @Override
        public String getPlatformName() {
            return "";
        }
    }
}
