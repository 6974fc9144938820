/*
 * Builds a State Plane projection from three menus: zone, datum and units. The datum menu's
 * contents depend on the zone, so changing the zone reloads that menu with the zone's supported
 * data, and every menu change notifies listeners. getProjection asks the selected zone for a
 * projection only when all three menus have a selection, and returns null otherwise.
 */
package edu.sydario.myworld.projection.gui;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.SPCS;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class StatePlaneProjectionEditorPanel extends ProjectionEditorPanel implements ActionListener {

    /*-------------------------------------------------------------*
     * Instance Variables
     *-------------------------------------------------------------*/

    private JComboBox _zoneMenu;
    private JComboBox _datumMenu;
    private JComboBox _unitsMenu;

    /*-------------------------------------------------------------*
     * Constructor
     *-------------------------------------------------------------*/

    public StatePlaneProjectionEditorPanel(Projection projection, boolean allowNull) {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        //zone menu
        Box zoneMenuPane = new Box(BoxLayout.X_AXIS);
        JLabel zoneLabel = new JLabel(I18n.getString("projection.gui.stateplane.label.zone"));
        _zoneMenu = new MyJComboBox(SPCS.getAllZones());
        _zoneMenu.addActionListener(this);
        zoneLabel.setLabelFor(_zoneMenu);
        zoneMenuPane.add(zoneLabel);
        zoneMenuPane.add(Box.createRigidArea(new Dimension(6, 0)));
        zoneMenuPane.add(_zoneMenu);
        zoneMenuPane.add(Box.createHorizontalGlue());

        //datum menu
        Box datumMenuPane = new Box(BoxLayout.X_AXIS);
        JLabel datumLabel = new JLabel(I18n.getString("projection.gui.stateplane.label.datum"));
        // Seeded from the zone menu's initial selection; actionPerformed later reloads it whenever
        // the zone changes.
        _datumMenu = new MyJComboBox(((SPCS.Zone) _zoneMenu.getSelectedItem()).getSupportedData());
        _datumMenu.addActionListener(this);
        datumLabel.setLabelFor(_datumMenu);
        datumMenuPane.add(datumLabel);
        datumMenuPane.add(Box.createRigidArea(new Dimension(6, 0)));
        datumMenuPane.add(_datumMenu);
        datumMenuPane.add(Box.createHorizontalGlue());

        //units menu
        Box unitsMenuPane = new Box(BoxLayout.X_AXIS);
        JLabel unitsLabel = new JLabel(I18n.getString("projection.gui.stateplane.label.units"));
        _unitsMenu = new MyJComboBox(new Object[]{SPCS.METERS, SPCS.FEET});
        _unitsMenu.addActionListener(this);
        unitsLabel.setLabelFor(_unitsMenu);
        unitsMenuPane.add(unitsLabel);
        unitsMenuPane.add(Box.createRigidArea(new Dimension(6, 0)));
        unitsMenuPane.add(_unitsMenu);
        unitsMenuPane.add(Box.createHorizontalGlue());

        add(zoneMenuPane);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(datumMenuPane);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(unitsMenuPane);
        add(ComponentUtils.createVerticalSuperGlue());

        // Listeners are already attached, so each setSelectedItem below runs actionPerformed; the
        // zone is set first so the datum menu is reloaded for that zone before a datum is picked
        // from it.
        if (projection != null) {
            if (SPCS.isStatePlane(projection)) {
                _zoneMenu.setSelectedItem(SPCS.getZone((String) projection.getProperty("spcsState"),
                                                       (String) projection.getProperty("spcsZoneName")));
                // Datum and units are matched by their string forms; any datum other than NAD 1927
                // is shown as NAD 1983, and any units other than feet are shown as meters.
                if (((String) projection.getProperty("spcsDatum")).toString().equals(SPCS.NAD_1927.toString())) {
                    _datumMenu.setSelectedItem(SPCS.NAD_1927);
                } else {
                    _datumMenu.setSelectedItem(SPCS.NAD_1983);
                }
                if (((String) projection.getProperty("spcsUnits")).toString().equals(SPCS.FEET.toString())) {
                    _unitsMenu.setSelectedItem(SPCS.FEET);
                } else {
                    _unitsMenu.setSelectedItem(SPCS.METERS);
                }
            } else if (allowNull) {
                // When null is allowed, a projection that is not State Plane clears all three
                // menus, so getProjection returns null; without allowNull the defaults stay
                // selected and a projection is still produced.
                _zoneMenu.setSelectedItem(null);
                _datumMenu.setSelectedItem(null);
                _unitsMenu.setSelectedItem(null);
            }
        }

    }

    /*-------------------------------------------------------------*
     * ProjectionEditorPanel implementation
     *-------------------------------------------------------------*/

    public String getTitle() {
        return I18n.getString("projection.gui.stateplane.title");
    }

    public Projection getProjection() {
        // A null in any menu, such as after the clearing in the constructor, yields no projection.
        if (_zoneMenu.getSelectedItem() != null &&
            _datumMenu.getSelectedItem() != null &&
            _unitsMenu.getSelectedItem() != null) {
            return ((SPCS.Zone) _zoneMenu.getSelectedItem()).getProjection(((SPCS.Datum) _datumMenu.getSelectedItem()),
                    ((SPCS.Units) _unitsMenu.getSelectedItem()));

        } else {
            return null;
        }
    }

    /*-------------------------------------------------------------*
     * ActionListener implementation
     *-------------------------------------------------------------*/

    public void actionPerformed(ActionEvent e) {
        //don't have to worry about unitsMenu, it's always filled
        if (e.getSource() == _zoneMenu && _zoneMenu.getSelectedItem() != null) {
            // A fresh DefaultComboBoxModel selects its first element when it is non-empty, so the
            // datum resets to the first datum the new zone supports.
            _datumMenu.setModel(new DefaultComboBoxModel(((SPCS.Zone) _zoneMenu.getSelectedItem()).getSupportedData()));
        }
        // Fired for a change in any menu, including a zone being cleared to null.
        _changeSupport.fireChange();
    }

}
