package com.renvato.liga1.helpers.network;

/**
 * Outcome of a billing call: a response code (0 is success) and a message.
 */
public class ApiError {
    private final int response;
    private final String message;

    public ApiError(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ApiError: " + message + " (response " + response + ")";
    }
}
