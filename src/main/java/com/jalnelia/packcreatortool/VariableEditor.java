package com.jalnelia.packcreatortool;

import com.jalnelia.packcreatortool.utils.VariableManager;

import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The "Runtime Variables" tab: one "name = value" line per variable of VariableManager.
 */
public class VariableEditor extends JPanel {
    public final JTextArea variablesText = new JTextArea(40, 80);

    public VariableEditor() {
        variablesText.setEditable(false);
        add(new JScrollPane(variablesText));
    }

    public void refresh() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> variable : VariableManager.variables.entrySet())
            text.append(variable.getKey()).append(" = ").append(variable.getValue()).append('\n');
        variablesText.setText(text.toString());
    }
}
