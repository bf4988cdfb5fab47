/*
 * Declares the REST endpoints for Retrofit: six GETs return JSON lists decoded by Gson, and six
 * POSTs send a request body built by the caller.
 */
package com.fentetec.android.controller.api;

import com.fentetec.android.model.Action;
import com.fentetec.android.model.Category;
import com.fentetec.android.model.Emergency;
import com.fentetec.android.model.FAQ;
import com.fentetec.android.model.LoginData;
import com.fentetec.android.model.Message;
import com.fentetec.android.model.News;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {
    /**
     * A leading slash makes Retrofit resolve each path from the root of the base URL's host,
     * dropping any path part the base URL has.
     */
    @GET("/api/v1/base/category/list")
    Call<List<Category>> getCategories();

    @GET("/api/v1/base/action/all")
    Call<List<Action>> getActions();

    @GET("/api/v1/base/news/user")
    Call<List<News>> getNews();

    @GET("/api/v1/base/message/user")
    Call<List<Message>> getMessages();

    @GET("/api/v1/base/faq/list")
    Call<List<FAQ>> getFAQs();

    @GET("/api/v1/base/emergency/list")
    Call<List<Emergency>> getEmergencies();

    /**
     * The body is passed as a raw RequestBody, so the caller sets its content and media type;
     * ApiClient.MEDIA_TYPE is a JSON type that fits.
     */
    @POST("/api/v1/auth/user")
    Call<LoginData> login(@Body RequestBody body);

    @POST("/api/v1/auth/logout")
    Call<String> logout(@Body RequestBody body);

    @POST("/api/v1/password/forgot")
    Call<String> forgot(@Body RequestBody body);

    @POST("/api/v1/password/reset")
    Call<String> reset(@Body RequestBody body);

    @POST("/api/v1/base/log/upload")
    Call<String> syncLogs(@Body RequestBody body);

    /**
     * Returns LoginData like login, so both responses decode into the same model.
     */
    @POST("/api/v1/user/detail")
    Call<LoginData> retrieveDetail(@Body RequestBody body);
}
