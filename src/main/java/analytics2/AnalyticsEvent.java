/*
 * Turns one logged event into the JSON object that the agent caches and uploads. It combines the
 * event's name and parameters with session timing and, outside verbose mode, device and app
 * details.
 */
package analytics2;

import app.util.Utility2;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsEvent {
    /**
     * Carrier, device id and app version are looked up once and reused by later events until
     * resetDeviceCache clears them.
     */
    public static String cachedDeviceId;
    public static String cachedCarrier;
    public static String cachedAppVersion;
    public boolean sent = false;
    public String eventName;
    public long eventTime;
    public JSONObject eventJson;

    /**
     * Needs AnalyticsAgent.init to have set sessionDateFormat. All values are stored as strings.
     * eventOffset is milliseconds since the session start: an event 250 ms after a session that
     * started at 1000 gets 250. Verbose mode writes a shorter object without carrier, device or
     * country fields.
     */
    public AnalyticsEvent(int eventID, String eventName, Map<String,String> parameters) {
        this.eventName = eventName;
        this.eventTime = System.currentTimeMillis();
        Date d = new Date(AnalyticsAgent.getSessionTime());
        String sessionDate = AnalyticsAgent.sessionDateFormat.format(d);
        JSONObject json = new JSONObject();
        try {
            if(AnalyticsLogger.isVerbose()){
                json.put("eventNum", eventID + "");
                json.put("eventName", eventName);
                json.put("eventParameters", parametersToJson(parameters));
                json.put("sessionTimestamp", AnalyticsAgent.getSessionTime() + "");
                json.put("sessionDate_UTC", sessionDate + "");
                json.put("eventOffset", (this.eventTime - AnalyticsAgent.getSessionTime()) + "");
                json.put("firstSessionTimestamp", AnalyticsAgent.getFirstSessionTime() + "");
                json.put("appVersion", Utility2.getVersionName());
            }else {
                json.put("eventNum", eventID + "");
                json.put("eventName", eventName);
                json.put("sessionTimestamp", AnalyticsAgent.getSessionTime() + "");
                json.put("eventOffset", (this.eventTime - AnalyticsAgent.getSessionTime()) + "");
                json.put("firstSessionTimestamp", AnalyticsAgent.getFirstSessionTime() + "");
                json.put("sessionDate_UTC", sessionDate);

                if(cachedCarrier ==null)
                    cachedCarrier =Utility2.getNetworkOperator();
                if(cachedDeviceId ==null)
                    cachedDeviceId =AnalyticsHelper.getDeviceId();
                if(cachedAppVersion ==null)
                    cachedAppVersion =Utility2.getVersionName();

                json.put("carrier", cachedCarrier);
                // A deviceIdentifier parameter replaces the cached device id. It is removed from
                // the caller's map before the parameters are copied, so it does not appear in
                // eventParameters.
                if(parameters.containsKey("deviceIdentifier")){
                    String UUID = parameters.get("deviceIdentifier");
                    json.put("deviceIdentifier", AnalyticsHelper.getDeviceIdFor(UUID));
                    parameters.remove("deviceIdentifier");
                }else json.put("deviceIdentifier", cachedDeviceId);

                json.put("appVersion", cachedAppVersion);
                json.put("eventParameters", parametersToJson(parameters));
                json.put("deviceModel", AnalyticsHelper.getDeviceModel());
                json.put("deviceSubModel", AnalyticsHelper.getDeviceSubModel());

                //country
                json.put("countryISO",AnalyticsHelper.getCountryCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.eventJson = json;
    }

    public static void resetDeviceCache(){
        cachedCarrier = cachedAppVersion = cachedDeviceId = null;
    }

    public JSONObject getJson() {
        return this.eventJson;
    }

    /**
     * Copies each entry with its value turned into a string, so a null value becomes the text
     * null.
     */
    public final JSONObject parametersToJson(Map<String,String> trackingParameters) {
        JSONObject json = new JSONObject();
        try {
            for (Iterator iterator = trackingParameters.keySet().iterator(); iterator.hasNext(); ) {
                String key = "" + (String) iterator.next();
                json.put(key, "" + trackingParameters.get(key));
            }
        } catch (Exception e) {
            AnalyticsLogger.log("Error in converting parameters to json for event " + eventName,  "RIAnalyticsAgent", "Error");
        }
        return json;
    }
}
