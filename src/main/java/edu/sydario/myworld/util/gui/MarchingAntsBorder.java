package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.util.MyArrayList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.AbstractBorder;

/**
 * * A Marching Ants Border draws a border with an animated striped paint
 * * that advances over time.
 * *
 */

public class MarchingAntsBorder extends AbstractBorder {

    /** A MarchingAntsTimer periodically advances the ants of its borders. */
    public static class MarchingAntsTimer implements ActionListener {
        /**
         * Fires every 166 ms, about six advances a second. A javax.swing.Timer delivers its ticks
         * on the event dispatch thread.
         */
        private Timer _timer = new Timer(166, this);
        /**
         * Entries are WeakReferences, so a registered border can be garbage collected without
         * being removed. Cleared entries are pruned lazily by every loop below.
         */
        private List _borderRefs = new MyArrayList(4);

        /** Adds a MarchingAntsBorder to the collection handled by this timer. */
        public void addBorder(MarchingAntsBorder border) {
            // The loop runs backwards so that removing entry i does not shift an entry that has
            // not been visited yet.
            for (int i = _borderRefs.size() - 1; i >= 0; i--) {
                MarchingAntsBorder rBorder = (MarchingAntsBorder) ((Reference) _borderRefs.get(i)).get();
                if (rBorder == null) {
                    // clean up garbage collected borders
                    _borderRefs.remove(i);
                } else if (rBorder.equals(border)) {
                    // a border is already in the collection
                    return;
                }
            }
            // no such border in the collection, so add the new one
            _borderRefs.add(new WeakReference(border));
            // we have at least one component, so start the ants marching
            _timer.start();
        }

        /** Removes a MarchingAntsBorder from the collection handled by this timer. */
        public void removeBorder(MarchingAntsBorder border) {
            // Removes every entry equal to the border, and also every cleared reference found on
            // the way.
            for (int i = _borderRefs.size() - 1; i >= 0; i--) {
                MarchingAntsBorder rBorder = (MarchingAntsBorder) ((Reference) _borderRefs.get(i)).get();
                if ((rBorder == null) || (rBorder.equals(border))) {
                    // remove the garbage collected border and the border
                    _borderRefs.remove(i);
                }
            }
            // The size is checked after pruning, so the timer stops only when no live border is
            // left.
            if (_borderRefs.size() == 0) {
                // we have no more components, so stop the ants
                _timer.stop();
            }
        }

        /**
         * Called on each tick. Advances every live border, which redraws its components.
         */
        public void actionPerformed(ActionEvent event) {
            for (int i = _borderRefs.size() - 1; i >= 0; i--) {
                MarchingAntsBorder rBorder = (MarchingAntsBorder) ((Reference) _borderRefs.get(i)).get();
                if (rBorder == null) {
                    // remove garbage collected borders
                    _borderRefs.remove(i);
                } else {
                    rBorder.advance();
                }
            }
        }
    }

    /**
     * One timer is shared by every border, so all borders advance in step.
     */
    private static final MarchingAntsTimer TIMER = new MarchingAntsTimer();

    /**
     * setColors replaces this paint, which resets its phase. advance always steps whichever paint
     * is current.
     */
    private MarchingAntsPaint _paint;

    /**
     * Used as the stroke width and as all four insets.
     */
    private int _size;

    /**
     * Weak references to the components using this border. While this list has live entries, the
     * border stays registered with TIMER.
     */
    private List _componentRefs;

    public MarchingAntsBorder(Color colorPaint, Color colorAnts, int size) {
        _paint = new MarchingAntsPaint(colorPaint, colorAnts);
        _size = size;
        _componentRefs = new MyArrayList(4);
    }

    /** Set the colors of the backpaint and the ants. */
    public void setColors(Color colorPaint, Color colorAnts) {
        // The new paint starts again at its first phase.
        _paint = new MarchingAntsPaint(colorPaint, colorAnts);
    }

