package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.layer.AbstractLayer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.DeclutterMatrix;
import edu.sydario.myworld.util.gui.TextStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 ** This class provides access to and facilities for editing the annotations
 ** used by an <A HREF="AnnotationLayerView.html">AnnotationLayerView</A>.
 ** Each annotation consists of a text labels which is usually associated
 ** with some location in the map.
 */

public class
AnnotationLayer
   extends AbstractLayer
{

  /*******************************************************************
  ** The current array of labels associated with this layer.
  ********************************************************************/ 

  private AnnotationRecord _annotations[];

  /*******************************************************************
  ** A boolean indicating whether the target locations should be
  ** kept free of text labels when decluttering.
  ********************************************************************/ 

  private boolean _excludeTargets;

  /*********************************************************************
  ** Creates a new layer initialized using the given layer input method 
  **
  ** @throws IOException if an I/O error occurs while reading from the
  ** given method.
  *********************************************************************/

  public 
  AnnotationLayer(AnnotationLayerInputMethod in)
    throws IOException
  {
    // The base layer state is initialised from the input method before the annotations and the
    // exclude flag are read.
    initialize(in);
    _annotations = in.getAnnotations();
    _excludeTargets = in.excludeTargets();
  }
  
  /*********************************************************************
  ** Returns a boolean indicating whether or not target locations should
  ** be avoided when decluttering labels, so that no label is placed on a
  ** target location.
  *********************************************************************/

  public boolean 
  excludeTargets()
  {
    return _excludeTargets;
  }

  /*********************************************************************
  ** Sets whether or not target locations should be avoided when
  ** decluttering labels.
  **
  ** @param exclude a boolean true to keep labels off the targets, false
  ** to ignore the targets.
  *********************************************************************/

  void 
  setExcludeTargets(boolean exclude)
  {
    // Listeners are notified only when the flag actually changes.
    if (_excludeTargets != exclude)
    {
      _excludeTargets = exclude;
      modifiedNotify();
    }
  }

  /*******************************************************************
  ** Returns the current array of AnnotationRecords describing the
  ** text labels.
  ********************************************************************/ 

  public AnnotationRecord[]
  getAnnotations()
  {
    return _annotations;
  }

  /*******************************************************************
  ** Sets the current array of AnnotationRecords describing the
  ** text labels.
  ********************************************************************/ 

  void
  setAnnotations(AnnotationRecord[] annotations)
  {
    // The caller's array is kept by reference, not copied.
    _annotations = annotations;
    modifiedNotify();
    invalidate();
  }


  /*******************************************************************
  ** Returns the common text style attributes of all annotations or 
  ** null for each a null value (if values differ).
  ********************************************************************/ 

  TextStyle
  getTextStyle()
  {
    String fontName = null;
    Integer fontStyle = null;
    Float fontSize = null;
    Integer alignment = null;
    Color foreground = null;
    Color background = null;
    // On an empty layer every attribute stays null.
    if (_annotations.length>0)
    {
      fontName = _annotations[0].getFont().getName();
      fontStyle = new Integer(_annotations[0].getFont().getStyle());
      fontSize = new Float(_annotations[0].getFont().getSize2D());
      alignment = new Integer(_annotations[0].getTextAlignment());
      foreground = _annotations[0].getForeground();
      background = _annotations[0].getBackground();
      for (int i=1; i<_annotations.length; i++)
      {
        // Once an attribute is found to differ it stays null, so the returned style holds only the
        // values shared by all annotations.
        if (fontName != null && !_annotations[i].getFont().getName().equals(fontName)) 
          fontName = null;
        if (fontStyle != null && _annotations[i].getFont().getStyle() != fontStyle.intValue()) 
          fontStyle = null;
        if (fontSize != null && _annotations[i].getFont().getSize2D() != fontSize.floatValue()) 
          fontSize = null;
        if (alignment != null && _annotations[i].getTextAlignment() != alignment.intValue()) 
          alignment = null;
        if (foreground != null && !_annotations[i].getForeground().equals(foreground)) 
          foreground = null;
        if (background != null && !_annotations[i].getBackground().equals(background)) 
          background = null;
      }
    }
    return new TextStyle(fontName,fontStyle,fontSize,alignment,foreground,background);
  }

  /*******************************************************************
  ** Sets the common text style attributes of all annotations.
  ********************************************************************/ 

  void
  setTextStyle(TextStyle style)
  {
    // When the requested style already matches the common style, nothing is rebuilt and no
    // modification is signalled. invalidate() still runs in either case.
    if (!style.equals(getTextStyle()))
    {

      for (int i=0; i<_annotations.length; i++)
      {
        Font font = _annotations[i].getFont();
        // Each record is rebuilt from the requested style merged with its own current font,
        // alignment and colours. Text, target and text location are carried over unchanged.
        TextStyle mergedStyle = style.merge(font.getName(),
                                            new Integer(font.getStyle()),
                                            new Float(font.getSize2D()),
                                            new Integer(_annotations[i].getTextAlignment()),
                                            _annotations[i].getForeground(),
                                            _annotations[i].getBackground());
        _annotations[i] = new AnnotationRecord(_annotations[i].getText(),
                                               _annotations[i].getTargetLocation(),
                                               mergedStyle.textColor,
                                               mergedStyle.backgroundColor,
                                               mergedStyle.getFont(),
                                               mergedStyle.textAlignment.intValue(),
                                               _annotations[i].getTextLocation());
      }
      modifiedNotify();
    }
    invalidate();

  }

  /*******************************************************************
  ** Spreads the text labels to avoid there interfering with each
  ** other or obstructing other layers.
  **
  ** @param plotBounds the area within which the text labels will
  ** be placed.
  **
  ** @param projection the projection being used for the map. This
  ** is used to determine the model location of the target location
  ** from the geographic location.
  **
  ** @param transform the transform being used to draw the map data.
  ** This is used to measure the size of the text labels.
  ********************************************************************/ 

  void 
  declutter(Rectangle2D plotBounds,
             Projection projection,
             ModelToPixelTransform transform)
  {
    // The early return is needed as well because the resolution below is read from annotations[0].
    if (_annotations.length==0) return;

    // Create the editable annotations
    EditableAnnotation annotations[] = new EditableAnnotation[_annotations.length];
    for (int i=0; i<_annotations.length; i++)
      annotations[i] = new EditableAnnotation(_annotations[i],
                                              projection.forwardPoint(_annotations[i].getTargetLocation()));
         
    // Determine the declutter resolution from the text height
    double resolution = annotations[0].getRequestedTextBounds(transform).getHeight()/2.0;

    // Expand extents to allow for text to exceed semi-plot bounds
    plotBounds.setRect(plotBounds.getX()-resolution*100.0,
                        plotBounds.getY()-resolution*100.0,
                        plotBounds.getWidth()+resolution*200.0,
                        plotBounds.getHeight()+resolution*200.0);

    // Constuct the decluter and fill in target points if needed
    DeclutterMatrix decluttter =
      new DeclutterMatrix(plotBounds,resolution);
    // Targets are marked before any label is placed, so that placeElement keeps labels off those
    // cells. Only plottable targets are marked.
    if (excludeTargets())
    {
      for (int i=0; i<annotations.length; i++)
      {
        if (projection.isPlotable(annotations[i].getGeoTargetLocation()))
        decluttter.markCell(projection.forwardPoint(annotations[i].getGeoTargetLocation()));
      }
    }
    
    // Declutter the annotations
    for (int i=0; i<annotations.length; i++)
    {
      // An annotation whose target is not plottable keeps its previous text location.
      if (projection.isPlotable(annotations[i].getGeoTargetLocation()))
        annotations[i].setTextLocation(transform,
                                       decluttter.placeElement(annotations[i].getRequestedTextBounds(transform)));
    }
         

    // Update _annotations to reflect new label positions
    for (int i=0; i<annotations.length; i++)
    {
      TextStyle style = annotations[i].getTextStyle();
      // Records are replaced at the same index, so the order of annotations is preserved.
      _annotations[i] = new AnnotationRecord(annotations[i].getText(),
                                             annotations[i].getGeoTargetLocation(),
                                             style.textColor,
                                             style.backgroundColor,
                                             style.getFont(),
                                             style.textAlignment.intValue(),
                                             annotations[i].getTextLocation());

    }
    invalidate();
  }

  /*******************************************************************
  ** Moves each text label back onto its target location.
  **
  ** @param projection the geographic projection to use when
  ** determining the model location of each target.
  ********************************************************************/ 

  void 
  reclutter(Projection projection)
  {
    // An empty layer is left untouched and is not invalidated.
    if (_annotations.length==0) return;

    // Create the editable annotations
    EditableAnnotation annotations[] = new EditableAnnotation[_annotations.length];
    for (int i=0; i<_annotations.length; i++)
      annotations[i] = new EditableAnnotation(_annotations[i],
                                              projection.forwardPoint(_annotations[i].getTargetLocation()));
    
    // Set the text location to the model location of the target
    for (int i=0; i<annotations.length; i++)
    {
      // The text is placed directly on the target's model location, with no decluttering.
      annotations[i].setModelTextLocation(projection.forwardPoint(annotations[i].getGeoTargetLocation()));
    }
         
    // Update _annotations to reflect new label positions (targets will be same as original)
    for (int i=0; i<annotations.length; i++)
    {
      TextStyle style = annotations[i].getTextStyle();
      _annotations[i] = new AnnotationRecord(annotations[i].getText(),
                                             annotations[i].getGeoTargetLocation(),
                                             style.textColor,
                                             style.backgroundColor,
                                             style.getFont(),
                                             style.textAlignment.intValue(),
                                             annotations[i].getTextLocation());

    }
    invalidate();
  }
  
  /*******************************************************************
  ** Create a LayerView for displaying data from this layer.
  ********************************************************************/ 

  public LayerView
  createView()
  {
    return new AnnotationLayerView(this);
  }

}
