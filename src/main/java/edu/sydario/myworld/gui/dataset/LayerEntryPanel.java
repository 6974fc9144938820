/*
 * Shows a read-only summary of a layer entry from the data library and offers that entry's layer
 * file as a source of data. The constructor stacks labelled rows for name, type, path and
 * description inside a scroll pane. Afterwards the has/get pairs answer by asking the stored layer
 * file, while the mapview pair reports nothing, so a caller can query this panel the same way as
 * the other entry panels.
 */
package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.DataLibraryEntry;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerDataFile;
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
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class LayerEntryPanel extends EntryPanel {

   /**
    * Set once in the constructor and kept so the input-method and data-collection queries can
    * reach the file later.
    */
   private LayerDataFile _layerFile;

   public LayerEntryPanel(DataLibraryEntry entry) {
      super(I18n.getString("collection.entrytype.layer"));

      // The cast assumes the entry's data file is a LayerDataFile; any other file type makes
      // construction fail with a ClassCastException.
      _layerFile = (LayerDataFile)entry.getDataFile();

      Box infoPanel = new Box(BoxLayout.Y_AXIS);

      Box namePanel = new Box(BoxLayout.LINE_AXIS);
      JLabel label = new JLabel(I18n.getString("collection.label.name"));
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      JLabel value = new JLabel(entry.getName(), entry.getIcon(true), SwingConstants.LEFT);
      value.setFont(value.getFont().deriveFont(Font.PLAIN));
      namePanel.add(label);
      namePanel.add(Box.createRigidArea(new Dimension(4, 0)));
      namePanel.add(value);
      namePanel.add(Box.createHorizontalGlue());
      infoPanel.add(namePanel);

      Box typePanel = new Box(BoxLayout.LINE_AXIS);
      JLabel typeLabel = new JLabel(I18n.getString("collection.label.type"));
      typeLabel.setFont(typeLabel.getFont().deriveFont(Font.BOLD));
      // The value variable is reused row by row, but each row gets a fresh JLabel, so earlier rows
      // keep their own text.
      value = new JLabel(I18n.getString("collection.entrytype.layer"));
      value.setFont(value.getFont().deriveFont(Font.PLAIN));
      typePanel.add(typeLabel);
      typePanel.add(Box.createRigidArea(new Dimension(4, 0)));
      typePanel.add(value);
      typePanel.add(Box.createHorizontalGlue());
      infoPanel.add(Box.createRigidArea(new Dimension(0, 4)));
      infoPanel.add(typePanel);

      Box pathPanel = new Box(BoxLayout.LINE_AXIS);
      label = new JLabel(I18n.getString("collection.label.path"));
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      value = new JLabel(entry.getDataFile().toString());
      // The size is reduced before the plain style is applied; a style-only deriveFont keeps the
      // current size, so the path text stays smaller.
      ComponentUtils.reduceFontsize(value);
      value.setFont(value.getFont().deriveFont(Font.PLAIN));
      pathPanel.add(label);
      pathPanel.add(Box.createRigidArea(new Dimension(4, 0)));
      pathPanel.add(value);
      pathPanel.add(Box.createHorizontalGlue());
      infoPanel.add(Box.createRigidArea(new Dimension(0, 4)));
      infoPanel.add(pathPanel);

      // With metadata, a description heading plus its text is added; without it, a single greyed
      // label takes that place, so the description area is never blank.
      if (entry.getMetadata() != null) {
         Box descLabelPanel = new Box(BoxLayout.LINE_AXIS);
         label = new JLabel(I18n.getString("collection.label.description"));
         label.setFont(label.getFont().deriveFont(Font.BOLD));
         descLabelPanel.add(label);
         descLabelPanel.add(Box.createHorizontalGlue());
         infoPanel.add(Box.createRigidArea(new Dimension(0, 4)));
         infoPanel.add(descLabelPanel);

         Box descPanel = new Box(BoxLayout.LINE_AXIS);
         JTextArea descText = new JTextArea(entry.getMetadata().getText());
         // Read-only and transparent, so the description reads as part of the panel rather than as
         // an input field.
         descText.setEditable(false);
         descText.setOpaque(false);
         descText.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
               BorderFactory.createEmptyBorder(4, 4, 4, 4)));
         ComponentUtils.reduceFontsize(descText);
         descText.setMargin(new Insets(4, 4, 4, 4));
         descPanel.add(Box.createRigidArea(new Dimension(4, 0)));
         descPanel.add(descText);
         descPanel.add(Box.createHorizontalGlue());
         infoPanel.add(Box.createRigidArea(new Dimension(0, 2)));
         infoPanel.add(descPanel);
      } else {
         Box descLabelPanel = new Box(BoxLayout.LINE_AXIS);
         label = new JLabel(I18n.getString("collection.label.nodescription"));
         label.setFont(typeLabel.getFont().deriveFont(Font.BOLD));
         label.setForeground(UIManager.getColor("textInactiveText"));
         descLabelPanel.add(label);
         descLabelPanel.add(Box.createHorizontalGlue());
         infoPanel.add(Box.createRigidArea(new Dimension(0, 4)));
         infoPanel.add(descLabelPanel);
      }

      infoPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      // The scroll pane keeps long paths or descriptions reachable, and the vertical glue below
      // absorbs any leftover height.
      add(new JScrollPane(infoPanel));
      add(Box.createVerticalGlue());
   }

   public boolean hasLayerInputMethod() {
      return (_layerFile.hasInputMethod());
   }

   /**
    * Any IOException from the layer file passes straight to the caller.
    */
   public LayerInputMethod getLayerInputMethod() throws IOException {
      return (_layerFile.getInputMethod());
   }

   public boolean hasDataCollection() {
      return _layerFile.hasCollection();
   }

   public DataCollection getDataCollection() throws IOException {
      return _layerFile.getDataCollection();
   }

   /**
    * A layer entry carries no mapview file, so this pair is fixed at false and null.
    */
   public boolean hasMapviewFile() {
      return false;
   }

   public MapviewDataFile getMapviewFile() {
      return null;
   }
}
