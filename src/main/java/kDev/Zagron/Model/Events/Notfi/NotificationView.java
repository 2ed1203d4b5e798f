package kDev.Zagron.Model.Events.Notfi;

import com.b.a.b.f;
import com.b.b.h;
import com.b.b.t;
import com.firebase.jobdispatcher.r;
import com.firebase.jobdispatcher.s;

import kDev.Zagron.Model.Data.NotificationRecord;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PrefManager;

/**
 * Posts a notification record to the server for jobs that carry a NotifyId.
 */
public class NotificationView extends s {
    @Override
    public boolean a(r jobParameters) {
        PrefManager.init(NotificationView.this);
        // only jobs that carry a notification id are handled
        if (jobParameters.b() != null && jobParameters.b().containsKey("NotifyId")) {
            sendNotificationRequest(jobParameters);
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
    private void sendNotificationRequest(r job) {
        MySingleton.init(getApplicationContext());
        if (job.b() == null) {
            b(job, false);
            return;
        }
        String notifyId = job.b().getString("NotifyId");
        String type = job.b().getString("Type");
        String status = job.b().getString("status");
        // The body combines the notify id, type and status with the session from getAuthParams.
        h.a(NotificationView.this).d("POST", AppUtils.withCurrencyPrefix("notification.php")).c("Content-Type", "application/json;charset=utf-8").b(60 * 1000)
                .b(GsonHelper.toJsonWithSession(new NotificationRecord(notifyId, type, status), AppUtils.getAuthParams(NotificationView.this))).a().l().a(new f<t<String>>() {
            @Override
            public void a(Exception e, t<String> response) {
                // This runs the same way on success and on error. The response body is never read.
                NotificationView.this.b(job, false);
            }
        });
    }

    @Override
    public boolean b(r jobParameters) {
        return false;
    }
}
