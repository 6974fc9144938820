package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.DatabaseValueFormat;
import edu.sydario.myworld.database.DatabaseValueFormatList;
import edu.sydario.myworld.util.ComponentUtils;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays a numeric range over three controls.  A small label shows the
 * minimum value in the top-left corner, another small label shows the maximum
 * value in the top-right corner, and a third label displays the average of the
 * two values in the middle of the range.
 */
public class NumericRangePanel extends JPanel implements SwingConstants {
    
    /**
     * The format used for converting the numeric values to strings.
     */
    private DatabaseValueFormat _format;

    /**
     * The minimum value of the numeric range.
     */
    private double _min;

    /**
     * The maximum value of the numeric range.
     */
    private double _max;

    /**
     * The label for the minimum value in the range.
     */
    private JLabel _minLabel;

    /**
     * The label for the middle (average) value in the range.
     */
    private JLabel _midLabel;

    /**
     * The label for the maximum value in the range.
     */
    private JLabel _maxLabel;
    
    /**
     * Displays a numeric range from the given minimum to the given maximum
     * with the minimum drawn to the upper-left, the middle drawn in the
     * center-top, and the maximum drawn in the upper-right.
     * 
     * @param min
     *            the minimum value of the range
     * @param max
     *            the maximum value of the range
     */
    public NumericRangePanel(double min, double max) {
        this(min, max, DatabaseValueFormatList.DEFAULT_FORMAT);
    }

    /**
     * Displays a numeric range from the given minimum to the given maximum
     * with the minimum drawn to the upper-left, the middle drawn in the
     * center-top, and the maximum drawn in the upper-right.
     * 
     * @param min
     *            the minimum value of the range
     * @param max
     *            the maximum value of the range
     */
    public NumericRangePanel(double min, double max,
            DatabaseValueFormat format) {

        _format = format;

        _min = min;
        _max = max;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Not opaque, so the container's background shows around the labels.
        setOpaque(false);

        _minLabel = new JLabel(_format.format(new Double(_min)));
        _minLabel.setAlignmentX(LEFT_ALIGNMENT);
        _minLabel.setAlignmentY(TOP_ALIGNMENT);
        _minLabel.setHorizontalAlignment(LEFT);
        ComponentUtils.reduceFontsize(_minLabel);
        // The midpoint is half the span added to the minimum: a range of 10 to 30 shows 20. Every
        // setter recomputes it because it depends on both ends.
        _midLabel = new JLabel(_format.format(new Double((_max - _min)/2 +
                _min)));
        _midLabel.setAlignmentX(CENTER_ALIGNMENT);
        _midLabel.setAlignmentY(TOP_ALIGNMENT);
        _midLabel.setHorizontalAlignment(CENTER);
        ComponentUtils.reduceFontsize(_midLabel);
        _maxLabel = new JLabel(_format.format(new Double(_max)));
        _maxLabel.setAlignmentX(RIGHT_ALIGNMENT);
        _maxLabel.setAlignmentY(TOP_ALIGNMENT);
        _maxLabel.setHorizontalAlignment(RIGHT);
        ComponentUtils.reduceFontsize(_maxLabel);

        // Sizes are equalized before the labels are added. Every later text change must call
        // updateSizes again, or the labels keep their old widths.
        updateSizes();

        add(_minLabel);
        // All three labels have the same width, so the two equal glues put the middle label at the
        // panel's center and keep the other two at the edges.
        add(Box.createHorizontalGlue());
        add(_midLabel);
        add(Box.createHorizontalGlue());
        add(_maxLabel);
    }

    /**
     * Sets the minimum value of the range to display.
     * 
     * @param min
     *            the minimum value of the range to display
     */
    public void setMinimum(double min) {
        // The maximum label is unchanged, but the middle label moves with the new minimum.
        _min = min;
        _minLabel.setText(_format.format(new Double(_min)));
        _midLabel.setText(_format.format(new Double((_max - _min)/2 + _min)));
        updateSizes();
    }

    /**
     * Sets the maximum value of the range to display.
     * 
     * @param max
     *            the maximum value of the range to display
     */
    public void setMaximum(double max) {
        _max = max;
        _midLabel.setText(_format.format(new Double((_max - _min)/2 + _min)));
        _maxLabel.setText(_format.format(new Double(_max)));
        updateSizes();
    }

    /**
     * Sets the format to use for displaying the numeric range.
     * 
     * @param format
     *            the format to use for displaying the numerical range
     */
    public void setFormat(DatabaseValueFormat format) {
        _format = format;
        _minLabel.setText(_format.format(new Double(_min)));
        _midLabel.setText(_format.format(new Double((_max - _min)/2 + _min)));
        _maxLabel.setText(_format.format(new Double(_max)));

        updateSizes();
    }

    /**
     * Updates the required sizes of all the labels.  Each label must be the
     * same width.
     */
    private void updateSizes() {
        // Reset the sizes so that they get resized below.
        _minLabel.setPreferredSize(null);
        _midLabel.setPreferredSize(null);
        _maxLabel.setPreferredSize(null);

        // Preferred sizes were cleared above, so these are the widths the current text needs and
        // not the ones fixed by an earlier call. Without the reset, a label could never shrink.
        int width =  Math.max(_minLabel.getPreferredSize().width,
                Math.max(_midLabel.getPreferredSize().width,
                _maxLabel.getPreferredSize().width));

        // Only the width is forced. Each label keeps its own preferred height.
        _minLabel.setPreferredSize(new Dimension(width,
                _minLabel.getPreferredSize().height));
        _midLabel.setPreferredSize(new Dimension(width,
                _midLabel.getPreferredSize().height));
        _maxLabel.setPreferredSize(new Dimension(width,
                _maxLabel.getPreferredSize().height));
    }
}
