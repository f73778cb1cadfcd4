/*
 * Holds one single-thread executor, created on the first getExecutor call through the holder
 * class, so submitted tasks such as EventReporter's reports run one at a time in submission order.
 */
package com.selrorel.adplus.manager;

import java.util.concurrent.ExecutorService;

public class Executors {

    private ExecutorService executorService;

    private Executors() {
        executorService = java.util.concurrent.Executors.newSingleThreadExecutor();
    }

    public static ExecutorService getExecutor() {
        return SingletonHolder.INSTANCE.executorService;
    }

    public static class SingletonHolder {
        static Executors INSTANCE = new Executors();
    }

}
