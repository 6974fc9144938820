/*
 * Builds an HSB colour chooser with hue and saturation editors beside an HSColorComponent wheel,
 * with brightness and transparency slider editors beneath. An edit in any editor is applied to the
 * wheel, and only the wheel's change event writes to the colour selection model; that write then
 * calls updateChooser, which pushes the model colour back into every editor. Transparency is shown
 * as 100 minus alpha expressed as a percentage.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.util.I18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * Hue-Saturation-Brightness Color Chooser
 * 
 * Includes independent alpha (transparency) setting
 * 
 */
public class HSBAColorChooserPanel extends AbstractColorChooserPanel implements ChangeListener {

	private HSColorComponent				_colorWheel;
	private IntegerValueEditorPanel	_hueEditor;
	private IntegerValueEditorPanel	_saturationEditor;
	private IntegerValueEditorPanel	_brightnessEditor;
	private IntegerValueEditorPanel	_alphaEditor;

	public HSBAColorChooserPanel() {
		super();
	}
	
	protected void buildChooser() {
		Color color = getColorFromModel();
		// RGBtoHSB ignores alpha and returns hue, saturation and brightness, each from 0 to 1.
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

		// A 4-pixel empty margin outside an etched line, with 4 pixels of padding inside it. One
		// instance is shared by all four editors.
		CompoundBorder panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(4, 4, 4, 4), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(4, 4, 4, 4));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		Box colorChooser = new Box(BoxLayout.X_AXIS);

		Box hueSatBox = new Box(BoxLayout.Y_AXIS);

		// Hue is scaled to whole degrees: 0.5 gives 180.
		_hueEditor = new IntegerValueEditorPanel(StrictMath.round(hsb[0] * 360), 0, 360);
		_hueEditor.getLeftLabel().setText(I18n.getString("hsbacolorchooser.label.hue")); //$NON-NLS-1$
		_hueEditor.getRightLabel().setText("\u00b0"); //$NON-NLS-1$
		_hueEditor.addChangeListener(this);
		_hueEditor.add(Box.createHorizontalGlue());
		_hueEditor.addChangeListener(this);
		_hueEditor.setBorder(panelBorder);

		_saturationEditor = new IntegerValueEditorPanel(StrictMath.round(hsb[1] * 100), 0, 100);
		_saturationEditor.getLeftLabel().setText(I18n.getString("hsbacolorchooser.label.saturation")); //$NON-NLS-1$
		_saturationEditor.getRightLabel().setText("%"); //$NON-NLS-1$
		_saturationEditor.add(Box.createHorizontalGlue());
		_saturationEditor.addChangeListener(this);
		_saturationEditor.setBorder(panelBorder);

		hueSatBox.add(Box.createVerticalGlue());

		hueSatBox.add(_hueEditor);

		hueSatBox.add(_saturationEditor);

		JComponent wheelPanel = new SimpleComponent();

		_colorWheel = new HSColorComponent(color, hsb[2], color.getAlpha());
		_colorWheel.setPreferredSize(new Dimension(150, 150));
		_colorWheel.addChangeListener(this);
		wheelPanel.add(_colorWheel, BorderLayout.CENTER);
		wheelPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		colorChooser.add(hueSatBox);
		colorChooser.add(wheelPanel);

		_brightnessEditor = new IntegerValueEditorPanel(StrictMath.round(hsb[2] * 100), 0, 100, true, true);
		_brightnessEditor.getLeftLabel().setText(I18n.getString("hsbacolorchooser.label.brightness")); //$NON-NLS-1$
		_brightnessEditor.getSlider().setMajorTickSpacing(20);
		_brightnessEditor.getSlider().setMinorTickSpacing(10);
		_brightnessEditor.getSlider().setPaintTicks(true);
		_brightnessEditor.getRightLabel().setText("%"); //$NON-NLS-1$
		_brightnessEditor.addChangeListener(this);
		_brightnessEditor.setBorder(panelBorder);

		// Alpha becomes transparency: 255 gives 100 - 100 = 0, and 128 gives 100 - round(50.2) =
		// 50.
		_alphaEditor = new IntegerValueEditorPanel(100 - StrictMath.round(color.getAlpha() / 255f * 100), 0, 100, true, true);
		_alphaEditor.getLeftLabel().setText(I18n.getString("hsbacolorchooser.label.transparency")); //$NON-NLS-1$
		_alphaEditor.getSlider().setMajorTickSpacing(20);
		_alphaEditor.getSlider().setMinorTickSpacing(10);
		_alphaEditor.getSlider().setPaintTicks(true);
		_alphaEditor.getRightLabel().setText("%"); //$NON-NLS-1$
		_alphaEditor.addChangeListener(this);
		_alphaEditor.setBorder(panelBorder);

