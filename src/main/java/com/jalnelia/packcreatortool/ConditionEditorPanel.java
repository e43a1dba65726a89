package com.jalnelia.packcreatortool;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The "Conditions" half of the "Edit Options" tab: the selected panel's conditions, one
 * "variable = value" line each, for the runtime variable values the panel shows under.
 */
public class ConditionEditorPanel extends JPanel {
    public final JTextArea conditionsText = new JTextArea();
    public PanelHierarchyNode panel;

    public ConditionEditorPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder("Conditions"));
        add(new JScrollPane(conditionsText));
        // Each edit replaces all of the panel's conditions with the parsed text.
        VariableEditor.onEdit(conditionsText, () -> {
            if (panel != null)
                VariableEditor.parse(conditionsText.getText(), panel.conditions);
        });
    }

    /**
     * Shows the selected panel's conditions, after another panel was selected or an asset import.
     */
    public void refresh() {
        // Cleared before setText, so the document events it fires write into no panel.
        panel = null;
        PanelHierarchyNode selected = (PanelHierarchyNode) PanelCreatorTool.instance.currentPanel;
        conditionsText.setText(selected != null ? VariableEditor.toText(selected.conditions) : "");
        // From here on, typing edits the panel that is now selected.
        panel = selected;
        revalidate();
        repaint();
    }
}
