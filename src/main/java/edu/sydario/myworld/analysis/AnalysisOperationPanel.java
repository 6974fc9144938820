package edu.sydario.myworld.analysis;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.worker.Worker;

import javax.swing.Box;
import javax.swing.event.ChangeListener;

/**
 * <p>An AnalysisOperationPanel is a GUI displayed in CreateSelectionDialog
 * that allows the user to choose data sources and other parameters
 * to an analysis.
 */
public abstract class AnalysisOperationPanel
       extends Box {
  
   private final ChangeSupport _changeSupport;

   //##########################################################################
   
   protected AnalysisOperationPanel(int axis) {
      super(axis);
      // Listeners added to this panel are managed by this support object, which is built with the
      // panel itself.
      _changeSupport = new ChangeSupport(this);
   }

   //##########################################################################
   
   public abstract boolean isSelectOperation();
   
   /** Check whether the operation should use the default name suggested or
     * the name entered by the user.  It returns true if the operation uses the
     * default name suggested.*/
   public abstract boolean alwaysUseDefaultName();
   
   public abstract boolean isSelectionValid();
   
   /** <p>Returns a description of the proposed action
     */
   public abstract String getActionDescription();

   /** <p>Returns a description of the results of this operation.
     * This text should be full sentences.
     */
   public abstract String getResultDescription();
   
   
   /** <p>Returns a description of the results of this operation.
     * This text need only be short.
     */
   public abstract String getShortResultDescription();
   
   /**
    * The layer name and create flag come from the caller. How they are used is up to each
    * subclass.
    */
   public abstract Worker getWorker(String layerName, boolean createLayer);
   
   public abstract void copySettings(AnalysisOperationPanel panel);
   
   //##########################################################################
   
   public void addChangeListener(ChangeListener listener) {
      _changeSupport.addListener(listener);
   }
   
   public void removeChangeListener(ChangeListener listener) {
      _changeSupport.removeListener(listener);
   }

    /** <p>Returns a short edit-label name that is preferred by the operation.
      */
    public String getEditableResultName(){ return null; };

   //##########################################################################
   
   protected void fireChange() {
      // Subclasses call this so that listeners added through addChangeListener are notified.
      _changeSupport.fireChange();
   }
   
}
