package com.dalteria.ppm.DTO;

/** The body of an error answer: {"error": "..."}. */
public class ErrorResponse {
    private String error;

    public String getError() {
        return error;
    }
}
