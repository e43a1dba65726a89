package com.jalnelia.packcreatortool;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The "Actions" half of the "Edit Options" tab: one "slot = product id" line for each slot of the
 * selected panel's skeleton, naming the store product a tap on that slot buys.
 */
public class ActionEditorPanel extends JPanel {
    public final JTextArea actionsText = new JTextArea();
    public PanelHierarchyNode panel;

    public ActionEditorPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder("Actions"));
        add(new JScrollPane(actionsText));
        // Every edit rewrites the whole action map of the panel from the text.
        VariableEditor.onEdit(actionsText, () -> {
            if (panel != null)
                VariableEditor.parse(actionsText.getText(), panel.actions);
        });
    }

    /**
     * Shows the selected panel's actions, with a line for each slot its asset has, after another
     * panel was selected or an asset import changed the slots.
     */
    public void refresh() {
        // Cleared before setText, because its document events would otherwise parse the text being
        // replaced into a panel's actions.
        panel = null;
        PanelHierarchyNode selected = (PanelHierarchyNode) PanelCreatorTool.instance.currentPanel;
        if (selected != null) {
            // Adds an empty line for each slot that has no action; slots that already have an id
            // keep it.
            for (String slot : selected.assetEditor.getSlotNames())
                selected.actions.putIfAbsent(slot, "");
        }
        actionsText.setText(selected != null ? VariableEditor.toText(selected.actions) : "");
        // Set only after setText, so later typing edits the selected panel.
        panel = selected;
        revalidate();
        repaint();
    }
}
