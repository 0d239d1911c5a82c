/*
 * Sends one POST through the shared Volley queue and reports back to IParseListener with the
 * caller's requestCode. The body is url-encoded by Volley, or built by multipartBody when
 * attachFileList is non-null. The reply is parsed as one JSON object. Parse failures and network
 * failures both reach ErrorResponse with text from errorMessage. attachFileList is read when
 * Volley asks for the body, which happens after postJsonData returns.
 */
package com.lanlerel.lifeshare.Utils;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.examples.toolbox.MyVolley;
import com.lanlerel.lifeshare.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a Bundle of parameters to a web service, as a form or, with attached files, as
 * multipart/form-data, and hands the JSON object it answers to the listener on the main thread.
 * When the system property "lifeshare.server" is set (e.g. "http://127.0.0.1:8085"), it replaces
 * the scheme and host of every URL.
 */
public class JSONPostRequestResponse {

    /**
     * Maps a form field name to a file, and null means a plain form post. Every file is sent as
     * image/jpeg, whatever it holds.
     */
    private HashMap<String, File> attachFileList;

    public void setAttachFileList(HashMap<String, File> attachFileList) {
        this.attachFileList = attachFileList;
    }

    public void postJsonData(String url, final int requestCode, final IParseListener listener, Bundle params, Context context) {
        // Without a connection nothing is queued, so neither SuccessResponse nor ErrorResponse
        // follows.
        if (!CommonUtils.isNetworkAvailable(context)) {
            listener.NoInternetConnection(context.getString(R.string.no_internet_connection));
            return;
        }
        final Map<String, String> fields = new HashMap<>();
        for (String key : params.keySet()) {
            // Null values are dropped, and any other value is sent as its String.valueOf text, so
            // an int 5 becomes "5".
            if (params.get(key) != null) {
                fields.put(key, String.valueOf(params.get(key)));
            }
        }
        // The boundary must be the same in the content type and in every part separator.
        final String boundary = "LifeShare" + System.nanoTime();
        Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, serverUrl(url), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.ErrorResponse(errorMessage(error), requestCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return fields;
            }

            @Override
            public String getBodyContentType() {
                return attachFileList == null ? super.getBodyContentType() : "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return attachFileList == null ? super.getBody() : multipartBody(boundary, fields);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The cache entry is null, so replies are never cached. A body that is not one
                    // JSON object, such as a JSON array, becomes a ParseError.
                    return Response.success(new JSONObject(new String(response.data, "UTF-8")), null);
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                listener.SuccessResponse(response, requestCode);
            }
        };
        // a POST must not be sent twice
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        MyVolley.getRequestQueue().add(request);
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("lifeshare.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The url must contain a '/' after its host. Otherwise indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    private byte[] multipartBody(String boundary, Map<String, String> fields) throws AuthFailureError {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> file : attachFileList.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file.getValue());
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, so a missing or unreadable file is reported
            // through it. errorMessage then reports it as "Could not connect to the server".
            throw new AuthFailureError("Could not read the attached file", e);
        }
    }

    private static String errorMessage(VolleyError error) {
        // The checks run in this order: an unreadable reply, any reply with a status (a 404 gives
        // "(HTTP 404)"), a timeout, then anything else.
        if (error instanceof ParseError) {
            return "The server sent an answer the app cannot read";
        } else if (error.networkResponse != null) {
            return "The server could not handle the request (HTTP " + error.networkResponse.statusCode + ")";
        } else if (error instanceof TimeoutError) {
            return "The server did not answer in time";
        }
        return "Could not connect to the server";
    }
}
