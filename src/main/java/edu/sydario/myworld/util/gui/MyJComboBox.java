package edu.sydario.myworld.util.gui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * A combo box that:
 * <ul>
 * <li>Computes its maximum row count from the height of its rendered items.
 * <li>Keeps the selected item reminder synchronized with the model's selected
 * item.
 * </ul>
 */
public final class MyJComboBox extends JComboBox {

    /**
     * The maximum height in pixels used to compute the maximum row count.
     */
    private static final int MAXIMUM_HEIGHT = 752;

    /**
     * Indicates whether or not the maximum row count has been calculated and set,
     * preventing it from being set more than once.
     */
    private boolean _rowCountComputed = false;

    public MyJComboBox() {
        this(new DefaultComboBoxModel());
    }

    public MyJComboBox(final Object[] items) {
        this(new DefaultComboBoxModel(items));
    }

    /**
     * At this point the row count is computed only if the model already holds items. Otherwise
     * contentsChanged computes it later.
     */
    public MyJComboBox(final ComboBoxModel aModel) {
        super(aModel);
        computeMaximumRowCount();
    }

    public void addNotify() {
        // The model is notified after the combo box is added to the hierarchy. In removeNotify it
        // is notified before removal.
        super.addNotify();
        if (getModel() instanceof InternalComboBoxModel) {
            ((InternalComboBoxModel) getModel()).addNotify();
        }
    }

    public void removeNotify() {
        if (getModel() instanceof InternalComboBoxModel) {
            ((InternalComboBoxModel) getModel()).removeNotify();
        }
        super.removeNotify();
    }

    public void updateUI() {
        super.updateUI();
        if (getUI() instanceof MetalComboBoxUI) {
            // The Metal UI is swapped on every look-and-feel update. The row count is measured
            // only while FixedMetalComboBoxUI is installed.
            setUI(new FixedMetalComboBoxUI());
        }
    }

    public void setModel(final ComboBoxModel aModel) {
        // Takes the selection from the new model before it is installed. A null model throws
        // NullPointerException here.
        selectedItemReminder = aModel.getSelectedItem();
        super.setModel(aModel);

    }

    public void setRenderer(final ListCellRenderer aRenderer) {
        super.setRenderer(aRenderer);
        // reset the row count computed variable, since a new renderer was set
        _rowCountComputed = false;
        computeMaximumRowCount();
    }

    public void contentsChanged(final ListDataEvent event) {
        super.contentsChanged(event);
        // Only the first change that leaves items in the list computes the count. Later content
        // changes keep it.
        if (_rowCountComputed == false) {
            computeMaximumRowCount();
        }
    }

    /**
     * <p>
     * Computes the maximum row count for the list shown on the combo box when the
     * arrow is pressed, from the preferred height of the first rendered item.
     * </p>
     * <p>
     * The algorithm fits as many fully shown rows as possible into the maximum
     * height.
     * </p>
     */
    private void computeMaximumRowCount() {
        // attempt to automatically set the maximum row count only if
        // items have been added to the combo box

        if (getItemCount() > 0) {
            if ((getUI() instanceof FixedMetalComboBoxUI) && (getRenderer() != null)) {
                // Integer division already truncates, so the floor has no effect. An item 16
                // pixels high gives 752 / 16 = 47 rows. A preferred height of 0 makes this
                // division throw ArithmeticException.
                final int maxRowCount =
                    (int) Math
                        .floor(MAXIMUM_HEIGHT
                        / getRenderer()
                            .getListCellRendererComponent(
                                ((FixedMetalComboBoxUI) getUI()).getList(),
                                getItemAt(0), 0, true, true).getPreferredSize().height);
                setMaximumRowCount(maxRowCount);
            } else {
                // if the UI is not properly set or there isn't a good
                // renderer to compute with, then just set the maximumRowCount
                setMaximumRowCount(32);
            }
            // indicates that the row count has been set
            _rowCountComputed = true;
        }
    }
}
