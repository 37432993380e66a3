package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import utils.AppLogger;
import utils.DialogUtils;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.CountryDetailResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiService;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-out landing screen. It loads the countries for the login and register screens and
 * picks the one matching the device locale, or the first.
 */
public class MainActivity extends BaseActivity {
    private Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
        findViewById(R.id.btnSignUp).setOnClickListener(this);
        loadCountries();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTripListener(this);
        setNetworkListener(this);
    }

    /**
     * The list goes to CurrentTrip, where LoginActivity's country picker reads it.
     */
    private void loadCountries() {
        ApiClient.getClient().create(ApiService.class).getCountries().enqueue(new Callback<CountryDetailResponse>() {
            @Override
            public void onResponse(@NonNull Call<CountryDetailResponse> call, @NonNull Response<CountryDetailResponse> response) {
                if (parseContent.isSuccessful(response) && response.body().getSuccess()
                        && response.body().getCountries() != null && !response.body().getCountries().isEmpty()) {
                    ArrayList<Country> countryList = response.body().getCountries();
                    currentTrip.setCountries(countryList);
                    country = countryList.get(0);
                    for (Country item : countryList) {
                        if (Locale.getDefault().getCountry().equalsIgnoreCase(item.getCountryCode())) {
                            country = item;
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CountryDetailResponse> call, @NonNull Throwable t) {
                AppLogger.logError(MainActivity.class.getSimpleName(), t);
                DialogUtils.showHttpErrorToast(MainActivity.this, 0, t.getMessage());
            }
        });
    }

    /**
     * Both screens need a country, so a tap before the list has arrived asks for it again.
     */
    @Override
    public void onClick(View v) {
        if (country == null) {
            loadCountries();
            return;
        }
        // Both go through the phone check, which tells a registered phone from a new one (RegisterActivity).
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("country", country);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        showExitDialog(this);
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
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

    @Override
    public void onToolbarAction() {
    }
}
