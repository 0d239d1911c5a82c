package com.lanlerel.lifeshare.Utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.examples.toolbox.MyVolley;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanlerel.lifeshare.R;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a Bundle of parameters to a web service and hands the JSON object it answers
 * to an {@link IParseListener} on the main thread.
 * <p>
 * The parameters go out as an application/x-www-form-urlencoded form, or as
 * multipart/form-data when files were attached with {@link #setAttachFileList(HashMap)}.
 * When the system property "lifeshare.server" is set (e.g. "http://127.0.0.1:8085"),
 * it replaces the scheme and host of every URL; the path and query are kept.
 */
public class JSONPostRequestResponse {
    private static final String TAG = "JSONPostRequest";
    public static final String SERVER_PROPERTY = "lifeshare.server";
    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT_MS = 30000;
    private static final String LINE_END = "\r\n";

    private HashMap<String, File> attachFileList;

    public JSONPostRequestResponse() {
    }

    /**
     * Files to upload with the next post, keyed by form field name (e.g. "profilepic").
     */
    public void setAttachFileList(HashMap<String, File> attachFileList) {
        this.attachFileList = attachFileList;
    }

    public void postJsonData(String url, final int requestCode, final IParseListener listener, Bundle params, Context context) {
        if (context != null && !CommonUtils.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.NoInternetConnection(context.getString(R.string.no_internet_connection));
            }
            return;
        }

        final String requestUrl = resolveUrl(url);
        Map<String, String> fields = bundleToMap(params);
        String contentType;
        byte[] body;
        try {
            if (attachFileList != null && !attachFileList.isEmpty()) {
                String boundary = "LifeShare" + UUID.randomUUID().toString().replace("-", "");
                contentType = "multipart/form-data; boundary=" + boundary;
                body = buildMultipartBody(boundary, fields, attachFileList);
            } else {
                contentType = "application/x-www-form-urlencoded; charset=" + CHARSET;
                body = buildFormBody(fields);
            }
        } catch (IOException e) {
            Log.e(TAG, "could not build the request for " + requestUrl, e);
            deliverErrorLater(listener, "Could not prepare the request: " + e.getMessage(), requestCode);
            return;
        }

        Log.d(TAG, "POST " + requestUrl + " (request " + requestCode + ")");
        PostRequest request = new PostRequest(requestUrl, contentType, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.SuccessResponse(response, requestCode);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "request " + requestCode + " to " + requestUrl + " failed: " + error);
                        if (listener != null) {
                            listener.ErrorResponse(errorMessage(error), requestCode);
                        }
                    }
                });
        MyVolley.getRequestQueue().add(request);
    }

    /**
     * Puts the "lifeshare.server" property, when set, in place of the scheme and host[:port] of the URL.
     */
    static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.trim().length() == 0) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.length();
        for (int i = schemeEnd + 3; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        return server + url.substring(pathStart);
    }

    private static Map<String, String> bundleToMap(Bundle params) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    fields.put(key, String.valueOf(value));
                }
            }
        }
        return fields;
    }

    private static byte[] buildFormBody(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), CHARSET));
            builder.append('=');
            builder.append(URLEncoder.encode(entry.getValue(), CHARSET));
        }
        return builder.toString().getBytes(CHARSET);
    }

    private static byte[] buildMultipartBody(String boundary, Map<String, String> fields, Map<String, File> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            write(out, "--" + boundary + LINE_END);
            write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            write(out, "Content-Type: text/plain; charset=" + CHARSET + LINE_END);
            write(out, LINE_END);
            write(out, entry.getValue());
            write(out, LINE_END);
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            if (entry.getKey() == null || file == null) {
                continue;
            }
            write(out, "--" + boundary + LINE_END);
            write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
            write(out, "Content-Type: image/jpeg" + LINE_END);
            write(out, LINE_END);
            copyFile(file, out);
            write(out, LINE_END);
        }
        write(out, "--" + boundary + "--" + LINE_END);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(CHARSET);
        out.write(bytes, 0, bytes.length);
    }

    private static void copyFile(File file, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    private static void deliverErrorLater(final IParseListener listener, final String message, final int requestCode) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.ErrorResponse(message, requestCode);
            }
        });
    }

    private static String errorMessage(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (error instanceof TimeoutError) {
            return "The server did not answer in time. Please try again.";
        } else if (error instanceof NoConnectionError) {
            return "Could not connect to the server. Please try again later.";
        } else if (error instanceof ParseError) {
            return "The server sent an unexpected response. Please try again later.";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            String status = response != null ? " (HTTP " + response.statusCode + ")" : "";
            return "The server could not handle the request" + status + ". Please try again later.";
        } else if (error instanceof NetworkError) {
            return "A network error occurred. Please check your connection and try again.";
        } else if (error.getMessage() != null && error.getMessage().length() > 0) {
            return error.getMessage();
        }
        return "Something went wrong. Please try again.";
    }

    /**
     * A POST with a ready-made body whose answer must be a JSON object.
     */
    private static class PostRequest extends Request<JSONObject> {
        private final Response.Listener<JSONObject> listener;
        private final String contentType;
        private final byte[] body;

        PostRequest(String url, String contentType, byte[] body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.listener = listener;
            this.contentType = contentType;
            this.body = body;
            // a POST must not be sent twice: no retries
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
            setShouldCache(false);
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
                Object value = new JSONTokener(text.trim()).nextValue();
                if (value instanceof JSONObject) {
                    return Response.success((JSONObject) value, null);
                }
                Log.e(TAG, "response is not a JSON object: " + text);
            } catch (Exception e) {
                Log.e(TAG, "could not parse the response", e);
            }
            return Response.error(new ParseError(response));
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            listener.onResponse(response);
        }
    }
}
