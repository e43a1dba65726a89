/*
 * Provides static platform helpers for a libGDX game running on Android: a table from int hash
 * back to string, a GL texture-size query, platform checks, random helpers and a native text-input
 * dialog. The string table must be created by initStringTable before registerString or
 * lookupString run, since stringsByHash starts null. The two instance methods send a libGDX Net
 * request and then block the calling thread. They poll a shared two-slot array every 200 ms until
 * the response listener marks it done; slot 0 is the done flag and slot 1 the body.
 */
package app.core2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.riextensions.GameContext;

import app.util.Logger;
import app.util.Utility2;

import java.nio.IntBuffer;
import java.util.HashMap;

public class PlatformService2 {
    public static HashMap stringsByHash;
    /**
     * When true, isAndroid reports true and isDesktop false, whatever the running libGDX
     * application type.
     */
    public static boolean enabled;
    public static long now() {
        return System.currentTimeMillis();
    }
    /**
     * Seeds the hash with 17 and multiplies by 31 for each one-character substring, whose hashCode
     * is its char code. For "ab" this gives 17*31+97 = 624, then 624*31+98 = 19442. A negative
     * result is negated, and a later string with the same hash replaces the earlier table entry.
     */
    public static int registerString(String str){
        int hash = 17;
        for(int i = 0; i < str.length(); i++){
            hash = 31 * hash + str.substring(i,i+1).hashCode();
        }
        if(hash < 0){
            hash = -hash;
        }
        stringsByHash.put(hash, str);
        return  hash;
    }
    /**
     * Needs a current GL context; glGetIntegerv writes the limit into the first slot of the
     * buffer, which get() reads back.
     */
    public static int getMaxTextureSize() {
        IntBuffer buf = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buf);
        return buf.get();
    }
    /**
     * Returns null for a hash that was never registered, through HashMap.get.
     */
    public static String lookupString(int hash){
        return (String)stringsByHash.get(new Integer(hash));
    }
    /**
     * Builds the dialog on the Android UI thread, so this returns before the user answers. Input
     * is capped at 15 characters and only Ok closes the dialog. Ok stores the text in result[0]
     * and starts onContinue on a new background thread, not the UI thread; result needs at least
     * one slot.
     */
    public static void showInputDialog(final String message, final Runnable onContinue, final String[] result) {
        ((Activity) GameContext.activity).runOnUiThread(new Runnable() {
            public void run(){

                AlertDialog.Builder alert = new AlertDialog.Builder((Context) GameContext.activity);
                alert.setTitle("");
                alert.setMessage(message);

                final EditText text = new EditText((Context) GameContext.activity);
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(15);
                text.setFilters(filterArray);
                alert.setView(text);

                alert.setCancelable(false);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        result[0] = text.getText().toString();
                        Thread async  = new Thread(onContinue);
                        async.start();
                    }

                });
                alert.show();
            }
        });
    }
    /**
     * Calling this again drops every string registered so far.
     */
    public static void initStringTable(){
        stringsByHash = new HashMap();
    }
    public static boolean isAndroid(){
        if(isEnabled()) return true;
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }
    public static boolean isDesktop() {
        if (isEnabled()) return false;
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }
    public static boolean isEnabled(){
        return enabled;
    }
    /**
     * Adds a random fraction from MathUtils2 of the range to l: for l = 2, r = 6 and a fraction of
     * 0.25 the result is 2 + 0.25*4 = 3. Equal bounds return l without drawing a number.
     */
    public static float randomLerp(float l, float r) {
        if(l == r) return l;
        float totalRange = r - l;
        double random = MathUtils2.randomDouble();
        float res = (float)(l + random * totalRange);
        return res;
    }
    public static int randomInt(int limit) {
        return MathUtils2.randomInt(limit);
    }
    public static void logException(String tag, Exception e){
    }

    /**
     * An interruption is logged and swallowed, so the caller may wake early without being told.
     */
    public static void sleepThread(int millis) {
        try{
            Thread.sleep(millis);
        }catch (Exception e){
            Logger.logError("platformservice->sleepthread", e);
        }

    }
    /**
     * Blocks until the listener sets results[0]. results[1] is filled only for status 200, so any
     * other status, an exception, or a failed or cancelled request returns null.
     */
    public final String httpGet(final String url){
        final Object[] results = new Object[]{false, null};
        try{

            Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
            req.setUrl(url);
            Gdx.net.sendHttpRequest(req, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse resp) {
                    int status = -1;
                    try{
                        status = resp.getStatus().getStatusCode();
                        if(status == 200){//200 -standard response for success requestes
                            results[1] = resp.getResultAsString();
                            results[0] = true;
                        }else{
                            results[0] = true;
                        }
                    }catch (Exception e) {
                        Logger.logError("PlatformService->GetStringFromServerIN:"+status, e);
                        logException("PlatformService->GetStringFromServerIN:"+status, e);
                        results[1] = null;
                        results[0] = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    results[0] = true;
                }

                @Override
                public void cancelled() {
                    // Cancellation ends the wait the same way as a failure, leaving the body null.
                    failed(null);
                }
            });


            // The done flag is a boxed Boolean, unboxed by the cast on each 200 ms check.
            while (((boolean)results[0])==false) {
                PlatformService2.sleepThread(200);
            }

        }catch(Exception e) {
           Logger.logError("PlatformService->GetStringFromServer", e);
            logException("PlatformService->GetStringFromServer", e);
            results[0]= true;
        }
        Logger.logMessage("Server response: "+results[1], Logger.defaultTag);
        return (String) results[1];
    }
    public String httpPost(String url, String jsonData, int timeout){

        if(url.contains("http://")){
            url = url.replace("http://", "https://");
        }

        Logger.logMessage("Connecting server: " + url, Logger.debugTag);
        if(jsonData == null){
            Logger.logMessage("Doing HTTP_GET............", Logger.debugTag);
            String response = httpGet(url);
            Logger.logMessage("Server response: " + response, Logger.debugTag);
            return response;
        }
        final Object[] results = new Object[]{false, null};
        try{

            Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
            req.setUrl(url);
            req.setContent(jsonData);
            req.setTimeOut(timeout);

            Gdx.net.sendHttpRequest(req, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse resp) {
                    int status = -1;
                    try{
                        status = resp.getStatus().getStatusCode();
                        if(status == 200){//200 standard return for success requests
                            results[1] = resp.getResultAsString();
                            results[0] = true;
                        }else{
                            Logger.logError("PlatformService->Invalid Status code:"+status, new Exception());
                            logException("PlatformService->Invalid Status code:"+status, new Exception());
                            results[1] = null;
                            results[0] = true;
                        }
                    }catch (Exception e) {
                        Logger.logError("PlatformService->GetStringFromServerPostIN:"+status, e);
                        logException("PlatformService->GetStringFromServerPostIN:"+status, e);
                        results[1] = null;
                        results[0] = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    results[0] = true;
                }

                @Override
                public void cancelled() {
                    failed(null);
                }
            });


            while (((boolean)results[0])==false) {
                PlatformService2.sleepThread(200);
            } //wait till we receive the response

        }catch(Exception e) {
            Logger.logError("PlatformService->GetStringFromServerPost", e);
            logException("PlatformService->GetStringFromServerPost", e);
            results[0]= true;
        }
        String res =  (String) results[1];
         Logger.logMessage("Server response: " + res, Logger.defaultTag);

        // The URL and body are also passed to Utility2.ServerResponse; any exception from it is
        // printed and leaves the returned value unchanged.
        try {
            new Utility2.ServerResponse(url, res, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
