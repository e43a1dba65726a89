package com.jalnelia.packcreatortool;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The "Conditions" half of the "Edit Options" tab.
 */
public class ConditionEditorPanel extends JPanel {
    public ConditionEditorPanel() {
        setBorder(BorderFactory.createTitledBorder("Conditions"));
    }

    /**
     * Lays the panel out again, after an asset import changed what it offers.
     */
    public void refresh() {
        revalidate();
        repaint();
    }
}
