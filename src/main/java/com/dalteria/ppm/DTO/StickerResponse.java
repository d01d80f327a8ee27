package com.dalteria.ppm.DTO;

/** The answer to an accepted sticker request: {"message": "..."}. */
public class StickerResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
