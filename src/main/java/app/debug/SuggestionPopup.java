/*
 * Abstract Swing helper tied to a text field; it keeps its own list of suggestion strings and
 * prepares a popup window for them. The constructor adds documentListener to the field's document
 * and copies the initial suggestions. It then creates a JWindow owned by the given window, with
 * the given opacity, and builds a one-column panel. Last, it binds release of the Down key on the
 * field and on the panel. Subclasses supply addOrRemove.
 */
package app.debug;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class SuggestionPopup {
    /**
     * Filled in this class only through setSuggestions, which casts each incoming element, so a
     * non-String element throws ClassCastException.
     */
    public final ArrayList suggestions = new ArrayList();
    public final JTextField textField;
    public final Color selectionForeground;
    public final Color separatorColor;
    public final Window owner;
    /**
     * A field initializer, so the listener already exists when the constructor adds it to the
     * document.
     */
    public DocumentListener documentListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent event) {
        }

        @Override
        public void removeUpdate(DocumentEvent event) {
        }

        @Override
        public void changedUpdate(DocumentEvent event) {
        }
    };
    public String prefix;
    public JWindow popup;
    public int index;
    public int offset;
    public JPanel panel;
    public int count;

    public SuggestionPopup(JTextField field, Window window, ArrayList initialSuggestions, Color background, Color foreground, Color separator, float opacity) {
        textField = field;
        selectionForeground = foreground;
        owner = window;
        separatorColor = separator;
        field.getDocument().addDocumentListener(documentListener);
        setSuggestions(initialSuggestions);
        prefix = "";
        index = 0;
        offset = 0;
        count = 0;
        popup = new JWindow(window);
        popup.requestFocus();
        popup.setName("Find");
        // Window.setOpacity accepts values from 0 to 1; anything else throws
        // IllegalArgumentException.
        popup.setOpacity(opacity);
        panel = new JPanel();
        // Zero rows and one column: the grid adds one row for each added component.
        panel.setLayout(new GridLayout(0, 1));
        panel.setBackground(background);
        // Runs last because it binds keys on panel, which must already exist.
        installKeyBindings();
    }

    public final void installKeyBindings() {
        // The binding fires on release (third argument true).
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "Down released");
        textField.getActionMap().put("Down released", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
            }
        });
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "Down released");
        panel.getActionMap().put("Down released", new AbstractAction() {
            public int index;

            {
                index = 0;
            }

            @Override
            public void actionPerformed(ActionEvent event) {
            }
        });
    }

    protected abstract boolean addOrRemove();

    public JTextField getTextField() {
        return textField;
    }

    /**
     * Replaces rather than merges: the list is cleared first, so a null argument leaves it empty.
     */
    public void setSuggestions(ArrayList list) {
        suggestions.clear();
        if (list == null) {
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            suggestions.add((String) it.next());
        }
    }
}
