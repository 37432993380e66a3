/*
 * Settings screen that keeps three notification-sound switches in preferences, shows the saved
 * language, and manages a server-side list of emergency contacts. onCreate binds the views and
 * loads each switch from preferences. It then builds the contact list and its adapter before
 * fetching the saved contacts. Adding a contact runs through a confirm dialog, a permission check
 * (request code 5), the system contact picker (request code 10), onActivityResult, and finally
 * addEmergencyContact. Every network call shows the progress dialog first and hides it in its
 * callbacks, which change the one shared emergencyContactList in place and then refresh the
 * adapter.
 */
package com.jalnoria.eber;

import android.Manifest;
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

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.components.TwoButtonDialog;
import com.jalnoria.eber.components.LanguageDialog;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.PermissionDialog;
import com.jalnoria.eber.models.datamodels.EmergencyContact;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.EmergencyContactResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import app.adapter.EmergencyContactAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reacts to the three sound switches through onCheckedChanged, and to clicks through onClick,
 * which is registered with setOnClickListener(this).
 */
public class SettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private MyFontTextView tvVersion, tvLanguage, tvMaxContacts;
	private LinearLayout inNotification;
	/**
	 * All three switches share one listener, and onCheckedChanged tells them apart by view id.
	 */
	private SwitchCompat tripStatusOnOff, driverArrivedOnOff,
			pushNotificationOnOff;
	private MyFontButton btnAddContact;

	/**
	 * Created once in setEmergencyContactList and handed to the adapter, so the network callbacks
	 * edit this same list and then notify the adapter.
	 */
	private List<EmergencyContact> emergencyContactList;
	private RecyclerView rcvEmergencyContact;
	private EmergencyContactAdapter emergencyContactAdapter;

	/**
	 * The dialogs are kept in fields so the show methods can skip opening a second one while one
	 * is already showing.
	 */
	private LanguageDialog languageDialog;
	private TwoButtonDialog confirmDialog;
	private PermissionDialog permissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setupToolbar();

		this.setTitleText(getResources().getString(R.string.text_settings));
		tvVersion = (MyFontTextView) findViewById(R.id.tvVersion);
		tripStatusOnOff = (SwitchCompat) findViewById(R.id.switchTripStatusSound);
		driverArrivedOnOff = (SwitchCompat) findViewById(R.id.switchDriverArrivedSound);
		pushNotificationOnOff = (SwitchCompat) findViewById(R.id.switchPushNotificationSound);
		tvLanguage = (MyFontTextView) findViewById(R.id.tvLanguage);
		inNotification = (LinearLayout) findViewById(R.id.llNotification);
		// Listeners are attached before setChecked, so a switch whose saved value is true fires
		// onCheckedChanged and writes that same value back to preferences.
		pushNotificationOnOff.setOnCheckedChangeListener(this);
		driverArrivedOnOff.setOnCheckedChangeListener(this);
		tripStatusOnOff.setOnCheckedChangeListener(this);
		tvLanguage.setOnClickListener(this);
		tripStatusOnOff.setChecked(preferences.isTripRequestAcceptOrCancelSound());
		driverArrivedOnOff.setChecked(preferences.isProviderAcceptOrArrivedSound());
		pushNotificationOnOff.setChecked(preferences.isPushNotificationSound());

		// From API 26 (O) onward the notification section is hidden, so the three sound switches
		// are only visible on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			inNotification.setVisibility(View.GONE);
		} else {
			inNotification.setVisibility(View.VISIBLE);
		}
		tvVersion.setText(getAppVersion());
		btnAddContact = (MyFontButton) findViewById(R.id.btnAddContact);
		tvMaxContacts = (MyFontTextView) findViewById(R.id.tvMaxContacts);
		btnAddContact.setOnClickListener(this);
		findViewById(R.id.llLanguage).setOnClickListener(this);
		// setEmergencyContactList must run before getAllEmergencyContacts, because the fetch
		// callback adds to emergencyContactList and notifies emergencyContactAdapter, and both are
		// created there.
		setLanguageName();
		setEmergencyContactList();
		getAllEmergencyContacts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are registered again on every resume, so network and trip events reach this
		// screen while it is in front.
		setNetworkListener(this);
		setTripListener(this);
	}

	@Override
	public void onNetworkChanged(boolean isConnected) {
		// The no-internet dialog stays up until a later change reports a connection.
		if (isConnected) {
            dismissInternetDialog();
		} else {
            showNoInternetDialog();
		}
	}

	/**
	 * Left empty: trip decisions change nothing on this screen.
	 */
	@Override
	public void onTripDeclined() {
	}

	@Override
	public void onTripApproved() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 (the contact picker) is handled only with RESULT_OK; request code 5
		// passes whatever the result.
		if (resultCode == RESULT_OK || requestCode == 5) {
			switch (requestCode) {
				// Request code 5 comes back here from the app settings screen, whatever its result, so
				// the permission and the 5-contact limit are checked again rather than assumed.
				case 5:
					checkContactPermission();
					break;
				// Reads each row of the picked contact, sends it to addEmergencyContact if it has
				// a phone number, and shows a toast if it does not.
				case 10:
					Uri contactUri = data.getData();
					Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
							if (Integer.parseInt(hasNumber) > 0) {
								String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
								// Strips every '-' and ' ' before the number is sent, so "12-34
								// 56" becomes "123456".
								for (int i = 0; i < phone.length(); i++) {
									phone = phone.replace("-", "");
									phone = phone.replace(" ", "");
								}
								addEmergencyContact(name, phone);
							} else {
								DialogUtils.showToast(getResources().getString(
										R.string.msg_selected_contact_is_empty), this);
							}
						}
					}
					cursor.close();
					break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array is ignored, and only request code 5 (contacts) is acted on.
		if (grantResults.length > 0) {
			switch (requestCode) {
				case 5:
					handleContactPermissionResult(grantResults);
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide animations reverse the entry transition, so the screen leaves towards the
		// right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onToolbarAction() {
		onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch id maps to its own preference setter, and the new state is saved straight
		// away with no server call.
		switch (buttonView.getId()) {
			case R.id.switchTripStatusSound:
				preferences.setTripRequestAcceptOrCancelSound(isChecked);
				break;
			case R.id.switchDriverArrivedSound:
				preferences.setProviderAcceptOrArrivedSound(isChecked);
				break;
			case R.id.switchPushNotificationSound:
				preferences.setPushNotificationSound(isChecked);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// The language text and its whole row both open the same dialog.
		switch (view.getId()) {
			case R.id.tvLanguage:
			case R.id.llLanguage:
				showLanguageDialog();
				break;
			case R.id.btnAddContact:
				showAddContactAlert();
				break;
		}
	}

	/**
	 * Builds the adapter as an anonymous subclass whose position callbacks look up the contact in
	 * emergencyContactList, so positions must match that list.
	 */
	private void setEmergencyContactList() {
		emergencyContactList = new ArrayList<EmergencyContact>();
		emergencyContactAdapter = new EmergencyContactAdapter(emergencyContactList) {
			@Override
			public void onDeleteContact(int position) {
				deleteEmergencyContact(emergencyContactList.get(position)
						.getId(), position);
			}

			@Override
			public void onShareRideDetailChanged(int position, boolean isSwitchOn) {
				// Resends the contact's current name, phone and id, with the share flag set to 1
				// when the switch is on and 0 when it is off.
				if (isSwitchOn) {
					updateEmergencyContact(emergencyContactList.get(position)
							.getName(), emergencyContactList.get(position)
							.getPhone(), emergencyContactList.get(position)
							.getId(), 1, position);
				} else {
					updateEmergencyContact(emergencyContactList.get(position)
							.getName(), emergencyContactList.get(position)
							.getPhone(), emergencyContactList.get(position)
							.getId(), 0, position);
				}
			}
		};
		rcvEmergencyContact = (RecyclerView) findViewById(R.id.rcvEmergencyContact);
		rcvEmergencyContact
				.setLayoutManager(new LinearLayoutManager(SettingActivity.this));
		rcvEmergencyContact.setAdapter(emergencyContactAdapter);
		rcvEmergencyContact.addItemDecoration(new DividerItemDecoration(SettingActivity.this,
				LinearLayout.VERTICAL));
		// Nested scrolling is turned off so the list scrolls with the page around it.
		rcvEmergencyContact.setNestedScrollingEnabled(false);
	}

	/**
	 * Without READ_CONTACTS this asks for it with code 5, and the answer comes back in
	 * onRequestPermissionsResult. With it, the picker opens only while fewer than five contacts
	 * are held: at 4 it opens, at 5 a toast is shown.
	 */
	private void checkContactPermission() {
		if (ContextCompat.checkSelfPermission(SettingActivity.this,
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(SettingActivity.this,
					new String[] { Manifest.permission.READ_CONTACTS },
					5);
		} else {
			if (emergencyContactList != null
					&& emergencyContactList.size() < 5) {
				selectContact();
			} else {
				DialogUtils.showToast(
						getString(R.string.msg_add_max_5_contact), this);
			}

		}
	}

	/**
	 * Only grantResults[0] is read, because each request here asks for READ_CONTACTS alone.
	 */
	private void handleContactPermissionResult(int[] grantResults) {
		switch (grantResults[0]) {
		case PackageManager.PERMISSION_GRANTED:
			// On a grant the picker opens directly, skipping the five-contact check that
			// checkContactPermission does.
			selectContact();
			break;
		case PackageManager.PERMISSION_DENIED:
			// A rationale is shown when the system allows one; otherwise the denied dialog offers
			// the app settings screen.
			if (ActivityCompat.shouldShowRequestPermissionRationale(SettingActivity.this,
					Manifest.permission.READ_CONTACTS)) {
				showPermissionRationale();
			} else {
				showPermissionDeniedDialog();
			}
			break;
		}
	}

	/**
	 * Clears the field as well as dismissing, so the guards in the show methods treat the dialog
	 * as gone.
	 */
	private void dismissPermissionDialog() {
		if (permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
			permissionDialog = null;
		}
	}

	/**
	 * On the rationale dialog, the negative button opens the main drawer screen and the positive
	 * button asks again with code 5, which leads back to onRequestPermissionsResult.
	 */
	private void showPermissionRationale() {
		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}

		permissionDialog = new PermissionDialog(SettingActivity.this, getResources()
				.getString(R.string.msg_reason_for_permission_contacts),
				getString(R.string.text_i_am_sure),
				getString(R.string.text_re_try)) {
			@Override
			public void onNegativeClick() {
				dismissPermissionDialog();
				SettingActivity.this.openMainDrawerActivity();
			}

			@Override
			public void onPositiveClick() {
				ActivityCompat.requestPermissions(SettingActivity.this,
						new String[] { Manifest.permission.READ_CONTACTS },
						5);
				dismissPermissionDialog();
			}
		};
		permissionDialog.show();
	}

	/**
	 * Used when the system gives no rationale. Exit closes every activity in the task, and
	 * Settings opens the app settings screen with code 5.
	 */
	private void showPermissionDeniedDialog() {
		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}
		permissionDialog = new PermissionDialog(SettingActivity.this, getResources()
				.getString(R.string.msg_permission_notification),
				getResources().getString(R.string.text_exit_caps),
				getResources().getString(R.string.text_settings)) {
			@Override
			public void onNegativeClick() {
				dismissPermissionDialog();
				finishAffinity();
			}

			@Override
			public void onPositiveClick() {
				dismissPermissionDialog();
				// When the user returns from app settings, onActivityResult case 5 runs
				// checkContactPermission again.
				startActivityForResult(getAppSettingsIntent(), 5);
			}
		};

		permissionDialog.show();
	}

	/**
	 * language_code and language_name are parallel arrays: the name at index i belongs to the code
	 * at index i. If no code matches the saved one, tvLanguage keeps its layout text.
	 */
	private void setLanguageName() {
		TypedArray languageCode;
		TypedArray languageName;
		languageCode = getResources().obtainTypedArray(R.array.language_code);
		languageName = getResources().obtainTypedArray(R.array.language_name);
		int size = languageCode.length();
		for (int index = 0; index < size; index++) {
			if (TextUtils.equals(preferences.getLanguageCode(),
					languageCode.getString(index))) {
				tvLanguage.setText(languageName.getString(index));
				break;
			}
		}
		// Both TypedArrays are recycled once the lookup is done, whether or not a match was found.
		languageCode.recycle();
		languageName.recycle();

	}

	/**
	 * Sets the phone content type so the picker offers phone entries, and its result returns to
	 * onActivityResult under code 10.
	 */
	private void selectContact() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(intent, 10);
	}

	/**
	 * New contacts are sent with is_always_share_ride_detail set to 1, so sharing starts on. On
	 * success the server's own contact object is appended rather than the picked name and phone.
	 */
	private void addEmergencyContact(String name, String phone) {
		DialogUtils.showProgressDialog(SettingActivity.this);
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", preferences.getUserId());
			object.put("phone", phone);
			object.put("name", name);
			object.put("token", preferences.getSessionToken());
			object.put("is_always_share_ride_detail", 1);
			Call<EmergencyContactResponse> call = ApiClient.getClient()
					.create(ApiService.class)
					.addEmergencyContact(ApiClient.makeJSONRequestBody(object));
			call.enqueue(new Callback<EmergencyContactResponse>() {
				@Override
				public void onFailure(Call<EmergencyContactResponse> call, Throwable t) {
                    AppLogger.logError(SettingActivity.class.getSimpleName(),t);
					DialogUtils.hideProgressDialog();
					DialogUtils.showHttpErrorToast(SettingActivity.this, 0, t.getMessage());
				}

				@Override
				public void onResponse(Call<EmergencyContactResponse> call, Response<EmergencyContactResponse> response) {
					// The progress dialog is hidden on every outcome, including failed server
					// responses and error codes.
					if (SettingActivity.this.parseContent.isSuccessful(response)) {
						if (response.body().isSuccess()) {
							emergencyContactList.add(response.body().getEmergencyContactData());
							// Updates the limit label from the new size, for example from 4 to 5
							// contacts, which hides it.
							updateMaxContactsVisibility(emergencyContactList);
							emergencyContactAdapter.notifyDataSetChanged();
						} else {
							DialogUtils.showErrorToast(response.body().getErrorCode(), SettingActivity.this);
						}
					}
					DialogUtils.hideProgressDialog();
				}
			});
		} catch (JSONException e) {
			AppLogger.logError("EmergencyContact", e);
		}
	}

	/**
	 * Only user_id and token are sent. The result is appended with addAll to whatever the list
	 * already holds, and this runs once from onCreate.
	 */
	private void getAllEmergencyContacts() {
		DialogUtils.showProgressDialog(SettingActivity.this);
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", preferences.getUserId());
			object.put("token", preferences.getSessionToken());

			Call<AllEmergencyContactsResponse> call = ApiClient.getClient()
					.create(ApiService.class)
					.getAllEmergencyContacts(ApiClient.makeJSONRequestBody(object));
			call.enqueue(new Callback<AllEmergencyContactsResponse>() {
				@Override
				public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable t) {
					AppLogger.logError(SettingActivity.class.getSimpleName(), t);
					DialogUtils.hideProgressDialog();
					DialogUtils.showHttpErrorToast(SettingActivity.this, 0, t.getMessage());
				}

				@Override
				public void onResponse(Call<AllEmergencyContactsResponse> call, Response<AllEmergencyContactsResponse> response) {
					if (SettingActivity.this.parseContent.isSuccessful(response)
							&& response.body() != null) {
						// When the server reports no success, no toast is shown and the list stays
						// as it was.
						if (response.body().isSuccess()) {
							emergencyContactList.addAll(response.body().getEmergencyContactData());
							emergencyContactAdapter.notifyDataSetChanged();
							updateMaxContactsVisibility(emergencyContactList);
						}
					}
					DialogUtils.hideProgressDialog();
				}
			});
		} catch (JSONException e) {
			AppLogger.logError("EmergencyContact", e);
		}
	}

	/**
	 * The position is the one the adapter reported when delete was tapped, and the entry at that
	 * position is removed only after the server confirms.
	 */
	private void deleteEmergencyContact(String id, final int position) {
		DialogUtils.showProgressDialog(SettingActivity.this);
		JSONObject object = new JSONObject();
		try {
			object.put("emergency_contact_detail_id", id);
			object.put("token", preferences.getSessionToken());
			object.put("user_id", preferences.getUserId());
			Call<IsSuccessResponse> call = ApiClient.getClient()
					.create(ApiService.class)
					.deleteEmergencyContact(ApiClient.makeJSONRequestBody(object));
			call.enqueue(new Callback<IsSuccessResponse>() {
				@Override
				public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(SettingActivity.class.getSimpleName(),t);
                    DialogUtils.hideProgressDialog();
                    DialogUtils.showHttpErrorToast(SettingActivity.this, 0, t.getMessage());
				}

				@Override
				public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
					// Here the progress dialog is hidden before the response is checked, unlike
					// the add and update callbacks.
					DialogUtils.hideProgressDialog();
					if (SettingActivity.this.parseContent.isSuccessful(response)) {
						if (response.body().isSuccess()) {
							// Removing by index moves later entries up by one, so the adapter is
							// notified of the whole data set.
							emergencyContactList.remove(position);
							emergencyContactAdapter.notifyDataSetChanged();
							updateMaxContactsVisibility(emergencyContactList);
						}
					}
				}
			});
		} catch (JSONException e) {
			AppLogger.logError("EmergencyContact", e);
		}

	}

	/**
	 * Sends the full contact (name, phone, id) along with the share flag as 0 or 1.
	 */
	private void updateEmergencyContact(String name, String phone, String id, int isAlwaysShareRideDetail, final int position) {
		DialogUtils.showProgressDialog(SettingActivity.this);
		JSONObject object = new JSONObject();
		try {
			object.put("phone", phone);
			object.put("name", name);
			object.put("emergency_contact_detail_id", id);
			object.put("user_id", preferences.getUserId());
			object.put("token", preferences.getSessionToken());
			object.put("is_always_share_ride_detail", isAlwaysShareRideDetail);

			Call<EmergencyContactResponse> call = ApiClient.getClient()
					.create(ApiService.class)
					.updateEmergencyContact(ApiClient.makeJSONRequestBody(object));
			call.enqueue(new Callback<EmergencyContactResponse>() {
				@Override
				public void onFailure(Call<EmergencyContactResponse> call, Throwable t) {
					AppLogger.logError(SettingActivity.class.getSimpleName(),t);
                    DialogUtils.hideProgressDialog();
					DialogUtils.showHttpErrorToast(SettingActivity.this, 0, t.getMessage());
				}

				@Override
				public void onResponse(Call<EmergencyContactResponse> call, Response<EmergencyContactResponse> response) {
					if (SettingActivity.this.parseContent.isSuccessful(response)) {
						// On success only the share flag of the entry at position is replaced,
						// with the value the server returns, and the adapter is not notified here.
						if (response.body().isSuccess()) {
							emergencyContactList.get(position)
									.setIsAlwaysShareRideDetail(response.body()
											.getEmergencyContactData()
											.getIsAlwaysShareRideDetail());
						} else {
							DialogUtils.showErrorToast(response.body()
									.getErrorCode(), SettingActivity.this);
						}
					}
                    DialogUtils.hideProgressDialog();
				}
			});
		} catch (JSONException e) {
            AppLogger.logError("EmergencyContact", e);
		}
	}

	/**
	 * The limit label is shown below five contacts and hidden at five or more: 3 shows it, 5 hides
	 * it.
	 */
	private void updateMaxContactsVisibility(List<EmergencyContact> emergencyContactList) {
		if (emergencyContactList.size() >= 5) {
			tvMaxContacts.setVisibility(View.GONE);
		} else {
			tvMaxContacts.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A fresh confirm dialog is built on each tap, and OK leads to checkContactPermission.
	 */
	private void showAddContactAlert() {
		confirmDialog = new TwoButtonDialog(SettingActivity.this,
				getResources().getString(R.string.text_alert),
				getResources().getString(R.string.msg_alert_contact_list),
				getResources().getString(R.string.text_ok),
				getResources().getString(R.string.text_cancel)) {

			@Override
			public void onPositiveClick() {
				confirmDialog.dismiss();
				checkContactPermission();
			}

			@Override
			public void onNegativeClick() {
				confirmDialog.dismiss();
			}
		};
		confirmDialog.show();
	}

	/**
	 * Returns early if a language dialog is already open, so only one is shown at a time.
	 */
	private void showLanguageDialog() {
		if (languageDialog != null && languageDialog.isShowing()) {
			return;
		}
		languageDialog = new LanguageDialog(this) {

			@Override
			public void onLanguageSelected(String languageName, String languageCode) {
				tvLanguage.setText(languageName);
				// A different code is saved, then every activity in the task is closed and the
				// splash screen is opened, so the app starts again in the new language. Choosing
				// the current language only updates the label.
				if (!TextUtils.equals(preferences.getLanguageCode(), languageCode)) {
					preferences.setLanguageCode(languageCode);
					finishAffinity();
					openSplashScreen();
				}
				dismiss();
			}
		};
		languageDialog.show();
	}

}
