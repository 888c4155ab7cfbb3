package com.mivolin.zainmalonga.mivolin_app.services.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * A failed API call: the HTTP status code (or 408 for a transport failure, set by the callers)
 * and a message ready to show to the user.
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Reads the error body the server sends with a refusal, a JSON object {"message": "..."}.
     * When the body is missing, cannot be read, or has no non-empty message, the message falls
     * back to a short French text with the response code. The error body is closed here.
     */
    public static ApiException parseApiError(Response<?> response) {
        int code = response.code();
        String message = null;

        try (ResponseBody errorBody = response.errorBody()) {
            if (errorBody != null) {
                JsonObject json = new Gson().fromJson(errorBody.string(), JsonObject.class);

                if (json != null) {
                    JsonElement element = json.get("message");

                    if (element != null && element.isJsonPrimitive()) {
                        message = element.getAsString();
                    }
                }
            }
        } catch (Exception e) {
            message = null;
        }

        if (message == null || message.trim().isEmpty()) {
            message = "Une erreur s'est produite (code " + code + ")";
        }

        return new ApiException(code, message);
    }
}
