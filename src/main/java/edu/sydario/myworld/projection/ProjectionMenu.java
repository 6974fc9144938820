package edu.sydario.myworld.projection;

import edu.sydario.myworld.util.I18n;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
* The ProjectionMenu class is a menu with one radio item per projection of a ProjectionList,
* rebuilt when the list changes. When the user picks an item, the menu fires an ActionEvent
* whose source is the menu; getSelectedItem then returns a copy of the chosen projection.
* setSelectedItem selects the entry with the same name and fires nothing.
*
* @see ProjectionList
*/

public class ProjectionMenu extends JMenu implements ActionListener, ListDataListener {

    private final ProjectionList _list;

    /** The chosen projection: a list entry, or the projection last set if none matched. */
    private Projection _selected;

    private ButtonGroup _group;

    public ProjectionMenu(ProjectionList list) {
        super(I18n.getString("projection.menu.title"));
        _list = list;
        _list.addListDataListener(this);
        rebuild();
    }

    /** Returns a copy of the chosen projection, or null if none is chosen. */
    public Projection getSelectedItem() {
        return _selected == null ? null : (Projection) _selected.clone();
    }

    /** Selects the entry whose name is that of p, without firing an action event. */
    public void setSelectedItem(Projection p) {
        _selected = p;
        if (p != null)
            for (int i = 0; i < _list.getSize(); i++)
                if (((Projection) _list.getElementAt(i)).getName().equals(p.getName()))
                    _selected = (Projection) _list.getElementAt(i);
        updateSelection();
    }

    private void rebuild() {
        removeAll();
        _group = new ButtonGroup();
        for (int i = 0; i < _list.getSize(); i++) {
            Projection p = (Projection) _list.getElementAt(i);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(p.getName());
            item.addActionListener(this);
            _group.add(item);
            add(item);
        }
        if (_selected != null)
            setSelectedItem(_selected);
    }

    private void updateSelection() {
        _group.clearSelection();
        for (int i = 0; i < _list.getSize() && i < getItemCount(); i++)
            if (_list.getElementAt(i) == _selected)
                getItem(i).setSelected(true);
    }

    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) == e.getSource()) {
                _selected = (Projection) _list.getElementAt(i);
                updateSelection();
                fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                    _selected.getName()));
                return;
            }
        }
    }

    public void intervalAdded(ListDataEvent e) {
        rebuild();
    }

    public void intervalRemoved(ListDataEvent e) {
        rebuild();
    }

    public void contentsChanged(ListDataEvent e) {
        rebuild();
    }
}
