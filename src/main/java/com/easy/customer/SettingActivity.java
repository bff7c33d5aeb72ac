/*
 * Runs the customer settings screen. It saves three sound switches to the user session, offers a
 * language picker that restarts the app when the language changes, shows the app version, and
 * keeps a list of up to five emergency contacts in step with the server. onCreate binds the views,
 * fills them from the session, builds the contacts list and then requests it from the server.
 * Adding a contact goes from the alert dialog to the contacts permission check (request code 5),
 * then to the system picker (request code 10), then to onActivityResult, then to
 * addEmergencyContact. The emergencyContacts list is shared by the adapter and every network
 * callback, and each callback changes it and then refreshes the adapter and the limit label.
 */
package com.easy.customer;

import app.api.ApiService;
import app.api.NetworkHelper;
import com.easy.customer.adapter.EmergencyContactAdapter;
import app.util.AppUtils;
import app.util.Logger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.components.EnableDisableDialog;
import com.easy.customer.components.LanguageDialog;
import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.datamodels.EmergencyContact;
import com.easy.customer.models.responsemodels.AllEmergencyContactsResponse;
import com.easy.customer.models.responsemodels.EmergencyContactResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

/**
 * Passes itself as the listener for all three sound switches, so one onCheckedChanged tells them
 * apart by view id. Click handling comes through BaseActivity, since `this` is also given to
 * setOnClickListener.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat tripStatusSoundSwitch, driverArrivedSoundSwitch, pushNotificationSoundSwitch;
    private MyFontTextView versionText;
    private TextView languageText;
    private LinearLayout notificationLayout;
    private LanguageDialog languageDialog;
    /**
     * Both the rationale dialog and the settings dialog are stored here. The isShowing guards
     * therefore allow only one of them at a time, and dismissPermissionDialog clears whichever one
     * is open.
     */
    private EnableDisableDialog permissionDialog;
    private RecyclerView contactsRecyclerView;
    private EmergencyContactAdapter contactsAdapter;
    /**
     * Backing list passed to the adapter and changed in place, so every change must be followed by
     * notifyDataSetChanged. It is null until setupContactsList runs, and its size drives the
     * five-contact limit.
     */
    private ArrayList<EmergencyContact> emergencyContacts;
    private MyFontButton addContactButton;
    private MyFontTextView maxContactsText;
    /**
     * Kept in a field so the dialog's own button callbacks can dismiss it.
     */
    private ConfirmDialog contactAlertDialog;

    /**
     * Posts the user id, session token, name and phone, with sharing of ride details switched on
     * (1) for every new contact. On success it appends the contact object the server returns, not
     * the local name and phone, so the id needed later for update and delete comes from the
     * server.
     */
    private void addEmergencyContact(String name, String phone) {
        AppUtils.showProgress(SettingActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("phone", phone);
            jsonObject.put("name", name);
            jsonObject.put("token", userSession.getSessionToken());
            jsonObject.put("is_always_share_ride_detail", 1);
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.addEmergencyContact(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<EmergencyContactResponse>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(Call<EmergencyContactResponse> call, Response<EmergencyContactResponse> response) {
                    // An invalid response skips the body entirely, and only the progress indicator
                    // is dismissed.
                    if (tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            emergencyContacts.add(response.body().getEmergencyContactData());
                            // The limit label is updated from the grown list, so adding the fifth
                            // contact hides it.
                            updateMaxContactsVisibility(emergencyContacts);
                            contactsAdapter.notifyDataSetChanged();
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), SettingActivity.this);
                        }
                    }
                    AppUtils.dismissProgress();
                }

                @Override
                public void onFailure(Call<EmergencyContactResponse> call, Throwable t) {
                    Logger.logException(SettingActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("EmergencyContact", e);
        }
    }

    /**
     * Has three outcomes: request the permission if it is missing, open the picker if fewer than
     * five contacts exist, otherwise show the limit toast. For example, 4 contacts opens the
     * picker and 5 shows the toast. A null list, which only happens before setupContactsList, also
     * falls through to the toast.
     */
    private void checkContactPermissionAndPick() {
        if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Code 5 must match the check in onRequestPermissionsResult. It is also reused as the
            // request code of the app settings screen, where onActivityResult runs this check
            // again.
            int PERMISSION_REQUEST_CODE = 5;
            ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE);
        } else if (emergencyContacts != null && emergencyContacts.size() < 5) {
            pickContact();
        } else {
            AppUtils.showToast(getString(R.string.msg_add_max_5_contact), SettingActivity.this);
        }
    }

    /**
     * The field is set to null only when the dialog was showing, which lets the next show call
     * build a fresh dialog.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * The position is captured when the remove button is tapped, and that index is removed once
     * the server confirms. Progress is dismissed first here. A response whose success flag is
     * false removes nothing and shows no error code.
     */
    private void removeEmergencyContact(String contactId, int position) {
        AppUtils.showProgress(this);
        JSONObject req = new JSONObject();
        try {
            req.put("emergency_contact_detail_id", contactId);
            req.put("token", userSession.getSessionToken());
            req.put("user_id", userSession.getUserId());
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.deleteEmergencyContact(NetworkHelper.toJsonBody(req)).enqueue(new Callback<IsSuccessResponse>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.dismissProgress();
                    if (tripHelper.isResponseValid(response) && response.body().isSuccess()) {
                        emergencyContacts.remove(position);
                        contactsAdapter.notifyDataSetChanged();
                        updateMaxContactsVisibility(emergencyContacts);
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    Logger.logException(SettingActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("EmergencyContact", e);
        }
    }

    /**
     * Uses addAll on the current list. It is called once from onCreate right after
     * setupContactsList, so it fills an empty list. On success the adapter and the limit label are
     * refreshed together.
     */
    private void loadEmergencyContacts() {
        AppUtils.showProgress(SettingActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.getEmergencyContactList(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<AllEmergencyContactsResponse>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(Call<AllEmergencyContactsResponse> call, Response<AllEmergencyContactsResponse> response) {
                    if (tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            emergencyContacts.addAll(response.body().getEmergencyContactData());
                            contactsAdapter.notifyDataSetChanged();
                            updateMaxContactsVisibility(emergencyContacts);
                        }
                    }
                    AppUtils.dismissProgress();
                }

                @Override
                public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable t) {
                    Logger.logException(SettingActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("EmergencyContact", e);
        }
    }

    /**
     * setType replaces the data URI set by the constructor, so the picker is selected by the phone
     * item MIME type and returns a single phone data row. That is why onActivityResult can read
     * Phone.NUMBER from the result. Request code 10 is matched there.
     */
    private void pickContact() {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(i, 10);
    }

    /**
     * Only the first result is read, because exactly one permission is requested. On denial, the
     * rationale dialog appears when Android still allows asking again. Otherwise the settings
     * dialog offers the app settings screen, since a new request would not show the system prompt.
     */
    private void handleContactPermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Granted: the check runs again for the five-contact limit.
            checkContactPermissionAndPick();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                showContactsRationaleDialog();
            } else {
                showPermissionSettingsDialog();
            }
        }
    }

    /**
     * Must run before loadEmergencyContacts, because the network callbacks write to
     * emergencyContacts and contactsAdapter. The anonymous adapter subclass turns row actions into
     * server calls keyed by each contact's server id.
     */
    private void setupContactsList() {
        emergencyContacts = new ArrayList<>();
        contactsAdapter = new EmergencyContactAdapter(emergencyContacts) {
            @Override
            public void onRemoveContact(int position) {
                removeEmergencyContact(emergencyContacts.get(position).getId(), position);
            }

            @Override
            public void onShareToggled(int position, boolean isEnabled) {
                // Maps the switch state to 1 or 0 for is_always_share_ride_detail. The contact's
                // current name, phone and id are sent back unchanged with it.
                if (isEnabled) {
                    updateEmergencyContact(emergencyContacts.get(position).getName(), emergencyContacts.get(position).getPhone(), emergencyContacts.get(position).getId(), 1, position);
                } else {
                    updateEmergencyContact(emergencyContacts.get(position).getName(), emergencyContacts.get(position).getPhone(), emergencyContacts.get(position).getId(), 0, position);
                }
            }
        };
        contactsRecyclerView = findViewById(R.id.rcvEmergencyContact);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactsRecyclerView.setAdapter(contactsAdapter);
        contactsRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Keeps the list from taking nested scroll gestures itself, so it scrolls together with
        // the rest of the screen.
        contactsRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Shown when the add button is tapped. OK continues to the permission check and picker, and
     * Cancel only closes the dialog.
     */
    private void showContactAlertDialog() {
        contactAlertDialog = new ConfirmDialog(SettingActivity.this, this.getString(R.string.text_alert), this.getString(R.string.msg_alert_contact_list), this.getString(R.string.text_ok), this.getString(R.string.text_cancel)) {
            @Override
            public void onNegativeClick() {
                contactAlertDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                contactAlertDialog.dismiss();
                checkContactPermissionAndPick();
            }
        };
        contactAlertDialog.show();
    }

    /**
     * Returns early if the dialog is already up, so repeated taps on the row or label do not stack
     * dialogs.
     */
    private void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }
        languageDialog = new LanguageDialog(SettingActivity.this) {
            @Override
            public void onSelect(String languageName, String code) {
                languageText.setText(languageName);
                // The label is already updated at this point. Choosing the current code only
                // closes the dialog.
                if (TextUtils.equals(userSession.getLanguageCode(), code)) {
                    dismiss();
                    return;
                }
                // A new code is saved first and then every activity in the task is finished before
                // restartApp, so the whole app comes back in the new language.
                userSession.setLanguage(code);
                finishAffinity();
                restartApp();
                dismiss();
            }
        };
        languageDialog.show();
    }

    private void showContactsRationaleDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new EnableDisableDialog(SettingActivity.this, getResources().getString(R.string.msg_reason_for_permission_contacts), this.getString(R.string.text_i_am_sure), this.getString(R.string.text_re_try)) {
            @Override
            public void onDisableClick() {
                dismissPermissionDialog();
                handlePermissionDenied();
            }

            @Override
            public void onEnableClick() {
                int PERMISSION_REQUEST_CODE = 5;
                ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * Without the contacts permission no emergency contact can be picked; the user is told why.
     */
    private void handlePermissionDenied() {
        AppUtils.showToast(getString(R.string.msg_reason_for_permission_contacts), this);
    }

    /**
     * "Exit" finishes every activity in the task. "Settings" opens the app settings screen with
     * code 5, and onActivityResult runs the permission check again when the user returns.
     */
    private void showPermissionSettingsDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new EnableDisableDialog(SettingActivity.this, getResources().getString(R.string.msg_permission_notification), getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
            @Override
            public void onDisableClick() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onEnableClick() {
                dismissPermissionDialog();
                startActivityForResult(getAppSettingsIntent(), 5);
            }
        };
        permissionDialog.show();
    }

    /**
     * Reads two parallel resource arrays in which index i of the codes matches index i of the
     * names. For example, if the session code equals the code at index 2, the label shows the name
     * at index 2. If no code matches, the label keeps its layout text.
     */
    private void updateLanguageLabel() {
        TypedArray localCode = getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageName = getResources().obtainTypedArray(R.array.language_name);
        int length = localCode.length();
        for (int i = 0; i < length; i++) {
            if (TextUtils.equals(userSession.getLanguageCode(), localCode.getString(i))) {
                languageText.setText(languageName.getString(i));
                break;
            }
        }
    }

    /**
     * Only the share flag from the server's reply is copied into the local item, and the adapter
     * is not notified. The switch the user toggled already shows the new state.
     */
    private void updateEmergencyContact(String name, String phone, String id, int isAlwaysShareData, int position) {
        AppUtils.showProgress(SettingActivity.this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", phone);
            obj.put("name", name);
            obj.put("emergency_contact_detail_id", id);
            obj.put("user_id", userSession.getUserId());
            obj.put("token", userSession.getSessionToken());
            obj.put("is_always_share_ride_detail", isAlwaysShareData);
            ApiService apiService = NetworkHelper.getRetrofit().create(ApiService.class);
            apiService.updateEmergencyContact(NetworkHelper.toJsonBody(obj)).enqueue(new Callback<EmergencyContactResponse>() {
                @Override
                public void onResponse(Call<EmergencyContactResponse> call, Response<EmergencyContactResponse> response) {
                    if (tripHelper.isResponseValid(response)) {
                        if (response.body().isSuccess())
                            emergencyContacts.get(position).setIsAlwaysShareRideDetail(response.body().getEmergencyContactData().getIsAlwaysShareRideDetail()); else
                            AppUtils.showErrorCode(response.body().getErrorCode(), SettingActivity.this);
                    }
                    AppUtils.dismissProgress();
                }

                @Override
                public void onFailure(Call<EmergencyContactResponse> call, Throwable t) {
                    Logger.logException(SettingActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("EmergencyContact", e);
        }
    }

    /**
     * The label is visible while fewer than five contacts exist and hidden at five or more. For
     * example, 4 contacts shows it and 5 hides it.
     */
    private void updateMaxContactsVisibility(ArrayList<EmergencyContact> list) {
        maxContactsText.setVisibility(list.size() >= 5 ? View.GONE : View.VISIBLE);
    }

    /**
     * Routes through onBackPressed so the toolbar arrow also plays the slide-out animation.
     */
    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    /**
     * Receives connectivity changes through the listener registered in onResume.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Left empty because status changes need no action on this screen.
     */
    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onStatusDeclined() {

    }

    @SuppressLint("Range")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The app settings screen answers RESULT_CANCELED, so code 5 is checked whatever the result.
        if (resultCode == Activity.RESULT_OK || requestCode == 5) {
            // 5: back from the app settings screen, 10: back from the contact picker
            if (requestCode == 5) {
                checkContactPermissionAndPick();
            }
            if (requestCode == 10) {
                // Only reached with RESULT_OK, since code 10 is not admitted by the condition
                // above otherwise. It holds the phone row URI chosen in the picker.
                Uri contactData = data.getData();
                ContentResolver cr = getContentResolver();
                Cursor c = cr.query(contactData, null, null, null, null);
                // Each row is handled, and each row that has a number starts its own add request.
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // HAS_PHONE_NUMBER is stored as text and parsed. A value of 0 shows the
                        // empty-contact toast instead of adding the contact.
                        if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Removes every dash and space from the number. For example, "555-010
                            // 0199" becomes "5550100199" before it is sent.
                            for (int i = 0; i < phone.length(); i++) {
                                phone = phone.replace("-", "").replace(" ", "");
                            }
                            addEmergencyContact(name, phone);
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.msg_selected_contact_is_empty), SettingActivity.this);
                        }
                    }
                }
                // Closed after all rows are read, which releases the query's resources.
                c.close();
            }
        }
    }

    /**
     * The reversed slide animation pairs with the transition used to open this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each switch writes straight to the session. The listeners are attached before setChecked in
     * onCreate, so any initial state change writes back the value just read.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.switchTripStatusSound) {
            userSession.putIsTripStatusSoundOn(isChecked);
        } else if (id == R.id.switchDriverArrivedSound) {
            userSession.putIsDriverArrivedSoundOn(isChecked);
        } else if (id == R.id.switchPushNotificationSound) {
            userSession.putIsPushNotificationSoundOn(isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The whole language row and its label both open the language dialog.
        if (id == R.id.llLanguage || id == R.id.tvLanguage) {
            showLanguageDialog();
        } else if (id == R.id.btnAddContact) {
            showContactAlertDialog();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_settings));
        versionText = findViewById(R.id.tvVersion);
        tripStatusSoundSwitch = findViewById(R.id.switchTripStatusSound);
        driverArrivedSoundSwitch = findViewById(R.id.switchDriverArrivedSound);
        pushNotificationSoundSwitch = findViewById(R.id.switchPushNotificationSound);
        languageText = findViewById(R.id.tvLanguage);
        notificationLayout = findViewById(R.id.llNotification);
        // The notification sound row is hidden on Android 8.0 (API 26) and later and shown on
        // older versions.
        notificationLayout.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.GONE : View.VISIBLE);
        pushNotificationSoundSwitch.setOnCheckedChangeListener(this);
        driverArrivedSoundSwitch.setOnCheckedChangeListener(this);
        tripStatusSoundSwitch.setOnCheckedChangeListener(this);
        languageText.setOnClickListener(this);
        // The switches are filled from the saved session values.
        tripStatusSoundSwitch.setChecked(userSession.getIsTripStatusSoundOn());
        driverArrivedSoundSwitch.setChecked(userSession.getIsDriverArrivedSoundOn());
        pushNotificationSoundSwitch.setChecked(userSession.getIsPushNotificationSoundOn());
        versionText.setText(getAppVersion());
        addContactButton = findViewById(R.id.btnAddContact);
        maxContactsText = findViewById(R.id.tvMaxContacts);
        addContactButton.setOnClickListener(this);
        findViewById(R.id.llLanguage).setOnClickListener(this);
        // Order matters here. The label needs languageText bound, and the list and adapter must
        // exist before loadEmergencyContacts fills them.
        updateLanguageLabel();
        setupContactsList();
        loadEmergencyContacts();
    }

    /**
     * An empty grantResults array, which is delivered when the request is interrupted, is ignored.
     * Only code 5, the contacts request, is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == 5) {
            handleContactPermissionResult(grantResults);
        }
    }

    /**
     * Registers this activity for connectivity and status callbacks on every resume, so it
     * receives them whenever the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(SettingActivity.this);
        setStatusListener(SettingActivity.this);
    }
}
