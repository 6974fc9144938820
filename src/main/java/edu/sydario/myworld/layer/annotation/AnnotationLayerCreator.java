/*
 * Builds the form for creating an annotation layer and turns its choices into a layer input
 * method. Two mutually exclusive radio buttons pick between a blank layer and labels drawn from a
 * source layer. The source panel and the text style editor are enabled only while the source
 * option is selected. Each button click and each source panel change notifies the creator's change
 * listeners, who can then query isComplete and finally call createLayer.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.AbstractLayerCreator;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.TextStyleEditorPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class
AnnotationLayerCreator
        extends AbstractLayerCreator
        implements ActionListener
    
{

  /*****************************************************************************
  ** Input method providing an empty list of annotations.
  ******************************************************************************/

  public final static class
  EmptyAnnotionListInputMethod
          extends AbstractLayerInputMethod
          implements AnnotationLayerInputMethod
      
  {
    /**
     * Needs only a layer name, since this input method always yields an empty annotation list.
     */
    public 
    EmptyAnnotionListInputMethod(String name)
    {
      super(name);
    }
    /**
     * A new zero-length array is returned on each call, so AnnotationLayer starts with no records
     * and its declutter and reclutter return at once.
     */
    public AnnotationRecord[] getAnnotations() { return new AnnotationRecord[0]; }
    /**
     * With false, a later declutter marks no target cells unless the setting is changed on the
     * layer.
     */
    public boolean excludeTargets() { return false; }
  }

  private JRadioButton _labelLayerButton;

  private AnnotationSourceLayerPanel _sourcePanel;

  private TextStyleEditorPanel _textStyleEditor;

  public
  AnnotationLayerCreator(LayerContainer container)
  {
    setCreatorName(I18n.getString("layer.annotation.creator.name"));
    setCreatorIcon(ImageFactory.getImageIcon("layer/CreateAnnotation24.gif"));

    // Layer type box
    Box typeBox = new Box(BoxLayout.LINE_AXIS);
    Box buttonBox = new Box(BoxLayout.Y_AXIS);
    // The group keeps exactly one button selected, so only _labelLayerButton needs to be kept in a
    // field; "blank" is simply its unselected state.
    ButtonGroup group = new ButtonGroup();
    JRadioButton layerButton = new JRadioButton(I18n.getString("layer.annotation.creator.button.blank"));
    layerButton.addActionListener(this);
    _labelLayerButton = new JRadioButton(I18n.getString("layer.annotation.creator.button.layer"));
    _labelLayerButton.addActionListener(this);
    group.add(layerButton);
    group.add(_labelLayerButton);
    // Selecting programmatically fires no ActionEvent, so the enabled state of the panels below is
    // set explicitly from this initial choice.
    layerButton.setSelected(true);
    buttonBox.add(layerButton);
    buttonBox.add(Box.createRigidArea(new Dimension(0,6)));
    buttonBox.add(_labelLayerButton);
    typeBox.add(buttonBox);
    typeBox.add(Box.createHorizontalGlue());

    Box sourceBox = new Box(BoxLayout.Y_AXIS);
    
    // Source input panel 
    _sourcePanel =
      new AnnotationSourceLayerPanel(container);
    _sourcePanel.setIncludeSelections(true);
    // Source panel edits reach the same listeners as this creator's own changes, so completeness
    // is rechecked when the source or field changes.
    _sourcePanel.addChangeListener(_changeSupport);
    _sourcePanel.setEnabled(_labelLayerButton.isSelected());

    // Style editor panel
    _textStyleEditor = new TextStyleEditorPanel();
    _textStyleEditor.setEnabled(_labelLayerButton.isSelected());
    _textStyleEditor.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                                                                   BorderFactory.createEmptyBorder(2,2,2,2)),
                                                                I18n.getString("layer.annotation.creator.border.appearance")));
    
    
    sourceBox.add(_sourcePanel);
    sourceBox.add(Box.createRigidArea(new Dimension(0,6)));
    sourceBox.add(_textStyleEditor);
    sourceBox.add(Box.createVerticalGlue());
    sourceBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                            BorderFactory.createEmptyBorder(2,2,2,2)),
                            I18n.getString("layer.annotation.creator.border.source")));
    // All three enabled flags follow the same button state; actionPerformed later updates only the
    // source panel and the style editor.
    sourceBox.setEnabled(_labelLayerButton.isSelected());

    add(typeBox);
    add(Box.createRigidArea(new Dimension(0,6)));
    add(sourceBox);
    add(ComponentUtils.createVerticalSuperGlue());
  }

  /*****************************************************************************
  ** Notifies state change listeners that the control values have changed
  ******************************************************************************/

  public void 
  actionPerformed(ActionEvent e)
  {
    // Only radio button clicks change which panels are enabled, but every action event still fires
    // a change notification below.
    if (e.getSource() instanceof JRadioButton)
    {
      _sourcePanel.setEnabled(_labelLayerButton.isSelected());
      _textStyleEditor.setEnabled(_labelLayerButton.isSelected());
    }
    _changeSupport.fireChange();
  }

  /*******************************************************************************
  ** Returns true if enough information has been entered to create the layer.
  *******************************************************************************/

  public boolean
  isComplete()
  {
    // A name is always required; in source mode a source and a field index of zero or more are
    // also needed, e.g. a chosen source with index -1 leaves the form incomplete.
    return(getLayerName()!=null && (!_labelLayerButton.isSelected() ||
                                    (_sourcePanel.getSource()!=null && _sourcePanel.getFieldIndex()>=0)));
  }

   /*****************************************************************************
   ** Constructs the input method for a new annotation layer using the
   ** arguments specified by this creator.
   ******************************************************************************/

  public LayerInputMethod
  createLayer()
  {
    // The style editor's color, font and alignment are read only in source mode; a blank layer
    // ignores them.
    if (_labelLayerButton.isSelected()) 
      return new FeatureDatabaseAnnotationInputMethod(getLayerName(),
                                                      _sourcePanel.getSource(),
                                                      _sourcePanel.getFieldIndex(),
                                                      _textStyleEditor.getTextColor(),
                                                      _textStyleEditor.getTextFont(),
                                                      _textStyleEditor.getTextAlignment());
    else 
      return new EmptyAnnotionListInputMethod(getLayerName());
  }
}
