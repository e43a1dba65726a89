package com.jalnelia.packcreatortool;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Expiry Values" tab: when a pack stops showing and when it starts, under the keys the game
 * reads from a pack's config.
 */
public class ExpiryEditor extends JPanel {
    public static final String[] KEYS = {"expire_time", "delay", "minimum_launch_count", "maximum_launch_count",
            "show_after_level", "autoPopUp_after_level"};

    public ExpiryEditor(JSONObject expiryInfo) {
        // Two columns, label then field, so the field for KEYS[i] is component 2i+1.
        super(new GridLayout(0, 2));
        for (String key : KEYS) {
            add(new JLabel(key));
            // With no expiry info every field starts empty.
            add(new JTextField(expiryInfo != null ? expiryInfo.optString(key) : ""));
        }
    }

    /**
     * Empty fields are left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // For KEYS[2], minimum_launch_count, the field is component 5.
                String value = ((JTextField) getComponent(i * 2 + 1)).getText();
                if (!value.isEmpty())
                    json.put(KEYS[i], value);
            }
        } catch (JSONException e) {
            // A failed put is printed, and the keys put before it are still returned.
            e.printStackTrace();
        }
        return json;
    }
}
