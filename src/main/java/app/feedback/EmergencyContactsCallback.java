package app.feedback;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.google.android.gms.location.LocationSettingsResponse;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.parse.ParseContent;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Once emergency contacts load successfully, this checks the location setting (request 38) and
 * then opens the SOS dialog. The progress dialog is hidden first on every path.
 */
class EmergencyContactsCallback implements Callback {
  final TripFragment tripFragment;


  EmergencyContactsCallback(TripFragment tripFragment) {
    this.tripFragment = tripFragment;
  }

  @Override
  public void onResponse(Call call, Response response) {
    DialogUtils.hideProgressDialog();
    if (ParseContent.getInstance().isSuccessful(response)) {
      if (Objects.requireNonNull(((AllEmergencyContactsResponse) response.body())).isSuccess()) {
        // Both callbacks given to checkLocationSetting open the SOS dialog with 10, so the dialog
        // appears whichever callback the location check invokes.
        tripFragment.mainActivity.locationHelper.checkLocationSetting(tripFragment.mainActivity,38
          ,this::openSosDialog,this::openSosDialog);
      } else {
        // Any unsuccessful response is reported as having no emergency contact, whatever the
        // server's error code.
        DialogUtils.showToast(tripFragment.mainActivity.getResources().getString(R.string.text_no_emergency_contact)
          , tripFragment.mainActivity);
      }
    }
  }

  private void openSosDialog(LocationSettingsResponse settings) {
    tripFragment.showSosDialog(10);
  }
  private void openSosDialog() {
    tripFragment.showSosDialog(10);
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    AppLogger.logError(TripFragment.class.getSimpleName(), t);
    DialogUtils.hideProgressDialog();
    DialogUtils.showHttpErrorToast(tripFragment.getActivity(), 0, t.getMessage());
  }
}
