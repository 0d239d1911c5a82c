package com.lanlerel.lifeshare.Utils;

import org.json.JSONObject;

/**
 * Callbacks of {@link JSONPostRequestResponse}, delivered on the main thread.
 */
public interface IParseListener {

    void SuccessResponse(JSONObject response, int requestCode);

    void ErrorResponse(String error, int requestCode);

    void NoInternetConnection(String error);
}
