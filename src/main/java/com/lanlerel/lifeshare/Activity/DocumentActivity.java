/*
 * Shows one static page (About Us, FAQ or Privacy Policy), chosen by the "type" intent extra, by
 * fetching its HTML from a web service and rendering it in a WebView inside the container provided
 * by BaseActivity. onCreate inflates the layout, and doDefaults then sets up the toolbar, reads
 * the type, configures the WebView and progress dialog, and sends the request. SuccessResponse
 * routes the reply to parseStaticData by request code 126.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentActivity extends BaseActivity implements IParseListener {
    private View view;
    private WebView mWebView;
    private ProgressDialog progress;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.activity_document, container);
        doDefaults();
    }

    private void doDefaults() {
        // getBundleData must run before the request because it sets type, and setReferences must
        // run before it because it creates the progress dialog.
        setTopBar();
        getBundleData();
        setReferences();
        requestToGetStaticData();
    }

    private void setReferences() {
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(16);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // Images referenced by network URLs are blocked even though automatic image loading is on,
        // so the page shows only its text and inline content.
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);
        progress = new ProgressDialog(DocumentActivity.this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
    }

    private void setTopBar() {
        showBackArrow(true);
        hideNotificationBar(true);
    }

    private void getBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            // "1" maps to About Us, "2" to FAQ, and any other value to Privacy Policy; the same
            // type string is sent to the server.
            if (type.equals("1")) {
                setToolbarTitle("About Us");
            } else if (type.equals("2")) {
                setToolbarTitle("FAQ");
            } else {
                setToolbarTitle("Privacy Policy");
            }

        }
    }

    private void requestToGetStaticData() {
        progress.show();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        new JSONPostRequestResponse().postJsonData("https://donorchat.example/api/webservices/staticPages?", 126, DocumentActivity.this, bundle, DocumentActivity.this);
    }

    @Override
    public void ErrorResponse(String error, int method) {
        progress.dismiss();
        PopUtils.showAlertMessage(DocumentActivity.this, getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(JSONObject json, int method) {
        progress.dismiss();
        switch (method) {
            case 126: {
                parseStaticData(json);
                break;
            }
        }
    }

    @Override
    public void NoInternetConnection(String error) {
        progress.dismiss();
        PopUtils.showAlertMessage(DocumentActivity.this, getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);
    }

    /**
     * Only the first element of "data" is used. Its content gets a style rule that turns body text
     * light gray before it is loaded into the WebView; empty content leaves the WebView blank.
     */
    private void parseStaticData(JSONObject response) {
        try {
            if (response != null) {
                String success = response.getString("success");
                if (success.equalsIgnoreCase("1")) {
                    JSONArray dataArray = response.getJSONArray("data");
                    JSONObject jObject = dataArray.getJSONObject(0);
                    String content = jObject.get("content").toString();
                    Log.d("static data", "data" + content);
                    if (!TextUtils.isEmpty(content)) {
                        mWebView.loadDataWithBaseURL(null, "<style>body{color:#CACACA;}</style>" + content, "text/html", "UTF-8", null);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            PopUtils.showAlertMessage(DocumentActivity.this, getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
        }
        // Runs on every path, including errors; the progress dialog itself was already dismissed
        // in SuccessResponse.
        CommonUtils.hideLoadingDialog();
    }


}
