/*
 * Holds per-instance state (three raw maps, a handler, an executor, a context and two other
 * objects) plus a class-wide set and lock.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.jy;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {

    Map imageViews;
    Map requests;
    Map loadedImages;

    Handler handler;
    ExecutorService executor;
    b_2 loader;
    Context context;
    jy cache;

    static HashSet pendingUris = new HashSet<>();
    static final Object lock;

    static {
        // Created once when the class loads, so every instance shares this one lock object.
        lock = new Object();
    }
}
