/*
 * Lazily builds one Retrofit instance with a Gson converter and returns that same instance on
 * every later call.
 */
package com.renrenor.keepdiving.model;

import com.renrenor.keepdiving.Apiinterface;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            // Retrofit requires a base URL ending in a slash, hence the appended one.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Apiinterface.JSONURL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
