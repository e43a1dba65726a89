package com.jalnelia.packcreatortool;

import com.jalnelia.packcreatortool.utils.SpotManager;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Spots" tab: for each spot of SpotManager, whether the asset shows there, its icon
 * position "x,y" and its scale, as the game reads a pack's spot data.
 */
public class PositionEditor extends JPanel {
    public final AssetEditor assetEditor;
    public JSONObject spotData;

    public PositionEditor(AssetEditor assetEditor, JSONObject positionInfo) {
        // Four columns for each spot (label, enable box, iconPos field, scale field); toJson reads
        // them back in that order.
        super(new GridLayout(0, 4));
        this.assetEditor = assetEditor;
        // With no position info, every spot starts disabled at 0.5,0.5 with scale 1.0.
        spotData = positionInfo != null ? positionInfo : new JSONObject();
        refresh();
    }

    /**
     * Builds the rows again, keeping the values entered so far.
     */
    public void refresh() {
        // Reads the current rows back first, so typed values survive the rebuild. On the first
        // call there are no rows yet.
        if (getComponentCount() > 0)
            spotData = toJson();
        removeAll();
        // A spot with no saved data gets the same defaults.
        for (String spot : SpotManager.spots) {
            JSONObject data = spotData.optJSONObject(spot);
            add(new JLabel(spot));
            add(new JCheckBox("enable", data != null && data.optBoolean("enable")));
            add(new JTextField(data != null ? data.optString("iconPos", "0.5,0.5") : "0.5,0.5"));
            add(new JTextField(data != null ? data.optString("scale", "1.0") : "1.0"));
        }
        revalidate();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // i + 3 < count skips an incomplete last row. With four per row, the third spot's
            // label is component 8.
            for (int i = 0; i + 3 < getComponentCount(); i += 4) {
                JSONObject data = new JSONObject();
                data.put("enable", ((JCheckBox) getComponent(i + 1)).isSelected());
                data.put("iconPos", ((JTextField) getComponent(i + 2)).getText());
                data.put("scale", ((JTextField) getComponent(i + 3)).getText());
                // Only spots that have a row are written, so data for a spot that is not in
                // SpotManager is dropped at the next refresh.
                json.put(((JLabel) getComponent(i)).getText(), data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
