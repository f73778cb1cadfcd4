package com.selrorel.adplus;

/**
 * An app's ad position. getValue is its key in the config and the "mpos" of reports. Used as a
 * map key, so implementations need value equality (an enum has it).
 */
public interface AppPos {
    String getValue();
}
