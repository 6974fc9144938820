/*
 * Swing panel that splits a dataset's grids into groups whose coordinate systems are
 * geographically compatible and lets the user pick one group. The constructor does the grouping,
 * builds a combo box with one numbered entry per group and a list for that group's variables, then
 * selects the first group. A selection fires actionPerformed, which fills the list with the
 * descriptions of that group's grid identifiers; getGrids returns the identifiers of the selected
 * group, and hasChoice tells callers whether there is more than one group.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.grid.GeoGrid;
import ucar.nc2.dt.grid.GridDataset;

/** This Component contains GUI for choosing between compatable sets of grids.
  */
public class GridsetChooserPanel extends JPanel implements ActionListener
{
    private GridDataset _dataset;
    /**
     * Holds GridIdentifierSet entries in the order their first grid appears in the dataset; combo
     * box index i refers to entry i.
     */
    private List _gridSets;
    private JComboBox _gridSetMenu;
    private JList _gridList;

    /** Helper class that holds a set of grids that are compatable with a given
      * coordinate system.
      */
    private final class GridIdentifierSet
    {
        /**
         * Coordinate system of the first grid added to this set; later grids are compared against
         * it alone.
         */
        public final GridCoordSystem coordSys;

        private final List _gridIdentifiers;

        public GridIdentifierSet(final GridCoordSystem system)
        {
            coordSys = system;
            _gridIdentifiers = new MyArrayList();
        }

        public void add(final GeoGrid grid)
        {
            // One grid can add several identifiers, as returned by
            // ThreddsUtils.getGridIdentifiers.
            _gridIdentifiers.addAll(ThreddsUtils.getGridIdentifiers(grid));
        }

        public GridIdentifier[] getGrids()
        {
            return (GridIdentifier[])_gridIdentifiers.toArray(
                new GridIdentifier[_gridIdentifiers.size()]);
        }
    }

    /** Only constructor. */
    public GridsetChooserPanel(final GridDataset dataset)
    {
        _dataset = dataset;
        _gridSets = new MyArrayList();

        final List grids = _dataset.getGrids();
        for (int i = 0; i < grids.size(); i++) {
            final GeoGrid grid = (GeoGrid)grids.get(i);
            final GridCoordSystem coords = grid.getCoordinateSystem();
            GridIdentifierSet gSet = null;
            // Each grid joins the first existing set whose reference system is compatible, so
            // grouping depends on dataset order; a grid compatible with no set starts a new one.
            for (int s = 0; s < _gridSets.size(); s++) {
                final GridIdentifierSet set = (GridIdentifierSet)_gridSets.get(s);
                if (ThreddsUtils.systemsGeoCompatable(coords, set.coordSys)) {
                    gSet = set;
                    break;
                }
            }

            if (gSet == null) {
                gSet = new GridIdentifierSet(coords);
                _gridSets.add(gSet);
            }

            gSet.add(grid);
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        final Box warnBox = new Box(BoxLayout.LINE_AXIS);
        final JLabel warnLabel =
            new JLabel("<html>The dataset you selected contains two or more " +
                "geographically incompatable sets of data.<br>" +
                "Please select which one you would like to import.</html>");
        warnBox.add(warnLabel);
        warnBox.add(Box.createHorizontalGlue());

        final Box selBox = new Box(BoxLayout.LINE_AXIS);
        final JLabel selLabel = new JLabel(I18n.getString(
            "layer.thredds.label.gridset"));
        _gridSetMenu = new MyJComboBox();
        for (int i = 0; i < _gridSets.size(); i++) {
            _gridSetMenu.addItem(
                I18n.getString("layer.thredds.menuitem.gridset", new Integer(i+1)));
        }
        // addItem selects the first entry before any listener exists; clearing it here and
        // selecting index 0 at the end makes that final selection fire actionPerformed once
        // _gridList has been created, which the handler needs.
        _gridSetMenu.setSelectedItem(null);
        _gridSetMenu.addActionListener(this);
        selLabel.setLabelFor(_gridSetMenu);
        selBox.add(selLabel);
        selBox.add(Box.createRigidArea(new Dimension(6, 0)));
        selBox.add(_gridSetMenu);
        selBox.add(Box.createHorizontalGlue());

        final Box listLabelBox = new Box(BoxLayout.LINE_AXIS);
        final JLabel listLabel =
            new JLabel(I18n.getString("layer.thredds.label.availabledata"));
        ComponentUtils.reduceFontsize(listLabel);
        listLabelBox.add(listLabel);
        listLabelBox.add(Box.createHorizontalGlue());

        final Box listBox = new Box(BoxLayout.LINE_AXIS);
        _gridList = new JList<>();
        _gridList.setVisibleRowCount(16);
        ComponentUtils.reduceFontsize(_gridList);
        listBox.add(Box.createRigidArea(new Dimension(12, 0)));
        listBox.add(new JScrollPane(_gridList));
        listBox.add(Box.createHorizontalGlue());

        add(warnBox);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(selBox);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(listLabelBox);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(listBox);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(Box.createVerticalGlue());
        add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));

        // Skipped for a dataset with no grids, leaving nothing selected and the list empty.
        if (_gridSets.size() > 0) {
            _gridSetMenu.setSelectedIndex(0);
        }
    }

    /** Return the variables from the selected gridset. */
    public GridIdentifier[] getGrids()
    {
        // With no sets the combo box is empty, so an empty array is returned instead of indexing
        // _gridSets.
        if (_gridSets.size() == 0) {
            return new GridIdentifier[0];
        }

        final GridIdentifierSet set =
            (GridIdentifierSet)_gridSets.get(_gridSetMenu.getSelectedIndex());

        return set.getGrids();
    }

    /** Returns true if the dataset contains multiple gridsets. */
    public boolean hasChoice() { return _gridSets.size() > 1; }

    /** Process the GUI actions. */
    public void actionPerformed(final ActionEvent ev)
    {
        // The list model is rebuilt on each selection, each entry being the identifier's
        // description looked up in the dataset.
        if (ev.getSource() == _gridSetMenu) {
            final GridIdentifier[] identifiers = getGrids();
            final DefaultListModel<String> listModel = new DefaultListModel<>();
            for (int i = 0; i < identifiers.length; i++) {
                listModel.addElement(identifiers[i].getDescription(_dataset));
            }
            _gridList.setModel(listModel);
        }
    }
}
