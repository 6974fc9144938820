/*
 * Shows an image's placement as two rows of number editors, one for the upper-left origin and one
 * for the pixel size, both read from the given affine transform when the panel is built. The four
 * editors hold all the state. getTransform reads them back into a new scale-and-translate
 * transform each time it is called.
 */
package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Allows the user to change the position (origin) and scale (pixel size) of
 * an image.
 */
final class BasicTransformEditorPanel extends TransformEditorPanel {
    private DoubleValueEditorPanel _originXEditor;
    private DoubleValueEditorPanel _originYEditor;
    private DoubleValueEditorPanel _pixelXSizeEditor;
    private DoubleValueEditorPanel _pixelYSizeEditor;
    
    public BasicTransformEditorPanel(AffineTransform transform) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// getMatrix fills the array in the order m00, m10, m01, m11, m02, m12. Index 4 and 5 are
		// the translation, and index 0 and 3 are the x and y scale. The shear terms at index 1 and
		// 2 are not shown.
		double matrix[] = new double[6];
		transform.getMatrix(matrix);
		
		// origin editing
		Box originBox = new Box(BoxLayout.LINE_AXIS);
		// The bounds span every finite double, so negative and zero values are accepted in all
		// four editors.
		_originXEditor = new DoubleValueEditorPanel(
				matrix[4], -Double.MAX_VALUE, Double.MAX_VALUE);
		_originXEditor.getLeftLabel().setText("x =");
		_originXEditor.getRightLabel().setText(",");
		_originYEditor = new DoubleValueEditorPanel(
				matrix[5], -Double.MAX_VALUE, Double.MAX_VALUE);
		_originYEditor.getLeftLabel().setText("y =");
		originBox.add(new JLabel(I18n.getString("layer.image.transform.basic.label.upperleft")));
		originBox.add(Box.createRigidArea(new Dimension(10, 0)));
		originBox.add(_originXEditor);
		originBox.add(Box.createRigidArea(new Dimension(10, 0)));
		originBox.add(_originYEditor);
		originBox.add(Box.createRigidArea(new Dimension(10, 0)));
		originBox.add(new JLabel(I18n.getString("layer.image.transform.basic.label.inunits")));
		originBox.add(Box.createHorizontalGlue());
		
		// scale editing
		Box pixelSizeBox = new Box(BoxLayout.LINE_AXIS);
		_pixelXSizeEditor = new DoubleValueEditorPanel(
				matrix[0], -Double.MAX_VALUE, Double.MAX_VALUE);
		_pixelXSizeEditor.getLeftLabel().setText("x =");
		_pixelXSizeEditor.getRightLabel().setText(",");
		_pixelXSizeEditor.setDecimalPlaces(7);
		// The y scale is shown negated. A transform with m11 = -3 displays a pixel height of 3,
		// and getTransform negates it back.
		_pixelYSizeEditor = new DoubleValueEditorPanel(
				-matrix[3], -Double.MAX_VALUE, Double.MAX_VALUE);
		_pixelYSizeEditor.getLeftLabel().setText("y =");
		_pixelYSizeEditor.setDecimalPlaces(7);
		pixelSizeBox.add(new JLabel(I18n.getString("layer.image.transform.basic.label.pixelsize")));
		pixelSizeBox.add(Box.createRigidArea(new Dimension(10, 0)));
		pixelSizeBox.add(_pixelXSizeEditor);
		pixelSizeBox.add(Box.createRigidArea(new Dimension(10, 0)));
		pixelSizeBox.add(_pixelYSizeEditor);
		pixelSizeBox.add(Box.createRigidArea(new Dimension(10, 0)));
		pixelSizeBox.add(new JLabel(I18n.getString("layer.image.transform.basic.label.inunits")));
		pixelSizeBox.add(Box.createHorizontalGlue());
		
		// add the editors
		add(originBox);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(pixelSizeBox);
	}
	
	/**
	 * Returns the transform that reflects the input specified by the user.
	 */
	public AffineTransform getTransform() {
		// For example, editors showing origin (100, 50) and pixel size (2, 3) give the matrix (2,
		// 0, 0, -3, 100, 50). Shear is always zero here, whatever the starting transform held.
		return new AffineTransform(
				_pixelXSizeEditor.getValue(), 
				0.0, 0.0, 
				-_pixelYSizeEditor.getValue(), 
				_originXEditor.getValue(), 
				_originYEditor.getValue()
				);
	}
}
