package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.I18n;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 ** This mouse mode allows the user to select annotations and move their
 ** text and target locations.
 **
 ** @see AnnotationLayerEditor
 ** @see edu.sydario.myworld.layer.AbstractLayerEditor
 */

public class
AnnotationArrowMouseMode
    extends MapMouseMode
{

  /*******************************************************************
  ** The editor instance in charge of this set of annotations.
  ********************************************************************/ 
        
  private AnnotationLayerEditor _editor;

  /*******************************************************************
  ** The last mouse position, used when dragging annotations.
  ********************************************************************/ 
        
  private Point2D _lastPoint;

  /*******************************************************************
  ** The starting point whan a rectangular selection area is being drawn.
  ********************************************************************/ 
        
  private Point _startingPoint;

  /*******************************************************************
  ** The previous rectangular selection area.
  ********************************************************************/ 
        
  private Rectangle _selectionRect;

  /*******************************************************************
  ** Creates an <CODE>AnnotationArrowMouseMode</CODE> that will perform
  ** operations on the annotations of the given editor.
  **
  ** @param container the <CODE>LayerContainer</CODE> whose layers will
  ** be affected.
  ** @param editor the editor associated with this mouse mode.
  ********************************************************************/ 

  public 
  AnnotationArrowMouseMode(LayerContainer container,
                           AnnotationLayerEditor editor)
  {
    super(container,
          I18n.getString("mousemode.annotationarrow.tooltip"),
          ImageFactory.getImageIcon("tools/ArrowTool24.gif"),
          Cursor.getDefaultCursor());
    _editor = editor;
    _lastPoint = null;
    _startingPoint = null;
  }

  /*******************************************************************
  ** Activates this mouse mode.
  ********************************************************************/ 

  public void
  activate()
  {
    super.activate();
    _editor.mouseModeActivated(this);
  }

  /*******************************************************************
  ** Deactivates this mouse mode.
  ********************************************************************/ 

  public void
  deactivate()
  {
    super.deactivate();
    _editor.mouseModeDeactivated(this);
  }

  /*******************************************************************
  ** Draws or xors a rect describing the bounds of a text area.
  ********************************************************************/ 
        
  private void
  drawRectXOR(Rectangle rect)
  {
    // Each call takes a new Graphics from the map and draws straight onto it in XOR mode, so
    // drawing the same rectangle twice restores the pixels underneath; that is how the previous
    // outline is erased.
    Graphics g = _map.getGraphics();
    g.setColor(Color.gray);
    g.setXORMode(_map.getBackground());
    g.drawRect(rect.x,rect.y,rect.width,rect.height);
    g.dispose();
  }
    
    

  /*******************************************************************
  ** Handles mouse down events, beginning the process of moving the
  ** text/target location of an annotation.
  ********************************************************************/ 

  public void
  mousePressed(MouseEvent e)
  {
    super.mousePressed(e);
    EditableAnnotation annotation = _editor.getAnnotationTextAt(e.getPoint());
    _editor.selectAnnotation(annotation,e.isShiftDown());
    if (annotation != null)
    {
      if (_editor.isAnnotationSelected(annotation))
      {
        _editor.startEditing();
        // _lastPoint is set only when selected text was hit. mouseDragged and mouseReleased read a
        // non-null value as "moving text" and a null value as "moving the target".
        _lastPoint = _map.pixelToModel(e.getPoint());
      }
    }
    else
    {
      annotation = _editor.getAnnotationTargetAt(e.getPoint());
      // Hitting a target clears the current selection first, because a target drag moves only the
      // first selected annotation.
      if (annotation != null) _editor.deselectAllAnnotations();
      _editor.selectAnnotation(annotation,e.isShiftDown());
      if (annotation != null) _editor.startEditing();
      else _startingPoint = e.getPoint();
    }
  }

  /*******************************************************************
  ** Handles mouse button up events, ending the operation of moving text
  ** or target location of an annotation.
  ********************************************************************/ 

  public void
  mouseReleased(MouseEvent e)
  {
    super.mouseReleased(e);

    if (_selectionRect != null)
    {
      // Redrawing in XOR erases the last rubber-band outline before the enclosed annotations are
      // selected.
      drawRectXOR(_selectionRect);
      _editor.selectAnnotations(_selectionRect,e.isShiftDown());
      _startingPoint = null;
      // Clearing both fields sends the next release to the move branch instead of the selection
      // branch.
      _selectionRect = null;
    }
    else if (_editor.getSelectedAnnotationCount() > 0 )
    {
      // The action name passed to stopEditing follows _lastPoint: text was moved if it is
      // non-null, the target arrow was moved if it is null.
      _editor.stopEditing((_lastPoint != null) ?
                            I18n.getString("layer.annotation.editor.action.movetext") :
                            I18n.getString("layer.annotation.editor.action.movearrow"));
      _lastPoint = null;
    }
    _startingPoint = null;
  }

  /*******************************************************************
  ** Handles dragging to move the location of annotation text and/or
  ** target location.
  ********************************************************************/ 

  public void
  mouseDragged(MouseEvent e)
  {
    super.mouseDragged(e);
    if (_editor.isEditing() && _editor.getSelectedAnnotationCount() > 0)
    {
      // The selected annotations are painted in XOR here and again after the move. The first call
      // erases the old image and the second draws the new one, so the two calls must stay paired.
      _editor.paintSelectedAnnotationsXOR(_map.getModelBounds());
      if (_lastPoint != null)
      {
        Point2D newPoint = _map.pixelToModel(e.getPoint());
        // The delta is relative, in model units. For example, a last point of (10,20) and a new
        // point of (12,17) give (2,-3), which is added to every selected text. Updating _lastPoint
        // keeps each drag step incremental.
        Point2D.Double delta = new Point2D.Double(newPoint.getX()-_lastPoint.getX(),
                                                  newPoint.getY()-_lastPoint.getY());
        EditableAnnotation annotations[] = _editor.getSelectedAnnotations();
        for (int i=0; i<annotations.length; i++)
          annotations[i].moveText(delta);
        _lastPoint = newPoint;
      }
      else
      {
        // A target move is absolute. It sets both the geographic and the model location under the
        // pointer, and only on element 0.
        _editor.getSelectedAnnotations()[0]
            .setTargetLocation(_map.pixelToGeographic(e.getPoint()),
                               _map.pixelToModel(e.getPoint()));
      }
      _editor.paintSelectedAnnotationsXOR(_map.getModelBounds());
    }
    else if (_startingPoint != null)
    {
      if (_selectionRect != null)
        drawRectXOR(_selectionRect);
      else
        _selectionRect = new Rectangle();
      // The rectangle is rebuilt from the start point on every drag, so dragging back shrinks it.
      // add() covers both corners in any direction: start (50,40) and pointer (30,60) give x=30,
      // y=40, width 20, height 20.
      _selectionRect.setRect(_startingPoint.x,_startingPoint.y,0,0);
      _selectionRect.add(e.getPoint());
      drawRectXOR(_selectionRect);
    }
  }
}
