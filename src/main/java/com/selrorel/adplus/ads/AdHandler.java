/*
 * Declares the resume, pause and destroy lifecycle hooks implemented by the ad handlers.
 */
package com.selrorel.adplus.ads;

public interface AdHandler {
    public void resume();

    public void pause();

    public void destroy();
}
