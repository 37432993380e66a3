/*
 * Builds Retrofit clients that share one OkHttpClient and one Gson, post their callbacks to the
 * main thread and parse bodies with Gson; the static helpers wrap a JSON object, a text value or
 * an image file as request bodies for ApiService.
 */
package com.jalnoria.eber.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import utils.ApiConfig;

/**
 * Retrofit clients for the backend (or another base URL) and the request bodies they send.
 * Callbacks run on the main thread.
 */
public final class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain");
    /**
     * One client for every Retrofit instance, so they all share its connection pool and threads.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private ApiClient() {
    }

    public static Retrofit getClient() {
        return getClient(ApiConfig.BASE_URL);
    }

    /**
     * Builds a new Retrofit on each call; Retrofit requires baseUrl to end in a slash, and
     * enqueued callbacks are handed to the main Looper, so they may touch views.
     */
    public static Retrofit getClient(String baseUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HTTP_CLIENT)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build();
    }

    public static Gson getGson() {
        return GSON;
    }

    public static RequestBody makeJSONRequestBody(JSONObject jsonObject) {
        return RequestBody.create(JSON, jsonObject.toString());
    }

    /**
     * A text part of a multipart request; a null value goes as an empty part.
     */
    public static RequestBody makeTextRequestBody(String text) {
        return RequestBody.create(TEXT, text == null ? "" : text);
    }

    public static MultipartBody.Part makeMultipartRequestBody(Context context, String filePath, String partName) {
        // The file is read when the request is written, not here, so it must still exist at send
        // time; its name becomes the part's filename.
        File file = new File(filePath);
        return MultipartBody.Part.createFormData(partName, file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
    }
}
