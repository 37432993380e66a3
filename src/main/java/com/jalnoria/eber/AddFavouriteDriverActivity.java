/*
 * Searches drivers by free text and lists the results, with a remove action on each row.
 * searchDrivers replaces the contents of the shared drivers list with the server's provider list.
 * removeFavouriteDriver calls removeFavourite for the row's provider and drops that row once the
 * server confirms. Both paths change the list in place and then notify the adapter, which was
 * built over that same list. Leaving, by back or by the toolbar, always finishes with RESULT_OK.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;
import com.jalnoria.eber.models.responsemodels.FavouriteDriverResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;

import app.adapter.FavouriteDriverAdapter;
import app.feedback.FeedbackFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFavouriteDriverActivity extends BaseActivity {

    /**
     * Raw list of FavouriteDriver items, given to the adapter in setupRecyclerView. Search clears
     * and refills it, and removal deletes from it by index.
     */
    private final ArrayList drivers = new ArrayList();
    private EditText searchDriverInput;
    private FavouriteDriverAdapter driversAdapter;
    private TextView noDriverText;

    /**
     * The position is the adapter row that was tapped. The provider id is read from it before the
     * request, but the row is removed only after the server reports success; on failure the list
     * is left unchanged.
     */
    private void removeFavouriteDriver(final int position) {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("provider_id",
                    ((FavouriteDriver) drivers.get(position)).getId());
            ApiClient.getClient().create(ApiService.class)
                    .removeFavourite(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call,
                                              Throwable t) {
                            AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(AddFavouriteDriverActivity.this, 0,
                                    t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            DialogUtils.hideProgressDialog();
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // drivers is a raw ArrayList, so passing an int calls
                                    // remove(int) and drops the row at that index rather than
                                    // searching for an equal object.
                                    drivers.remove(position);
                                    driversAdapter.notifyDataSetChanged();
                                    DialogUtils
                                            .showMessageToast(response.body().getMessage(),
                                                    AddFavouriteDriverActivity.this);
                                } else {
                                    DialogUtils.showErrorToast(
                                            response.body().getErrorCode(),
                                            AddFavouriteDriverActivity.this
                                    );
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError("FeedbackFragment", e);
        }
    }

    /**
     * Wires each row's remove click to removeFavouriteDriver and turns the remove control on. It
     * runs in onCreate before the search views are looked up.
     */
    private void setupRecyclerView() {
        RecyclerView fvtDrivers = findViewById(R.id.rcvFavouriteDriver);
        fvtDrivers.setLayoutManager(new LinearLayoutManager(this));
        driversAdapter = new FavouriteDriverAdapter(drivers) {
            @Override
            public void onRemoveClick(int position) {
                removeFavouriteDriver(position);
            }
        };
        driversAdapter.setRemoveEnabled(true);
        fvtDrivers.setAdapter(driversAdapter);

    }

    /**
     * The keyboard search action runs the same trimmed search as the button. Returning true
     * consumes that action; any other action returns false so the default handling still runs.
     */
    private boolean onEditorAction(TextView view, int expId, KeyEvent keyEvent) {
        if (expId == EditorInfo.IME_ACTION_SEARCH) {
            searchDrivers(searchDriverInput.getText().toString().trim());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onNetworkChanged(boolean loading) {
        // true dismisses the no-internet dialog, false shows it.
        if (loading) {
            dismissInternetDialog();
        } else {
            showNoInternetDialog();
        }

    }

    @Override
    public void onTripDeclined() {

    }

    @Override
    public void onTripApproved() {

    }

    /**
     * The caller trims the text before it arrives here; an empty string is still sent as
     * search_value. On success the list is replaced wholesale, and an empty result shows the
     * no-driver text. A failed call or a non-success reply leaves the old results on screen.
     */
    public void searchDrivers(String search) {
        DialogUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("search_value", search);
            ApiClient.getClient().create(ApiService.class)
                    .searchFavouriteDrivers(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<FavouriteDriverResponse>() {
                        @Override
                        public void onFailure(Call<FavouriteDriverResponse> call,
                                              Throwable t) {
                            AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                            DialogUtils.hideProgressDialog();
                            DialogUtils.showHttpErrorToast(AddFavouriteDriverActivity.this, 0,
                                    t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<FavouriteDriverResponse> call,
                                               Response<FavouriteDriverResponse> response) {
                            DialogUtils.hideProgressDialog();
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {

                                    drivers.clear();
                                    drivers.addAll(response.body().getProviderList());
                                    driversAdapter.notifyDataSetChanged();
                                    // noDriverText is toggled only after a successful search, so
                                    // it stays hidden until the first search returns.
                                    if (drivers.isEmpty()) {
                                        noDriverText.setVisibility(View.VISIBLE);
                                    } else {
                                        noDriverText.setVisibility(View.GONE);
                                    }
                                } else {
                                    DialogUtils.showErrorToast(
                                            response.body().getErrorCode(),
                                            AddFavouriteDriverActivity.this
                                    );
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(FavouriteDriverActivity.class.getSimpleName(), e);
        }

    }

    /**
     * Does not call super. It always sets RESULT_OK and finishes, even if nothing changed, so the
     * caller can reload unconditionally.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The search button is the only view given this listener, in onCreate.
        if (view.getId() == R.id.btnSearchDriver) {
            searchDrivers(searchDriverInput.getText().toString().trim());
        }
    }

    /**
     * The RecyclerView and adapter are set up before the search views, so driversAdapter exists
     * before any search can be triggered from the button or the keyboard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_driver);
        setupToolbar();
        setTitleText(getResources().getString(R.string.text_add_fav_driver));
        setupRecyclerView();
        noDriverText = findViewById(R.id.tvNoDriver);
        searchDriverInput = findViewById(R.id.etSearchDriver);
        Button bSearchDriver = findViewById(R.id.btnSearchDriver);
        bSearchDriver.setOnClickListener(this);
        searchDriverInput.setOnEditorActionListener(this::onEditorAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }


    /**
     * The toolbar action reuses onBackPressed, so it also returns RESULT_OK.
     */
    @Override
    public void onToolbarAction() {
        onBackPressed();
    }
}
