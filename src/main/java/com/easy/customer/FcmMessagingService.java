/*
 * Handles Firebase Cloud Messaging pushes for the customer app and keeps the server told of the
 * device's push token. onMessageReceived stores the message's data map in dataPayload and
 * dispatches on its "id" value. Most ids post a system notification whose text comes from a
 * PUSH_MESSAGE_<id> string resource in the session's language, and many also send a broadcast that
 * open screens can react to. These go either through LocalBroadcastManager or through the
 * context-wide sendBroadcast. Only id "220" clears the session and restarts at MainActivity.
 * onNewToken saves a new token and uploads it when a session exists.
 */
package com.easy.customer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.content.res.ResourcesCompat;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Fetched at the start of each onMessageReceived, before any local send helper runs.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Holds the data map of the message being handled. sendExtraBroadcast and
     * sendCorporateRequestBroadcast copy its "extraParam" entry from it, so it must be set before
     * handleNotificationId runs.
     */
    private Map<String, String> dataPayload;

    /**
     * Sends through the context-wide sendBroadcast, not the local broadcaster, and attaches the
     * current message's extraParam. Map.get yields null when the message has no such key.
     */
    private void sendExtraBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("extraParam", dataPayload.get("extraParam"));
        sendBroadcast(intent);
    }

    /**
     * On API 26 and up, registers the high-importance channel before posting, because
     * notifications there need a channel id. Tapping the notification opens SplashScreenActivity
     * in a fresh task built with its parent stack.
     */
    private void showTripNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "easyUser2022";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Trip Status";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notificationIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashScreenActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // API 31 and up requires an explicit mutability flag, so FLAG_MUTABLE is passed there;
        // older versions get FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this)
                .setColor(ResourcesCompat.getColor(this.getResources(), R.color.color_app_theme_dark, null))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_MESSAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }


        // setDefaults for sound and lights is applied only below API 26, and only when the user's
        // push-sound setting is on. From API 26 on, the channel's own settings govern these
        // instead.
        if (SessionManager.getInstance(this).getIsPushNotificationSoundOn() &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }

        // The id is fixed, so each new push replaces the previous notification instead of
        // stacking.
        notificationManager.notify(2688, builder.build());
    }

    /**
     * Maps the payload id to a notification, a broadcast, or both. break and return end handling
     * alike, because nothing follows the switch. An id without a case only shows the notification.
     * The "240" case only broadcasts and posts no notification.
     */
    private void handleNotificationId(String id) {
        switch (id) {
            case "204":
                showTripNotification(getLocalizedText(id));
                sendLocalBroadcast("customer.client.PROVIDER_ARRIVED");
                break;

            case "203":
                showTripNotification(getLocalizedText(id));
                sendLocalBroadcast("customer.client.ACCEPTED");
                break;

            case "200":
                showTripNotification(getLocalizedText(id));
                sendLocalBroadcast("customer.client.PROVIDER_STARTED");
                break;

            case "213":
                // Here the broadcast goes out before the notification, the reverse of most other
                // cases.
                sendLocalBroadcast("customer.client.NO_PROVIDER_FOUND");
                showTripNotification(getLocalizedText(id));
                return;

            case "209":
                showTripNotification(getLocalizedText(id));
                sendLocalBroadcast("customer.client.TRIP_END");
                break;

            case "214":
                showTripNotification(getLocalizedText(id));
                sendLocalBroadcast("customer.client.TRIP_CANCEL_BY_PROVIDER");
                break;

            case "206":
                showTripNotification(getLocalizedText(id));
                sendLocalBroadcast("customer.client.TRIP_START");
                break;

            case "217":
                showTripNotification(getLocalizedText(id));
                sendLocalBroadcast("customer.client.PROVIDER_CREATE_INITIAL_TRIP");
                break;

            case "218":
                showTripNotification(getLocalizedText(id));
                sendLocalBroadcast("customer.client.ACTION_TRIP_CANCEL_BY_ADMIN");
                break;

            case "215":
                showTripNotification(getLocalizedText(id));
                // Approval and decline use the context-wide broadcast, so their receivers must be
                // registered with a context, not with LocalBroadcastManager.
                sendSimpleBroadcast("customer.client.CLIENT_APPROVED");
                return;

            case "216":
                showTripNotification(getLocalizedText(id));
                sendSimpleBroadcast("customer.client.CLIENT_DECLINE");
                return;

            case "220":
                showTripNotification(getLocalizedText(id));
                // After posting the notification, logs the user out and restarts at MainActivity.
                navigateToMain();
                return;

            case "231":
                showTripNotification(getLocalizedText(id));
                sendCorporateRequestBroadcast();
                return;

            case "239":
                showTripNotification(getLocalizedText(id));
                // The split-payment request goes out globally with extraParam. The "231" corporate
                // case above sends the same extra through the local broadcaster instead.
                sendExtraBroadcast("customer.client.SPLIT_PAYMENT_REQUEST");
                break;

            case "238":
                showTripNotification(getLocalizedText(id));
                sendSimpleBroadcast("customer.client.REMOVE_SPLIT_PAYMENT_REQUEST");
                return;

            case "243":
                showTripNotification(getLocalizedText(id));
                sendExtraBroadcast("customer.client.ACTION_SPLIT_PAYMENT_PAY_REQUEST");
                return;

            case "240":
                sendLocalBroadcast("customer.client.WAITING_FOR_TIP");
                break;

            default:
                showTripNotification(getLocalizedText(id));
                return;
        }
    }

    /**
     * Posts the session token, user id and new device token. The reply's message or error code is
     * passed to AppUtils with the service as context. A JSONException while building the body is
     * printed and the call is skipped.
     */
    private void sendDeviceToken(String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", SessionManager.getInstance(this).getSessionToken());
            jsonObject.put("user_id", SessionManager.getInstance(this).getUserId());
            jsonObject.put("device_token", token);
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.updateDeviceToken(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (TripHelper.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            AppUtils.showMessageCode(response.body().getMessage(), FcmMessagingService.this);
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), FcmMessagingService.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logException(FcmMessagingService.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up PUSH_MESSAGE_<id>, so id "209" reads the string resource PUSH_MESSAGE_209. The
     * identifier is resolved against the default resources, but the text is read through a context
     * whose configuration carries the session's language code. If no such resource exists,
     * getIdentifier returns 0 and getString throws NotFoundException, so the raw id string is
     * shown instead.
     */
    private String getLocalizedText(String id) {
        String localized;
        String key = "PUSH_MESSAGE_" + id;

        try {
            Context context = getApplicationContext();
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(SessionManager.getInstance(this).getLanguageCode()));
            context = context.createConfigurationContext(configuration);
            localized = context.getResources().getString(getResources().getIdentifier(key, "string", getPackageName()));
        } catch (Resources.NotFoundException ignored) {
            localized = id;
        }
        return localized;
    }

    /**
     * Delivers only within this app's process; receivers must be registered with
     * LocalBroadcastManager to get it.
     */
    private void sendLocalBroadcast(String action) {
        Intent intent = new Intent(action);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * A local variant of sendExtraBroadcast with a fixed action. It carries the current message's
     * extraParam, or null when the message has none.
     */
    private void sendCorporateRequestBroadcast() {
        Intent intent = new Intent("customer.client.ACTION_NEW_CORPORATE_REQUEST");
        intent.putExtra("extraParam", dataPayload.get("extraParam"));
        broadcaster.sendBroadcast(intent);
    }

    private void sendSimpleBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The broadcaster and data map are set before dispatching, so every send helper sees both.
        // A message whose "id" is missing or empty is only logged.
        broadcaster = LocalBroadcastManager.getInstance(this);
        String from = remoteMessage.getFrom();
        Logger.logDebug("FcmMessagingService", "From:" + from);
        Logger.logDebug("FcmMessagingService", "Data:" + remoteMessage.getData());
        dataPayload = remoteMessage.getData();
        String id = remoteMessage.getData().get("id");
        if (id != null && !id.isEmpty()) {
            handleNotificationId(id);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is always stored locally. It is uploaded only when a non-empty session token
        // shows a signed-in user; otherwise only the stored copy is kept.
        SessionManager.getInstance(this).setDeviceToken(token);
        String sessionToken = SessionManager.getInstance(this).getSessionToken();
        if (sessionToken != null && !sessionToken.isEmpty())
            sendDeviceToken(token);
    }

    public void navigateToMain() {
        // Clears the session first. NEW_TASK is required to start an activity from a service, and
        // CLEAR_TASK drops any screens already in that task.
        SessionManager.getInstance(this).clearSession();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
