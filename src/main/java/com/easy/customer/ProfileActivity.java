/*
 * Shows the signed-in user's profile from the session and lets the user edit it, change the
 * picture or delete the account. The toolbar icon works in two stages through isEditing: the first
 * tap unlocks the fields, and the second validates them and asks for confirmation through
 * ConfirmDialog, whose positive button calls updateProfile or deleteAccount. A picture goes from
 * checkCameraPermission to the source dialog, then to the camera (request 5) or the gallery
 * (request 4), then to the cropper, and handleCropResult stores the path that updateProfile
 * uploads. Permission requests and the settings screen share request code 3, so both lead back to
 * checkCameraPermission. picUri is saved across activity recreation.
 */
package com.easy.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.components.EnableDisableDialog;
import com.easy.customer.components.ImageSourceDialog;
import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.components.MyFontTextViewMedium;
import com.easy.customer.models.datamodels.Country;
import com.easy.customer.models.responsemodels.CountriesResponse;
import com.easy.customer.models.responsemodels.IsSuccessResponse;
import com.easy.customer.models.responsemodels.UserDataResponse;
import com.easy.customer.models.singleton.CurrentTrip;
import com.easy.customer.models.validations.Validator;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;

import org.json.JSONObject;

import production.easy.customer.R;

import okhttp3.RequestBody;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileCopyTask;
import app.util.ImageFiles;
import com.bumptech.glide.Glide;
import app.util.Logger;
import app.util.ValidatorFactory;

public class ProfileActivity extends BaseActivity {

	private MyFontEdittextView emailField;
	private MyFontEdittextView firstNameField;
	private MyFontEdittextView lastNameField;
	private MyFontEdittextView cityField;
	private MyFontEdittextView zipCodeField;
	private MyFontEdittextView addressField;
	private MyFontEdittextView contactNumberField;
	private MyFontTextViewMedium countryCodeText;
	private ImageView profileImage;
	private MyFontTextView deleteAccountText;
	/**
	 * False while the screen is read-only. It becomes true after the first toolbar tap, or when a
	 * saved picUri is restored, and it decides what the next toolbar tap does.
	 */
	private boolean isEditing;
	/**
	 * Uri of the captured or picked image, which is passed to the cropper. It is saved in
	 * onSaveInstanceState so a camera result can still find its file if the activity is recreated
	 * while the camera runs.
	 */
	private Uri picUri;
	private ArrayList<Country> countries;
	/**
	 * An empty pictureFilePath means no new picture was chosen, and updateProfile then sends no
	 * image part.
	 */
	private String password, pictureFilePath = "";
	private LinearLayout newPasswordLayout, genderSelectLayout, genderLayout;
	private ImageFiles imageFileHelper;
	private ImageSourceDialog imageSourceDialog;
	private EnableDisableDialog permissionDialog;
	private ConfirmDialog confirmDialog;
	/**
	 * Set by validateInputs to the first error message found; null means the last validation
	 * passed.
	 */
	String validationError = null;

