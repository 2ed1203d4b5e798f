/*
 * Job service that reports a notification to the server. When the job's extras hold a NotifyId, it
 * POSTs that id, Type and status as JSON, together with the session authentication parameters, to
 * the notification endpoint. It finishes the job without rescheduling as soon as any response or
 * error arrives. Jobs without NotifyId are declined at once, and an interrupted job is not
 * retried.
 */
package kDev.Zagron.Model.Events.Notfi;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import kDev.Zagron.Model.Data.NotificationRecord;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PrefManager;

public class NotificationView extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PrefManager.initPrefs(NotificationView.this);
        // only jobs that carry a notification id are handled
        if (jobParameters.getExtras() != null && jobParameters.getExtras().containsKey("NotifyId")) {
            sendNotificationRequest(jobParameters);
            // Returning true tells the dispatcher the work continues asynchronously until
            // jobFinished is called in the request callback.
            return true;
        } else return false;
    }

    /**
     * sending notification preview request
     * <p>
     * the job is finished without rescheduling once the request completes
     *
     * @param job jobParam
     */
    private void sendNotificationRequest(JobParameters job) {
        MySingleton.init(getApplicationContext());
        // Null extras finish the job at once without a request or retry.
        if (job.getExtras() == null) {
            jobFinished(job, false);
            return;
        }
        String notifyId = job.getExtras().getString("NotifyId");
        // Type and status are read as strings and are null when absent from the extras.
        String type = job.getExtras().getString("Type");
        String status = job.getExtras().getString("status");
        Ion.with(NotificationView.this).load("POST", AppUtils.apiUrl("notification.php")).setHeader("Content-Type", "application/json;charset=utf-8").setTimeout(60 * 1000)
                .setStringBody(GsonHelper.toJsonWithSession(new NotificationRecord(notifyId, type, status), AppUtils.getAuthParams(NotificationView.this))).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // The error and response are ignored, and false asks for no reschedule, so a
                // failed report is never retried.
                NotificationView.this.jobFinished(job, false);
            }
        });
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a job stopped by the system is dropped, not rescheduled.
        return false;
    }
}
