/*
 * A colour chooser tab that edits the selected colour through four 0–255 integer editors:
 * transparency, red, green and blue. Transparency is shown inverted as 255 minus alpha.
 * buildChooser creates the editors and registers this panel on each one, so it must run before
 * updateChooser or stateChanged. updateChooser copies the model colour into the editors.
 * stateChanged rebuilds the colour with only the changed channel replaced and stores it in the
 * selection model.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.util.I18n;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own four editors and tells them apart by event source.
 */
public class ARGBColorChooserPanel extends AbstractColorChooserPanel implements ChangeListener {

    /**
     * Holds 255 minus alpha, so 0 means opaque and 255 means fully transparent.
     */
    private IntegerValueEditorPanel _alphaEditor;
    private IntegerValueEditorPanel _redEditor;
    private IntegerValueEditorPanel _greenEditor;
    private IntegerValueEditorPanel _blueEditor;

    protected void buildChooser() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        Color color = getColorFromModel();
        
        // Alpha.
        _alphaEditor = new IntegerValueEditorPanel(255 - color.getAlpha(), 0, 255, true);
        _alphaEditor.getLeftLabel().setText(I18n.getString("argbcolorchooser.label.transparency"));
        // A major spacing of 85 puts labels at 0, 85, 170 and 255. A minor spacing of 17 splits
        // the range into 15 ticks.
        _alphaEditor.getSlider().setMajorTickSpacing(85);
        _alphaEditor.getSlider().setMinorTickSpacing(17);
        _alphaEditor.getSlider().setPaintTicks(true);
        _alphaEditor.getSlider().setPaintLabels(true);
        _alphaEditor.addChangeListener(this);

        // Red.
        _redEditor = new IntegerValueEditorPanel(color.getRed(), 0, 255, true);
        _redEditor.getLeftLabel().setText(I18n.getString("argbcolorchooser.label.red"));
        _redEditor.getSlider().setMajorTickSpacing(85);
        _redEditor.getSlider().setMinorTickSpacing(17);
        _redEditor.getSlider().setPaintTicks(true);
        _redEditor.getSlider().setPaintLabels(true);
        _redEditor.addChangeListener(this);

        // Green.
        _greenEditor = new IntegerValueEditorPanel(color.getGreen(), 0, 255, true);
        _greenEditor.getLeftLabel().setText(I18n.getString("argbcolorchooser.label.green"));
        _greenEditor.getSlider().setMajorTickSpacing(85);
        _greenEditor.getSlider().setMinorTickSpacing(17);
        _greenEditor.getSlider().setPaintTicks(true);
        _greenEditor.getSlider().setPaintLabels(true);
        _greenEditor.addChangeListener(this);

        // Blue.
        _blueEditor = new IntegerValueEditorPanel(color.getBlue(), 0, 255, true);
        _blueEditor.getLeftLabel().setText(I18n.getString("argbcolorchooser.label.blue"));
        _blueEditor.getSlider().setMajorTickSpacing(85);
        _blueEditor.getSlider().setMinorTickSpacing(17);
        _blueEditor.getSlider().setPaintTicks(true);
        _blueEditor.getSlider().setPaintLabels(true);
        _blueEditor.addChangeListener(this);

        // Adjust label widths.
        int width = Math.max( Math.max( _alphaEditor.getLeftLabel().getPreferredSize().width, _redEditor.getLeftLabel().getPreferredSize().width ), Math.max( _greenEditor.getLeftLabel().getPreferredSize().width, _blueEditor.getLeftLabel().getPreferredSize().width ) );
        // All four labels get the widest label's width, so the four sliders start at the same x
        // position.
        _alphaEditor.getLeftLabel().setPreferredSize( new Dimension( width, _alphaEditor.getLeftLabel().getPreferredSize().height ) );
        _redEditor.getLeftLabel().setPreferredSize( new Dimension( width, _redEditor.getLeftLabel().getPreferredSize().height ) );
        _greenEditor.getLeftLabel().setPreferredSize( new Dimension( width, _greenEditor.getLeftLabel().getPreferredSize().height ) );
        _blueEditor.getLeftLabel().setPreferredSize( new Dimension( width, _blueEditor.getLeftLabel().getPreferredSize().height ) );

        // Add components.
        add(_alphaEditor);
        // A 6-pixel vertical gap between editor rows.
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(_redEditor);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(_greenEditor);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(_blueEditor);
    }

    public void updateChooser() {
        Color color = getColorFromModel();
        // The same inversion as in buildChooser. For example, alpha 200 is shown as transparency
        // 55.
        _alphaEditor.setValue(255 - color.getAlpha());
        _redEditor.setValue(color.getRed());
        _greenEditor.setValue(color.getGreen());
        _blueEditor.setValue(color.getBlue());
    }

    public String getDisplayName() {
        return I18n.getString("argbcolorchooser.title");
    }

    public Icon getSmallDisplayIcon() {
        return null;
    }

    public Icon getLargeDisplayIcon() {
        return null;
    }
    
    /**
     * Reads the model colour and replaces one channel. For example, a model colour of (10, 20, 30,
     * 255) with red set to 200 becomes (200, 20, 30, 255). Transparency 55 gives alpha 255 - 55 =
     * 200.
     */
    public void stateChanged(ChangeEvent event) {
        Color color = getColorFromModel();
        if (event.getSource() == _alphaEditor) {
            color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 255 - _alphaEditor.getValue());
        } else if (event.getSource() == _redEditor) {
            color = new Color(_redEditor.getValue(), color.getGreen(), color.getBlue(), color.getAlpha());
        } else if (event.getSource() == _greenEditor) {
            color = new Color(color.getRed(), _greenEditor.getValue(), color.getBlue(), color.getAlpha());
        } else if (event.getSource() == _blueEditor) {
            color = new Color(color.getRed(), color.getGreen(), _blueEditor.getValue(), color.getAlpha());
        }
        // Runs for every event, so an unknown source stores the model colour again without any
        // change.
        getColorSelectionModel().setSelectedColor(color);
    }
    
}
