/*
 * Builds and posts a system notification from a NotificationVO, choosing its tap target and its
 * layout from the object's fields, and plays a bundled sound on request. displayNotification first
 * downloads the optional icon image through getBitmapFromURL. It then picks a PendingIntent from
 * the action field, and finally builds an inbox-style notification, or a big-picture one when the
 * download produced a bitmap. The constructor fills activityMap, which holds the only screens an
 * "activity" action can open. All calls share the Context passed to the constructor.
 */
package com.valbedex.cbx;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.valbedex.conductor4000taxi.LoginOperador;
import com.valbedex.conductor4000taxi.MainActivity;
import com.valbedex.conductor4000taxi.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NotificationUtils {

    /**
     * Fixed id for every notify call, so each new notification replaces the one already shown
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 200;
    private static final String URL = "url";
    private static final String ACTIVITY = "activity";
    private static final String PUSH_NOTIFICATION = "pushNotification";
    /**
     * Channel passed to the builder. This class does not register it, and on Android 8 and later
     * the system posts only to channels that exist.
     */
    private static final String CHANNEL_ID = "myChannel";
    private Context mContext;
    /**
     * Maps the actionDestination strings accepted by an "activity" action to the activity classes
     * they start; any other key falls through to the caller's intent.
     */
    Map<String, Class> activityMap = new HashMap<>();

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
        activityMap.put("MainActivity", MainActivity.class);
        activityMap.put("SecondActivity", LoginOperador.class);
    }

    /**
     * Displays notification based on parameters
     *
     * @param vo
     */
    public void displayNotification(NotificationVO vo, Intent lstIntent) {

        String message = vo.getMessage();
        String title = vo.getTitle();
        String iconUrl = vo.getIconUrl();
        String action = vo.getAction();
        String actionDestination = vo.getActionDestination();

        // Stays null when no icon URL is given or the download fails, which selects the inbox
        // layout below. The download runs on the calling thread and blocks it until the image
        // arrives.
        Bitmap bitmap = null;
        if (iconUrl != null) {
            bitmap = getBitmapFromURL(iconUrl);
        }

        PendingIntent pendingIntent;
        // Example: action "url" opens actionDestination in whatever app handles ACTION_VIEW, and
        // action "activity" with "SecondActivity" starts LoginOperador. Anything else, including a
        // null action or an unknown destination, uses lstIntent.
        if (URL.equals(action)) {
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionDestination));
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        } else if (ACTIVITY.equals(action) && activityMap.containsKey(actionDestination)) {
            Intent notificationIntent = new Intent(mContext, activityMap.get(actionDestination));
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity at the
            // top of the stack rather than creating a new one. FLAG_CANCEL_CURRENT discards any
            // earlier PendingIntent with request code 0, so the new extras take effect.
            lstIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext, 0, lstIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        Notification notification;
        if (bitmap == null) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(message);
            notification = builder.setSmallIcon(R.mipmap.ic_launcher).setTicker(title).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title).setContentIntent(pendingIntent)
                    .setStyle(inboxStyle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();
        } else {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            // Only the big-picture summary converts HTML markup to plain text; the inbox branch
            // shows the message as given.
            bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
            bigPictureStyle.bigPicture(bitmap);
            notification = builder.setSmallIcon(R.mipmap.ic_launcher).setTicker(title).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title).setContentIntent(pendingIntent)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();
        }

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Failures when posting are printed and swallowed, so callers get no signal that nothing
        // was shown.
        try {
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    private Bitmap getBitmapFromURL(String strURL) {
        // Returns null on any IOException, such as a bad address or an unreachable host.
        // BitmapFactory.decodeStream also returns null when the bytes are not an image, and either
        // way the caller falls back to the inbox layout.
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Tones
    public void playNotificationSound() {
        try {
            // Resolves to the raw resource named notification inside this app's package.
            // RingtoneManager can return null for it; the resulting exception is caught and
            // printed, and no sound plays.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + mContext.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