    /**
     * * Adds a component to this border, so that the whole border needs to
     * * be rerendered each time the ants advance. <p>
     * *
     * * @variable component The component that includes this border.
     */
    public void addComponent(Component component) {
        for (int i = _componentRefs.size() - 1; i >= 0; i--) {
            Component rComponent = (Component) ((Reference) _componentRefs.get(i)).get();
            if (rComponent == null) {
                // cleans out the garbage collected components
                _componentRefs.remove(i);
            } else if (rComponent.equals(component)) {
                // found the component, so its already in the list
                return;
            }
        }
        // add a new weak reference, since we know it isn't there
        _componentRefs.add(new WeakReference(component));
        // Reached only for a component not already in the list. addBorder ignores a border already
        // present, so sharing one border among several components registers it once.
        TIMER.addBorder(this);
    }

    /**
     * * Removes a component from this border, so that the whole border is no longer
     * * shared among components. <p>
     * *
     * * @variable component The component that no longer includes this border.
     */
    public void removeComponent(Component component) {
        for (int i = _componentRefs.size() - 1; i >= 0; i--) {
            Component rComponent = (Component) ((Reference) _componentRefs.get(i)).get();
            if ((rComponent == null) || (rComponent.equals(component))) {
                // removes the garbage collected or done with components
                _componentRefs.remove(i);
            }
        }
        // The border stays registered while any component is still using it.
        if (_componentRefs.size() == 0) {
            // no more components to animate, so remove this border from the timer
            TIMER.removeBorder(this);
        }
    }

    /**
     * * Advances the ants; causes the components to
     * * repaint their borders.
     */
    protected void advance() {
        // The paint is advanced first, so the redraw below uses the next phase.
        _paint.advance();
        for (int i = _componentRefs.size() - 1; i >= 0; i--) {
            // Components given to addComponent must be JComponents, or this cast throws
            // ClassCastException.
            JComponent jComponent = (JComponent) ((Reference) _componentRefs.get(i)).get();
            if (jComponent == null) {
                // cleans out the garbage collected components
                _componentRefs.remove(i);
            } else if (jComponent.isShowing() && (jComponent.getBorder() != null)) {
                // Draws straight through getGraphics over the full bounds, outside the normal
                // repaint cycle. It uses the component's current border, whatever that border is.
                Graphics graphics = jComponent.getGraphics();
                jComponent.getBorder().paintBorder(jComponent, graphics, 0, 0, jComponent.getWidth(),
                                                   jComponent.getHeight());
                graphics.dispose();
            }
        }
    }

    /**
     * * Paints the border for the specified component with the specified
     * * position and size. <p>
     * *
     * * @variable component the component for which this border is being
     * *		 painted.
     * * @variable graphics the paint graphics.
     * * @variable x the x position.
     * * @variable y the y position.
     * * @variable width the width.
     * * @variable height the height.
     */
    public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
        // get the graphic tools
        Graphics2D graphics2D = (Graphics2D) graphics;
        // Saves the caller's paint and stroke so they can be restored below.
        Paint paint = graphics2D.getPaint();
        Stroke stroke = graphics2D.getStroke();

        // set the tools to what's an effect on the border
        graphics2D.setPaint(_paint);
        // The stroke is centred on the rectangle's edge. With _size 2 on a 100x50 component, the
        // rectangle is (1,1,98,48), and the stroke covers pixels 0 to 2 and 98 to 100, matching
        // the insets.
        graphics2D.setStroke(new BasicStroke(_size));

        // draw the border
        graphics2D.drawRect(x + _size / 2, y + _size / 2, width - _size, height - _size);

        // set the tools back to what they were
        graphics2D.setPaint(paint);
        graphics2D.setStroke(stroke);
    }

    /** Gets the border insets for the specified component. */
    public Insets getBorderInsets(Component component) {
        // All four insets equal _size.
        return new Insets(_size, _size, _size, _size);
    }

    /** Resets the top, left, bottom, and right values of the second arg. */
    public Insets getBorderInsets(Component component, Insets insets) {
        // Fills in and returns the caller's Insets instead of allocating a new one.
        insets.top = _size;
        insets.left = _size;
        insets.bottom = _size;
        insets.right = _size;
        return insets;
    }

    public boolean isBorderOpaque() {
        // Tells Swing that the border paints every pixel of its area.
        return true;
    }
}
