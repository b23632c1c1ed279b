/*
 * Declares a Retrofit service whose one call posts an email and password as form fields and
 * returns a user response.
 */
package com.renrenor.keepdiving;

import com.renrenor.keepdiving.model.GetUserResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Apiinterface {
    public static final String JSONURL = "https://api.example";

    /**
     * The relative path is joined to the base URL of the Retrofit instance that builds this
     * service.
     */
    @POST("api/UserLogin")
    @FormUrlEncoded
    Call<GetUserResponse> userLogin(@Field("Email") String username, @Field("Password") String password);
}
