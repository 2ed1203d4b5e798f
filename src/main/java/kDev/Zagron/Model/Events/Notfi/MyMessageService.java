/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved to preferences and, for a
 * logged-in account, uploaded later by a TokenSender job. An incoming data message is unpacked
 * into instance fields, given a large icon (downloaded from its Image URL or the launcher icon)
 * and routed by its numeric Type to a builder; the builders differ mainly in which activity a tap
 * opens. The builders read orderId, notifyId and notifyType straight from those fields, so
 * onMessageReceived must fill them before a builder runs. A message with only a notification
 * payload goes to the simple builder, and every builder posts on one shared channel.
 */
package kDev.Zagron.Model.Events.Notfi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import kDev.Zagron.Activity.Account.OrderReceived;
import kDev.Zagron.Activity.Account.TrackingOrderActivity;
import kDev.Zagron.Activity.PromotionActivity;
import kDev.Zagron.Activity.SplashScreen;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.LocaleHelper;
import kDev.Zagron.Util.PrefManager;

public class MyMessageService extends FirebaseMessagingService {
    /**
     * notificationId is drawn per data message and reused by showSimpleNotification, which posts
     * under whatever value the last data message left (0 before any).
     */
    private int notifyType,notificationId;
    /**
     * Filled from each data message; orderId and notifyId are read by the builders from these
     * fields rather than passed as arguments.
     */
    private String ticker, title,message, imageUrl,notifyId,orderId;
    private long sentTime;
    /**
     * One channel id shared by every notification this service posts.
     */
    private static String CHANNEL_ID = "ZagronChannel";
    /**
     * Bitmap chosen for the current message; null when neither the default icon nor the download
     * could be decoded.
     */
    private Bitmap largeIcon;

    /**
     * stores a new notification token and, if logged in, schedules sending it to the server
     */
    @Override
    public void onNewToken(String s) {
        // Preferences are set up with this service as context before any PrefManager read or write
        // below.
        PrefManager.initPrefs(MyMessageService.this);
        // The topic subscription runs on every token change, even when the token is null.
        AppUtils.subscribeToNewsTopic();
        // A null token is neither stored nor uploaded, and the setNotification flag is left
        // unchanged.
        if (s != null) {
            PrefManager.putString("notification_token", s);
            // setNotification false marks the stored token as not yet on the server; TokenSender
            // sets it to true only after a successful upload.
            if (PrefManager.getBoolean("logged_acc"))
                scheduleTokenJob();
            else
                PrefManager.putBoolean("setNotification", false);
        }
    }

