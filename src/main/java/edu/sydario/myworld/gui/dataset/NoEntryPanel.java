/*
 * Placeholder entry panel with an empty title that only reserves a fixed 470 by 300 area and
 * reports no data: each has method returns false and each get method returns null, so callers can
 * treat it like any other entry panel.
 */
package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.Box;

public class NoEntryPanel extends EntryPanel {

   public NoEntryPanel() {
      super("");
      add(Box.createRigidArea(new Dimension(470, 300)));
   }

   public boolean hasLayerInputMethod() {
      return false;
   }

   public LayerInputMethod getLayerInputMethod() throws IOException {
      return null;
   }

   public boolean hasDataCollection() {
      return false;
   }

   public DataCollection getDataCollection() throws IOException {
      return null;
   }

   public boolean hasMapviewFile() {
      return false;
   }

   public MapviewDataFile getMapviewFile() {
      return null;
   }
}
