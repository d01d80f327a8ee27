package com.dalteria.ppm.apiCommunication.services.parking.sticker;

public class OntStickerReadyCallback {
    public interface OnStickerReady {
        void OnStickerSuccess(String message);

        void OnStickerServiceError(String errorMsg);
    }
}
