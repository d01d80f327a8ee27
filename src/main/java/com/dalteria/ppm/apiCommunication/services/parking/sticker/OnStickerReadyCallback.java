/*
 * Holds the listener that StickerInteractor calls with the server's message or an error text.
 */
package com.dalteria.ppm.apiCommunication.services.parking.sticker;

public class OnStickerReadyCallback {
    public interface OnStickerReady {
        void OnStickerSuccess(String message);

        void OnStickerServiceError(String errorMsg);
    }
}
