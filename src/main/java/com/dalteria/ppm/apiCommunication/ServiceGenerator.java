/*
 * Builds a Retrofit client for a service interface, with Gson for bodies and the base URL taken
 * from the server_url resource.
 */
package com.dalteria.ppm.apiCommunication;

import android.os.Handler;
import android.os.Looper;

import com.dalteria.ppm.R;
import com.dalteria.ppm.app.PPMApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    /**
     * Builds a new Retrofit on every call. It needs PPMApplication.onCreate to have run, or
     * getAppContext is null.
     */
    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PPMApplication.getAppContext().getString(R.string.server_url) + "api/v2/")
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(serviceClass);
    }
}
