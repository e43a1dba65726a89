/*
 * Activity that loads the "url" extra into a JavaScript-enabled WebView and registers a bridge
 * object under the JavaScript name "WebView". Through the bridge, page scripts can log analytics
 * events, open store links, open more pages in new instances of this activity, show a native
 * dialog, and close the activity. Back-key presses first step back through the WebView's history
 * and fall through to the default behaviour only when no history is left.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import app.util.Logger;
import app.util.Utility2;

import app.common.KeyValueMap;

import app.analytics2.Analytics;

import app.dialog.DialogManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.R;
import com.taltavik.riextensions.GameContext;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Activity that loads the url passed in the intent extras into a WebView
 * and exposes a JavaScript bridge to the loaded page.
 */
public class WebViewActivity extends Activity {
    public WebView webView;
    public String url;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        try {
            //For getting the intent from actitivy that calls this activity
            Intent intent = getIntent();
            //Get the url to be loaded into the webview
            Bundle param = intent.getExtras();
            // If the intent has no extras, getExtras returns null and the resulting exception is
            // printed before finish() is called.
            url = param.getString("url"); // extras in intent are passed as key-value pairs
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        //Expose some methods of android for the js in the web page
        webView.addJavascriptInterface(new WebViewJsBridge(this), "WebView");
        // A plain WebViewClient makes links the page navigates to load inside this WebView instead
        // of in an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    public class WebViewJsBridge {
        public WebViewActivity activity;

        public WebViewJsBridge(WebViewActivity mActivity) {
            activity = mActivity;
        }

        @JavascriptInterface
        public void setBackKeyStatus(boolean status) {
        }

        @JavascriptInterface
        public void logAnalyticsEvent(String eventName, String params) {
            Logger.log("<ServerSideAdWebView> " + eventName);
            Logger.log("<ServerSideAdWebView> " + params);

            KeyValueMap eventParams = new KeyValueMap();

            putParams(params, eventParams);

            // The empty-string concatenation turns a null eventName into the text "null" rather
            // than passing null on.
            Analytics.logEvent("" + eventName, eventParams, false);
        }


        @JavascriptInterface
        public void openURL(String url) {

            try {
                if (null != url && (url.contains("market://") || url.contains("amzn://"))) {
                    GameContext.analyticsManager.onEvent(url);
                }
            } catch (Exception e) {

            }

            Utility2.openStoreUrl(url);
        }

        @JavascriptInterface
        public void openURLInWebView(String url) {
            try {
                //For starting the intent from main activity to the web view class
                Intent intent = new Intent((Activity) GameContext.activity, WebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("url", url); // extras are passed through intent as key-value pairs
                extras.putInt("timer", 99999);

                //Must be added to pass the extras to the activity that is going to be opened
                intent.putExtras(extras);

                ((Activity) GameContext.activity).startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void cancel() {
            // The outer instance is finished directly, ignoring the activity field.
            WebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void showMessage(String message, String title, String[] buttons) {
            try {
                // The page supplies the title, message and button labels; no callback is passed,
                // so button presses report nothing back to the page.
                DialogManager.showAndroidDialog(1, title, message, buttons, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void videoEnded() {
        }

        @JavascriptInterface
        public void videoClicked(String url) {
            // A clicked video link follows the same path as openURL, including the store-link
            // analytics report.
            openURL(url);
        }

        /**
         * Parses params as a JSON object and copies each entry into eventParams, with the key
         * trimmed and the value turned into a string; for example {" level ":3} becomes "level" ->
         * "3".
         */
        public final void putParams(String params, KeyValueMap eventParams) {
            try {
                JSONObject paramsJson = new JSONObject(params);
                Iterator<String> keys = paramsJson.keys();

                while (keys.hasNext()) {
                    String key = keys.next();

                    Logger.log("<ServerSideAdWebView> putting param key " + ("" + key).trim());
                    Logger.log("<ServerSideAdWebView> putting param value " + paramsJson.get(key));

                    // Keys that are equal after trimming overwrite one another in eventParams. If
                    // params is not valid JSON, the exception is printed and eventParams is left
                    // empty.
                    eventParams.put((key + "").trim(), paramsJson.get(key) + "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
