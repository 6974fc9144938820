/*
 * Lays out an editable equation x' y' 1 = M × x y 1. The six free entries of the 3×3 affine matrix
 * M are number editors seeded from the given transform, and the bottom row is fixed labels 0 0 1.
 * Bracket images and label columns only decorate the equation; the six editors hold all the state.
 * getTransform reads them back into a new transform, passing them in the same order that
 * AffineTransform.getMatrix produced them.
 */
package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Allows an arbitrary affine transform to be entered via a matrix.
 */
final class MatrixTransformEditorPanel extends TransformEditorPanel {
    /**
     * Each field is named after its row and column in M. For example, _m01Editor is row 0, column
     * 1, which getMatrix stores at index 2, not 1.
     */
    private DoubleValueEditorPanel _m00Editor;
    private DoubleValueEditorPanel _m01Editor;
    private DoubleValueEditorPanel _m02Editor;
    private DoubleValueEditorPanel _m10Editor;
    private DoubleValueEditorPanel _m11Editor;
    private DoubleValueEditorPanel _m12Editor;
    
    /**
     * Creates an editor that displays the matrix terms of the specified transform.
     */
    public MatrixTransformEditorPanel(AffineTransform transform) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));    	
		Box row = new Box(BoxLayout.LINE_AXIS);
		
		// setup
		double matrix[] = new double[6];
		// The array is filled column by column (m00, m10, m01, m11, m02, m12), so each column Box
		// below takes two consecutive indices.
		transform.getMatrix(matrix);
		
		// create the "x' = ..." column
		Box leftVector = new Box(BoxLayout.X_AXIS);
		Box leftVectorLabels = new Box(BoxLayout.Y_AXIS);
		JLabel xPrimeLabel = new JLabel("x'");
		xPrimeLabel.setHorizontalAlignment(JLabel.CENTER);
		JLabel yPrimeLabel = new JLabel("y'");
		yPrimeLabel.setHorizontalAlignment(JLabel.CENTER);
		JLabel leftOneLabel = new JLabel("1");
		leftOneLabel.setHorizontalAlignment(JLabel.CENTER);
		leftVectorLabels.add(xPrimeLabel);
		leftVectorLabels.add(Box.createRigidArea(new Dimension(0, 2)));
		leftVectorLabels.add(yPrimeLabel);
		leftVectorLabels.add(Box.createRigidArea(new Dimension(0, 2)));
		leftVectorLabels.add(leftOneLabel);
		leftVector.add(new JLabel(ImageFactory.getImageIcon("OpenBracket13x68.gif")));
		leftVector.add(leftVectorLabels);
		leftVector.add(new JLabel(ImageFactory.getImageIcon("CloseBracket13x68.gif")));
		
		// create the matrix
		Box matrixBox = new Box(BoxLayout.X_AXIS);
		
		// Column 0 holds m00 and m10 over a fixed 0. For the identity transform it shows 1, 0, 0.
		Box column0 = new Box(BoxLayout.Y_AXIS);
		_m00Editor = new DoubleValueEditorPanel(matrix[0], -Double.MAX_VALUE, Double.MAX_VALUE);
		_m00Editor.setAlignmentX(0.5f);
		_m00Editor.setDecimalPlaces(7);
		_m10Editor = new DoubleValueEditorPanel(matrix[1], -Double.MAX_VALUE, Double.MAX_VALUE);
		_m10Editor.setAlignmentX(0.5f);
		_m10Editor.setDecimalPlaces(7);
		JLabel zeroLabel0 = new JLabel("0");
		zeroLabel0.setAlignmentX(0.5f);
		zeroLabel0.setHorizontalAlignment(JLabel.CENTER);
		column0.add(_m00Editor);
		column0.add(_m10Editor);
		column0.add(zeroLabel0);
		// Capping the maximum at the preferred size keeps BoxLayout from stretching this column
		// into spare width. Column 2 gets the same cap.
		column0.setMaximumSize(column0.getPreferredSize());
		
		Box column1 = new Box(BoxLayout.Y_AXIS);
		_m01Editor = new DoubleValueEditorPanel(matrix[2], -Double.MAX_VALUE, Double.MAX_VALUE);
		_m01Editor.setAlignmentX(0.5f);
		_m01Editor.setDecimalPlaces(7);
		_m11Editor = new DoubleValueEditorPanel(matrix[3], -Double.MAX_VALUE, Double.MAX_VALUE);
		_m11Editor.setAlignmentX(0.5f);
		_m11Editor.setDecimalPlaces(7);
		JLabel zeroLabel1 = new JLabel("0");
		zeroLabel1.setAlignmentX(0.5f);
		zeroLabel1.setHorizontalAlignment(JLabel.CENTER);
		column1.add(_m01Editor);
		column1.add(_m11Editor);
		column1.add(zeroLabel1);
		
		// This is the translation column. A transform that moves by (5, 7) shows 5 and 7 here,
		// above the fixed 1.
		Box column2 = new Box(BoxLayout.Y_AXIS);
		_m02Editor = new DoubleValueEditorPanel(matrix[4], -Double.MAX_VALUE, Double.MAX_VALUE);
		_m02Editor.setAlignmentX(0.5f);
		// Translation terms show 4 decimal places, while the four linear terms show 7.
		_m02Editor.setDecimalPlaces(4);
		_m12Editor = new DoubleValueEditorPanel(matrix[5], -Double.MAX_VALUE, Double.MAX_VALUE);
		_m12Editor.setAlignmentX(0.5f);
		_m12Editor.setDecimalPlaces(4);
		JLabel oneLabel = new JLabel("1");
		oneLabel.setAlignmentX(0.5f);
		oneLabel.setHorizontalAlignment(JLabel.CENTER);
		column2.add(_m02Editor);
		column2.add(_m12Editor);
		column2.add(oneLabel);
		column2.setMaximumSize(column2.getPreferredSize());
		
		matrixBox.add(new JLabel(ImageFactory.getImageIcon("OpenBracket13x68.gif")));
		matrixBox.add(column0);
		matrixBox.add(column1);
		matrixBox.add(column2);
		matrixBox.add(new JLabel(ImageFactory.getImageIcon("CloseBracket13x68.gif")));
		
		// create x and y vector
		Box rightVector = new Box(BoxLayout.X_AXIS);
		Box rightVectorLabels = new Box(BoxLayout.Y_AXIS);
		JLabel xLabel = new JLabel("x");
		xLabel.setHorizontalAlignment(JLabel.CENTER);
		JLabel yLabel = new JLabel("y");
		yLabel.setHorizontalAlignment(JLabel.CENTER);
		JLabel rightOneLabel = new JLabel("1");
		rightOneLabel.setHorizontalAlignment(JLabel.CENTER);
		rightVectorLabels.add(xLabel);
		rightVectorLabels.add(Box.createRigidArea(new Dimension(0, 2)));
		rightVectorLabels.add(yLabel);
		rightVectorLabels.add(Box.createRigidArea(new Dimension(0, 2)));
		rightVectorLabels.add(rightOneLabel);
		rightVector.add(new JLabel(ImageFactory.getImageIcon("OpenBracket13x68.gif")));
		rightVector.add(rightVectorLabels);
		rightVector.add(new JLabel(ImageFactory.getImageIcon("CloseBracket13x68.gif")));
		
		// assembly
		row.add(Box.createHorizontalGlue());
		row.add(leftVector);
		row.add(Box.createRigidArea(new Dimension(6, 0)));
		row.add(new JLabel("="));
		row.add(Box.createRigidArea(new Dimension(6, 0)));
		row.add(matrixBox);
		row.add(Box.createRigidArea(new Dimension(6, 0)));
		row.add(new JLabel("\u00D7"));
		row.add(Box.createRigidArea(new Dimension(6, 0)));
		row.add(rightVector);
		row.add(Box.createHorizontalGlue());
		
		// add the editors
		add(row);
		// Vertical glue takes the leftover height so the equation row stays at the top.
		add(Box.createVerticalGlue());
	}
	
	/**
	 * Returns the transform that reflects the input specified by the user.
	 */
	public AffineTransform getTransform() {
		// The constructor takes its arguments in getMatrix order, so m10 comes second and m01
		// third. Swapping them would transpose the shear terms.
		return new AffineTransform(
				_m00Editor.getValue(), _m10Editor.getValue(), 
				_m01Editor.getValue(), _m11Editor.getValue(), 
				_m02Editor.getValue(), _m12Editor.getValue()
				);
	}
	
}
