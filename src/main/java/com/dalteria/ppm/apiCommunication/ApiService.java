/*
 * Declares three Retrofit calls: departures at a caller-given path, the ad for a screen and
 * position, and a form-encoded sticker request.
 */
package com.dalteria.ppm.apiCommunication;

import com.dalteria.ppm.DTO.NextTransportResponse;
import com.dalteria.ppm.DTO.StickerResponse;
import com.dalteria.ppm.model.Adv;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The backend's API, relative to server_url + "api/v2/". */
public interface ApiService {
    /**
     * A relative path is resolved against the base URL, and a full URL replaces it.
     */
    @GET
    Call<NextTransportResponse> getTransports(@Url String path);

    /**
     * For example, getAdv("map", 45.5, 9.1) requests adv?screen=map&lat=45.5&lng=9.1.
     */
    @GET("adv")
    Call<Adv> getAdv(@Query("screen") String screen, @Query("lat") double lat, @Query("lng") double lng);

    @FormUrlEncoded
    @POST("sticker")
    Call<StickerResponse> requestSticker(@Field("udid") String udid);
}
