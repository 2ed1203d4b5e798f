// Stands in for Firebase JobDispatcher's JobService: a Service the driver creates, starts with the job, and ends on jobFinished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    private GooglePlayDriver driver;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    void start(Context base, GooglePlayDriver driver, Job job) {
        this.driver = driver;
        attachBaseContext(base);
        onCreate();
        if (!onStartJob(job)) jobFinished(job, false);
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        onDestroy();
        if (needsReschedule || ((Job) job).recurring) driver.schedule((Job) job);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
