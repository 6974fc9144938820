package edu.sydario.myworld.util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A grid of colour swatches, filled row by row from an array of colours. Subclasses choose the
 * grid, the swatch size and the colours.
 */
class SwatchPanel extends JPanel {

    /** Pixels between neighbouring swatches. */
    private static final int GAP = 1;

    protected Color[] _colors;
    protected Dimension _swatchSize;
    private int _columns;
    private int _rows;


    /**
     * Creates a panel of the given grid.
     *
     * @param columns Swatches in a row.
     * @param rows Rows of swatches.
     * @param swatchSizeKey The UIManager key of the swatch size; 10 by 10 pixels if it has none.
     */
    protected SwatchPanel(int columns, int rows, String swatchSizeKey) {
        _columns = columns;
        _rows = rows;
        _swatchSize = UIManager.getDimension(swatchSizeKey);
        if (_swatchSize == null) {
            _swatchSize = new Dimension(10, 10);
        }
        _colors = new Color[columns * rows];
        setOpaque(true);
        setBackground(Color.white);
        setRequestFocusEnabled(false);
    }


    public Dimension getPreferredSize() {
        return new Dimension(_columns * (_swatchSize.width + GAP) + GAP,
                             _rows * (_swatchSize.height + GAP) + GAP);
    }


    public Dimension getMinimumSize() {
        return getPreferredSize();
    }


    public Dimension getMaximumSize() {
        return getPreferredSize();
    }


    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int row = 0; row < _rows; row++) {
            for (int column = 0; column < _columns; column++) {
                Color color = _colors[row * _columns + column];
                int x = GAP + column * (_swatchSize.width + GAP);
                int y = GAP + row * (_swatchSize.height + GAP);
                g.setColor(color);
                g.fillRect(x, y, _swatchSize.width, _swatchSize.height);
                g.setColor(Color.black);
                g.drawLine(x + _swatchSize.width - 1, y, x + _swatchSize.width - 1,
                           y + _swatchSize.height - 1);
                g.drawLine(x, y + _swatchSize.height - 1, x + _swatchSize.width - 1,
                           y + _swatchSize.height - 1);
            }
        }
    }


    /**
     * Returns the colour of the swatch under the given point of the panel. A point in a gap or on
     * the border gives the nearest swatch.
     */
    public Color getColorForLocation(int x, int y) {
        int column = Math.max(0, Math.min(_columns - 1, (x - GAP) / (_swatchSize.width + GAP)));
        int row = Math.max(0, Math.min(_rows - 1, (y - GAP) / (_swatchSize.height + GAP)));
        return _colors[row * _columns + column];
    }
}
