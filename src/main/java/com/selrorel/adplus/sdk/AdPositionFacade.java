/*
 * Minimal Position that carries only a platform name; the report listeners pass it to app
 * callbacks in place of the SDK's own position objects.
 */
package com.selrorel.adplus.sdk;

import com.selrorel.adplus.Position;

public class AdPositionFacade implements Position {
    private String platName;

    public AdPositionFacade(String p) {
        this.platName = p;
    }

    @Override
    public String getPlatformName() {
        return platName;
    }
}
