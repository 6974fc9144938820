/*
 * Abstract base for one tab of the projection editor: each subclass supplies a tab title and the
 * projection its controls currently describe, and reports edits to registered listeners through
 * the protected change support.
 */
package edu.sydario.myworld.projection.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.projection.Projection;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public abstract class ProjectionEditorPanel extends JPanel {

    /**
     * Shared with subclasses, which call fireChange on it whenever their edits may change what
     * getProjection returns.
     */
    protected final ChangeSupport _changeSupport = new ChangeSupport(this);

    protected ProjectionEditorPanel() {
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    public abstract String getTitle();

    public abstract Projection getProjection();

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeListener(listener);
    }

}
