/*
 * Acts as the launch screen: it sets up Places, a fresh autocomplete session token and the Play
 * update manager, then, when online, posts the session and app version to fetch admin settings.
 * Once the settings are saved, it asks Play for update info and checks in turn an immediate Play
 * update, the server's version code and GDPR consent, and only then opens home or login depending
 * on whether a session token exists. The update dialog either starts the in-app immediate update,
 * whose result onActivityResult checks, or opens the store listing. Refusing a forced update, or
 * declining consent, closes the app.
 */
package com.easy.customer;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.util.Logger;
import app.util.NetworkMonitor;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.models.datamodels.AdminSettings;
import com.easy.customer.models.responsemodels.SettingsDetailsResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

public class SplashScreenActivity extends BaseActivity {

    private AppUpdateManager appUpdateManager;
    /**
     * Zero until the first request is sent. Both startAppFlow and onConnectionChanged call
     * fetchAdminSettings, and this counter keeps them to a single request. A failed request or an
     * invalid answer sets it back to zero, so the next reconnect asks again.
     */
    private int settingsFetchState;
    private ConfirmDialog updateDialog;

    private void fetchAdminSettings() {
        // Settings are requested only once per activity instance, unless that request failed
        if (settingsFetchState == 0) {
            // Raised before the request is queued, so a reconnect that calls in while this request
            // is still in flight already sees a nonzero value and sends nothing.
            settingsFetchState++;
            JSONObject params = new JSONObject();
            try {
                // When there is no session token, user_id is given a null value, and
                // JSONObject.put with null leaves the key out of the body; a null token is
                // likewise left out.
                params.put("user_id", !TextUtils.isEmpty(userSession.getSessionToken()) ? userSession.getUserId() : null);
                params.put("token", userSession.getSessionToken());
                params.put("app_version", getAppVersion());
                params.put("device_type", "android");
                NetworkHelper.getRetrofit().create(ApiService.class)
                        .getUserSettings(NetworkHelper.toJsonBody(params))
                        .enqueue(new Callback<>() {
                            @Override
                            public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
                                // On a valid answer the settings are stored first and the next
                                // step waits for Play's update info, which ends in one of the two
                                // handlers below; the counter stays nonzero, so later reconnects
                                // do not refetch.
                                if (tripHelper.isResponseValid(response)) {
                                    tripHelper.saveSettings(response.body());
                                    AdminSettings settings = response.body().getAdminSettings();
                                    appUpdateManager.getAppUpdateInfo()
                                            .addOnSuccessListener(appUpdateInfo ->
                                                    handleSettingsResponse(settings, appUpdateInfo))
                                            .addOnFailureListener(e -> handleSettingsFailure(settings, e));
                                } else {
                                    settingsFetchState = 0;
                                }
                            }

                            // The checks run in a fixed order and the first match wins: a Play
                            // update that allows the immediate type, then a server version newer
                            // than this build, then missing GDPR consent, and otherwise navigation
                            // by session token.
                            private void handleSettingsResponse(AdminSettings settings, AppUpdateInfo appUpdateInfo) {
                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                    // Passing the Play info lets the dialog start the in-app
                                    // update flow rather than open the store page.
                                    showUpdateDialog(appUpdateInfo, settings.isAndroidUserAppForceUpdate());
                                } else if (isVersionOutdated(settings.getAndroidUserAppVersionCode())) {
                                    // A null info makes the dialog's positive button open the
                                    // store listing and close the app.
                                    showUpdateDialog(null, settings.isAndroidUserAppForceUpdate());
                                } else if (!userSession.isGdprAccepted()) {
                                    showGdprDialog();
                                } else {
                                    if (!TextUtils.isEmpty(userSession.getSessionToken())) {
                                        goToHomeScreen();
                                    } else {
                                        goToLoginScreen();
                                    }
                                }
                            }

                            // Without update info only the server version check applies, then the
                            // GDPR consent as above.
                            private void handleSettingsFailure(AdminSettings settings, Exception e) {
                                // The Play lookup failing is only logged; the settings already
                                // saved still drive the rest of the checks.
                                Logger.logException(SplashScreenActivity.class.getSimpleName(), e);
                                if (isVersionOutdated(settings.getAndroidUserAppVersionCode())) {
                                    showUpdateDialog(null, settings.isAndroidUserAppForceUpdate());
                                } else if (!userSession.isGdprAccepted()) {
                                    showGdprDialog();
                                } else {
                                    if (!TextUtils.isEmpty(userSession.getSessionToken())) {
                                        goToHomeScreen();
                                    } else {
                                        goToLoginScreen();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<SettingsDetailsResponse> call, Throwable throwable) {
                                Logger.logException(BaseActivity.class.getSimpleName(), throwable);
                                // The counter goes back to 0, so a later reconnect sends the
                                // settings request again.
                                settingsFetchState = 0;
                                // The progress indicator is dismissed here, as no dialog or
                                // navigation follows a failed request.
                                AppUtils.dismissProgress();
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isForceUpdate picks both the negative label (exit or not now) and what the negative button
     * does; appUpdateInfo picks between the in-app flow and the store listing.
     */
    private void showUpdateDialog(AppUpdateInfo appUpdateInfo, boolean isForceUpdate) {
        String noAction = getResources().getString(isForceUpdate ? R.string.text_exit_caps : R.string.text_not_now);
        updateDialog = new ConfirmDialog(this, getResources().getString(R.string.text_update_app)
                , getResources().getString(R.string.meg_update_app)
                , getResources().getString(R.string.text_update), noAction) {
            @Override
            public void onPositiveClick() {
                if (appUpdateInfo != null) {
                    try {
                        // Request code 9 is the one onActivityResult matches to decide whether the
                        // update was accepted.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashScreenActivity.this, 9);
                    } catch (IntentSender.SendIntentException e) {
                        Logger.logException(SplashScreenActivity.class.getSimpleName(), e);
                    }
                    dismiss();
                } else {
                    try {
                        // The market URI needs an app that handles it; when none does,
                        // ActivityNotFoundException falls back to the https listing in a browser.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // the app does not carry on with the outdated build.
                    finishAffinity();
                }
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                // A forced update offers no way past the dialog; an optional one carries on
                // exactly as if no update were found.
                if (isForceUpdate) {
                    finishAffinity();
                } else {
                    if (!TextUtils.isEmpty(userSession.getSessionToken())) {
                        goToHomeScreen();
                    } else {
                        goToLoginScreen();
                    }
                }
            }
        };
        // The settings answer may arrive after the activity began finishing, and the dialog is
        // then not shown at all.
        if (!isFinishing())
            updateDialog.show();
    }

    /**
     * Builds a consent dialog that can't be cancelled, so only accept or decline closes it.
     */
    private void showGdprDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gdpr_basic);
        dialog.setCancelable(false);

        // The window attributes are copied and widened to full width; they are applied after
        // show() below.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView textContent = dialog.findViewById(R.id.tv_content);
        // LinkMovementMethod lets links in the consent text be tapped.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());

        final Button buttonAccept = dialog.findViewById(R.id.bt_accept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is what handleSettingsResponse and handleSettingsFailure check,
                // so once accepted the dialog is skipped on later launches.
                userSession.setGdprAccepted(true);
                dialog.dismiss();
                if (!TextUtils.isEmpty(userSession.getSessionToken())) {
                    goToHomeScreen();
                } else {
                    goToLoginScreen();
                }
                Toast.makeText(getApplicationContext(), "Accepted", Toast.LENGTH_SHORT).show();
            }
        });

        final Button buttonDecline = dialog.findViewById(R.id.bt_decline);
        buttonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining stores nothing, so the dialog shows again on the next launch.
                finishAffinity();
                Toast.makeText(getApplicationContext(), "Declined", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * When offline only the no-internet dialog is shown; the settings fetch then waits for
     * onConnectionChanged to report a connection.
     */
    private void startAppFlow() {
        if (!NetworkMonitor.getInstance().isConnected()) {
            showNoInternetDialog();
        } else {
            hideNoInternetDialog();
            fetchAdminSettings();
        }
    }

    // Returns true when the given version is newer than the installed one (getAppVersion, "3.0.4" in
    // the examples) or has a different number of parts
    private boolean isVersionOutdated(String newVersionNumber) {
        String versionNameSplit[] = newVersionNumber.split("\\.");
        String currentVersionNameSplit[] = getAppVersion().split("\\.");
        // Equal part counts are compared part by part: installed "3.0.4" against "3.0.5" matches
        // on 3 and 0, then 5 > 4 returns true; against "2.9.9", 2 is not greater and 2 differs
        // from 3, so the loop stops and false is returned. A part that is not an integer makes the
        // parse throw NumberFormatException.
        if (versionNameSplit.length == currentVersionNameSplit.length) {
            for (int i = 0; i < versionNameSplit.length; i++) {
                if (Double.parseDouble(versionNameSplit[i]) >
                        Double.parseDouble(currentVersionNameSplit[i])) {
                    return true;
                }
                if (!Integer.valueOf(versionNameSplit[i]).
                        equals(Integer.valueOf(currentVersionNameSplit[i]))) {
                    break;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for the immediate update closes the app, for forced and
        // optional updates alike.
        if (requestCode == 9) {
            if (resultCode != RESULT_OK)
                finishAffinity();
        }
    }

    /**
     * Left empty, as this screen acts on no toolbar navigation.
     */
    @Override
    public void onToolbarNavigationClick() {
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Reconnecting retries the settings fetch, and settingsFetchState keeps it to one request
        // unless the last one failed.
        if (isConnected) {
            hideNoInternetDialog();
            fetchAdminSettings();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onStatusDeclined() {
    }

    @Override
    public void onStatusApproved() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places is set up only when a key is already stored in the session.
        if (userSession.getPlacesApiKey() != null) {
            Places.initialize(this, userSession.getPlacesApiKey());
        }
        // Each launch gives the CurrentTrip singleton a new autocomplete session token.
        CurrentTrip.getInstance().setAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
        // Created before startAppFlow, because the settings callback reads appUpdateManager.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        setContentView(R.layout.activity_splash_screen);
        // The base URL is updated before startAppFlow sends the first request.
        ApiConfig.updateBaseUrl(this);
        startAppFlow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are set again on every resume, so this activity receives the connection
        // changes that onConnectionChanged handles.
        setConnectivityListener(SplashScreenActivity.this);
        setStatusListener(SplashScreenActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
