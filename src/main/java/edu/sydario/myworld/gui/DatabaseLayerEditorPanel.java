/*
 * Edits a database layer's appearance on a cloned copy of the view's appearance map, so edits stay
 * local until saveChanges writes a fresh clone back to the view. One editor sub-panel is built for
 * each result type of the map: they go in tabs when there is more than one, otherwise a single
 * panel sits alone in a box. Each sub-panel lets the user pick the field that drives its result
 * type and swaps in that data map's own editor. For numeric maps it also offers a histogram and
 * copying the appearance to other fields. The panel observes its frame once attached and disposes
 * the working map when that frame closes.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.CopyAppearancePanel;
import edu.sydario.myworld.database.maps.DataMap;
import edu.sydario.myworld.database.maps.MapResultType;
import edu.sydario.myworld.database.maps.NumericDataMap;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

/**
 * An interface for editing the appearance of a database.
 */
public class DatabaseLayerEditorPanel extends AbstractLayerEditorPanel implements OpaqueFrameObserver {
   
   /**
    * View whose appearance map is both the baseline for needsSaving and the target of saveChanges.
    */
   private DatabaseLayerView _view;
   
   /**
    * Working copy cloned from the view; every sub-panel shares and mutates this same instance.
    */
   private AppearanceMap _appearanceMap;
   
   /**
    * A panel for editing an individual data map.
    */
   private static class ResultTypeMapEditorPanel extends JPanel implements ActionListener {
      
      private Database _database;
      
      private AppearanceMap _appearanceMap;
      
      /**
       * Position of this panel's result type in the appearance map; every map, field and name
       * lookup goes through it.
       */
      private int _resultTypeIndex;
      
      /**
       * Null until the first setDataMap call, then replaced by the current data map's editor on
       * each field change.
       */
      private JComponent _mapEditor;
      
      /**
       * Glue that setDataMap removes and re-adds after the editor so it always stays last and
       * takes up the spare height.
       */
      private JComponent _spacer;
      
      private JComboBox _fieldMenu;
      
      /**
       * Holds the copy and histogram buttons; setDataMap makes it visible only for numeric data
       * maps.
       */
      private JComponent _buttonPanel;
      
      private JButton _copyButton, _histogramButton;
      
      public ResultTypeMapEditorPanel(Database database, AppearanceMap map, int resultTypeIndex) {
         _database = database;
         _appearanceMap = map;
         _resultTypeIndex = resultTypeIndex;
         _mapEditor = null;
         _spacer = ComponentUtils.createVerticalSuperGlue();
         setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
         setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
         Box topPanel = new Box(BoxLayout.LINE_AXIS);
         MapResultType resultType = map.getResultType(resultTypeIndex);
         JLabel label = new JLabel(I18n.getString("database.maps.appearance.label.value", resultType.getName()));
         // The menu lists the database's fields filtered by the result type's filter, plus the
         // result type's no-field entry.
         DatabaseFieldComboBoxModel comboBoxModel = new DatabaseFieldComboBoxModel(_database);
         comboBoxModel.setNoFieldObject(resultType.getNoFieldObject());
         comboBoxModel.setFilter(resultType.getFieldFilter());
         _fieldMenu = new MyJComboBox(comboBoxModel);
         label.setLabelFor(_fieldMenu);
         // A negative selected index means no field is chosen, so the first entry is selected.
         // This runs before the listener is added, so the initial selection does not reach
         // actionPerformed or change the map.
         if (map.getSelectedFieldIndex(resultTypeIndex) < 0)
            _fieldMenu.setSelectedIndex(0);
         else
            _fieldMenu.setSelectedItem(_database.getFieldInformation(map.getSelectedFieldIndex(resultTypeIndex)));
         _fieldMenu.addActionListener(this);
         _buttonPanel = new Box(BoxLayout.LINE_AXIS);
         _copyButton = new JButton(I18n.getString("database.maps.appearance.button.copy"));
         _copyButton.addActionListener(this);
         // Copying and histograms both need a source field, so both buttons stay disabled while
         // the selected index is negative.
         _copyButton.setEnabled(map.getSelectedFieldIndex(resultTypeIndex) >= 0);
         ComponentUtils.reduceFontsize(_copyButton, 1);
         _histogramButton = new JButton(I18n.getString("database.maps.appearance.button.showhist"));
         _histogramButton.addActionListener(this);
         _histogramButton.setEnabled(map.getSelectedFieldIndex(resultTypeIndex) >= 0);
         ComponentUtils.reduceFontsize(_histogramButton, 1);
         _buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
         _buttonPanel.add(_copyButton);
         _buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
         _buttonPanel.add(_histogramButton);
         _buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
         topPanel.add(label);
         topPanel.add(Box.createRigidArea(new Dimension(5, 0)));
         topPanel.add(_fieldMenu);
         topPanel.add(Box.createHorizontalGlue());
         topPanel.add(_buttonPanel);
         add(topPanel);
         add(Box.createRigidArea(new Dimension(0, 10)));
         // Also places the spacer below the editor, since the layout so far holds only the top row
         // and a gap.
         setDataMap(map.getMap(resultTypeIndex));
      }
      
