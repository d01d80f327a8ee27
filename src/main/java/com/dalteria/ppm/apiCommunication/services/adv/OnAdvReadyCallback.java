/*
 * Holds the listener that AdvInteractor calls with the ad or an error text.
 */
package com.dalteria.ppm.apiCommunication.services.adv;

import com.dalteria.ppm.model.Adv;

public class OnAdvReadyCallback {
    public interface OnAdvReady {
        void onAdvSuccess(Adv adv);

        void onAdvServiceError(String error);
    }
}
