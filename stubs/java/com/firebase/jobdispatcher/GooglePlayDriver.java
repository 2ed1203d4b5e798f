// Stands in for Firebase JobDispatcher's GooglePlayDriver: runs each job's JobService on the main looper once its window opens.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {
    private static final Map<String, Runnable> PENDING = new HashMap<>();
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(Job job) {
        synchronized (PENDING) {
            if (!job.replaceCurrent && PENDING.containsKey(job.tag)) return;
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    synchronized (PENDING) {
                        if (PENDING.get(job.tag) != this) return;
                        PENDING.remove(job.tag);
                    }
                    start(job);
                }
            };
            PENDING.put(job.tag, run);
            // The job runs in this process after windowStart seconds and ignores windowEnd,
            // whereas the real driver hands it to Google Play services.
            new Handler(Looper.getMainLooper()).postDelayed(run, job.trigger.windowStart * 1000L);
        }
    }

    private void start(Job job) {
        JobService service;
        try {
            service = job.service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service.start(context, this, job);
    }
}
