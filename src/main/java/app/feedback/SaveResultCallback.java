/*
 * Handles the reply to a TripFragment save request. It hides the progress dialog, then shows the
 * server message on success or the error code on a false flag; network failures are logged and
 * shown as an HTTP error toast.
 */
package app.feedback;

import utils.DialogUtils;
import utils.AppLogger;

import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ParseContent;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveResultCallback implements Callback {
    final TripFragment tripFragment;

    SaveResultCallback(TripFragment tripFragment) {
        this.tripFragment = tripFragment;
    }

    @Override
    public void onResponse(Call call, Response response) {
        DialogUtils.hideProgressDialog();
        if (ParseContent.getInstance().isSuccessful(response)) {
            // requireNonNull throws NullPointerException if the body is null after isSuccessful
            // passes.
            if (Objects.requireNonNull(((IsSuccessResponse) response.body())).isSuccess()) {
                DialogUtils.showMessageToast(((IsSuccessResponse) response.body()).getMessage(), tripFragment.mainActivity);
            } else {
                DialogUtils.showErrorToast(((IsSuccessResponse) response.body()).getErrorCode(), tripFragment.mainActivity);
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        DialogUtils.hideProgressDialog();
        AppLogger.logError(TripFragment.class.getSimpleName(), t);
        DialogUtils.showHttpErrorToast(tripFragment.getActivity(), 0, t.getMessage());
    }
}
