/*
 * Shows a read-only summary of a project entry, with its name, its path and, when present, the
 * first screen of its tour, and hands out the entry's mapview file. The constructor reads the tour
 * from the mapview's input method once and renders screen 0 as HTML. Afterwards the query methods
 * report that only a mapview file is available, with the layer-input and data-collection pairs
 * fixed at false and null.
 */
package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.DataLibraryEntry;
import edu.sydario.myworld.Tour;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class MapViewEntryPanel extends EntryPanel {
   private MapviewDataFile _mapview;

   public MapViewEntryPanel(DataLibraryEntry entry) {
      super(I18n.getString("collection.entrytype.project"));

      // The cast assumes the entry holds a MapviewDataFile; any other file type throws
      // ClassCastException here.
      _mapview = (MapviewDataFile)entry.getDataFile();

      Box descPanel = new Box(BoxLayout.Y_AXIS);

      Box namePanel = new Box(BoxLayout.LINE_AXIS);
      JLabel label = new JLabel(I18n.getString("collection.label.name"));
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      JLabel value = new JLabel(entry.getName(), entry.getIcon(true), SwingConstants.LEFT);
      value.setFont(value.getFont().deriveFont(Font.PLAIN));
      namePanel.add(label);
      namePanel.add(Box.createRigidArea(new Dimension(4, 0)));
      namePanel.add(value);
      namePanel.add(Box.createHorizontalGlue());
      descPanel.add(namePanel);

      Box pathPanel = new Box(BoxLayout.LINE_AXIS);
      label = new JLabel(I18n.getString("collection.label.path"));
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      value = new JLabel(entry.getDataFile().toString());
      // Reducing the size first and then deriving the plain style keeps the smaller size, since a
      // style-only deriveFont leaves the size unchanged.
      ComponentUtils.reduceFontsize(value);
      value.setFont(value.getFont().deriveFont(Font.PLAIN));
      pathPanel.add(label);
      pathPanel.add(Box.createRigidArea(new Dimension(4, 0)));
      pathPanel.add(value);
      pathPanel.add(Box.createHorizontalGlue());
      descPanel.add(Box.createRigidArea(new Dimension(0, 4)));
      descPanel.add(pathPanel);

      // The tour is fetched during construction; a project without one shows no tour section at
      // all.
      Tour tour = _mapview.getInputMethod().getTour();

      if (tour != null) {
         Box tourLabelPanel = new Box(BoxLayout.LINE_AXIS);
         label = new JLabel(I18n.getString("collection.label.tour"));
         label.setFont(label.getFont().deriveFont(Font.BOLD));
         tourLabelPanel.add(label);
         tourLabelPanel.add(Box.createHorizontalGlue());
         descPanel.add(Box.createRigidArea(new Dimension(0, 4)));
         descPanel.add(tourLabelPanel);

         Box tourPanel = new Box(BoxLayout.LINE_AXIS);
         // The HTML content type makes the first tour screen render as markup, and the pane takes
         // the tour's preferred size instead of sizing itself to its text.
         JEditorPane editorPane = new JEditorPane("text/html", tour.getScreen(0));
         editorPane.setPreferredSize(tour.getPreferredSize());
         // Read-only and transparent, it acts as a preview inside the panel, not an editor.
         editorPane.setEditable(false);
         editorPane.setOpaque(false);
         editorPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
               BorderFactory.createEmptyBorder(4, 4, 4, 4)));
         ComponentUtils.reduceFontsize(editorPane);
         editorPane.setMargin(new Insets(4, 4, 4, 4));
         tourPanel.add(Box.createRigidArea(new Dimension(4, 0)));
         tourPanel.add(editorPane);
         tourPanel.add(Box.createHorizontalGlue());
         descPanel.add(Box.createRigidArea(new Dimension(0, 2)));
         descPanel.add(tourPanel);
      }

      descPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      add(new JScrollPane(descPanel));
      add(Box.createVerticalGlue());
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

   /**
    * Only this pair reports data, so a caller that tests the has methods gets the project file
    * rather than layer input.
    */
   public boolean hasMapviewFile() {
      return true;
   }

   public MapviewDataFile getMapviewFile() {
      return _mapview;
   }
}
