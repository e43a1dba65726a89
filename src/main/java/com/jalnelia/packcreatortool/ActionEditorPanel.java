package com.jalnelia.packcreatortool;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The "Actions" half of the "Edit Options" tab.
 */
public class ActionEditorPanel extends JPanel {
    public ActionEditorPanel() {
        setBorder(BorderFactory.createTitledBorder("Actions"));
    }

    /**
     * Lays the panel out again, after an asset import changed what it offers.
     */
    public void refresh() {
        revalidate();
        repaint();
    }
}
