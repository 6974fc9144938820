/*
 * Collects a sequence of clicks into a new polyline or polygon part and, while the user draws,
 * shows a rubber-band line from the last click to the pointer. A null click list means nothing is
 * in progress. The first press creates the list, each press appends a model-space point, and a
 * double press hands the points to the subclass's finish and then clears the state. The rubber
 * band is drawn in XOR mode, so drawing the same segment again erases it; the move, enter and exit
 * handlers pair each erase with a draw.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;

/**
 * Superclass of the multi-point new shape mouse modes: NewPolyLineMouseMode
 * and NewPolygonMouseMode.
 */
public abstract class NewMultipointShapeMouseMode extends NewShapeMouseMode {
    //the type of shape that we are creating
    private ShapeType _shapeType;
    /**
     * Last pointer position in pixels; it is null when the pointer has left the component or no
     * shape is in progress.
     */
    protected Point _currentMouseLocation;
    /**
     * Most recent click in model coordinates; null means drawing has not started.
     */
    protected Point2D _lastClickLocation;
    /**
     * Every click so far in model coordinates; subclasses build the new part from this list when
     * finishing.
     */
    protected List _clickLocations;
    private boolean _isMouseInComponent;

    public NewMultipointShapeMouseMode(LayerContainer map,
            String description, Icon icon, Cursor cursor,
            ShapeLayerEditor editor, ShapeType type){
        super(map, description, icon, cursor, editor);
        _shapeType = type;

        _lastClickLocation = null;
        _currentMouseLocation = null;
        _clickLocations = null;

        _isMouseInComponent = false;
        setEnabled(false);
    }

    protected abstract void drawCurrentSegmentInternal(Graphics2D g);
    protected abstract void finish();

    public void deactivate(){
        super.deactivate();

        // Switching tools discards any points that have not been finished.
        clear();
    }

    public void paint(Graphics2D g){
        super.paint(g);

        if(_clickLocations != null){
            g.setColor(Color.black);

            // Collected clicks are joined in order, with each pair converted to pixels and
            // rounded, so three clicks draw two lines.
            for(int index = 1; index < _clickLocations.size(); ++index){
                Point2D startPoint = _map.getTransform().forwardPoint(
                    (Point2D) _clickLocations.get(index - 1)
                );
                Point2D endPoint = _map.getTransform().forwardPoint(
                    (Point2D) _clickLocations.get(index)
                );

                g.drawLine((int) StrictMath.round(startPoint.getX()),
                    (int) StrictMath.round(startPoint.getY()),
                    (int) StrictMath.round(endPoint.getX()),
                    (int) StrictMath.round(endPoint.getY())
                );
            }

            // During a normal repaint the rubber band is drawn in paint mode rather than XOR, as
            // part of the full picture.
            if(_lastClickLocation != null && _currentMouseLocation != null){
                this.drawCurrentSegmentInternal(g);
            }
        }
    }

    protected void drawCurrentSegment(){
        Graphics2D g = (Graphics2D) _map.getGraphics();

        g.setColor(Color.black);
        // XOR against the background makes a second identical draw restore the pixels, which is
        // how the previous rubber band gets erased.
        g.setXORMode(_map.getBackground());

        this.drawCurrentSegmentInternal(g);
        g.dispose();
    }

    private void clear(){
        _lastClickLocation = null;
        _currentMouseLocation = null;
        _clickLocations = null;

        _map.repaint();
    }

    private void doMouseMoved(MouseEvent event){
        if(_lastClickLocation != null){
            //erase the previous segment
            if(_currentMouseLocation != null){
                drawCurrentSegment();
            }

            // If the view scrolled, only the new pointer location is recorded and the segment is
            // not drawn here.
            boolean didAutoscroll = maybeAutoScroll(event.getPoint());

            _currentMouseLocation = event.getPoint();

            if(!didAutoscroll){
                //draw the new segment
                drawCurrentSegment();
            }
        }
    }

    public void mouseEntered(MouseEvent e){
        super.mouseEntered(e);
        _isMouseInComponent = true;

        if(_lastClickLocation != null){
            _currentMouseLocation = e.getPoint();

            //draw the new segment
            drawCurrentSegment();
        }

        maybeAutoScroll(_currentMouseLocation);
    }

    public void mouseExited(MouseEvent e){
        super.mouseExited(e);
        _isMouseInComponent = false;

        // Drawing again erases the segment, and clearing the position stops the next move from
        // erasing a line that is no longer shown.
        if(_lastClickLocation != null && _currentMouseLocation != null){
            //turn off the current segment
            drawCurrentSegment();
            _currentMouseLocation = null;
        }

        maybeAutoScroll(_currentMouseLocation);
    }

    public void mousePressed(MouseEvent event){
        super.mousePressed(event);

        // A double click arrives as a press with count 1 and then a press with count 2. Clicks at
        // A and B followed by a double click at C give [A, B, C] from the single-count presses,
        // then finish and clear. A double press with no shape in progress starts a new one
        // instead.
        if(event.getClickCount() > 1 && _clickLocations != null){
            finish();
            clear();
        }else{
            if(_clickLocations == null){
                _clickLocations = new MyArrayList();

                // Check for multiple shape parts to possibly add a new shape record
                checkForMultipleShapeParts(event);
            }
            _lastClickLocation = _map.pixelToModel(event.getPoint());

            if(_clickLocations == null){
                _clickLocations = new MyArrayList();
            }
            _clickLocations.add(_lastClickLocation);
        }
    }

    public void mouseMoved(MouseEvent event){
        super.mouseMoved(event);

        // Pointer moves matter only after a first click and while the pointer is inside the
        // component.
        if(_lastClickLocation != null && _isMouseInComponent){
            doMouseMoved(event);
        }
    }

    public void mouseDragged(MouseEvent event){
        super.mouseDragged(event);

        if(_lastClickLocation != null && _isMouseInComponent){
            doMouseMoved(event);
        }
    }

    public void stateChanged(ChangeEvent event){
        if(event.getSource() == _editor){
            // Enabled only when the layer's shape type equals this mode's type and a shape is
            // selected.
            setEnabled(_editor.getShapeLayer().getShapeType() == _shapeType
                && _editor.getSelectedShape() != null);
        }
    }
}
