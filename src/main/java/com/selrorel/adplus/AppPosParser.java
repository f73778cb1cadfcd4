package com.selrorel.adplus;

/**
 * Maps a config key to the app's position; null for a key the app does not know.
 */
public interface AppPosParser {
    AppPos parse(String key);
}
