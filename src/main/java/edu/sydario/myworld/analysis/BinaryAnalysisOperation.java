/*
 * Base for analyses with two operands, each having its own value, display label and ListFilter
 * that decides which layers or selections may fill that slot. hasValidArgumentsIn searches a
 * LayerList for a pair: a first candidate that passes the first filter and any item that passes
 * the second. At each layer it tests the layer itself and then the selections of a DatabaseLayer.
 * Subclasses narrow the filters through the protected setters.
 */
package edu.sydario.myworld.analysis;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.util.ListFilter;

/**
 * <p>A BinaryAnalysisOperation allows the user to perform an analysis
 * on two operands.
 */
public abstract class BinaryAnalysisOperation
       extends AnalysisOperation {

   private Object _firstArgument = null;

   private String _firstArgumentLabel = "";
   
   /**
    * Both filters start as AcceptAll, so until a subclass narrows them any layer or selection
    * qualifies for either slot.
    */
   private ListFilter _firstArgumentFilter = new ListFilter.AcceptAll();
   
   private Object _secondArgument = null;

   private String _secondArgumentLabel = "";
   
   private ListFilter _secondArgumentFilter = new ListFilter.AcceptAll();

   //##########################################################################
   
   protected BinaryAnalysisOperation() {
   }

   //##########################################################################
   
   public Object getFirstArgument() {
      return _firstArgument;
   }
   
   public void setFirstArgument(Object firstArgument) {
      _firstArgument = firstArgument;
   }
   
   public String getFirstArgumentLabel() {
      return _firstArgumentLabel;
   }
   
   public void setFirstArgumentLabel(String firstArgumentLabel) {
      _firstArgumentLabel = firstArgumentLabel;
   }
   
   public ListFilter getFirstArgumentFilter() {
      return _firstArgumentFilter;
   }
   
   protected void setFirstArgumentFilter(ListFilter firstArgumentFilter) {
      _firstArgumentFilter = firstArgumentFilter;
   }
   
   //##########################################################################
   
   public Object getSecondArgument() {
      return _secondArgument;
   }
   
   public void setSecondArgument(Object secondArgument) {
      _secondArgument = secondArgument;
   }
   
   public String getSecondArgumentLabel() {
      return _secondArgumentLabel;
   }
   
   public void setSecondArgumentLabel(String secondArgumentLabel) {
      _secondArgumentLabel = secondArgumentLabel;
   }
   
   public ListFilter getSecondArgumentFilter() {
      return _secondArgumentFilter;
   }
   
   protected void setSecondArgumentFilter(ListFilter secondArgumentFilter) {
      _secondArgumentFilter = secondArgumentFilter;
   }
   
   //##########################################################################
   
   private boolean testSecondArgument(LayerList layerList) {
      // Returns true as soon as any layer, or any selection of a DatabaseLayer, passes the second
      // filter; it never sets _secondArgument, and an empty list gives false.
      for (int i = 0; i < layerList.getSize(); i++) {
         Layer layer = layerList.getLayer(i);
         if (_secondArgumentFilter.accept(layer)) {
            return true;
         }
         if (layer instanceof DatabaseLayer) {
            SelectionList selections = ((DatabaseLayer) layer).getSelections();
            for (int j = 0; j < selections.getSize(); j++) {
               Selection selection = selections.getSelection(j);
               if (_secondArgumentFilter.accept(selection)) {
                  return true;
               }
            }
         }
      }
      return false;
   }
   
   public boolean hasValidArgumentsIn(LayerList layerList) {
      // Each candidate is written into _firstArgument before the second filter is tried; the
      // finally block puts the saved value back on every exit, early return or exception included,
      // so the search leaves the caller's first argument as it was.
      Object primaryLayer = _firstArgument;
      try {
         for (int i = 0; i < layerList.getSize(); i++) {
            Layer layer = layerList.getLayer(i);
            if (_firstArgumentFilter.accept(layer)) {
               _firstArgument = layer;
               if (testSecondArgument(layerList)) {
                  return true;
               }
            }
            // A layer's selections are still tried when the layer itself passed but no second
            // match was found. Example: layer A is a DatabaseLayer holding selection s, the first
            // filter takes only selections and the second takes A; A is skipped, s is accepted,
            // the scan then finds A and the result is true.
            if (layer instanceof DatabaseLayer) {
               SelectionList selections = ((DatabaseLayer) layer).getSelections();
               for (int j = 0; j < selections.getSize(); j++) {
                  Selection selection = selections.getSelection(j);
                  if (_firstArgumentFilter.accept(selection)) {
                     _firstArgument = selection;
                     if (testSecondArgument(layerList)) {
                        return true;
                     }
                  }
               }
            }
         }
         return false;
      } finally {
         _firstArgument = primaryLayer;
      }
   }
   
   /**
    * Labels and filters are kept; only the chosen operands go back to null.
    */
   public void clearArguments() {
      _firstArgument = null;
      _secondArgument = null;
   }
   
   //##########################################################################
   
}
