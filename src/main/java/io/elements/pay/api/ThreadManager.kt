/*
 * Holds process-wide threading helpers: one shared cached thread pool for background work and a
 * Handler for posting to the main looper; the private constructor leaves the companion members as
 * the only entry points.
 */
package io.elements.pay.api

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Single global [ExecutorService]
 */
class ThreadManager
/**
 * Class Constructor.
 */
private constructor() {

    companion object {
        @JvmStatic
        val executor: ExecutorService = Executors.newCachedThreadPool()

        /**
         * Each read builds a new Handler rather than caching one.
         */
        @JvmStatic
        val mainHandler: Handler
            get() {
                var mainHandler: Handler
                try {
                    mainHandler = Handler(Looper.getMainLooper())
                } catch (exception: RuntimeException) {
                    // Fall back to the calling thread's looper
                    mainHandler = Handler()
                }

                return mainHandler
            }
    }
}