    /**
     * schedule a job to send firebase token to server
     */
    private void scheduleTokenJob() {
        // The dispatcher runs jobs through Google Play services.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        // setReplaceCurrent with a fixed tag means repeated token changes leave a single pending
        // upload. The job runs once, in an execution window of 1 to 2 seconds after scheduling,
        // and retries with exponential backoff.
        dispatcher.mustSchedule(dispatcher.newJobBuilder().setService(TokenSender.class).setLifetime(2).setRecurring(false).setTag(MyMessageService.class.getName())
                .setTrigger(Trigger.executionWindow(0x1, 0x2)).setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL).setReplaceCurrent(true).setConstraints(new int[]{0x2}).build());
    }

    /**
     * builds a notification from the data payload by its "Type",
     * or from the notification payload when there is no data
     *
     * @param remoteMessage, stuff
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // get message payload map data to custom notification with additional properties
        if (remoteMessage != null && remoteMessage.getData().size() > 0) {
            // All values below are read from this string map, and any key missing from it yields
            // null.
            Map<String, String> data = remoteMessage.getData();
            // The Type entry must be present and numeric. Otherwise parseInt throws, and no
            // notification is built for this message.
            notifyType = Integer.parseInt(data.get("Type"));
            ticker = data.get("Ticker");
            title = data.get("Title");
            message = data.get("Message");
            imageUrl = data.get("Image");
            notifyId = data.get("NotifyId");
            // The number lies in 0 to 599 and serves both as the notification id and as the
            // PendingIntent request code, so separate messages normally get separate notifications
            // and tap intents. Two messages that draw the same number replace each other.
            notificationId = new Random().nextInt(600);
            sentTime = remoteMessage.getSentTime();
            // A missing or empty OrderId becomes "0", so the tracking extras never carry null for
            // order_id.
            orderId = remoteMessage.getData().get("OrderId");
            if (TextUtils.isEmpty(orderId))
                orderId = "0";

            // Types 1, 2, 3 and 5 show a tracking notification. Type 4 also opens OrderReceived at
            // once, 6 opens the splash screen, 7 shows a promotion, and 8 shows tracking with
            // status 6. Any other Type posts nothing.
            switch (notifyType) {
                case 1:
                case 2:
                case 3:
                    // An empty or null Image falls back to the launcher icon; a failed download
                    // leaves largeIcon null.
                    if (TextUtils.isEmpty(imageUrl))
                        largeIcon = loadDefaultIcon(this);
                    else
                        largeIcon = downloadBitmap(imageUrl);
                    // showing notification by type
                    showTrackingNotification(ticker, title, message, largeIcon, notificationId, notifyType);
                    break;
                case 4:
                    if (TextUtils.isEmpty(imageUrl))
                        largeIcon = loadDefaultIcon(this);
                    else
                        largeIcon = downloadBitmap(imageUrl);
                    // showing notification by type
                    showTrackingNotification(ticker, title, message, largeIcon, notificationId, notifyType);
                    // then open the received order screen directly
                    Intent intent = new Intent(getApplicationContext(), OrderReceived.class);
                    // A service has no activity task, so starting an activity from it needs
                    // NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extras match those of the tracking notification, so OrderReceived
                    // receives the same status, order id and notification id whether it is opened
                    // here or from a tap.
                    intent.putExtra("status", notifyType);
                    intent.putExtra("order_id", orderId);
                    intent.putExtra("fromNotifi", true);
                    intent.putExtra("NotifyId", notifyId);
                    startActivity(intent);
                    break;
                case 5:
                    if (TextUtils.isEmpty(imageUrl))
                        largeIcon = loadDefaultIcon(this);
                    else
                        largeIcon = downloadBitmap(imageUrl);
                    // showing notification by type
                    showTrackingNotification(ticker, title, message, largeIcon, notificationId, notifyType);
                    break;
                case 6:
                    if (TextUtils.isEmpty(imageUrl))
                        largeIcon = loadDefaultIcon(this);
                    else
                        largeIcon = downloadBitmap(imageUrl);
                    // showing notification by type
                    showSplashNotification(ticker, title, message, largeIcon, notificationId);
                    break;
                case 7:
                    if (TextUtils.isEmpty(imageUrl))
                        largeIcon = loadDefaultIcon(this);
                    else
                        largeIcon = downloadBitmap(imageUrl);
                    // showing notification by type
                    showPromotionNotification(ticker, title, message, largeIcon, notificationId);
                    break;
                case 8:
                    if (TextUtils.isEmpty(imageUrl))
                        largeIcon = loadDefaultIcon(this);
                    else
                        largeIcon = downloadBitmap(imageUrl);
                    // showing notification by type
                    showTrackingNotification(ticker, title, message, largeIcon, notificationId, 6);
                    break;
            }
        } else
            if (remoteMessage != null && remoteMessage.getNotification() != null) {
                // Messages without data always use the launcher icon and never download an image.
                largeIcon = loadDefaultIcon(this);
                String body = remoteMessage.getNotification().getBody();
                String title = remoteMessage.getNotification().getTitle();
                // The app name becomes the ticker, and the payload body and title are passed in
                // the swapped order explained in showSimpleNotification.
                showSimpleNotification(getString(R.string.app_name), body, title, largeIcon);
            }
    }

    /**
     * Opens TrackingOrderActivity on tap, carrying the given status along with the orderId and
     * notifyId fields.
     */
    private void showTrackingNotification(String ticker, String title, String message, Bitmap largeIcon, int notificationId, int status) {
        Intent activityIntent = new Intent(this, TrackingOrderActivity.class);
        // CLEAR_TASK together with NEW_TASK replaces any existing task of the app with the
        // tracking screen.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NO_HISTORY keeps the tracking screen out of the back stack once the user leaves it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activityIntent.putExtra("status", status);
        activityIntent.putExtra("fromNotifi", true);
        activityIntent.putExtra("order_id", orderId);
        activityIntent.putExtra("NotifyId", notifyId);
        // One pending intent per notification, so each opens its own order.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // A null icon leaves the notification with only the small icon.
        if (largeIcon != null)
            mBuilder.setLargeIcon(largeIcon);
        Uri urlSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The message goes only into the BigTextStyle, so collapsed rows show the title without
        // text. PRIORITY_MAX and the defaults apply below Android O; from O on, the channel
        // importance decides.
        mBuilder.setTicker(ticker).setColor(Color.RED).setSmallIcon(R.drawable.ic_notification_icon).setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setAutoCancel(true)
                .setSound(urlSound).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. The channel is built and registered on
        // every post under the same id before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Set whether to show badges for this channel
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: no wait, 500 ms
            // vibration, no wait, 500 ms vibration.
            notificationChannel.setVibrationPattern(new long[]{0, 500, 0, 500});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        assert mNotificationManager != null;
        // Posting under an id that is already shown replaces that notification.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Opens SplashScreen on tap. It takes status from the notifyType field instead of a parameter
     * and passes no order id.
     */
    private void showSplashNotification(String ticker, String title, String message, Bitmap largeIcon, int notificationId) {
        Intent activityIntent = new Intent(MyMessageService.this, SplashScreen.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With type 6 the status extra is 6, the same value type 8 hands to the tracking screen.
        activityIntent.putExtra("status", notifyType);
        activityIntent.putExtra("fromNotifi", true);
        activityIntent.putExtra("NotifyId", notifyId);
        PendingIntent contentIntent = PendingIntent.getActivity(MyMessageService.this, notificationId, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyMessageService.this, CHANNEL_ID);
        if (largeIcon != null)
            mBuilder.setLargeIcon(largeIcon);
        Uri urlSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setTicker(ticker).setColor(Color.RED).setSmallIcon(R.drawable.ic_notification_icon).setContentTitle(title).setSound(urlSound).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Set whether to show badges for this channel
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 500, 0, 500});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        assert mNotificationManager != null;
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Opens PromotionActivity on tap. Title and message hold '#'-separated variants chosen by the
     * saved app language.
     */
    private void showPromotionNotification(String ticker, String title, String message, Bitmap largeIcon, int notificationId) {
        Intent activityIntent = new Intent(MyMessageService.this, PromotionActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityIntent.putExtra("status", notifyType);
        activityIntent.putExtra("fromNotifi", true);
        activityIntent.putExtra("NotifyId", notifyId);
        PendingIntent contentIntent = PendingIntent.getActivity(MyMessageService.this, notificationId, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyMessageService.this, CHANNEL_ID);
        if (largeIcon != null)
            mBuilder.setLargeIcon(largeIcon);
        // Both texts are always assigned in the try or its catch before use, since the inner catch
        // returns otherwise.
        String adsBody, adsTitle;
        String language = LocaleHelper.getSavedLanguage(getApplicationContext());
        // The default language takes segment 0, the second language segment 1 and any other
        // language segment 2. For example, with message "A#B#C" and the second language, the body
        // is "B".
        try {
            if (language.equalsIgnoreCase(LocaleHelper.DEFAULT_LANGUAGE)) {
                adsBody = message.split(Pattern.quote("#"))[0];
                adsTitle = title.split(Pattern.quote("#"))[0];
            } else if (language.equalsIgnoreCase(LocaleHelper.SECOND_LANGUAGE)) {
                adsBody = message.split(Pattern.quote("#"))[1];
                adsTitle = title.split(Pattern.quote("#"))[1];
            } else {
                adsBody = message.split(Pattern.quote("#"))[2];
                adsTitle = title.split(Pattern.quote("#"))[2];
            }
        }catch (Exception e){
            try {
                adsBody = message.split(Pattern.quote("#"))[0];
                adsTitle = title.split(Pattern.quote("#"))[0];
            }catch (Exception fallbackError){
                // A null message or title fails again here, and the method returns without posting
                // anything.
                return;
            }
        }
        Uri urlSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setTicker(ticker).setColor(Color.RED).setSmallIcon(R.drawable.ic_notification_icon).setContentTitle(adsTitle).setStyle(new NotificationCompat.BigTextStyle().bigText(adsBody))
                .setAutoCancel(true).setSound(urlSound).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Set whether to show badges for this channel
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 500, 0, 500});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        assert mNotificationManager != null;
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Builds the notification for payloads without data, opening PromotionActivity. notifyType and
     * notifyId are whatever the last data message left, or 0 and null before any.
     */
    private void showSimpleNotification(String ticker, String title, String message, Bitmap largeIcon) {
        Intent activityIntent = new Intent(MyMessageService.this, PromotionActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityIntent.putExtra("status", notifyType);
        activityIntent.putExtra("fromNotifi", true);
        activityIntent.putExtra("NotifyId", notifyId);
        // Request code 0 is fixed and FLAG_UPDATE_CURRENT is absent. If a matching PendingIntent
        // still exists, Android returns it with its earlier extras.
        PendingIntent contentIntent = PendingIntent.getActivity(MyMessageService.this, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyMessageService.this, CHANNEL_ID);
        if (largeIcon != null)
            mBuilder.setLargeIcon(largeIcon);
        Uri urlSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The "title" parameter holds the payload body and "message" holds the payload title. The
        // "message" value goes to the title, the body to the text and the expanded text.
        mBuilder.setTicker(ticker).setColor(Color.RED).setSmallIcon(R.drawable.ic_notification_icon).setContentText(title).setContentTitle(message).setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setAutoCancel(true)
                .setSound(urlSound).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Set whether to show badges for this channel
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 500, 0, 500});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        assert mNotificationManager != null;
        // The id comes from the notificationId field, not from a fresh draw, so a simple
        // notification can replace the last one posted under that id.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Any exception while decoding the launcher image yields null, which the builders treat as
     * having no large icon.
     */
    public static Bitmap loadDefaultIcon(Context context) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_11);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Fetches and decodes the image on the calling thread and blocks until it is read. Any
     * exception, such as a bad URL, a failed connection or an HTTP error stream, is printed and
     * turned into null.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL mURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
            // DoInput must be enabled to read the response body below.
            connection.setDoInput(true);
            connection.connect();
            // decodeStream gives null when the bytes are not a decodable image. The stream and the
            // connection are closed afterwards.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
