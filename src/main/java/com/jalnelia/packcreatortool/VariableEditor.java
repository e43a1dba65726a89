package com.jalnelia.packcreatortool;

import com.jalnelia.packcreatortool.utils.VariableManager;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.json.JSONObject;

/**
 * The "Runtime Variables" tab: one "name = value" line per variable of VariableManager; what is
 * typed there is the project's variables.
 */
public class VariableEditor extends JPanel {
    public final JTextArea variablesText = new JTextArea(40, 80);
    /**
     * True while refresh sets the text, so the document events it fires are not parsed into
     * VariableManager.
     */
    public boolean refreshing;

    public VariableEditor() {
        add(new JScrollPane(variablesText));
        onEdit(variablesText, () -> {
            if (!refreshing)
                parse(variablesText.getText(), VariableManager.variables);
        });
    }

    public void refresh() {
        refreshing = true;
        // setText fires a remove and then an insert. Without the flag, the remove would parse ""
        // and empty the variables.
        variablesText.setText(toText(VariableManager.variables));
        refreshing = false;
    }

    public static String toText(Map<String, String> values) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet())
            text.append(value.getKey()).append(" = ").append(value.getValue()).append('\n');
        return text.toString();
    }

    /**
     * Replaces the entries with the text's "name = value" lines; a line with no "=" or no name is
     * left out.
     */
    public static void parse(String text, Map<String, String> values) {
        // Cleared first, so lines deleted from the text drop their entries.
        values.clear();
        // Split on newlines only. When a name repeats, the last line's value wins.
        for (String line : text.split("\n")) {
            int equals = line.indexOf('=');
            // Only the first "=" splits the line, so "a = b = c" gives a with value "b = c".
            if (equals > 0 && !line.substring(0, equals).trim().isEmpty())
                values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
        }
    }

    public static void fill(Map<String, String> values, JSONObject json) {
        // A null json adds nothing. Existing entries stay, and equal keys are overwritten.
        Iterator<String> keys = json != null ? json.keys() : null;
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            // optString stores a value of any JSON type as its text.
            values.put(key, json.optString(key));
        }
    }

    /**
     * Runs edited after each change of the area's text.
     */
    public static void onEdit(JTextArea area, Runnable edited) {
        area.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                edited.run();
            }

            public void removeUpdate(DocumentEvent e) {
                edited.run();
            }

            public void changedUpdate(DocumentEvent e) {
                edited.run();
            }
        });
    }
}
