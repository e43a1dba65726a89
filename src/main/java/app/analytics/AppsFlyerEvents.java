/*
 * Forwards analytics events to GameContext.logger, but only after two gates and a name filter.
 * trackEventIfAllowed passes events on only while AppsFlyerManager reports itself initialized and
 * the tracking flag is set. trackEvent then needs the enabled flag and an event name that passes
 * isFiltered. AppsFlyerManager.isEnabled sets the enabled flag and fills both filter lists from
 * remote config.
 */
package app.analytics;

import android.content.Context;

import com.taltavik.riextensions.GameContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AppsFlyerEvents {

    public static boolean enabled;

    public static ArrayList includedEvents = new ArrayList();
    public static ArrayList excludedEvents = new ArrayList();

    public static boolean tracking = false;


    /**
     * The tracking flag is not checked here; only trackEventIfAllowed checks it. A null
     * eventValues makes the HashMap copy throw NullPointerException.
     */
    public static void trackEvent(String eventName, Map eventValues){

        if(enabled == false){
            return;
        }

        if(isFiltered(eventName)){
            return;
        }

        HashMap eventMap = new HashMap(eventValues);
        GameContext.logger.logEvent((Context) GameContext.activity, eventName, eventMap);
    }

    /**
     * A name already in the list is not added again, so a repeated config load does not duplicate
     * entries.
     */
    public static void addExcludedEvent(String event){
        ensureLists();
        if(!excludedEvents.contains(event)){
            excludedEvents.add(event);
        }
    }

    public static void addIncludedEvent(String event){
        ensureLists();
        if(!includedEvents.contains(event)){
            includedEvents.add(event);
        }
    }

    /**
     * Filters already set are kept; ensureLists only recreates a list that is null.
     */
    public static void stopTracking(){
        tracking = false;
        ensureLists();
    }

    public static void startTracking(){
        tracking = true;
    }

    public static void ensureLists(){
        if(includedEvents == null){
            includedEvents = new ArrayList();
        }

        if(excludedEvents == null){
            excludedEvents = new ArrayList();
        }
    }
    /**
     * Any exception, including a null eventValues, is swallowed, so the event is silently lost.
     */
    public static void trackEventIfAllowed(String eventName, Map eventValues) {
        try {
            if (AppsFlyerManager.getInstance().isInitialized() && tracking) {
                trackEvent(eventName, eventValues);
            }
        }catch (Exception e){

        }
    }

    /**
     * An empty or null include list lets every name through, and exclusion wins over inclusion.
     * With include [a,b] and exclude [b]: "a" passes, "b" is filtered as excluded, and "c" is
     * filtered as not included.
     */
    public static boolean isFiltered(String eventName){
        boolean isNotIncluded = false;
        if(includedEvents != null && !includedEvents.isEmpty()) {
            isNotIncluded = !includedEvents.contains(eventName);
        }

        boolean isExcluded = false;
        if(excludedEvents != null){
            isExcluded = excludedEvents.contains(eventName);
        }

        return isNotIncluded || isExcluded;
    }

}
