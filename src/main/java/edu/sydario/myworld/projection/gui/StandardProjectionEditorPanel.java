/*
 * Lets the user pick one of a fixed set of projection types from a combo box and edit that
 * projection's properties through a PropertyEditorPanel. Each menu entry is backed by a prototype
 * built from an empty XML element; choosing an entry clones the prototype into the current
 * projection and rebuilds the property editor around it. When null is allowed, a final "no
 * projection" entry maps to a null prototype. Listeners are told only when the panel moves between
 * having and lacking a projection.
 */
package edu.sydario.myworld.projection.gui;

import edu.sydario.myworld.projection.AlbersEqualAreaConic;
import edu.sydario.myworld.projection.AzimuthalEqualArea;
import edu.sydario.myworld.projection.AzimuthalEquidistant;
import edu.sydario.myworld.projection.CylindricalEqualArea;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Gnomonic;
import edu.sydario.myworld.projection.LambertConformalConic;
import edu.sydario.myworld.projection.Mercator;
import edu.sydario.myworld.projection.Miller;
import edu.sydario.myworld.projection.ObliqueMercator;
import edu.sydario.myworld.projection.Orthographic;
import edu.sydario.myworld.projection.Polyconic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.Robinson;
import edu.sydario.myworld.projection.SphericalTransverseMercator;
import edu.sydario.myworld.projection.Stereographic;
import edu.sydario.myworld.projection.TiltedPerspective;
import edu.sydario.myworld.projection.TransverseMercator;
import edu.sydario.myworld.projection.VerticalPerspective;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.beans.PropertyEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdom.Element;

public class StandardProjectionEditorPanel extends ProjectionEditorPanel implements ActionListener {

    /*-------------------------------------------------------------*
     * Instance Variables
     *-------------------------------------------------------------*/

    private Projection[] _projections;

    /**
     * The clone being edited, or null when the no projection entry is selected.
     */
    private Projection _currentProjection;

    private JComboBox _projectionMenu;
    private JComponent _propertyEditorContainer;

    /*-------------------------------------------------------------*
     * Constructor
     *-------------------------------------------------------------*/