		// Every left label gets the width of the widest one so the four fields line up vertically.
		int leftLabelWidth = Math.max(Math.max(_hueEditor.getLeftLabel().getPreferredSize().width, _saturationEditor
				.getLeftLabel().getPreferredSize().width), Math.max(_brightnessEditor.getLeftLabel().getPreferredSize().width,
				_alphaEditor.getLeftLabel().getPreferredSize().width));
		_hueEditor.getLeftLabel().setPreferredSize(new Dimension(leftLabelWidth, _hueEditor.getLeftLabel().getPreferredSize().height));
		_saturationEditor.getLeftLabel().setPreferredSize(
				new Dimension(leftLabelWidth, _saturationEditor.getLeftLabel().getPreferredSize().height));
		_brightnessEditor.getLeftLabel().setPreferredSize(
				new Dimension(leftLabelWidth, _brightnessEditor.getLeftLabel().getPreferredSize().height));
		_alphaEditor.getLeftLabel().setPreferredSize(new Dimension(leftLabelWidth, _alphaEditor.getLeftLabel().getPreferredSize().height));

		// The same alignment is applied to the unit labels on the right.
		int rightLabelWidth = Math.max(Math.max(_hueEditor.getRightLabel().getPreferredSize().width, _saturationEditor
				.getRightLabel().getPreferredSize().width), Math.max(_brightnessEditor.getRightLabel().getPreferredSize().width,
				_alphaEditor.getRightLabel().getPreferredSize().width));
		_hueEditor.getRightLabel().setPreferredSize(
				new Dimension(rightLabelWidth, _hueEditor.getRightLabel().getPreferredSize().height));
		_saturationEditor.getRightLabel().setPreferredSize(
				new Dimension(rightLabelWidth, _saturationEditor.getRightLabel().getPreferredSize().height));
		_brightnessEditor.getRightLabel().setPreferredSize(
				new Dimension(rightLabelWidth, _brightnessEditor.getRightLabel().getPreferredSize().height));
		_alphaEditor.getRightLabel().setPreferredSize(
				new Dimension(rightLabelWidth, _alphaEditor.getRightLabel().getPreferredSize().height));

		add(colorChooser);
		add(_brightnessEditor);
		add(_alphaEditor);
	}
	
	public void updateChooser() {
		Color color = getColorFromModel();
		_colorWheel.setSelectedColor(color);
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		// These setValue calls can fire back into stateChanged. The editors now match the model
		// colour, so the guards there leave the wheel alone.
		_hueEditor.setValue(StrictMath.round(hsb[0] * 360));
		_saturationEditor.setValue(StrictMath.round(hsb[1] * 100));
		_brightnessEditor.setValue(StrictMath.round(hsb[2] * 100));
		_alphaEditor.setValue(100 - StrictMath.round(color.getAlpha() / 255f * 100));
	}
	
	public String getDisplayName() {
		return I18n.getString("hsbacolorchooser.title"); //$NON-NLS-1$
	}

	public Icon getSmallDisplayIcon() {
		return null;
	}

	public Icon getLargeDisplayIcon() {
		return null;
	}

	public void stateChanged(ChangeEvent e) {
		// The model colour, not the wheel's, is the base that each branch recomputes from.
		Color color = getColorFromModel();
		if (e.getSource() == _hueEditor) {
			float hue = _hueEditor.getValue() / 360f;
			float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
			// Only a hue that differs from the model hue rounded to whole degrees
			// rebuilds the colour. Smaller gaps are rounding of the model colour.
			if (StrictMath.round(hsb[0] * 360) != _hueEditor.getValue()) {
				// The new hue is combined with the model's saturation and brightness.
				int rgb = Color.HSBtoRGB(hue, hsb[1], hsb[2]);
				_colorWheel.setSelectedColor(new Color((_colorWheel.getAlpha() << 24) + rgb));
			}
		} else if (e.getSource() == _saturationEditor) {
			float sat = _saturationEditor.getValue() / 100f;
			float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
			// A gap of at most one percent counts as rounding: model saturation 0.503 with an
			// editor value of 50 differs by 0.003 and is ignored.
			if (Math.abs(sat - hsb[1]) > 0.01) {
				int rgb = Color.HSBtoRGB(hsb[0], sat, hsb[2]);
				_colorWheel.setSelectedColor(new Color((_colorWheel.getAlpha() << 24) + rgb));
			}
		} else if (e.getSource() == _brightnessEditor) {
			float bri = _brightnessEditor.getValue() / 100f;
			float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
			if(Math.abs(bri - hsb[2]) > 0.01) {
				_colorWheel.setBrightness(bri);
			}
		} else if (e.getSource() == _alphaEditor) {
			// Inverse of the transparency mapping: 50 gives round(127.5) = 128.
			int alpha = StrictMath.round((100 - _alphaEditor.getValue()) / 100f * 255f);
			if(alpha != _colorWheel.getAlpha()) {
				_colorWheel.setAlpha(alpha);
			}
		} else if (e.getSource() == _colorWheel) {
			// Writing only when the colours differ keeps the model update, and the updateChooser
			// refresh after it, from running again on an unchanged colour.
			if(!_colorWheel.getSelectedColor().equals(getColorSelectionModel().getSelectedColor())) {
				getColorSelectionModel().setSelectedColor(_colorWheel.getSelectedColor());
				updateChooser();
			}
		}
	}
		
}
