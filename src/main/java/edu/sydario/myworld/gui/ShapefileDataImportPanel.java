/*
 * Shows a small panel that asks whether imported data uses latitude/longitude or projected
 * coordinates, and offers a checkbox to stop asking. The two radio buttons share a ButtonGroup, so
 * only one can be selected at a time, and latitude/longitude starts selected. The caller shows the
 * panel, then reads the answers through doUnprojection and dontShowAgain.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ShapefileDataImportPanel extends JPanel {
    private JRadioButton _projectedButton;
    private JRadioButton _latlonButton;
    private JCheckBox _dontShowAgainButton;

    public ShapefileDataImportPanel() {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        Box mainBox = new Box(BoxLayout.LINE_AXIS);
        mainBox.add(new JLabel(I18n.getString("dialog.open.importfile.checkprojection.label.main"))); //$NON-NLS-1$
        mainBox.add(Box.createHorizontalGlue());
        
        // Grouping makes the two choices mutually exclusive; selecting one clears the other.
        ButtonGroup group = new ButtonGroup();
        Box latlonBox = new Box(BoxLayout.LINE_AXIS);
        _latlonButton = new JRadioButton(I18n.getString("dialog.open.importfile.checkprojection.button.latlon")); //$NON-NLS-1$
        group.add(_latlonButton);
        latlonBox.add(Box.createRigidArea(new Dimension(24, 0)));
        latlonBox.add(_latlonButton);
        latlonBox.add(Box.createHorizontalGlue());
        Box projectedBox = new Box(BoxLayout.LINE_AXIS);
        _projectedButton = new JRadioButton(I18n.getString("dialog.open.importfile.checkprojection.button.projected")); //$NON-NLS-1$
        group.add(_projectedButton);
        projectedBox.add(Box.createRigidArea(new Dimension(24, 0)));
        projectedBox.add(_projectedButton);
        projectedBox.add(Box.createHorizontalGlue());
        
        // Selecting latitude/longitude up front means one button is always selected, even if the
        // user changes nothing.
        _latlonButton.setSelected(true);
        
        Box detailsBox = new Box(BoxLayout.LINE_AXIS);
        JLabel detailsLabel = new JLabel(I18n.getString("dialog.open.importfile.checkprojection.label.details")); //$NON-NLS-1$
        ComponentUtils.reduceFontsize(detailsLabel);
        detailsBox.add(detailsLabel);
        detailsBox.add(Box.createHorizontalGlue());

        Box dontAskBox = new Box(BoxLayout.LINE_AXIS);
        _dontShowAgainButton = new JCheckBox(I18n.getString("dialog.open.importfile.checkprojection.button.dontask")); //$NON-NLS-1$
        dontAskBox.add(Box.createHorizontalGlue());
        dontAskBox.add(_dontShowAgainButton);

        add(mainBox);
        add(Box.createRigidArea(new Dimension(0, 3)));
        add(latlonBox);
        add(projectedBox);
        add(Box.createRigidArea(new Dimension(0, 3)));
        add(detailsBox);
        add(dontAskBox);
        add(Box.createVerticalGlue());
    }

    /**
     * Returns true only when the projected option is selected; false means the latitude/longitude
     * default is in effect.
     */
    public boolean doUnprojection() {
        return _projectedButton.isSelected();
    }
    
    /**
     * Reports the checkbox state as it is when called; the panel stores nothing else.
     */
    public boolean dontShowAgain() {
        return _dontShowAgainButton.isSelected();
    }
}
