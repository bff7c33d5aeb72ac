/*
 * Shows the documents the server asks the user to provide and lets them upload each one with a
 * picture, a unique code and an expiry date. onCreate builds the RecyclerView over the shared
 * documents list and then fetches it. Tapping a row opens an upload dialog that reads and writes
 * the fields expiryDate, picturePath and pictureUri. The picture comes from the camera or gallery
 * after a permission check, returns through onActivityResult, is copied to a file and previewed,
 * and uploadDocument sends it as multipart data and writes the server's answer back into the row.
 * The submit button goes to the home screen only once the session's document-uploaded flag is 1.
 */
package com.easy.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.DocumentAdapter;

import app.api.ApiService;
import app.api.NetworkHelper;
import app.api.TripHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.easy.customer.components.ConfirmDialog;
import com.easy.customer.components.EnableDisableDialog;
import com.easy.customer.components.ImageSourceDialog;
import com.easy.customer.components.MyAppTitleFontTextView;
import com.easy.customer.components.MyFontButton;
import com.easy.customer.components.MyFontEdittextView;
import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.datamodels.Document;
import com.easy.customer.models.responsemodels.DocumentResponse;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.listener.RecyclerClickListener;
import app.listener.RecyclerTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import production.easy.customer.R;

import okhttp3.RequestBody;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileCopyTask;
import app.util.ImageFiles;
import com.bumptech.glide.Glide;
import app.util.Logger;

public class DocumentActivity extends BaseActivity {

    /**
     * setupRecyclerView gives this same list to DocumentAdapter, so rows change by mutating it and
     * calling notifyDataSetChanged; the field is never reassigned after setup.
     */
    private ArrayList<Document> documents;
    private RecyclerView documentList;
    private DocumentAdapter documentAdapter;
    private MyFontButton submitButton;

