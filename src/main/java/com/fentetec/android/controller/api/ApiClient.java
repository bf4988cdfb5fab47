/*
 * Builds two lazily created Retrofit clients against the same base URL, one that adds a bearer
 * token from CachedData to each request and one that never does, and wraps the list endpoints in
 * blocking helpers. Each helper runs its call synchronously, appends the decoded items to the
 * caller's list and reports success as a boolean, so the caller owns the list and must run these
 * off the main thread. getErrorCode pulls a numeric error_code out of a JSON error body.
 */
package com.fentetec.android.controller.api;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.utils.StringHelper;
import com.fentetec.android.model.Action;
import com.fentetec.android.model.Category;
import com.fentetec.android.model.Emergency;
import com.fentetec.android.model.FAQ;
import com.fentetec.android.model.Message;
import com.fentetec.android.model.News;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static final String TAG = "ApiClient";
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built on first use by getService and kept for the life of the process; it carries the
     * Authorization interceptor.
     */
    private static ApiInterface apiService;
    /**
     * Same API without the token interceptor, built on first use by getApiNoneAuthService.
     */
    private static ApiInterface apiNoneService;

    /**
     * Synchronized on the class so two threads cannot both see null and build separate clients;
     * the same lock also guards getApiNoneAuthService.
     */
    public static synchronized ApiInterface getService() {
        if (apiService == null) {
            // cache(null) turns off OkHttp's response cache, a failed connection is not retried,
            // and connect, write and read are each capped at 20 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(null)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();

                            // Request customization: add request headers
                            Request.Builder requestBuilder = original.newBuilder();

                            // The token is read on every request rather than when the client is
                            // built, so a token stored or cleared later applies without recreating
                            // the service; a missing or empty token sends no header.
                            if(!StringHelper.isEmpty(CachedData.getString("token", ""))) {
                                requestBuilder.addHeader("Authorization", "Bearer " + CachedData.getString("token", ""));
                            }

                            return chain.proceed(requestBuilder.build());
                        }
                    })
                    .retryOnConnectionFailure(false)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .build();

            // The base URL comes from the api.base.url system property, falling back to a fixed
            // host when the property is unset.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", "https://api.service.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            // Retrofit generates the ApiInterface implementation here, with Gson converting the
            // JSON bodies.
            apiService = retrofit.create(ApiInterface.class);
        }

        return apiService;
    }

    public static synchronized ApiInterface getApiNoneAuthService() {
        if (apiNoneService == null) {
            // Same settings as in getService but without the interceptor, so requests from this
            // service never carry an Authorization header.
            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(null)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .build();

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", "https://api.service.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            apiNoneService = retrofit.create(ApiInterface.class);
        }

        return apiNoneService;
    }

    /**
     * call.execute() blocks, so this must run off the main thread. On success the items are
     * appended to the given list, not replacing its contents, and true is returned. On an
     * exception, a non-2xx status or a null body, the list is left unchanged and false is
     * returned.
     */
    public static boolean getCategories(List<Category> categories) {
        // Uses getService, so the request carries the cached token whenever one exists.
        Call<List<Category>> call = getService().getCategories();
        retrofit2.Response<List<Category>> rsp = null;
        try {
            rsp = call.execute();
        } catch (Exception ex) {
            // Cancelling releases the call; rsp stays null, which the check below treats as
            // failure.
            call.cancel();
        }

        if (rsp != null && rsp.isSuccessful() && rsp.body() != null) {
            categories.addAll(rsp.body());
            return true;
        }
        return false;
    }

    /**
     * Same contract as getCategories: it blocks, appends to the given list, and returns true only
     * for a 2xx response with a non-null body.
     */
    public static boolean getActions(List<Action> actions) {
        Call<List<Action>> call = getService().getActions();
        retrofit2.Response<List<Action>> rsp = null;
        try {
            rsp = call.execute();
        } catch (Exception ex) {
            call.cancel();
        }

        if (rsp != null && rsp.isSuccessful() && rsp.body() != null) {
            actions.addAll(rsp.body());
            return true;
        }
        return false;
    }


    public static boolean getNews(List<News> news) {
        Call<List<News>> call = getService().getNews();
        retrofit2.Response<List<News>> rsp = null;
        try {
            rsp = call.execute();
        } catch (Exception ex) {
            call.cancel();
        }

        if (rsp != null && rsp.isSuccessful() && rsp.body() != null) {
            news.addAll(rsp.body());
            return true;
        }
        return false;
    }

    public static boolean getMessages(List<Message> messages) {
        Call<List<Message>> call = getService().getMessages();
        retrofit2.Response<List<Message>> rsp = null;
        try {
            rsp = call.execute();
        } catch (Exception ex) {
            call.cancel();
        }

        if (rsp != null && rsp.isSuccessful() && rsp.body() != null) {
            messages.addAll(rsp.body());
            return true;
        }
        return false;
    }

    public static boolean getFAQs(List<FAQ> faqs) {
        Call<List<FAQ>> call = getService().getFAQs();
        retrofit2.Response<List<FAQ>> rsp = null;
        try {
            rsp = call.execute();
        } catch (Exception ex) {
            call.cancel();
        }

        if (rsp != null && rsp.isSuccessful() && rsp.body() != null) {
            faqs.addAll(rsp.body());
            return true;
        }
        return false;
    }

    /**
     * As with the helpers above, false covers a network error, a non-2xx status and a null body
     * alike, with no way to tell which one occurred.
     */
    public static boolean getEmergencies(List<Emergency> emergencies) {
        Call<List<Emergency>> call = getService().getEmergencies();
        retrofit2.Response<List<Emergency>> rsp = null;
        try {
            rsp = call.execute();
        } catch (Exception ex) {
            call.cancel();
        }

        if (rsp != null && rsp.isSuccessful() && rsp.body() != null) {
            emergencies.addAll(rsp.body());
            return true;
        }
        return false;
    }

    /**
     * Returns the error_code field of a JSON error body, e.g. {"error_code": 42} gives 42; text
     * that is not JSON or lacks a usable error_code gives 0, so that case cannot be told apart
     * from a real code of 0.
     */
    public static int getErrorCode(String message) {
        int error_code = 0;
        try {
            JSONObject jObjError = new JSONObject(message);
            error_code = jObjError.getInt("error_code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return error_code;
    }
}
