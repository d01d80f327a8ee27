/*
 * Sends one ad request and reports its outcome to the listener on the main thread, through
 * ServiceGenerator's callback executor.
 */
package com.dalteria.ppm.apiCommunication.services.adv;

import com.dalteria.ppm.apiCommunication.ApiService;
import com.dalteria.ppm.apiCommunication.ServiceGenerator;
import com.dalteria.ppm.model.Adv;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the backend for the ad of a screen at a position. */
public class AdvInteractor {
    public void getAdv(final OnAdvReadyCallback.OnAdvReady listener, String screen, double lat, double lng) {
        ApiService service = ServiceGenerator.createService(ApiService.class);
        service.getAdv(screen, lat, lng).enqueue(new Callback<Adv>() {
            @Override
            public void onResponse(Call<Adv> call, Response<Adv> response) {
                // Success needs a 2xx status and a parsed body. Any other reply reaches the error
                // callback with the HTTP reason phrase, which may be empty.
                if (response.isSuccessful() && response.body() != null) {
                    listener.onAdvSuccess(response.body());
                } else {
                    listener.onAdvServiceError(response.message());
                }
            }

            @Override
            public void onFailure(Call<Adv> call, Throwable t) {
                // Network or parsing failures pass the exception message, which can be null.
                listener.onAdvServiceError(t.getMessage());
            }
        });
    }
}
