/*
 * An editor for a multi-stop color gradient. Two fixed end swatches sit at positions 0 and 1,
 * draggable intermediate tabs sit above a gradient strip, and a label shows the focused tab's
 * position as a percentage. The panel is its own LayoutManager: it lays out the starter tab,
 * label, start swatch, strip and end swatch, and places each intermediate tab above the strip at
 * its fractional position. Intermediate tabs live in the shared sorted list _tabs, which getColors
 * and getColorPositions read between the two end swatches, and the strip repaints from those
 * arrays. Pressing the starter tab turns it into a new tab, and releasing a tab at or past either
 * end deletes it.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.util.ColorUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColorIntervalsEditorPanel extends JPanel implements LayoutManager {

    /**
     * These fixed pixel sizes drive both layoutContainer and the minimum size. GAP_SIZE.width
     * separates items in the row, and GAP_SIZE.height separates the tab row from the gradient row.
     */
    protected static final Dimension COLOR_TAB_SIZE = new Dimension(24, 32);
    protected static final Dimension MOVEABLE_COLOR_TAB_SIZE = new Dimension(16, 30);
    protected static final Dimension GRADIENT_SIZE = new Dimension(256, 32);
    protected static final Dimension GAP_SIZE = new Dimension(4, 2);

    protected ColorTabComponent _start;
    protected ColorTabComponent _end;
    protected GradientPainter _gradientPainter;
    /**
     * The starter tab has position -1 and is not in _tabs, so it does not affect the gradient
     * until it is pressed.
     */
    protected MoveableColorTabComponent _starterTab;
    protected JLabel _percentLabel;

    protected Dimension _labelSize;
    /**
     * Holds only the intermediate tabs, kept sorted ascending by position through compareTo. Its
     * order gives the middle entries of getColors and getColorPositions.
     */
    protected MyArrayList _tabs = new MyArrayList();
    /**
     * Both sizes are computed once in the constructor. The maximum width is Short.MAX_VALUE, so
     * the panel stretches horizontally but never grows taller than its minimum height.
     */
    protected Dimension _minSize;
    protected Dimension _maxSize;

    /**
     * A focusable color swatch whose position never changes. Used directly, it serves as the two
     * end swatches. A double-click while enabled opens a color chooser, and only a non-null result
     * replaces the color.
     */
    private class ColorTabComponent extends JComponent implements FocusListener {

        protected float _position;
        protected Color _color;

        public ColorTabComponent(float position, Color color) {
            this._position = position;
            this._color = color;
            addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    if (isEnabled()) {
                        grabFocus();
                        if (e.getClickCount() == 2) {
                            Color newColor = MyColorChooser.chooseColor(ColorIntervalsEditorPanel.this,
                                    I18n.getString("editgradientpanel.dialog.editcolor.title"), _color);
                            if (newColor != null) {
                                setColor(newColor);
                            }
                        }
                    }
                }
            });
            addFocusListener(this);
        }

        public Color getColor() { return this._color; }

        void setColor(Color color) {
            _color = color;
            repaint();
            // The whole panel is repainted as well, so the gradient strip picks up the new color.
            ColorIntervalsEditorPanel.this.repaint();
        }

        public float getPosition() { return this._position; }

        public void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();

            // When focused, the swatch gets a double black border plus a white inner ring, and the
            // fill shrinks by one more pixel on each side than in the unfocused case.
            if (hasFocus()) {
                g.setColor(Color.black);
                g.drawRect(0, 0, width - 1, height - 1);
                g.drawRect(1, 1, width - 3, height - 3);
                g.setColor(Color.white);
                g.drawRect(2, 2, width - 5, height - 5);
                g.setColor(_color);
                g.fillRect(3, 3, width - 6, height - 6);
            }
            else {
                g.setColor(Color.black);
                g.drawRect(1, 1, width - 3, height - 3);
                g.setColor(_color);
                g.fillRect(2, 2, width - 4, height - 4);
            }
        }

        public boolean isFocusable() { return true; }

        public void focusGained(FocusEvent e) {
            repaint();
            // The position is shown as a rounded percentage followed by "%"; for example, 0.257
            // gives round(25.7) = 26, which shows as "26%".
            _percentLabel.setText(new StringBuffer().append(I18n.format(StrictMath.round(_position * 100))).append("%").toString());
        }

        public void focusLost(FocusEvent e) {
            repaint();
            _percentLabel.setText("");
        }
    }

    /**
     * A draggable tab with a pointer at its bottom. Being Comparable by position lets _tabs.sort
     * keep the list in gradient order.
     */
    protected class MoveableColorTabComponent extends ColorTabComponent implements Comparable {

        /**
         * Mouse x values arrive relative to the tab's current location, and the tab moves during a
         * drag. _xOffset adds back the distance already moved, so _lastX and newX stay relative to
         * where the tab sat at the press.
         */
        protected int _xOffset = 0;
        protected int _lastX = -1;

        protected MoveableColorTabComponent(float position, Color color) {
            super(position, color);
            addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    if ((e.getClickCount() == 1) && isEnabled()) {
                        _lastX = e.getX();
                        // A negative position marks the starter tab. It joins _tabs, and a fresh
                        // starter with the same color takes over its bounds and the _starterTab
                        // field, while the pressed component keeps receiving this drag.
                        if (_position < 0.0f) {
                            // The starter tab becomes a real tab; a fresh starter takes its place
                            MoveableColorTabComponent starter =
                                new MoveableColorTabComponent(-1.0f, getColor());
                            _starterTab = starter;
                            starter.setBounds(getX(), getY(), getWidth(), getHeight());
                            _tabs.add(MoveableColorTabComponent.this);
                            _tabs.sort();
                            // An index of -1 appends the new starter at the end of the panel's
                            // child list.
                            ColorIntervalsEditorPanel.this.add(starter, -1);
                        }
                    }
                }

                public void mouseReleased(MouseEvent e) {
                    if (isEnabled()) {
                        _lastX = -1;
                        // Any tab released at or beyond an end is deleted from both _tabs and the
                        // panel. This includes a starter that was pressed but not dragged, since
                        // it still has position -1, so a plain click on the starter leaves no new
                        // tab.
                        if ((_position <= 0.0f) || (_position >= 1.0f)) {
                            _tabs.remove(MoveableColorTabComponent.this);
                            ColorIntervalsEditorPanel.this.remove(MoveableColorTabComponent.this);
                            grabFocus();
                            ColorIntervalsEditorPanel.this.repaint();
                        }
                        _xOffset = 0;
                    }
                }
            });
            addMouseMotionListener(new MouseMotionAdapter() {

                public void mouseDragged(MouseEvent e) {
                    if (isEnabled()) {
                        // Tracing a drag: if _xOffset is 10 and the mouse is now at component x 3,
                        // newX is 13; with _lastX at 10, the tab moves right by 3 pixels.
                        int newX = e.getX() + _xOffset;
                        int diff = newX - _lastX;
                        if (diff != 0) {
                            MoveableColorTabComponent.this.setBounds(getX() + diff, getY(), getWidth(), getHeight());
                            _xOffset += diff;
                            // The position is the tab's centre relative to the strip's left edge,
                            // divided by the strip width. For example, with the strip at x 100 and
                            // width 256 and the tab at x 156, (156 - 100 + 8) / 256 = 0.25.
                            // layoutContainer inverts this calculation.
                            _position = (float) (getX() - _gradientPainter.getX() + MOVEABLE_COLOR_TAB_SIZE.width / 2)
                            / _gradientPainter.getWidth();
                            // A tab dragged beyond either end is taken out of _tabs, so the
                            // gradient and the arrays ignore it while it sits there. Releasing it
                            // there deletes it, and dragging it back inside re-adds it.
                            if ((_position > 0.0f) && (_position < 1.0f)) {
                                _percentLabel.setText(new StringBuffer().append(I18n.format(StrictMath.round(_position * 100))).append("%").toString());
                                if (!_tabs.contains(MoveableColorTabComponent.this)) {
                                    _tabs.add(MoveableColorTabComponent.this);
                                }
                                // The list is re-sorted on every move because the drag may have
                                // carried this tab past a neighbour.
                                _tabs.sort();
                            }
                            else {
                                if (_tabs.contains(MoveableColorTabComponent.this)) {
                                    _tabs.remove(MoveableColorTabComponent.this);
                                }
                                _percentLabel.setText("");
                            }
                            _gradientPainter.repaint();
                        }
                        _lastX = newX;
                    }
                }
            });
        }

        /**
         * Draws a five-row triangle at the bottom, widths 1, 3, 5, 7 and 9 pixels, centred at
         * midWidth (8 for the 16-pixel tab), with the bordered swatch in the rows above it.
         */
        public void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();
            int midWidth = StrictMath.round(width / 2);

            g.setColor(Color.black);
            g.drawLine(midWidth,   height - 1, midWidth,   height - 1);
            g.drawLine(midWidth-1, height - 2, midWidth+1, height - 2);
            g.drawLine(midWidth-2, height - 3, midWidth+2, height - 3);
            g.drawLine(midWidth-3, height - 4, midWidth+3, height - 4);
            g.drawLine(midWidth-4, height - 5, midWidth+4, height - 5);

            if (hasFocus()) {
                g.drawRect(0, 0, width - 1, height - 6);
                g.drawRect(1, 1, width - 3, height - 8);
                g.setColor(Color.white);
                g.drawRect(2, 2, width - 5, height - 10);
                g.setColor(_color);
                g.fillRect(3, 3, width - 7, height - 11);
            }
            else {
                g.drawRect(1, 1, width - 2, height - 7);
                g.setColor(_color);
                g.fillRect(2, 2, width - 3, height - 8);
            }
        }

        public void focusGained(FocusEvent e) {
            repaint();
            // The starter tab's negative position leaves the label empty instead of showing a
            // negative percentage.
            _percentLabel.setText((_position >= 0.0f ? new StringBuffer().append(I18n.format(StrictMath.round(_position * 100))).append("%").toString() : ""));
        }

        /**
         * Orders tabs ascending by position, and equal positions compare as 0. The argument must
         * be a MoveableColorTabComponent, or the cast throws ClassCastException.
         */
        public int compareTo(Object o) {
            float rhs = ((MoveableColorTabComponent) o)._position;
            if (rhs > _position) {
                return -1;
            }
            else if (rhs < _position) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Fills the area inside a one-pixel black border with one vertical line per pixel column. Each
     * line is colored by interpolating between the two stops that surround that column's position.
     */
    protected class GradientPainter extends JComponent {

        public void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();
            g.setColor(Color.black);
            g.drawRect(0, 0, width - 1, height - 1);

            Color[] colors = ColorIntervalsEditorPanel.this.getColors();
            float[] positions = ColorIntervalsEditorPanel.this.getColorPositions();
            float pos = 0.0f;
            // Spreads positions 0 up toward 1 across the width - 2 interior columns; for example,
            // width 258 gives 256 columns with steps of 1/256, ending at 255/256.
            float posIncr = 1.0f / (width - 2);
            for (int x=1; x < width - 1; x++) {
                int colorIndx = -1;
                // Finds the first stop whose position exceeds pos and uses the segment just before
                // it. For example, with positions {0, 0.5, 1} and pos 0.25, the segment index is 0
                // and the blend fraction is 0.25 / 0.5 = 0.5. If no stop exceeds pos, the last
                // color is used.
                for (int i=1; i < positions.length; i++) {
                    if (pos < positions[i]) {
                        colorIndx = i - 1;
                        break;
                    }
                }
                if (colorIndx < 0) {
                    g.setColor(colors[colors.length - 1]);
                }
                else {
                    g.setColor(ColorUtils.interpolateColorsRGB(
                        colors[colorIndx],
                        colors[colorIndx + 1],
                        (pos - positions[colorIndx]) / (positions[colorIndx + 1] - positions[colorIndx])));
                }
                g.drawLine(x, 1, x, height - 2);
                pos += posIncr;
            }
        }
    }

    /**
     * colors and positions are parallel arrays. The first and last colors go to the end swatches,
     * and positions[0] and the last position are never read. The middle entries become tabs in the
     * given order, without sorting, so they should already be ascending.
     */
    public ColorIntervalsEditorPanel(Color[] colors, float[] positions) {
        setLayout(this);
        _starterTab = new MoveableColorTabComponent(-1.0f, Color.white);
        add(_starterTab);

        for (int i=1; i < colors.length - 1; i++) {
            MoveableColorTabComponent m = new MoveableColorTabComponent(positions[i], colors[i]);
            _tabs.add(m);
            add(m);
        }
        // The label is sized with "000%" to reserve room for the widest percentage, then cleared.
        // _labelSize then fixes the label's box in layout.
        _percentLabel = new JLabel("000%");
        _percentLabel.setHorizontalAlignment(JLabel.RIGHT);
        _labelSize = _percentLabel.getPreferredSize();
        _percentLabel.setText("");
        _minSize = new Dimension(0, 0);
        _maxSize = new Dimension(0, 0);
        // For a label width L, the minimum width is L + 4 + 24 + 4 + 256 + 4 + 24 = L + 316. The
        // minimum height is 30 + 2 + 32 = 64.
        _minSize.width = _labelSize.width
            + GAP_SIZE.width
            + COLOR_TAB_SIZE.width
            + GAP_SIZE.width
            + GRADIENT_SIZE.width
            + GAP_SIZE.width
            + COLOR_TAB_SIZE.width;
        _minSize.height = MOVEABLE_COLOR_TAB_SIZE.height
            + GAP_SIZE.height
            + GRADIENT_SIZE.height;
        _maxSize.width = Short.MAX_VALUE;
        _maxSize.height = _minSize.height;

        add(_percentLabel);
        this._start = new ColorTabComponent(0, colors[0]);
        add(_start);
        _gradientPainter = new GradientPainter();
        add(_gradientPainter);
        this._end = new ColorTabComponent(1.0f, colors[colors.length - 1]);
        add(_end);
    }

    /**
     * Each tab's mouse handlers check the tab's own isEnabled, so the state must be pushed to
     * every child tab, not only set on the panel.
     */
    public void setEnabled(boolean b) {
        _starterTab.setEnabled(b);
        _start.setEnabled(b);
        _end.setEnabled(b);
        for (int i=_tabs.size() - 1; i >= 0; i--) {
            ((MoveableColorTabComponent) _tabs.get(i)).setEnabled(b);
        }
        super.setEnabled(b);
    }

    /**
     * The result is the start color, then each tab's color in _tabs order, then the end color, for
     * a length of 2 plus the tab count; it matches getColorPositions index for index.
     */
    public Color[] getColors() {
        Color[] colors = new Color[2 + _tabs.size()];
        colors[0] = _start.getColor();
        colors[colors.length - 1] = _end.getColor();
        for (int i=1; i < colors.length - 1; i++) {
            colors[i] = ((MoveableColorTabComponent) _tabs.get(i - 1)).getColor();
        }
        return colors;
    }

    /**
     * The end stops are always 0 and 1 here, whatever positions were passed in earlier.
     */
    public float[] getColorPositions() {
        float[] positions = new float[2 + _tabs.size()];
        positions[0] = 0.0f;
        positions[positions.length - 1] = 1.0f;
        for (int i=1; i < positions.length - 1; i++) {
            positions[i] = ((MoveableColorTabComponent) _tabs.get(i - 1)).getPosition();
        }
        return positions;
    }

    /**
     * Discards every existing tab and builds new ones from the middle entries. The new tabs take
     * the panel's current enabled state, and the tab count follows positions.length, so colors
     * must be at least that long.
     */
    public void setColorsAndPositions(Color[] colors, float[] positions) {
        _start.setColor(colors[0]);
        _end.setColor(colors[colors.length - 1]);
        for (int i=_tabs.size() - 1; i >= 0; i--) {
            remove((MoveableColorTabComponent) _tabs.get(i));
            _tabs.remove(i);
        }
        for (int i=1; i < positions.length - 1; i++) {
            MoveableColorTabComponent m = new MoveableColorTabComponent(positions[i], colors[i]);
            m.setEnabled(isEnabled());
            _tabs.add(m);
            add(m);
        }
        // revalidate leads to layoutContainer, which gives the new tabs their bounds.
        revalidate();
        repaint();
    }

    public void addLayoutComponent(String name, Component component) {
        // None
    }

    public void layoutContainer(Container parent) {
        if (parent != this) {
            throw new IllegalArgumentException("ColorIntervalsEditorPanel can only layout itself");
        }
        Insets insets = parent.getInsets();
        int top = insets.top;
        int left = insets.left;
        // This is the usable width inside the insets, and the gradient strip stretches to fill it.
        int width = getWidth() - (insets.left + insets.right);
        _starterTab.setBounds(left,
            top,
            MOVEABLE_COLOR_TAB_SIZE.width,
            MOVEABLE_COLOR_TAB_SIZE.height);

        // The label is centred vertically on the gradient row, below the tab row and its gap.
        _percentLabel.setBounds(left,
            top + MOVEABLE_COLOR_TAB_SIZE.height + GAP_SIZE.height + (GRADIENT_SIZE.height - _labelSize.height) / 2,
            _labelSize.width,
            _labelSize.height);

        _start.setBounds(_percentLabel.getX() + _percentLabel.getWidth() + GAP_SIZE.width,
            top + MOVEABLE_COLOR_TAB_SIZE.height + GAP_SIZE.height + (GRADIENT_SIZE.height - COLOR_TAB_SIZE.height) / 2,
            COLOR_TAB_SIZE.width,
            COLOR_TAB_SIZE.height);

        int startGradient = (_start.getX() + _start.getWidth()) + GAP_SIZE.width;
        // The strip takes whatever width is left after the label, two end swatches and three gaps,
        // but never less than 256. For example, with an interior width of 500 and label width 30,
        // the strip is 500 - 94 = 410 pixels wide.
        int gradientWidth = Math.max(GRADIENT_SIZE.width, width - (_labelSize.width + GAP_SIZE.width + COLOR_TAB_SIZE.width + GAP_SIZE.width + GAP_SIZE.width + COLOR_TAB_SIZE.width));
        _gradientPainter.setBounds(startGradient,
            top + MOVEABLE_COLOR_TAB_SIZE.height + GAP_SIZE.height,
            gradientWidth,
            GRADIENT_SIZE.height);

        _end.setBounds(_gradientPainter.getX() + _gradientPainter.getWidth() + GAP_SIZE.width,
            top + MOVEABLE_COLOR_TAB_SIZE.height + GAP_SIZE.height + (GRADIENT_SIZE.height - COLOR_TAB_SIZE.height) / 2,
            COLOR_TAB_SIZE.width,
            COLOR_TAB_SIZE.height);

        for (int i=0; i < _tabs.size(); i++) {
            MoveableColorTabComponent tab = (MoveableColorTabComponent) _tabs.get(i);
            // Centres each tab on its fractional position along the strip; this is the inverse of
            // the drag calculation, so 0.25 on a 256-pixel strip gives x = 64 - 8 + startGradient.
            tab.setBounds(StrictMath.round(tab.getPosition() * gradientWidth - MOVEABLE_COLOR_TAB_SIZE.width / 2) + startGradient,
                top,
                MOVEABLE_COLOR_TAB_SIZE.width,
                MOVEABLE_COLOR_TAB_SIZE.height);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        Dimension d = new Dimension();
        Insets insets = parent.getInsets();
        d.width = _minSize.width + (insets.left + insets.right);
        d.height = _minSize.height + (insets.top + insets.bottom);
        return d;
    }

    /**
     * The preferred size is the same as the minimum size.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Dimension d = new Dimension();
        Insets insets = parent.getInsets();
        d.width = _minSize.width + (insets.left + insets.right);
        d.height = _minSize.height + (insets.top + insets.bottom);
        return d;
    }

    public Dimension maximumLayoutSize(Container parent) {
        Dimension d = new Dimension();
        Insets insets = parent.getInsets();
        d.width = _maxSize.width + (insets.left + insets.right);
        d.height = _maxSize.height + (insets.top + insets.bottom);
        return d;
    }

    public void removeLayoutComponent(Component component) {
        // None
    }
}
