/*
 * Reads the device's ANDROID_ID, posts it as the sticker request, and gives the listener exactly
 * one outcome per call. Success passes the server's message. An error reply passes the "error"
 * field of its JSON body, and a failed call passes null.
 */
package com.dalteria.ppm.apiCommunication.services.parking.sticker;

import android.content.Context;
import android.provider.Settings;

import com.dalteria.ppm.DTO.ErrorResponse;
import com.dalteria.ppm.DTO.StickerResponse;
import com.dalteria.ppm.apiCommunication.ApiService;
import com.dalteria.ppm.apiCommunication.ServiceGenerator;
import com.dalteria.ppm.utils.ApiErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Sends this device's sticker request (by its ANDROID_ID). */
public class StickerInteractor {
    public void getSticker(Context context, final OnStickerReadyCallback.OnStickerReady listener) {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiService service = ServiceGenerator.createService(ApiService.class);
        service.requestSticker(udid).enqueue(new Callback<StickerResponse>() {
            @Override
            public void onResponse(Call<StickerResponse> call, Response<StickerResponse> response) {
                if (response.isSuccessful()) {
                    listener.OnStickerSuccess(response.body().getMessage());
                } else {
                    // An empty error body makes parseError return null, so the listener gets null,
                    // the same as on a failed call.
                    ErrorResponse error = ApiErrorUtils.parseError(response);
                    listener.OnStickerServiceError(error != null ? error.getError() : null);
                }
            }

            @Override
            public void onFailure(Call<StickerResponse> call, Throwable t) {
                // Network failures carry no message, so listeners must handle a null error text.
                listener.OnStickerServiceError(null);
            }
        });
    }
}