    /**
     * A new dialog is built on every row tap, and the view fields below are repointed to that
     * dialog's views.
     */
    private Dialog uploadDialog;
    private ImageView documentImage;
    private MyFontEdittextView documentNumberView, expiryDateView;
    private TextInputLayout documentNumberLayout;
    private MyAppTitleFontTextView titleView;
    private ConfirmDialog logoutDialog;
    private EnableDisableDialog permissionDialog;
    private ImageSourceDialog cameraChooserDialog;
    public ImageFiles photoFileHelper;
    /**
     * Uri of the picture chosen in the current dialog: a FileProvider or file Uri for the camera,
     * the gallery's Uri otherwise, and null when nothing has been picked.
     */
    private Uri pictureUri;
    /**
     * Local file path of the chosen picture; empty means no new picture, and uploadDocument then
     * sends no image part unless pictureUri is set.
     */
    private String picturePath = "";
    /**
     * Decides in onBackPressed whether back leaves the screen or asks to log out.
     */
    private boolean openedFromDrawer;
    /**
     * Expiry to send, formatted with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' whose Z is quoted
     * text; empty means no date is set.
     */
    private String expiryDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_Document));
        submitButton = findViewById(R.id.btnSubmitDocument);
        submitButton.setOnClickListener(this);
        photoFileHelper = new ImageFiles(this);
        // The list and adapter must exist before fetchDocuments, because its callback adds to
        // documents and notifies documentAdapter.
        setupRecyclerView();
        fetchDocuments();
        // getBoolean returns false when the key is absent, so back then shows the logout dialog.
        if(getIntent() != null)
            openedFromDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
    }


    @Override
    public void onToolbarNavigationClick() {
        onBackPressed();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void fetchDocuments(){
        AppUtils.showProgress(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getSessionToken());
            NetworkHelper.getRetrofit().create(ApiService.class).getDocuments(NetworkHelper.toJsonBody(jsonObject)).enqueue(new Callback<DocumentResponse>() {
                @Override
                public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                    if (tripHelper.isResponseValid(response)) {
                        if(response.body().isSuccess()) {
                            documents.addAll(response.body().getDocuments());
                            if(documents.size() == 0){
                                userSession.setIsDocumentUploaded(1);
                                goToHomeScreen();
                            }else
                                documentAdapter.notifyDataSetChanged();
                        }else
                            AppUtils.showErrorCode(response.body().getErrorCode(), DocumentActivity.this);
                    }
                    AppUtils.dismissProgress();
                }

                @Override
                public void onFailure(Call<DocumentResponse> call, Throwable t) {
                    Logger.logException(DocumentActivity.class.getSimpleName(), t);
                    AppUtils.dismissProgress();
                }
            });
        } catch (JSONException e) {
            Logger.logException("DOCUMENT_ACTIVITY", e);
        }
    }

    private void setupRecyclerView(){
        documents = new ArrayList<>();
        documentList = findViewById(R.id.rcvDocumentList);
        documentList.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        documentList.setAdapter(documentAdapter);
        // A tap at position p opens the upload dialog for documents.get(p); long presses do
        // nothing.
        documentList.addOnItemTouchListener(new RecyclerTouchListener(this, documentList, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                showUploadDialog(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onStatusApproved() {

    }

    @Override
    public void onStatusDeclined() {

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Shows the no-internet dialog while offline and hides it when the connection returns.
        if(isConnected)
            hideNoInternetDialog();
        else
            showNoInternetDialog();
    }

    @Override
    public void onClick(View view) {
        // The flag is set to 1 by fetchDocuments when no documents are listed and to the server's
        // value after each successful upload; until it is 1 the user gets a toast instead of
        // leaving.
        if (view.getId() == R.id.btnSubmitDocument) {
            if(userSession.getIsDocumentUploaded() == 1)
                goToHomeScreen();
            else
                AppUtils.showToast(getResources().getString(R.string.msg_upload_all_document), this);
        }
    }

    /**
     * Builds a fresh dialog for documents.get(position), showing its current picture and, only
     * when the document asks for them, its unique code and expiry date. A tap while a dialog is
     * already showing is ignored. Submit checks the inputs in a fixed order and only when all pass
     * dismisses and uploads; cancel just dismisses.
     */
    private void showUploadDialog(int position){
        if (uploadDialog != null && uploadDialog.isShowing()) return;
        Document document = documents.get(position);
        // Clear the expiry chosen in the previous document's dialog so it cannot be sent with this
        // one.
        expiryDate = "";
        // The picture picked there, too.
        picturePath = "";
        pictureUri = null;
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.dialog_document_upload);
        documentImage = uploadDialog.findViewById(R.id.ivDocumentImage);
        documentNumberView = uploadDialog.findViewById(R.id.etDocumentNumber);
        expiryDateView = uploadDialog.findViewById(R.id.etExpireDate);
        documentNumberLayout = uploadDialog.findViewById(R.id.tilDocumentNumber);
        titleView = uploadDialog.findViewById(R.id.tvDocumentTitle);

        // Screen width minus twice each of several horizontal dimensions; the title is capped at
        // what remains so a long document name cannot widen it past that.
        int titleWidth = getResources().getDisplayMetrics().widthPixels - ( 2 * getResources().getDimensionPixelSize(R.dimen._30sdp)
                + 2* getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                + 2 * getResources().getDimensionPixelSize(R.dimen._180sdp)
                + 2 * getResources().getDimensionPixelSize(R.dimen._120sdp)
                + 2* getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));

        titleView.setMaxWidth(titleWidth);
        titleView.setText(document.getName());
        MyFontTextView details = uploadDialog.findViewById(R.id.tvOption);
        // Option 1 shows the extra detail label; INVISIBLE rather than GONE keeps its space in the
        // layout.
        if(document.getOption() == 1)
            details.setVisibility(View.VISIBLE);
        else
            details.setVisibility(View.INVISIBLE);
        // Shows the picture already stored on the server, with the uploading drawable while it
        // loads and when loading fails.
        Glide.with(this)
                .load(AppConfig.imageBaseUrl + document.getDocumentPicture())
                .error(R.drawable.uploading)
                .override(200, 200)
                .placeholder(R.drawable.uploading)
                .into(documentImage);
        if(document.isIsExpiredDate()){
            expiryDateView.setVisibility(View.VISIBLE);
            // The stored date is shown through dateFormat, and that shown text is parsed back and
            // reformatted so expiryDate starts filled and an unchanged existing date passes the
            // required-date check on submit; a parse failure leaves expiryDate empty.
            try {
                expiryDateView.setText(TripHelper.getInstance().dateFormat.format(TripHelper.getInstance().isoDeviceFormat.parse(document.getExpiredDate())));
                Date date = tripHelper.dateFormat.parse(expiryDateView.getText().toString());
                // move to the last second of that day
                date.setTime(date.getTime() + (60 * 60 * 24 - 1) * 1000L);
                SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                expiryDate = iso8601.format(date);
            } catch (ParseException e) {
                Logger.logException(TAG, e);
            }
        }
        // Prefills the saved code so resubmitting without edits sends it again.
        if(document.isIsUniqueCode()){
            documentNumberLayout.setVisibility(View.VISIBLE);
            documentNumberView.setText(document.getUniqueCode());
        }
        uploadDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date date = null;
                // expiryDate is parsed back with isoDeviceFormat; if that fails date stays null,
                // which isExpired treats as not expired.
                if(!TextUtils.isEmpty(expiryDate)) {
                    try {
                        date = tripHelper.isoDeviceFormat.parse(expiryDate);
                    } catch (ParseException e) {
                        Logger.logException(TAG, e);
                    }
                }
                // Checks stop at the first failure, each with its own toast and the dialog left
                // open: the code missing when required, then the expiry missing when required or
                // already past, then no picture either newly picked or already on the server.
                if(TextUtils.isEmpty(documentNumberView.getText().toString().trim()) && document.isIsUniqueCode())
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_unique_code), DocumentActivity.this);
                else if((TextUtils.isEmpty(expiryDate) && document.isIsExpiredDate()) || isExpired(date))
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date), DocumentActivity.this);
                else if(TextUtils.isEmpty(picturePath) && TextUtils.isEmpty(document.getDocumentPicture()))
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image), DocumentActivity.this);
                else {
                    uploadDialog.dismiss();
                    // position is passed so the callback updates that same row.
                    uploadDocument(expiryDate, documentNumberView.getText().toString(), document.getId(), position);
                    expiryDate = "";
                }
            }
        });
        uploadDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(this::onUploadCancel);

        documentImage.setOnClickListener(this::onPictureClicked);

        expiryDateView.setOnClickListener(this::onExpiryClicked);

        // Width is set to MATCH_PARENT after setContentView; the transparent background lets the
        // layout's own shape show, and setCancelable(false) stops back presses and outside taps
        // from closing it.
        WindowManager.LayoutParams lp = uploadDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        uploadDialog.getWindow().setAttributes(lp);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }

    private boolean isExpired(Date date){
        // Null counts as not expired; otherwise the date is expired once its moment has passed,
        // e.g. 23:59:59 today is accepted until that second.
        return date != null && date.before(new Date());
    }

    private void onUploadCancel(View view) {
        uploadDialog.dismiss();
    }

    private void onPictureClicked(View view){
        showPictureChooser();
    }

    private void onExpiryClicked(View view){
        showExpiryDatePicker();
    }

    /**
     * Opens a date picker starting on today with tomorrow as the earliest selectable day; the time
     * in c is fixed at 23:59:00, which onExpiryDateSet keeps when it copies the picked day in.
     */
    private void showExpiryDatePicker(){
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 0);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener myDateListener = DocumentActivity::onDatePicked;

        DatePickerDialog dialog = new DatePickerDialog(this, myDateListener, year, month, day);
        // The positive button is replaced so that the selection is read in onExpiryDateSet with
        // the same Calendar c.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.text_select), (dialogInterface, i) -> onExpiryDateSet(dialog, c, dialogInterface, i));
        long now = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which still fits in an int; today itself
        // cannot be chosen.
        dialog.getDatePicker().setMinDate(now + (1000 * 60 * 60 * 24));
        dialog.show();
    }

    /**
     * Does nothing; the picked date is read from the picker by the replaced positive button
     * instead.
     */
    private static void onDatePicked(DatePicker view, int year, int month, int day){

    }

    /**
     * Copies the picker's year, month and day into c, keeping its 23:59:00 time, then shows the
     * date and stores it in expiryDate; e.g. picking the 5th yields that day at 23:59:00.000. It
     * does nothing if no upload dialog exists or the picker is no longer showing.
     */
    private void onExpiryDateSet(DatePickerDialog dialog, Calendar c, DialogInterface dialogInterface, int i){
        if(uploadDialog == null || !dialog.isShowing()) return;
        c.set(Calendar.YEAR, dialog.getDatePicker().getYear());
        c.set(Calendar.MONTH, dialog.getDatePicker().getMonth());
        c.set(Calendar.DAY_OF_MONTH, dialog.getDatePicker().getDayOfMonth());

        expiryDateView.setText(tripHelper.dateFormat.format(c.getTime()));
        SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        expiryDate = iso8601.format(c.getTime());
    }

    private void showPicturePreview(Uri pictureUri, String picturePath){
        // Runs when the copy task finishes; if the upload dialog has closed by then, the result is
        // dropped, otherwise the copied path replaces picturePath and the chosen Uri is shown.
        if(uploadDialog == null || !uploadDialog.isShowing()) return;
        this.picturePath = picturePath;
        Glide.with(this)
                .load(pictureUri)
                .error(R.drawable.place_holder)
                .override(200,200)
                .into(documentImage);
    }

    /**
     * Exit closes the whole task; settings opens the app settings with request code 3, whose
     * result reopens the picture chooser.
     */
    private void showPermissionSettingsDialog(){
        if(permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new EnableDisableDialog(this, getResources().getString(R.string.msg_permission_notification), getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
            @Override
            public void onDisableClick() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onEnableClick() {
                dismissPermissionDialog();
                startActivityForResult(getAppSettingsIntent(), 3);
            }
        };
        permissionDialog.show();
    }

    private void showCameraPermissionRationale(){
        if(permissionDialog != null && permissionDialog.isShowing()) return;
        // Retry requests both permissions again with request code 3; the other button only closes
        // the dialog.
        permissionDialog = new EnableDisableDialog(this, getResources().getString(R.string.msg_reason_for_camera_permission), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onDisableClick() {
                dismissPermissionDialog();
            }

            @Override
            public void onEnableClick() {
                ActivityCompat.requestPermissions(DocumentActivity.this, new String[]{Manifest.permission.CAMERA, AppConfig.IMAGE_PERMISSION}, 3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    private void dismissPermissionDialog(){
        if(permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Index 0 is the camera result and index 1 the image permission, matching the array order of
     * both requestPermissions calls; a camera denial is handled before an image-permission denial.
     */
    private void handlePermissionResult(int[] grantResults){
        // showPictureChooser checks both permissions again and requests them again if either is
        // still denied, so it runs only when both were granted.
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
            showPictureChooser();
        } else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Show an explanation to the user *asynchronously*
                showCameraPermissionRationale();
            }else {
                // Any rationale dialog is cleared first, since showPermissionSettingsDialog
                // returns early while one is showing.
                dismissPermissionDialog();
                showPermissionSettingsDialog();
            }
        } else if(grantResults[1] == PackageManager.PERMISSION_DENIED){
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, AppConfig.IMAGE_PERMISSION)) {
                showCameraPermissionRationale();
            }else {
                dismissPermissionDialog();
                showPermissionSettingsDialog();
            }
        }
    }

    protected void showPictureChooser()
    {
        // With both permissions granted it offers camera or gallery; otherwise it requests both,
        // and the answer comes back through onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, AppConfig.IMAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED){
            cameraChooserDialog = new ImageSourceDialog(this) {
                @Override
                public void onCameraClick() {
                    cameraChooserDialog.dismiss();
                    launchCamera();
                }

                @Override
                public void onGalleryClick() {
                    cameraChooserDialog.dismiss();
                    openGallery();
                }
            };
            cameraChooserDialog.show();

        }else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, AppConfig.IMAGE_PERMISSION}, 3);
        }
    }

    /**
     * Creates the target file first and keeps its Uri in pictureUri, which handleCameraResult
     * later copies from. On Nougat and above the file is shared through FileProvider with the
     * package name as authority plus read and write grants; older versions get a plain file Uri.
     * Request code 5 routes the result to handleCameraResult.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (AppUtils.isNougatOrAbove()) {
            pictureUri = FileProvider.getUriForFile(
                    DocumentActivity.this,
                    getPackageName(),
                    photoFileHelper.createImageFile());
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            pictureUri = Uri.fromFile(photoFileHelper.createImageFile());
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        startActivityForResult(cameraIntent, 5);
    }

    private void openGallery(){
        // Request code 4; the picked image's Uri arrives in the result intent.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, 4);
    }

    private void processPicture(Uri pictureUri){
        // Runs FileCopyTask on the current picturePath; its listener hands the resulting path and
        // the original Uri to showPicturePreview.
        new FileCopyTask(this)
                .setListener(
                        (String path) -> showPicturePreview(pictureUri, path)
                )
                .execute(picturePath);
    }

    private void handleCameraResult(){
        // Copies from the Uri the camera wrote to into a temporary file and stores its path before
        // processing.
        picturePath = ImageFiles.copyUriToTempFile(this, getContentResolver(), pictureUri).getPath();
        processPicture(pictureUri);
    }

    private void handleGalleryResult(Intent data){
        // A null intent leaves the previous selection untouched.
        if (data != null) {
            pictureUri = data.getData();
            picturePath = ImageFiles.copyUriToTempFile(this, getContentResolver(), pictureUri).getPath();
            processPicture(pictureUri);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void uploadDocument(String expireDate, String uniqueCode, String documentId, final int index){
        AppUtils.showProgress(this);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("document_id", NetworkHelper.toTextBody(documentId));
        params.put("token", NetworkHelper.toTextBody(userSession.getSessionToken()));
        params.put("user_id", NetworkHelper.toTextBody(userSession.getUserId()));
        params.put("unique_code", NetworkHelper.toTextBody(uniqueCode));
        if(!TextUtils.isEmpty(expireDate))
            params.put("expired_date", NetworkHelper.toTextBody(expireDate));
        Call<Document> call;
        if(TextUtils.isEmpty(picturePath) && pictureUri == null)
            call = NetworkHelper.getRetrofit().create(ApiService.class).uploadDocument(null, params);
        else
            call = NetworkHelper.getRetrofit()
                    .create(ApiService.class)
                    .uploadDocument(NetworkHelper.createImagePart(this, TextUtils.isEmpty(picturePath) ?
                            ImageFiles.copyUriToTempFile(this, getContentResolver(), pictureUri).getPath() :picturePath, "pictureData"), params);
        call.enqueue(new Callback<Document>() {
            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                    if (tripHelper.isResponseValid(response)) {
                        // Cleared on any valid response, whether or not it reports success.
                        picturePath = "";
                        pictureUri = null;
                        if(response.body().isSuccess()) {
                            Document uploadedDocument = documents.get(index);
                            uploadedDocument.setDocumentPicture(response.body().getDocumentPicture());
                            uploadedDocument.setExpiredDate(response.body().getExpiredDate());
                            uploadedDocument.setUniqueCode(response.body().getUniqueCode());
                            uploadedDocument.setIsUploaded(response.body().getIsUploaded());
                            documentAdapter.notifyDataSetChanged();
                            // This value decides whether the submit button in onClick leaves for
                            // the home screen.
                            userSession.setIsDocumentUploaded(response.body().getIsDocumentUploaded());
                        }else
                            AppUtils.showErrorCode(response.body().getErrorCode(), DocumentActivity.this);
                    }
                    AppUtils.dismissProgress();

            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                Logger.logException(DocumentActivity.class.getSimpleName(), t);
                AppUtils.dismissProgress();
            }
        });
    }

    protected void showLogoutDialog(){
        // Yes logs out through logoutUser(false); no only closes the dialog.
        logoutDialog = new ConfirmDialog(this, getString(R.string.text_logout), getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                logoutDialog.dismiss();
                logoutUser(false);
            }
        };
        logoutDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 with a non-empty result is handled.
        if(grantResults.length > 0 && requestCode == 3){
            handlePermissionResult(grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 is the camera and acts only on RESULT_OK; 4 is the gallery, guarded only by the null
        // check on the intent; 3 is the return from app settings, where showPictureChooser checks
        // the permissions again.
        switch (requestCode){
            case 5:
                if(resultCode == Activity.RESULT_OK)
                   handleCameraResult();
                break;

            case 4:
                handleGalleryResult(data);
                break;

            case 3:
                showPictureChooser();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // pictureUri is kept across recreation so a camera result arriving after the activity is
        // rebuilt can still find the file the camera wrote.
        outState.putParcelable("picUri", pictureUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // get the picture uri
        pictureUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    public void onBackPressed() {
        // From the drawer, back leaves with a slide animation; otherwise it asks to log out
        // instead.
        if(openedFromDrawer){
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }else
            showLogoutDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for connectivity and status callbacks each time it comes to the
        // front.
        setConnectivityListener(this);
        setStatusListener(this);
    }
}
