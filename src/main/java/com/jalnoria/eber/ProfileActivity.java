/*
 * Shows the signed-in user's profile read-only, filled from stored preferences. After the toolbar
 * icon turns on edit mode, it checks the edits and sends them as a multipart profile update. Every
 * save and the account deletion go through confirmPasswordAndUpdate, which asks for the current
 * password only when no social id is stored. When phone verification is required and the number or
 * country code changed, an OTP has to be sent and checked through registerWithOtp before the save.
 * A new picture comes from the camera or gallery once camera and image-read permissions are held,
 * then passes through the crop screen and a compression task. Request code 3 is shared by the
 * permission request and the app-settings screen, 4 is the gallery and 5 is the camera.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import utils.AppLogger;
import utils.DialogUtils;
import utils.ImageCompressTask;
import utils.ImageFileHelper;
import utils.InputValidators;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.TwoButtonDialog;
import com.jalnoria.eber.components.PermissionDialog;
import com.jalnoria.eber.components.PasswordConfirmDialog;
import com.jalnoria.eber.components.OtpDialog;
import com.jalnoria.eber.components.ImageSourceDialog;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.models.validations.Validator;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.parse.ApiService;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity {
    /**
     * Uri of the image being captured or picked. captureImage sets it before the camera starts so
     * the result can be cropped from it. It is saved and restored across activity recreation.
     */
    private   Uri picUri;
    /**
     * Local path of the picture to upload on the next save; empty means updateProfile sends no
     * image part. It first holds the cropped file's path and is replaced by the compressed path
     * once compression reports back.
     */
    private   String imagePath="";
    /**
     * False means the fields are read-only and the toolbar icon enters edit mode. True means the
     * icon validates and saves instead.
     */
    private   boolean  editMode;
    private   TwoButtonDialog deleteAccountDialog;
    private   Button changePasswordButton;
    private   PasswordConfirmDialog passwordConfirmDialog;
    private   ImageSourceDialog imageSourceDialog;
    private   PermissionDialog permissionDialog;
    /**
     * Password typed into the confirmation dialog. updateProfile sends it as old_password and
     * updateProfileWithPassword sends it as password.
     */
    private   String currentPassword;
    /**
     * Country code joined with the number after a successful OTP check, so "+1" and "5550100" give
     * "+15550100". onClick compares this with the current fields so an already verified pair is
     * not sent for a second OTP. A failed check resets it to "".
     */
    private  String verifiedPhone;
    private   MyFontTextView deleteAccountView;
    private  OtpDialog otpDialog;
    private  MyFontTextViewMedium countryCodeText;
    private   LinearLayout genderSelectLayout, genderLayout;
    private   ArrayList countryCodes;
    private TextInputLayout tilPassword;

    private LinearLayout passwordLayout;
    private   MyFontEdittextView etProfileEmail, etProfileFirstName,
            etProfileLastName, etProfileContactNumber, etProfileAddress, etProfileZipCode,
            etNewPassword, etProfileCity;
    private   ImageView profileImage;

    /**
     * Created in onCreate. captureImage uses it to create the camera's target file, and
     * handleCropResult uses it to turn the cropped Uri into a path, so both depend on onCreate
     * having run.
     */
    private   ImageFileHelper imageFileHelper;
    /**
     * Set by validateInputs to the message of the first rule that fails; null or empty means the
     * form passed.
     */
    String errorMessage = null;

    /**
     * Posts the typed OTP with the current country code and number to the verify endpoint, with
     * is_register true and type 1. On success it records the pair in verifiedPhone, starts the
     * password-confirmed save and closes the OTP dialog. A failure body shows its error code and
     * clears verifiedPhone. A network failure only shows a toast and leaves verifiedPhone
     * unchanged.
     */
    private void registerWithOtp(String otp) {

        DialogUtils.showProgressDialog(ProfileActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_register", true);
            jsonObject.put("type", 1);
            jsonObject.put("country_phone_code", countryCodeText.getText().toString());
            jsonObject.put("phone", etProfileContactNumber.getText().toString());
            jsonObject.put("otp_sms", otp);
            Call<IsSuccessResponse> responseCall = com.jalnoria.eber.parse.ApiClient.getClient().create(ApiService.class)
                    .verifyOtp(com.jalnoria.eber.parse.ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (parseContent.isSuccessful(response)) {
                        if (response.body() != null && response.body().isSuccess()) {
                            confirmPasswordAndUpdate(false);
                            verifiedPhone = countryCodeText.getText().toString() + etProfileContactNumber.getText().toString();
                            dismissOtpDialog();
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), ProfileActivity.this);
                            verifiedPhone = "";
                        }
                    }

                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(ProfileActivity.this, 0, t.getMessage());
                }
            });

        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }

    }

    /**
     * Starts the system image picker with request code 4; onActivityResult passes the reply to
     * onGalleryResult.
     */
    private void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 4);
    }

    /**
     * Dropping the reference means showDeleteAccountDialog builds a fresh dialog next time. The
     * reference is cleared only when the dialog was actually showing.
     */
    private void dismissDeleteAccountDialog() {
        if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
            deleteAccountDialog.dismiss();
            deleteAccountDialog = null;
        }

    }

    /**
     * The reference is kept, but showOtpDialog builds a new dialog whenever none is showing.
     */
    private void dismissOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.dismiss();
        }
    }

    /**
     * One field holds both the rationale dialog and the settings dialog. Clearing it lets either
     * show method build its own dialog with its own text.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Sends the session token, user id, social id and currentPassword to the deleteAccount
     * endpoint. On success it clears the stored session, signs out of Firebase auth and opens the
     * main screen. A failure body shows its error code. It is reached only through
     * confirmPasswordAndUpdate(true).
     */
    private void updateProfileWithPassword() {

        DialogUtils.showProgressDialog(ProfileActivity.this);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("social_id", preferences.getSocialId());
            jsonObject.put("password", currentPassword);
            Call<IsSuccessResponse> responseCall = com.jalnoria.eber.parse.ApiClient.getClient().create(ApiService.class)
                    .deleteAccount(com.jalnoria.eber.parse.ApiClient.makeJSONRequestBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    DialogUtils.hideProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response) && response.body() != null) {
                        if (response.body().isSuccess()) {
                            preferences.clearSession();
                            firebaseAuth.signOut();
                            openMainActivity();
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), ProfileActivity.this);
                        }
                    }

                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(tag, t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(ProfileActivity.this, 0, t.getMessage());
                }
            });

        } catch (Exception e) {
            AppLogger.logError(tag, e);
        }
    }

    // Index 0 holds the camera result, index 1 the image storage result.
    private void handlePermissionResult(int[] grantResults) {
        // The camera result is checked first. Both granted rerun checkCameraPermission; a granted
        // camera with storage denied goes to the storage branch.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // With both permissions held, rerunning the check opens the image source dialog
            // directly.
            checkCameraPermission();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A rationale of true after a denial means the system can still prompt, so the
            // explanation dialog offers a retry. A rationale of false means the system will not
            // prompt again, so only the settings dialog can help.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                // The open dialog is closed first because showSettingsPermissionDialog returns at
                // once while any permission dialog is showing.
                dismissPermissionDialog();
                showSettingsPermissionDialog();
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            // Picks the same API-dependent permission that checkCameraPermission requests:
            // READ_MEDIA_IMAGES from Android 13 on, READ_EXTERNAL_STORAGE below it.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_MEDIA_IMAGES : android.Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsPermissionDialog();
            }
        }
    }

    /**
     * Reads the crop screen's result from the returned intent. On OK, imagePath takes the cropped
     * file's path, which is what the compression task reads. The listener then previews the
     * cropped Uri and replaces imagePath with the compressed file's path. A save made before that
     * callback would send the cropped path. The crop error code shows the library's message, and
     * any other result leaves imagePath as it was.
     */
    private void handleCropResult(int resultCode, Intent data) {
        final CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            imagePath = imageFileHelper.getRealPathFromUri(result.getUri());
            new ImageCompressTask(this).setOnCompressListener(new ImageCompressTask.OnCompressListener() {
                @Override
                public void onCompressed(String compressedPath) {
                    loadProfileImage(result.getUri());
                    imagePath = compressedPath;
                }
            }).execute(imagePath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            DialogUtils.showToast(result.getError().getMessage(), this);
        }
    }

    /**
     * Callback given to fetchRecaptchaToken; it forwards the token to the OTP request.
     */
    private void onCaptchaVerified(String token) {
        sendVerificationCode(token);
    }

    /**
     * The camera wrote into the Uri that captureImage stored in picUri, so the crop starts from
     * there. If the activity was recreated in between, onRestoreInstanceState has already restored
     * picUri.
     */
    private void onCameraResult() {
        cropImage(picUri);
    }

    /**
     * onActivityResult routes the gallery reply here whatever the result code. A cancel delivers
     * null data and is ignored, leaving picUri as it was.
     */
    private void onGalleryResult(Intent data) {
        if (data != null) {
            picUri = data.getData();
            cropImage(picUri);
        }
    }

    /**
     * Explains why the camera is needed. Retry asks again for both permissions under code 3, so
     * the answer loops back through handlePermissionResult, and the other button only closes the
     * dialog. It does nothing while either permission dialog is showing.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionDialog(this, getResources().getString(R.string.msg_reason_for_camera_permission
        ), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
            }

            @Override
            public void onPositiveClick() {
                ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * Builds no dialog while the activity is finishing. Yes leads to the password confirmation in
     * delete mode, and a second tap while the dialog is open is ignored.
     */
    private void showDeleteAccountDialog() {
        if (!isFinishing()) {
            if (deleteAccountDialog != null && deleteAccountDialog
                    .isShowing()) {
                return;
            }
            deleteAccountDialog = new TwoButtonDialog(this, getString(R
                    .string.text_delete_account), getString(R
                    .string.msg_are_you_sure_delete_account), getString(R
                    .string.text_yes), getString(R
                    .string.text_no)) {
                @Override
                public void onNegativeClick() {
                    dismissDeleteAccountDialog();
                }

                @Override
                public void onPositiveClick() {
                    dismissDeleteAccountDialog();
                    confirmPasswordAndUpdate(true);
                }
            };
            deleteAccountDialog.show();
        }
    }

    /**
     * A code whose trimmed length is not 6, such as "12345", shows a wrong-OTP toast and clears
     * verifiedPhone without calling the server. After a code of the right length is submitted the
     * dialog stays open; registerWithOtp closes it only on success.
     */
    private void showOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            return;
        }
        otpDialog = new OtpDialog(this, false, true) {
            @Override
            public void onNegative() {
                dismiss();
            }

            @Override
            public void onPositive(EditText etCountryCode, EditText etOtpCode) {
                if (etOtpCode.getText().toString().trim().length() == 6) {
                    registerWithOtp(etOtpCode.getText().toString());
                } else {
                    DialogUtils.showToast(getResources().getString(R.string.msg_otp_wrong), ProfileActivity.this);
                    verifiedPhone = "";
                }
            }
        };
        otpDialog.show();
    }

    /**
     * Shown when the system will no longer prompt. Exit calls finishAffinity, which finishes this
     * activity and those below it in the task. Settings opens the app settings under code 3, so
     * coming back runs checkCameraPermission again through onActivityResult.
     */
    private void showSettingsPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionDialog(this, getResources()
                .getString(R.string.msg_permission_notification), getResources()
                .getString(R.string.text_exit_caps), getResources()
                .getString(R.string.text_settings)) {
            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onPositiveClick() {
                dismissPermissionDialog();
                startActivityForResult(getAppSettingsIntent(),
                        3);
            }
        };
        permissionDialog.show();
    }

    /**
     * Accounts with no social id must type their current password, which is stored in
     * currentPassword before the delete or update runs. Empty input keeps the dialog open with a
     * toast. Accounts with a social id skip the dialog, and the chosen call runs at once.
     */
    private void confirmPasswordAndUpdate(final boolean isForDelete) {
        if (TextUtils.isEmpty(preferences.getSocialId())) {
            passwordConfirmDialog = new PasswordConfirmDialog(this,
                    getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.text_yes),
                    getResources().getString(R.string.text_no),
                    getResources().getString(R.string.text_pass_current_hint), false) {
                @Override
                public void onNeutral() {
                    dismiss();
                }

                @Override
                public void onNegative() {
                    dismiss();
                }

                @Override
                public void onPositive(EditText editText) {
                    currentPassword = editText.getText().toString();
                    if (!TextUtils.isEmpty(currentPassword)) {
                        passwordConfirmDialog.dismiss();
                        if (isForDelete) {
                            updateProfileWithPassword();
                        } else {
                            updateProfile();
                        }
                    } else {
                        DialogUtils.showToast(getString(R.string.msg_enter_password), ProfileActivity.this);
                    }
                }
            };
            passwordConfirmDialog.show();
        } else {
            if (isForDelete) {
                updateProfileWithPassword();
            } else {
                updateProfile();
            }
        }
    }

    private void setCountry(Country country) {
        countryCodeText.setText(preferences.getCountryPhoneCode());
    }


    /**
     * Email is switched only for accounts with no social id, so social accounts keep the email
     * locked by hidePasswordFields. The new-password field itself is not enabled here; only its
     * button and layout are, and the field waits for the change-password toggle in onClick.
     */
    private void setEditable(boolean editable) {
        etProfileFirstName.setEnabled(editable);
        etProfileLastName.setEnabled(editable);
        etProfileAddress.setEnabled(editable);
        etProfileContactNumber.setEnabled(editable);
        etProfileZipCode.setEnabled(editable);
        etProfileCity.setEnabled(editable);
        profileImage.setClickable(editable);
        countryCodeText.setEnabled(editable);
        if (TextUtils.isEmpty(preferences.getSocialId())) {
            etProfileEmail.setEnabled(editable);
            etProfileEmail.setFocusableInTouchMode(editable);
        }
        etProfileFirstName.setFocusableInTouchMode(editable);
        etProfileLastName.setFocusableInTouchMode(editable);
        etProfileAddress.setFocusableInTouchMode(editable);
        etProfileContactNumber.setFocusableInTouchMode(editable);
        etProfileZipCode.setFocusableInTouchMode(editable);
        etProfileCity.setFocusableInTouchMode(editable);
        if (editable) {
            etProfileFirstName.requestFocus();
        }
        changePasswordButton.setEnabled(editable);
        tilPassword.setEnabled(editable);

    }


    /**
     * Copies name, email and phone from preferences into the form. The stored picture is loaded at
     * 200 by 200 with a placeholder, which shows while it loads or if it has no source.
     */
    private void fillProfileFields() {
        etProfileFirstName.setText(preferences.getFirstName());
        etProfileLastName.setText(preferences.getLastName());
        etProfileEmail.setText(preferences.getEmail());
        etProfileContactNumber.setText(preferences.getPhoneNumber());

        Glide.with(this)
                .load(preferences.getProfilePic())
                .dontAnimate()
                .placeholder(R.drawable.ic_profile_placeholder)
                .override(200, 200)
                .into(profileImage);


    }

    /**
     * Previews the freshly cropped image and falls back to the placeholder if it can't be loaded.
     */
    private void loadProfileImage(Uri imageUri) {
        Glide.with(this)
                .load(imageUri)
                .error(R.drawable.ic_profile_placeholder)
                .into(profileImage);
    }

    /**
     * Creates an empty target file and passes its Uri as EXTRA_OUTPUT, so the camera writes the
     * full image there and returns under code 5. When DialogUtils.shouldUseFileProvider() is true,
     * the Uri is a FileProvider content Uri whose authority is the package name, with read and
     * write grants so the camera app can use it. Otherwise it is a plain file Uri.
     */
    private void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (DialogUtils.shouldUseFileProvider()) {
            picUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName(),
                    imageFileHelper.createImageFile());
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(imageFileHelper.createImageFile().getAbsoluteFile());
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(cameraIntent, 5);
    }

    /**
     * Used for social-login accounts: the email stays locked and the whole new-password section is
     * hidden.
     */
    private void hidePasswordFields() {
        etProfileEmail.setEnabled(false);
        passwordLayout.setVisibility(View.GONE);
    }

    /**
     * Builds text parts from the form. old_password is currentPassword for password accounts and
     * empty for social ones. A non-empty imagePath adds the file as a pictureData part; otherwise
     * the image part is null. The screen closes through onBackPressed only when the response is
     * successful and saveUserData also returns true; otherwise it stays in edit mode.
     */
    private void updateProfile() {
        HashMap<String, RequestBody> map = new HashMap<>();
        // The keyboard is hidden before the progress dialog appears over the form.
        hideKeyboard();
        DialogUtils.showProgressDialog(ProfileActivity.this);
        if (TextUtils.isEmpty(preferences.getSocialId())) {
            map.put("old_password", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(currentPassword));
        } else {
            map.put("old_password", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(""));
        }

        map.put("first_name", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(etProfileFirstName.getText().toString()));
        map.put("last_name", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(etProfileLastName.getText().toString()));
        // Empty unless the change-password toggle enabled the field and text was typed, because
        // turning the toggle off clears the field.
        map.put("new_password", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(etNewPassword.getText().toString()));
        map.put("phone", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(etProfileContactNumber.getText().toString()));
        map.put("user_id", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(preferences.getUserId()));
        map.put("email", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(etProfileEmail.getText().toString()));
        map.put("country_phone_code", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(countryCodeText.getText().toString()));
        map.put("city", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(etProfileCity.getText().toString().trim()));
        map.put("token", com.jalnoria.eber.parse.ApiClient.makeTextRequestBody(preferences.getSessionToken()));
        Call<UserDataResponse> call;
        if (!TextUtils.isEmpty(imagePath)) {
            call = com.jalnoria.eber.parse.ApiClient.getClient().create(ApiService.class)
                    .updateProfile(com.jalnoria.eber.parse.ApiClient.makeMultipartRequestBody(this, imagePath, "pictureData")
                            , map);
        } else {
            call = com.jalnoria.eber.parse.ApiClient.getClient().create(ApiService.class)
                    .updateProfile(null, map);
        }
        call.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                DialogUtils.hideProgressDialog();
                if (parseContent.isSuccessful(response) && parseContent.saveUserData(response.body(), false, true)) {
                    onBackPressed();
                }

            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                AppLogger.logError(ProfileActivity.class.getSimpleName(), t);
                DialogUtils.hideProgressDialog();
                DialogUtils.showHttpErrorToast(ProfileActivity.this, 0, t.getMessage());
            }
        });

    }

    /**
     * Asks the server to send an OTP to the current country code and number. captcha_token is
     * added only when reCAPTCHA is enabled, so the null token from requestVerification is never
     * put. Success opens the OTP dialog, and a failure body shows its error code.
     */
    private void sendVerificationCode(String token) {
        DialogUtils.showProgressDialog(ProfileActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            if (preferences.isRecaptchaEnabled())
                jsonObject.put("captcha_token", token);
            jsonObject.put("phone", etProfileContactNumber.getText());
            jsonObject.put("country_phone_code", countryCodeText.getText().toString());
            jsonObject.put("type", 1);
            jsonObject.put("device_type", "android");
            Call<VerificationResponse> call = com.jalnoria.eber.parse.ApiClient
                    .getClient().create(ApiService.class)
                    .sendOtp(com.jalnoria.eber.parse.ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    DialogUtils.hideProgressDialog();

                    if (parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            showOtpDialog();
                        } else {
                            DialogUtils.showErrorToast(response.body().getErrorCode(), ProfileActivity.this);

                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    AppLogger.logError(ProfileActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(ProfileActivity.this, 0, t.getMessage());
                }
            });

        } catch (JSONException e) {
            AppLogger.logError("RegisterActivity", e);
        }
    }


    // Fetches a captcha token first when the server requires one.
    private void requestVerification() {

        if (preferences.isRecaptchaEnabled())
            fetchRecaptchaToken(ProfileActivity.this::onCaptchaVerified);
        else sendVerificationCode(null);

    }

    /**
     * Opens the crop screen with guidelines shown. Its reply returns under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE and goes to handleCropResult.
     */
    private void cropImage(Uri picUri) {
        CropImage.activity(picUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard() {

        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks the rules in a fixed order and stops at the first one that fails: first name present,
     * new password valid if one was typed, number present, number accepted by
     * DialogUtils.isInvalidPhoneNumber with the stored max and min lengths, and email valid if
     * typed or required. The failing field gets focus and an error message. It returns true only
     * when no message was set.
     */
    protected boolean validateInputs() {
        errorMessage = null;
        Validator validatorPassword, validatorEmail;
        validatorEmail = InputValidators.validateEmail(this, etProfileEmail.getText().toString().trim());
        validatorPassword = InputValidators.validatePassword(this, etNewPassword.getText().toString().trim());
        if (TextUtils.isEmpty(etProfileFirstName.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_name);
            etProfileFirstName.requestFocus();
            etProfileFirstName.setError((errorMessage));
        } else if (!TextUtils.isEmpty(etNewPassword.getText().toString().trim()) && !validatorPassword.isValid()) {
            errorMessage = validatorPassword.getErrorMsg();
            etNewPassword.setError((errorMessage));
            etNewPassword.requestFocus();
            // The toggle tint is set to CLEAR while the error is shown. The text watcher on
            // etNewPassword sets it back to MULTIPLY on the next edit.
            tilPassword.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);

        } else if (TextUtils.isEmpty(etProfileContactNumber.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_number);
            etProfileContactNumber.setError((errorMessage));
            etProfileContactNumber.requestFocus();
        } else if (DialogUtils.isInvalidPhoneNumber(etProfileContactNumber.getText().toString(), preferences.getMaxPhoneNumberLength(), preferences.getMinPhoneNumberLength())) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            etProfileContactNumber.requestFocus();
            etProfileContactNumber.setError(errorMessage);
        } else if ((!TextUtils.isEmpty(etProfileEmail.getText().toString().trim()) || preferences.isEmailRequired())
                && !validatorEmail.isValid()) {
            errorMessage = validatorEmail.getErrorMsg();
            etProfileEmail.requestFocus();
            etProfileEmail.setError((errorMessage));
        }


        return TextUtils.isEmpty(errorMessage);

    }

    /**
     * With both camera and image-read permissions granted, it offers camera or gallery. Otherwise
     * it requests both under code 3, whose answer comes back through onRequestPermissionsResult.
     * It also runs again after returning from the settings screen.
     */
    protected void checkCameraPermission() {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermissionCheck = ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED && storagePermissionCheck == PackageManager.PERMISSION_GRANTED) {
            imageSourceDialog = new ImageSourceDialog(this) {
                @Override
                public void onCamera() {
                    imageSourceDialog.dismiss();
                    captureImage();
                }

                @Override
                public void onGallery() {
                    imageSourceDialog.dismiss();
                    openGallery();
                }
            };
            imageSourceDialog.show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES},
                    3);
        }
    }

    /**
     * True closes the no-internet dialog and false shows it.
     */
    @Override
    public void onNetworkChanged(boolean isLoading) {
        if (isLoading) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Trip approval and decline need no handling on this screen.
     */
    @Override
    public void onTripDeclined() {

    }

    @Override
    public void onTripApproved() {

    }

    /**
     * The camera reply is used only on RESULT_OK, because a cancel leaves nothing to crop. Code 3
     * rechecks permissions whatever the result, since the user may have changed them in settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    onCameraResult();
                }
                break;
            case 4:
                onGalleryResult(data);
                break;
            case 3:
                checkCameraPermission();
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCropResult(resultCode, data);
                break;
        }
    }


    /**
     * The slide animation is set after finishing so it applies to the exit transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The change-password button toggles the new-password field. Turning it off also clears the
     * text, so no new password is sent. The toolbar icon saves in edit mode and enters edit mode
     * otherwise.
     */
    @Override
    public void onClick(View v) {
        int view = v.getId();
        if (view == R.id.ivProfileImage) {
            checkCameraPermission();
        } else if (view == R.id.btnChangePassword) {
            if (etNewPassword.isEnabled()) {
                etNewPassword.setEnabled(false);
                changePasswordButton.setText(getResources().getString(R.string.text_change));
                etNewPassword.getText().clear();
            } else {
                etNewPassword.setEnabled(true);
                changePasswordButton.setText(getResources().getString(R.string.text_cancel));
                etNewPassword.requestFocus();
            }
        } else if (view == R.id.ivToolbarIcon) {

            if (editMode) {
                if (validateInputs()) {

                    // A changed phone number has to be verified by OTP before saving.
                    if (preferences.isPhoneVerificationRequired()) {
                        // An unchanged number and country code need no new OTP, even when
                        // verification is required.
                        if (TextUtils.equals(etProfileContactNumber.getText().toString(), preferences.getPhoneNumber()) && TextUtils.equals(countryCodeText.getText().toString(), preferences.getCountryPhoneCode())) {
                            confirmPasswordAndUpdate(false);

                        } else if (TextUtils.equals(verifiedPhone, countryCodeText.getText().toString() + etProfileContactNumber.getText().toString())) {
                            confirmPasswordAndUpdate(false);
                        } else {
                            requestVerification();
                        }

                    } else {
                        confirmPasswordAndUpdate(false);
                    }
                }
            } else {
                setEditable(true);
                editMode = true;
                // The edit icon becomes a done icon, so the next tap goes through validation and
                // saving.
                setToolbarIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_black_24dp), this);
            }

        } else if (view == R.id.tvDeleteAccount) {
            showDeleteAccountDialog();
        }

    }


    /**
     * Views are bound before fillProfileFields and setEditable(false), which read and change them.
     * Social accounts then lose the password section, and the gender layouts are always hidden
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_profile));
        setToolbarIcon(ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_black_24dp), this);
        imageFileHelper = new ImageFileHelper(this);
        editMode = false;
        etProfileEmail = (MyFontEdittextView) findViewById(R.id.etProfileEmail);
        etProfileFirstName = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
        etProfileLastName = (MyFontEdittextView) findViewById(R.id.etProfileLastName);
        etProfileAddress = (MyFontEdittextView) findViewById(R.id.etProfileAddress);
        etProfileZipCode = (MyFontEdittextView) findViewById(R.id.etProfileZipCode);
        etProfileContactNumber = (MyFontEdittextView) findViewById(R.id.etProfileContactNumber);
        etNewPassword = (MyFontEdittextView) findViewById(R.id.etNewPassword);
        etProfileCity = (MyFontEdittextView) findViewById(R.id.etProfileCity);
        countryCodeText = (MyFontTextViewMedium) findViewById(R.id.tvProfileCountryCode);
        profileImage = (ImageView) findViewById(R.id.ivProfileImage);
        passwordLayout = (LinearLayout) findViewById(R.id.llNewPassword);
        genderSelectLayout = (LinearLayout) findViewById(R.id.llSelectGender);
        genderLayout = (LinearLayout) findViewById(R.id.llGender);
        changePasswordButton = (Button) findViewById(R.id.btnChangePassword);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
        changePasswordButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        deleteAccountView = (MyFontTextView) findViewById(R.id.tvDeleteAccount);
        deleteAccountView.setOnClickListener(this);
        // The new-password field starts disabled and empty, so no new_password text is sent until
        // the change-password toggle is used.
        etNewPassword.setEnabled(false);
        etNewPassword.getText().clear();

        fillProfileFields();
        setEditable(false);
        countryCodes = CurrentTrip.getInstance().getCountries();

        setCountry(CurrentTrip.getInstance().getCurrent_country());
        if (!TextUtils.isEmpty(preferences.getSocialId())) {
            hidePasswordFields();
        }
        genderSelectLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);

        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tilPassword.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
        // With long click off there is no text selection menu to paste from, and the input type
        // limits the keyboard to digits.
        etProfileContactNumber.setLongClickable(false);
        etProfileContactNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        etProfileContactNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // A number with a leading zero is cleared.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A leading zero empties the whole field, so typing "0" or pasting "0123" leaves
                // nothing. The setText call runs this watcher again, and that second pass sees an
                // empty field and stops.
                if (etProfileContactNumber.getText().toString().startsWith("0"))
                    etProfileContactNumber.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 3 is handled. An empty result array, which Android delivers when the request
        // is interrupted, is ignored.
        if (grantResults.length > 0 && requestCode == 3) {
            handlePermissionResult(grantResults);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored picUri means the activity was recreated during the image flow, for example
        // while the camera app was in front. Edit mode and the done icon are restored so the new
        // picture can still be saved.
        picUri = savedInstanceState.getParcelable("picUri");
        if (picUri != null) {
            setEditable(true);
            editMode = true;
            setToolbarIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_black_24dp), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The trip and network listeners are registered again on every resume.
        setTripListener(this);
        setNetworkListener(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // picUri is written before super so it survives a recreation while the camera or crop
        // screen is open; onRestoreInstanceState reads it back.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onToolbarAction() {
        // The toolbar's back action behaves like the system back, including the slide animation.
        onBackPressed();
    }


}
