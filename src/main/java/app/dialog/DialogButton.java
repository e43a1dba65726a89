/*
 * Holds one dialog button parsed from JSON: its label and the action array that DialogManager runs
 * when the button is clicked.
 */
package app.dialog;

import push.NotificationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogButton {
    public String text;
    public JSONArray actions;

    public DialogButton(JSONObject json) throws JSONException {
        text = json.getString("text");
        actions = json.getJSONArray("actions");
    }

    /**
     * Each click starts a new thread for the actions, so the click listener returns at once.
     */
    public void runActions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationHelper.doActions(actions, false);
            }
        }).start();
    }
}
