/*
 * Base for horizontally laid-out Swing panels that let the user build a NumberOperand from the
 * given database. Subclasses supply getOperand. Listeners registered here are notified through a
 * ChangeSupport whose source is this panel.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.event.ChangeSupport;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.event.ChangeListener;

public abstract class NumberOperandEditorPanel extends Box {

    protected final Database _database;
    protected final ChangeSupport _changeSupport;

    public NumberOperandEditorPanel(Database database) {
        super(BoxLayout.LINE_AXIS);
        _database = database;
        _changeSupport = new ChangeSupport(this);
    }

    public abstract NumberOperand getOperand();

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeListener(listener);
    }
}
