/*
 * All four calls go to the same api.php path, and the action argument picks the operation. Three
 * are GET requests whose arguments become query parameters. The upload is a multipart POST with
 * action and userid as text parts and the image as a file part. No base URL is set here; the
 * caller's Retrofit instance provides it.
 */
package com.zalvatro.heziskined.service;

import com.zalvatro.heziskined.result.DailyFreeSkinResult;
import com.zalvatro.heziskined.result.SignInResult;
import com.zalvatro.heziskined.result.UploadImageResult;
import com.zalvatro.heziskined.result.VerificationResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The skin server's API under AppConstants.apiBaseUrl; the action names the call.
 */
public interface Service {

    @GET("api.php")
    Call<VerificationResult> repoVerificationvcode(@Query("action") String action, @Query("userid") String userId, @Query("versioncode") String versionCode);

    @GET("api.php")
    Call<DailyFreeSkinResult> repoDailyFreeSkin(@Query("action") String action);

    /**
     * Retrofit adds query pairs in parameter order, so this URL has action last, unlike the
     * verification call.
     */
    @GET("api.php")
    Call<SignInResult> repoSignInContributors(@Query("username") String username, @Query("versioncode") String versionCode, @Query("action") String action);

    @Multipart
    @POST("api.php")
    Call<UploadImageResult> repoImageUploadContributors(@Part("action") RequestBody action, @Part("userid") RequestBody userId, @Part MultipartBody.Part image);
}
