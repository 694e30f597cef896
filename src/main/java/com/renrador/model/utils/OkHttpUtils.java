/*
 * Builds GET, JSON POST and multipart upload requests, then sends each one through execute, which
 * enqueues it on one shared OkHttpClient. Bad URLs never reach the network: getJson and newBuilder
 * report them through postError and stop. Responses are read and parsed into a JSONObject on
 * OkHttp's worker thread. Only the result or the message is posted to the main looper, so
 * callbacks may touch views.
 */
package com.renrador.model.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Asynchronous JSON requests. Every callback runs on the main thread: onSuccess with the parsed
 * body, onError for an IO failure, an HTTP error code or a body that is not a JSON object.
 */
public class OkHttpUtils {

    /**
     * Together with the private constructor, this makes every caller share one client.
     */
    public static final OkHttpUtils instance = new OkHttpUtils();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    /**
     * OkHttp reuses this client's connection pool and threads across all requests.
     */
    private final OkHttpClient client = new OkHttpClient();

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public interface HttpCallBack {
        void onSuccess(JSONObject data);

        void onError(String meg);
    }

    /** GET with params as the query string. */
    public void getJson(String url, Map<String, String> params, HttpCallBack callBack) {
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, for
        // example a URL with no scheme.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            postError(callBack, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes both key and value, so "a b" is sent as a%20b.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        execute(new Request.Builder().url(builder.build()).get(), callBack);
    }

    /** POST with json as an application/json body. */
    public void postJson(String url, String json, HttpCallBack callBack) {
        Request.Builder builder = newBuilder(url, callBack);
        if (builder == null) return;
        // The string is encoded with the charset named in JSON, which is UTF-8.
        execute(builder.post(RequestBody.create(JSON, json)), callBack);
    }

    /** Multipart POST: params (may be null) as form fields and the file as the part "file". */
    public void uploadFile(String url, Map<String, String> params, File file, HttpCallBack callBack) {
        Request.Builder builder = newBuilder(url, callBack);
        if (builder == null) return;
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // The file is read when the request is sent, so a file that cannot be read ends in
        // onFailure and then onError.
        body.addFormDataPart("file", file.getName(), RequestBody.create(FILE, file));
        execute(builder.post(body.build()), callBack);
    }

    /**
     * Shared by postJson and uploadFile. A null result means the URL was bad and onError is
     * already posted, so the caller must simply return.
     */
    private Request.Builder newBuilder(String url, HttpCallBack callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            postError(callBack, "bad url: " + url);
            return null;
        }
        return new Request.Builder().url(httpUrl);
    }

    private void execute(Request.Builder builder, final HttpCallBack callBack) {
        // enqueue returns at once; both methods below run on an OkHttp worker thread, not the main
        // thread.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callBack, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return on
                // an error code.
                try (ResponseBody body = response.body()) {
                    // isSuccessful means a code from 200 to 299. For example, a 404 ends as
                    // onError("HTTP 404") without the body being read.
                    if (!response.isSuccessful()) {
                        postError(callBack, "HTTP " + response.code());
                        return;
                    }
                    // An empty body or a JSON array throws JSONException here, and the catch below
                    // turns it into onError.
                    final JSONObject data = new JSONObject(body == null ? "" : body.string());
                    // data is final so the Runnable can capture it after the body has been closed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(data);
                        }
                    });
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null to onError.
                    postError(callBack, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * This is static and takes no request, so newBuilder can use it before any call exists. It
     * always posts to the main looper, even when already running there.
     */
    private static void postError(final HttpCallBack callBack, final String meg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(meg);
            }
        });
    }
}
