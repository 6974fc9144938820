/*
 * Builds a UTM projection from an ellipsoid menu, a zone number editor and a hemisphere menu.
 * Changes to either menu arrive through actionPerformed, and changes to the zone editor arrive
 * through its own change listener; both paths simply fire the shared change support. getProjection
 * creates a new projection from the current selections on each call, or returns null while the
 * ellipsoid or hemisphere is unselected.
 */
package edu.sydario.myworld.projection.gui;

import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.UTM;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UTMProjectionEditorPanel extends ProjectionEditorPanel implements ActionListener {

    /*-------------------------------------------------------------*
     * Instance Variables
     *-------------------------------------------------------------*/

    private JComboBox _ellipsoidMenu;
    private IntegerValueEditorPanel _zoneEditor;
    private JComboBox _hemisphereMenu;

    /*-------------------------------------------------------------*
     * Constructor
     *-------------------------------------------------------------*/

    public UTMProjectionEditorPanel(Projection projection, boolean allowNull) {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        //ellipsoid menu
        Box ellipsoidMenuPane = new Box(BoxLayout.X_AXIS);
        JLabel ellipsoidLabel = new JLabel(I18n.getString("projection.gui.utm.label.ellipsoid"));
        _ellipsoidMenu = new MyJComboBox(Ellipsoid.getAllEllipsoids());
        // Preselects the default ellipsoid before the listener is attached, so no change event
        // fires for it.
        _ellipsoidMenu.setSelectedItem(Projection.DEFAULT_ELLIPSOID);
        _ellipsoidMenu.addActionListener(this);
        ellipsoidLabel.setLabelFor(_ellipsoidMenu);
        ellipsoidMenuPane.add(ellipsoidLabel);
        ellipsoidMenuPane.add(Box.createRigidArea(new Dimension(6, 0)));
        ellipsoidMenuPane.add(_ellipsoidMenu);
        ellipsoidMenuPane.add(Box.createHorizontalGlue());

        //zone editor
        _zoneEditor = new IntegerValueEditorPanel(1, 1, 60);
        _zoneEditor.getLeftLabel().setText(I18n.getString("projection.gui.utm.label.zone"));
        // The zone editor reports through ChangeListener rather than ActionListener, so it needs
        // its own relay to the shared change support.
        _zoneEditor.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                _changeSupport.fireChange();
            }
        });
        // Horizontal glue pads the editor row on the right, matching the menu rows below and
        // above.
        _zoneEditor.add(Box.createHorizontalGlue());

        //hemisphere menu
        Box hemisphereMenuPane = new Box(BoxLayout.X_AXIS);
        JLabel hemisphereLabel = new JLabel(I18n.getString("projection.gui.utm.label.hemisphere"));
        _hemisphereMenu = new MyJComboBox(new Object[]{UTM.NORTHERN, UTM.SOUTHERN});
        _hemisphereMenu.addActionListener(this);
        hemisphereLabel.setLabelFor(_hemisphereMenu);
        hemisphereMenuPane.add(hemisphereLabel);
        hemisphereMenuPane.add(Box.createRigidArea(new Dimension(6, 0)));
        hemisphereMenuPane.add(_hemisphereMenu);
        hemisphereMenuPane.add(Box.createHorizontalGlue());

        add(ellipsoidMenuPane);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(_zoneEditor);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(hemisphereMenuPane);
        add(ComponentUtils.createVerticalSuperGlue());

        if (projection != null) {
            if (UTM.isUTM(projection)) {
                // Restores the ellipsoid, zone and hemisphere from the projection's properties;
                // the hemisphere is matched by string form, and anything other than northern is
                // treated as southern.
                _ellipsoidMenu.setSelectedItem(projection.getEllipsoid());
                _zoneEditor.setValue((Integer) projection.getProperty("utmZone"));
                if (((String) projection.getProperty("utmHemisphere")).equals(UTM.NORTHERN.toString())) {
                    _hemisphereMenu.setSelectedItem(UTM.NORTHERN);
                } else {
                    _hemisphereMenu.setSelectedItem(UTM.SOUTHERN);
                }
            } else if (allowNull) {
                // Only the two menus are cleared; the zone editor keeps its value, and
                // getProjection does not check it.
                _ellipsoidMenu.setSelectedItem(null);
                _hemisphereMenu.setSelectedItem(null);
            }
        }

    }

    /*-------------------------------------------------------------*
     * ProjectionEditorPanel implementation
     *-------------------------------------------------------------*/

    public String getTitle() {
        return I18n.getString("projection.gui.utm.title");
    }

    public Projection getProjection() {
        // Null selections come from the allowNull clearing in the constructor.
        if (_ellipsoidMenu.getSelectedItem() != null && _hemisphereMenu.getSelectedItem() != null) {
            return UTM.getProjection(((Ellipsoid) _ellipsoidMenu.getSelectedItem()),
                                     _zoneEditor.getValue(),
                                     ((UTM.Hemisphere) _hemisphereMenu.getSelectedItem()));

        } else {
            return null;
        }
    }

    /*-------------------------------------------------------------*
     * ActionListener implementation
     *-------------------------------------------------------------*/

    public void actionPerformed(ActionEvent e) {
        // Ellipsoid and hemisphere changes both land here; listeners re-read getProjection to see
        // the result.
        _changeSupport.fireChange();
    }

}