    public StandardProjectionEditorPanel(Projection projection, boolean allowNull) {

        // Every prototype is constructed from the same empty element; their positions in
        // _projections match the combo box indices that actionPerformed uses.
        Element blankElement = new Element("blankElement");
        MyArrayList arrayList = new MyArrayList(12);
        arrayList.add(new AlbersEqualAreaConic(blankElement));
        arrayList.add(new AzimuthalEqualArea(blankElement));
        arrayList.add(new AzimuthalEquidistant(blankElement));
        arrayList.add(new CylindricalEqualArea(blankElement));
        arrayList.add(new Geographic(blankElement));
        arrayList.add(new Gnomonic(blankElement));
        arrayList.add(new LambertConformalConic(blankElement));
        arrayList.add(new Mercator(blankElement));
        arrayList.add(new Miller(blankElement));
        arrayList.add(new ObliqueMercator(blankElement));
        arrayList.add(new Orthographic(blankElement));
        arrayList.add(new Polyconic(blankElement));
        arrayList.add(new Robinson(blankElement));
        arrayList.add(new Stereographic(blankElement));
        arrayList.add(new TiltedPerspective(blankElement));
        arrayList.add(new TransverseMercator(blankElement));
        arrayList.add(new SphericalTransverseMercator(blankElement));
        arrayList.add(new VerticalPerspective(blankElement));
        // The null entry goes last, so with allowNull the no projection item is the final menu
        // item.
        if (allowNull) {
            arrayList.add(null);
        }
        _projections = new Projection[arrayList.size()];
        arrayList.toArray(_projections);

        String[] projectionNames = new String[_projections.length];
        for (int i = 0; i < _projections.length; i++) {
            // Null slots get a localized label in place of toString.
            projectionNames[i] = _projections[i] != null ?
                                 _projections[i].toString() :
                                 I18n.getString("projection.gui.standard.item.noprojection");
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        Box projectionMenuPane = new Box(BoxLayout.X_AXIS);
        JLabel projectionLabel = new JLabel(I18n.getString("projection.gui.standard.label.projection"));
        _projectionMenu = new MyJComboBox(projectionNames);
        // Starts with nothing selected and attaches the listener afterwards, so building the menu
        // does not run actionPerformed.
        _projectionMenu.setSelectedIndex(-1);
        _projectionMenu.addActionListener(this);
        projectionLabel.setLabelFor(_projectionMenu);
        projectionMenuPane.add(projectionLabel);
        projectionMenuPane.add(Box.createRigidArea(new Dimension(6, 0)));
        projectionMenuPane.add(_projectionMenu);
        projectionMenuPane.add(Box.createHorizontalGlue());

        _propertyEditorContainer = new SimpleComponent();

        add(projectionMenuPane);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(_propertyEditorContainer);
        add(Box.createVerticalGlue());

        if (projection != null) {
            for (int i = 0; i < _projections.length; i++) {
                // Matches on exact class, so a subclass of a listed projection selects no entry;
                // selecting an entry runs actionPerformed, which installs a clone of that blank
                // prototype.
                if (_projections[i] != null && projection.getClass() == _projections[i].getClass()) {
                    _projectionMenu.setSelectedIndex(i);
                    break;
                }
            }
            // Then replaces the prototype with a copy of the given projection, so its property
            // values rather than the blank defaults are shown; this happens even if no menu entry
            // matched.
            setCurrentProjection((Projection) projection.clone());
        } else {
            if (projection == null && allowNull) {
                // Selects the trailing null entry, and actionPerformed then clears the current
                // projection.
                for (int i = 0; i < _projections.length; i++) {
                    if (_projections[i] == null) {
                        _projectionMenu.setSelectedIndex(i);
                        break;
                    }
                }
            } else {
                // Without allowNull and without a projection, this defaults to the first
                // prototype, AlbersEqualAreaConic.
                _projectionMenu.setSelectedIndex(0);
            }
        }

    }

    /*-------------------------------------------------------------*
     * Private methods
     *-------------------------------------------------------------*/

    private void setCurrentProjection(Projection projection) {
        // Removing the old editor first ensures only one property editor is shown at a time.
        _propertyEditorContainer.removeAll();
        if (projection != null) {
            // Editing a clone leaves the prototype in _projections untouched, so reselecting its
            // entry later starts again from blank values.
            _currentProjection = (Projection) projection.clone();
            JComponent propertyEditor = new PropertyEditorPanel(_currentProjection);
            propertyEditor.applyComponentOrientation(getComponentOrientation());
            _propertyEditorContainer.add(propertyEditor);
            _propertyEditorContainer.repaint();
        } else {
            _currentProjection = null;
        }
        // Packs the enclosing frame so the window resizes to fit the new editor, or to the space
        // left after its removal.
        WindowManager.getInstance().getFrameAncestor(this).pack();
    }

    /*-------------------------------------------------------------*
     * ProjectionEditorPanel implementation
     *-------------------------------------------------------------*/

    public String getTitle() {
        return I18n.getString("projection.gui.standard.title");
    }

    public Projection getProjection() {
        // the "no projection" item leaves no current projection
        return _currentProjection != null ? (Projection) _currentProjection.clone() : null;
    }

    /*-------------------------------------------------------------*
     * ActionListener (the projection menu)
     *-------------------------------------------------------------*/

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _projectionMenu) {
            // The selected menu index doubles as the index into _projections.
            Projection projection = _projections[_projectionMenu.getSelectedIndex()];
            // Computed before setCurrentProjection replaces _currentProjection; completeness
            // depends only on whether a projection exists, so Mercator to Miller leaves needsFire
            // false, while Mercator to no projection sets it true.
            boolean needsFire = (_currentProjection == null) != (projection == null);
            setCurrentProjection(projection);
            if (needsFire) {
                _changeSupport.fireChange();
            }
        }
    }

}
