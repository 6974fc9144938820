/*
 * Abstract base for an analysis the user can invoke: it stores an icon and a create-layer flag,
 * while subclasses decide whether a LayerList holds valid arguments, clear those arguments and
 * build the panel that edits them.
 */
package edu.sydario.myworld.analysis;

import edu.sydario.myworld.LayerList;

import javax.swing.Icon;

/**
 * <p>An AnalysisOperation represents a particular operation
 * that the user may invoke.
 */
public abstract class AnalysisOperation {

   private Icon _icon;

   /**
    * Starts false; any caller may set it, but only subclasses can read it back.
    */
   private boolean _createLayer;

   //##########################################################################

   protected AnalysisOperation() {
   }

   //##########################################################################

   public abstract boolean hasValidArgumentsIn(LayerList layerList);

   public abstract void clearArguments();

   //##########################################################################

   public abstract AnalysisOperationPanel getOperationPanel();

   public Icon getIcon() {
      return _icon;
   }

   protected void setIcon(Icon icon) {
      _icon = icon;
   }

   protected boolean getCreateLayer() {
      return _createLayer;
   }

   public void setCreateLayer(boolean createLayer) {
      _createLayer = createLayer;
   }   

}