      /**
       * Removes the old editor and spacer, adds the new map's editor if it has one, then re-adds
       * the spacer so it stays at the bottom; repaint and revalidate make the swapped layout show.
       */
      public void setDataMap(DataMap dataMap) {
         if (_mapEditor != null)
            remove(_mapEditor);
         if (_spacer != null)
            remove(_spacer);
         _mapEditor = dataMap.getEditor();
         if (_mapEditor != null) {
            _mapEditor.applyComponentOrientation(getComponentOrientation());
            add(_mapEditor);
         }
         if (_spacer != null)
            add(_spacer);
         _buttonPanel.setVisible(dataMap instanceof NumericDataMap);
         repaint();
         revalidate();
      }
      
      public void actionPerformed(ActionEvent event) {
         if (event.getSource() == _fieldMenu) {
            int fieldIndex = _database.getFieldIndex(_fieldMenu.getSelectedItem());
            // Acts only on a real change, so re-selecting the current field leaves the map and
            // layout untouched.
            if (fieldIndex != _appearanceMap.getSelectedFieldIndex(_resultTypeIndex)) {
               _appearanceMap.setSelectedFieldIndex(_resultTypeIndex, fieldIndex);
               setDataMap(_appearanceMap.getMap(_resultTypeIndex));
               _copyButton.setEnabled(_appearanceMap.getSelectedFieldIndex(_resultTypeIndex) >= 0);
               _histogramButton.setEnabled(_appearanceMap.getSelectedFieldIndex(_resultTypeIndex) >= 0);
               // Repacks the enclosing frame so it resizes to fit the newly installed editor.
               WindowManager.getInstance().getFrameAncestor(this).pack();
            }
         }
         else if (event.getSource() == _histogramButton) {
            JComponent histogramPanel = StatsFactory.getHistogramPanel(_database,
                  _appearanceMap.getSelectedFieldIndex(_resultTypeIndex), _appearanceMap.getMap(_resultTypeIndex));
            // The factory may return no panel, in which case nothing is shown.
            if (histogramPanel != null) {
               OpaqueFrame frame = WindowManager.getInstance().createFrame(histogramPanel,
                     I18n.getString("layer.dialog.histogram.title", _database.toString()), true, true);
               WindowManager.getInstance().showFrame(frame, WindowManager.getInstance().getFrameAncestor(this));
            }
         }
         else if (event.getSource() == _copyButton) {
            // The source field is fixed before the dialog opens and is used both to build the
            // dialog and to copy.
            final int sourceIndex = _appearanceMap.getSelectedFieldIndex(_resultTypeIndex);
            final CopyAppearancePanel copyAppearancePanel =
               new CopyAppearancePanel(_database, _appearanceMap, _resultTypeIndex, sourceIndex);
            // This button is passed as dialog option 0; its action returns from the dialog with
            // itself, so choosing it is the only way the copy below runs. The change listener
            // keeps it enabled only while at least one target field is chosen.
            final JButton copyButton = new JButton(I18n.getString("layer.dialog.copyappearance.button.copy"));
            copyButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent event) {
                     WindowManager.getInstance().returnFromDialog(copyButton);
                  }
               });
            copyButton.setEnabled(copyAppearancePanel.getTargetFieldCount() > 0);
            copyAppearancePanel.addChangeListener(new ChangeListener() {
                  public void stateChanged(ChangeEvent event) {
                     copyButton.setEnabled(copyAppearancePanel.getTargetFieldCount() > 0);
                  }
               });
            // Zero means the copy button was chosen; cancel or closing the dialog gives a
            // different result and nothing is copied.
            if (WindowManager.getInstance().showOptionDialog(copyAppearancePanel,
                  I18n.getString("layer.dialog.copyappearance.title", _appearanceMap.getResultType(_resultTypeIndex).getName()),
                  JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                  new Object[] { copyButton, I18n.getString("dialog.button.cancel") }, copyButton) == 0) {
               try {
                  WindowManager.getInstance().getFrameAncestor(this).useWaitCursor();
                  int[] targetIndices = copyAppearancePanel.getTargetFieldIndices();
                  // Copies by marshalling the source field's map into a throwaway element and
                  // unmarshalling that one element into each target's map; for targets {2, 5} the
                  // same element is unmarshalled twice.
                  Element tmpElement = _appearanceMap.getMap(_resultTypeIndex, sourceIndex).marshal(new Element("dummy"));
                  for (int i = 0; i < targetIndices.length; i++)
                     _appearanceMap.getMap(_resultTypeIndex, targetIndices[i]).unmarshal(tmpElement);
               }
               finally {
                  // Runs in finally so the cursor is restored even if marshalling or unmarshalling
                  // throws.
                  WindowManager.getInstance().getFrameAncestor(this).restoreCursor();
               }
            }
         }
      }
      
   }
   
   public DatabaseLayerEditorPanel(DatabaseLayerView view) {
      super(view);
      _view = view;
      
      // Cloned so edits do not touch the view until saveChanges.
      _appearanceMap = (AppearanceMap)_view.getAppearanceMap().clone();
      DatabaseLayer databaseLayer = view.getDatabaseLayer();

      JComponent tabsPanel;
      // Tabs are used only for more than one result type; otherwise a single panel for index 0 is
      // placed in a plain box.
      if (_appearanceMap.getResultTypeCount() > 1) {
         JTabbedPane tabbedPane = new JTabbedPane();
         for (int i = 0; i < _appearanceMap.getResultTypeCount(); i++)
            tabbedPane.addTab(_appearanceMap.getResultType(i).getName(), new ResultTypeMapEditorPanel(databaseLayer, _appearanceMap, i));
         tabsPanel = tabbedPane;
      }
      else {
         tabsPanel = new Box(BoxLayout.Y_AXIS);
         tabsPanel.add(new ResultTypeMapEditorPanel(databaseLayer, _appearanceMap, 0));
      }
      tabsPanel.setBorder(BorderFactory.createEtchedBorder());
      
      add(Box.createRigidArea(new Dimension(0, 1)));
      add(tabsPanel);
      
   }
   
   /**
    * The frame ancestor can be looked up only once the panel is attached, so observer registration
    * waits until here.
    */
   public void addNotify() {
      super.addNotify();
      WindowManager.getInstance().getFrameAncestor(this).addObserver(this);
   }
   
   public boolean needsSaving() {
      // Unsaved when the base panel reports changes or the working copy no longer equals the
      // view's map.
      return super.needsSaving() || !_appearanceMap.equals(_view.getAppearanceMap());
   }
   
   public void saveChanges() {
      super.saveChanges();
      // Stores another clone so the view and this editor never share the working copy.
      _view.setAppearanceMap((AppearanceMap)_appearanceMap.clone());
   }
   
   public boolean allowFrameClosing(OpaqueFrame frame) {
      // Never blocks the frame from closing.
      return true;
   }
   
   public void notifyFrameClosed(OpaqueFrame frame) {
      // Releases the working map once its frame has closed.
      _appearanceMap.dispose();
   }
   
}
