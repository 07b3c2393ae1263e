/*
 * A Retrofit interface that also carries its own Retrofit instance as an interface constant, built
 * once when the interface loads, with Gson converting responses.
 */
package com.zalvatro.heziskined.service;

import com.zalvatro.heziskined.result.SkinData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Player-name lookup: a name gives the player's uuid.
 */
public interface Minecraft {

    /**
     * Get callers with retrofit.create(Minecraft.class). The base URL ends in a slash so the
     * relative path below resolves under it.
     */
    Retrofit retrofit = new Retrofit.Builder().baseUrl("http://players.example/api/").addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * The name is put into the path, and the answer is parsed as a list of SkinData.
     */
    @GET("profiles/{name}")
    Call<List<SkinData>> findProfiles(@Path("name") String name);
}