	/** Start the image crop activity. */
	private void cropImage(Uri imageUri) {

		// The cropper returns through onActivityResult under
		// CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, where handleCropResult takes over.
		CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);

	}

	private void pickImageFromGallery() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 4 routes the result to onPickResult.
		startActivityForResult(photoPickerIntent, 4);
	}

	/**
	 * The reference is cleared only when the dialog was showing, so the next showConfirmDialog
	 * builds a new dialog instead of returning early.
	 */
	private void dismissConfirmDialog() {

		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	private void dismissPermissionDialog() {

		if (permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
			permissionDialog = null;
		}
	}

	/**
	 * On success, the stored session data is cleared before going to
	 * the main screen, so it starts signed out. An invalid response or a null body only dismisses
	 * the progress.
	 */
	private void deleteAccount() {

		AppUtils.showProgress(this);

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("token", userSession.getSessionToken());
			jsonObject.put("user_id", userSession.getUserId());
			jsonObject.put("social_id", userSession.getSocialId());
			jsonObject.put("password", password);

			// Sends the session token, user id, social id and the password field as a JSON body;
			// the server's answer decides between sign-out and an error message.
			NetworkHelper.getRetrofit().create(ApiService.class).deleteUser(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
				@Override
				public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
					AppUtils.dismissProgress();
					if (TripHelper.getInstance().isResponseValid(response) && response.body() != null) {
						if (response.body().isSuccess()) {
							userSession.clearSession();
							goToHomeScreen();
						} else {
							// The server refused the deletion, so its error code is shown and the
							// session is kept.
							AppUtils.showErrorCode(response.body().getErrorCode(), ProfileActivity.this);
						}
					}
				}

				@Override
				public void onFailure(Call<IsSuccessResponse> call, Throwable error) {
					Logger.logException(TAG, error);
					AppUtils.dismissProgress();
				}
			});

		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * With no cached list in CurrentTrip, fetches the server's countries and merges their
	 * phone-number limits into the local list, then caches it. With a cached list, it only selects
	 * the user's country.
	 */
	private void loadCountryCodes() {

		if (CurrentTrip.getInstance().getCountryCodes() == null) {
			AppUtils.showProgress(this);
			NetworkHelper.getRetrofit().create(ApiService.class).getCountries().enqueue(new Callback<CountriesResponse>() {

				@Override
				public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
					AppUtils.dismissProgress();
					if (tripHelper.isResponseValid(response)) {
						if (response.body().isSuccess()) {

							// Each local country is compared with every server country by phone
							// code. For example, a local "+44" entry takes the maximum and minimum
							// phone lengths from the server's "+44" entry.
							for (Country country : countries) {
								for (Country countryFromServer : response.body().getCountry()) {
									if (TextUtils.equals(countryFromServer.getCountryPhoneCode(), country.getCountryPhoneCode())) {
										country.setPhoneNumberLength(countryFromServer.getPhoneNumberLength());
										country.setPhoneNumberMinLength(countryFromServer.getPhoneNumberMinLength());
									}
								}
								// The country whose phone code equals the session's code is shown
								// in countryCodeText, and the loop stops there.
								if (TextUtils.equals(country.getCountryPhoneCode(), userSession.getCountryPhoneCode())) {
									setCountryCode(country);
									break;
								}
							}
							CurrentTrip.getInstance().setCountryCodes(countries);
						} else {
							AppUtils.showErrorCode(response.body().getErrorCode(), ProfileActivity.this);
						}
					}
				}

				@Override
				public void onFailure(Call<CountriesResponse> call, Throwable error) {
					Logger.logException(ProfileActivity.class.getSimpleName(), error);
					AppUtils.dismissProgress();
				}
			});
		} else {
			// Cached path: the first country matching the session's phone code is shown. With no
			// match, the text view keeps whatever it already held.
			for (Country country : CurrentTrip.getInstance().getCountryCodes()) {
				if (TextUtils.equals(country.getCountryPhoneCode(), userSession.getCountryPhoneCode())) {
					setCountryCode(country);
					break;
				}
			}
		}
	}

	/**
	 * grantResults follows the order of the request arrays, with camera at index 0 and
	 * PERMISSION_GET_ACCOUNTS at index 1, so at least two entries are expected.
	 */
	private void handlePermissionResult(int[] grantResults) {

		// checkCameraPermission checks both permissions again, so it runs only when both were
		// granted; a denied second permission is handled below like a denied camera.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			checkCameraPermission();
		} else {
			// The camera was denied. If Android still allows a rationale, the explanation dialog
			// offers a retry; otherwise control falls through to the settings dialog.
			if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					showCameraPermissionDialog();
					return;
				}
			} else {
				// Camera granted: the second permission decides
				if (grantResults[1] != PackageManager.PERMISSION_DENIED) {
					return;
				}
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, AppConfig.PERMISSION_GET_ACCOUNTS)) {
					showCameraPermissionDialog();
					return;
				}
			}
			// Reached when camera or the second permission was denied and no rationale is to be
			// shown. The system will not prompt again, so app settings are the only route left.
			dismissPermissionDialog();
			showSettingsDialog();
		}
	}

	/**
	 * On RESULT_OK, resolves the cropped image's path and hands it to FileCopyTask. Until the copy
	 * completes, pictureFilePath holds the cropped file's path; afterwards it holds the path that
	 * the task reports.
	 */
	private void handleCropResult(int resultCode, Intent data) {

		final CropImage.ActivityResult result = CropImage.getActivityResult(data);
		if (resultCode == Activity.RESULT_OK) {
			pictureFilePath = imageFileHelper.getPathFromUri(result.getUri());
			new FileCopyTask(this).setListener(new FileCopyTask.Listener() {
				@Override
				public void onComplete(String path) {
					// The preview is shown only after the copy finishes, together with the switch
					// to the copied path.
					loadPicture(result.getUri());
					pictureFilePath = path;
				}
			}).execute(pictureFilePath);

		} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
			// A cropper error shows its message. Any other result, such as a cancel, is ignored.
			AppUtils.showToast(result.getError().getMessage(), this);
		}
	}

	/**
	 * The camera wrote its image to picUri, which captureImage set or onRestoreInstanceState
	 * restored, so the result intent's data is not needed.
	 */
	private void onCaptureResult() {

		cropImage(picUri);
	}

	/**
	 * A gallery result carries the picked image's Uri in data. Null data, as on a cancel, does
	 * nothing.
	 */
	private void onPickResult(Intent data) {

		if (data != null) {
			picUri = data.getData();
			cropImage(picUri);
		}
	}

	/**
	 * The guard keeps a second permission dialog from stacking on one already showing.
	 */
	private void showCameraPermissionDialog() {

		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}
		permissionDialog = new EnableDisableDialog(this, getResources()
				.getString(R.string.msg_reason_for_camera_permission), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
			@Override
			public void onDisableClick() {
				dismissPermissionDialog();
			}

			@Override
			public void onEnableClick() {
				// Retry asks for both permissions again under code 3, so the answer returns to
				// handlePermissionResult.
				ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA, AppConfig.PERMISSION_GET_ACCOUNTS}, 3);
				dismissPermissionDialog();
			}
		};
		permissionDialog.show();
	}

	/**
	 * isDeleteAccount picks both the dialog's texts and the action run by the positive button.
	 * Nothing is shown while the activity is finishing.
	 */
	private void showConfirmDialog(final boolean isDeleteAccount) {

		if (!isFinishing()) {
			if (confirmDialog != null && confirmDialog.isShowing()) {
				return;
			}
			confirmDialog = new ConfirmDialog(this, getString(isDeleteAccount ? R.string.text_delete_account : R.string.text_update),
					getString(isDeleteAccount ? R.string.msg_are_you_sure_delete_account : R.string.msg_are_you_sure_to_update_account_detail),
					getString(R.string.text_yes), getString(R.string.text_no)) {
				@Override
				public void onNegativeClick() {
					dismissConfirmDialog();
				}

				@Override
				public void onPositiveClick() {
					dismissConfirmDialog();
					if (isDeleteAccount) {
						deleteAccount();
					} else {
						updateProfile();
					}
				}
			};
			confirmDialog.show();
		}
	}

	/**
	 * Shown when a permission was denied and the system will not prompt again.
	 */
	private void showSettingsDialog() {

		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}
		permissionDialog = new EnableDisableDialog(this, getResources()
				.getString(R.string.msg_permission_notification), getResources().getString(R.string.text_exit_caps),
				getResources().getString(R.string.text_settings)) {
			@Override
			public void onDisableClick() {
				dismissPermissionDialog();
				// Exit closes every activity in this task with finishAffinity.
				finishAffinity();
			}

			@Override
			public void onEnableClick() {
				dismissPermissionDialog();
				// Opens the app's settings under code 3. On return, onActivityResult calls
				// checkCameraPermission, which asks again if either permission is still missing.
				startActivityForResult(getAppSettingsIntent(), 3);
			}
		};
		permissionDialog.show();
	}

	private void setCountryCode(Country country) {

		countryCodeText.setText(country.getCountryPhoneCode());
	}

	/**
	 * Email is toggled only for accounts without a social id. The contact number field is not
	 * changed here, and the first name field takes focus when editing starts.
	 */
	private void setFieldsEnabled(boolean enabled) {

		firstNameField.setEnabled(enabled);
		lastNameField.setEnabled(enabled);
		addressField.setEnabled(enabled);
		zipCodeField.setEnabled(enabled);
		cityField.setEnabled(enabled);
		profileImage.setClickable(enabled);

		countryCodeText.setEnabled(enabled);
		if (TextUtils.isEmpty(userSession.getSocialId())) {
			emailField.setEnabled(enabled);
			emailField.setFocusableInTouchMode(enabled);
		}
		firstNameField.setFocusableInTouchMode(enabled);
		lastNameField.setFocusableInTouchMode(enabled);
		addressField.setFocusableInTouchMode(enabled);
		zipCodeField.setFocusableInTouchMode(enabled);
		cityField.setFocusableInTouchMode(enabled);
		if (enabled) {
			firstNameField.requestFocus();
		}
	}

	/**
	 * Fills the fields from the session. Address and zip code are not filled here. The stored
	 * picture loads through Glide, cropped to a circle at 200 by 200 pixels, with a placeholder
	 * while it loads.
	 */
	private void loadProfileData() {

		firstNameField.setText(userSession.getFirstName());
		lastNameField.setText(userSession.getLastName());
		emailField.setText(userSession.getEmail());
		contactNumberField.setText(userSession.getPhoneNumber());
		cityField.setText(userSession.getCity());
		Glide.with(this).load(userSession.getProfilePicture()).circleCrop().placeholder(R.drawable.ic_profile_place_holder).override(200, 200).into(profileImage);
	}

	/**
	 * Previews the newly cropped image, with the placeholder shown if loading fails.
	 */
	private void loadPicture(Uri uri) {

		Glide.with(this).load(uri).error(R.drawable.ic_profile_place_holder).into(profileImage);
	}

	private void captureImage() {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (AppUtils.isNougatOrAbove()) {
			picUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName(), imageFileHelper.createImageFile());
			takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			picUri = Uri.fromFile(imageFileHelper.createImageFile().getAbsoluteFile());
		}
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
		startActivityForResult(takePictureIntent, 5);
	}

	/**
	 * Used for social-login accounts: email stays locked and the new-password section is hidden.
	 */
	private void hidePasswordSection() {

		emailField.setEnabled(false);
		newPasswordLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds a multipart request from the text fields and session values; only city is trimmed.
	 * The image part named "pictureData" is added only when pictureFilePath is set. The screen
	 * closes only when the response is valid and saveUserData reports success.
	 */
	private void updateProfile() {

		HashMap<String, RequestBody> params = new HashMap<>();
		hideKeyboard();
		AppUtils.showProgress(this);

		params.put("first_name", NetworkHelper.toTextBody(firstNameField.getText().toString()));
		params.put("last_name", NetworkHelper.toTextBody(lastNameField.getText().toString()));
		params.put("phone", NetworkHelper.toTextBody(contactNumberField.getText().toString()));
		params.put("user_id", NetworkHelper.toTextBody(userSession.getUserId()));
		params.put("email", NetworkHelper.toTextBody(emailField.getText().toString()));
		params.put("country_phone_code", NetworkHelper.toTextBody(countryCodeText.getText().toString()));
		params.put("city", NetworkHelper.toTextBody(cityField.getText().toString().trim()));
		params.put("token", NetworkHelper.toTextBody(userSession.getSessionToken()));

		Call<UserDataResponse> call;
		if (!TextUtils.isEmpty(pictureFilePath)) {
			call = NetworkHelper.getRetrofit().create(ApiService.class).updateUser(NetworkHelper.createImagePart(this, pictureFilePath, "pictureData"), params);
		} else {
			call = NetworkHelper.getRetrofit().create(ApiService.class).updateUser(null, params);
		}

		call.enqueue(new Callback<UserDataResponse>() {
			@Override
			public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
				AppUtils.dismissProgress();
				if (tripHelper.isResponseValid(response) && tripHelper.saveUserData(response.body(), false, true)) {
					onBackPressed();
				}
			}

			@Override
			public void onFailure(Call<UserDataResponse> call, Throwable error) {
				Logger.logException(ProfileActivity.class.getSimpleName(), error);
				AppUtils.dismissProgress();
			}
		});
	}

	/**
	 * Checks run in order: first name, then number present, then number length against the
	 * session's minimum and maximum, then email. Only the first failure sets validationError,
	 * focuses that field and shows the error on it.
	 */
	protected boolean validateInputs() {

		validationError = null;
		Validator validator = ValidatorFactory.validateEmail(this, emailField.getText().toString().trim());
		if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
			validationError = getString(R.string.msg_enter_name);
			firstNameField.requestFocus();
			firstNameField.setError(validationError);
		} else if (TextUtils.isEmpty(contactNumberField.getText().toString().trim())) {
			validationError = getString(R.string.msg_enter_number);
			contactNumberField.setError(validationError);
			contactNumberField.requestFocus();
		} else if (AppUtils.isLengthOutOfRange(contactNumberField.getText().toString(), userSession.getMinimumPhoneNumberLength(), userSession.getMaximumPhoneNumberLength())) {
			validationError = getString(R.string.msg_enter_valid_number);
			contactNumberField.requestFocus();
			contactNumberField.setError(validationError);
		} else if ((TextUtils.isEmpty(emailField.getText().toString().trim()) && !userSession.isEmailRequired()) || validator.isValid()) {
		} else {
			validationError = validator.getErrorMsg();
			emailField.requestFocus();
			emailField.setError(validationError);
		}
		return TextUtils.isEmpty(validationError);
	}

	@Override
	public void onToolbarNavigationClick() {

		onBackPressed();
	}

	/**
	 * If either permission is missing, both are requested under code 3. Only when both are granted
	 * is the image-source dialog shown.
	 */
	protected void checkCameraPermission() {

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, AppConfig.PERMISSION_GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			String[] permission = new String[]{Manifest.permission.CAMERA, AppConfig.PERMISSION_GET_ACCOUNTS};
			ActivityCompat.requestPermissions(this, permission, 3);
		} else {
			imageSourceDialog = new ImageSourceDialog(this) {
				@Override
				public void onCameraClick() {

					imageSourceDialog.dismiss();
					captureImage();
				}

				@Override
				public void onGalleryClick() {

					imageSourceDialog.dismiss();
					pickImageFromGallery();
				}
			};

			imageSourceDialog.show();
		}
	}

	@Override
	public void onConnectionChanged(boolean isConnected) {

		if (isConnected) {
			hideNoInternetDialog();
		} else {
			showNoInternetDialog();
		}
	}

	@Override
	public void onStatusApproved() {

	}

	@Override
	public void onStatusDeclined() {

	}

	/**
	 * Routes results by request code: crop result, camera (5, only on RESULT_OK), return from app
	 * settings (3) and gallery (4).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
				handleCropResult(resultCode, data);
				break;
			case 5:
				if (resultCode == Activity.RESULT_OK) {
					onCaptureResult();
				}
				break;
			case 3:
				// The permissions are checked again whatever the settings screen's result code
				// was.
				checkCameraPermission();
				break;
			case 4:
				onPickResult(data);
				break;
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * The profile image, the toolbar icon and the delete text all report here.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.ivProfileImage:
				checkCameraPermission();
				break;

			case R.id.ivToolbarIcon:
				if (isEditing) {
					if (validateInputs()) {
						showConfirmDialog(false);
					}
				} else {
					setFieldsEnabled(true);
					isEditing = true;
					// The icon switches to the done icon, so the next tap validates and saves
					// instead of unlocking.
					setToolbarRightSideIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
				}
				break;

			case R.id.tvDeleteAccount:
				showConfirmDialog(true);
				break;
		}
	}

	/**
	 * The views are bound before loadProfileData and setFieldsEnabled use them. The countries list
	 * is loaded before loadCountryCodes, because the network callback loops over it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		initToolbar();
		setToolbarTitle(getResources().getString(R.string.text_profile));
		setToolbarRightSideIcon(AppCompatResources.getDrawable(this, R.drawable.ic_mode_edit_black_24dp), this);
		imageFileHelper = new ImageFiles(this);
		isEditing = false;
		emailField = (MyFontEdittextView) findViewById(R.id.etProfileEmail);
		firstNameField = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
		lastNameField = (MyFontEdittextView) findViewById(R.id.etProfileLastName);
		addressField = (MyFontEdittextView) findViewById(R.id.etProfileAddress);
		zipCodeField = (MyFontEdittextView) findViewById(R.id.etProfileZipCode);
		contactNumberField = (MyFontEdittextView) findViewById(R.id.etProfileContactNumber);
		cityField = (MyFontEdittextView) findViewById(R.id.etProfileCity);
		countryCodeText = (MyFontTextViewMedium) findViewById(R.id.tvProfileCountryCode);
		profileImage = (ImageView) findViewById(R.id.ivProfileImage);
		newPasswordLayout = (LinearLayout) findViewById(R.id.llNewPassword);
		genderSelectLayout = (LinearLayout) findViewById(R.id.llSelectGender);
		genderLayout = (LinearLayout) findViewById(R.id.llGender);
		profileImage.setOnClickListener(this);
		deleteAccountText = (MyFontTextView) findViewById(R.id.tvDeleteAccount);
		deleteAccountText.setOnClickListener(this);
		loadProfileData();
		setFieldsEnabled(false);
		countries = tripHelper.loadCountryList();
		loadCountryCodes();
		if (!TextUtils.isEmpty(userSession.getSocialId())) {
			hidePasswordSection();
		}
		genderSelectLayout.setVisibility(View.GONE);
		genderLayout.setVisibility(View.GONE);
		// The number field takes digits only, and long-click is disabled, which blocks the text
		// selection and paste menu.
		contactNumberField.setLongClickable(false);
		contactNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults can be empty when the permission request is interrupted, so nothing is
		// handled in that case.
		if (grantResults.length > 0) {
			if (requestCode == 3) {
				handlePermissionResult(grantResults);
			}
		}
	}

	/**
	 * This runs after onCreate. A saved picUri means a picture flow was underway, so edit mode is
	 * restored over the read-only state set in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		picUri = savedInstanceState.getParcelable("picUri");
		if (picUri != null) {
			setFieldsEnabled(true);
			isEditing = true;
			setToolbarRightSideIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		setConnectivityListener(this);
		setStatusListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Stored before super so the saved Bundle includes the Uri needed by
		// onRestoreInstanceState.
		outState.putParcelable("picUri", picUri);
		super.onSaveInstanceState(outState);
	}

}
