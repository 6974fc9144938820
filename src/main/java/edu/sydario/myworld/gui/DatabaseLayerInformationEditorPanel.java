/*
 * Adds a tab listing the database's field information in an editable table with row headers and a
 * search button. The table model holds the edited field information; needsSaving and saveChanges
 * compare it field by field against the database, and saving writes back only entries that differ.
 * The search frame is created on the first click and hidden, not closed, when the user closes it,
 * so later clicks show the same frame again. The panel observes its own frame once attached and
 * disposes the table model when that frame closes.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformationTableModel;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;
import edu.sydario.myworld.util.gui.RowHeader;
import edu.sydario.myworld.util.gui.TableSearchPanel;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DatabaseLayerInformationEditorPanel extends LayerInformationEditorPanel
      implements ActionListener, OpaqueFrameObserver {

   private DatabaseLayerView _view;
   
   private JTable _table;

   private FieldInformationTableModel _tableModel;
   
   private JButton _findButton;
   
   /**
    * Null until the first search click, then kept and reused for the life of this panel.
    */
   private OpaqueFrame _searchFrame;
   
   public DatabaseLayerInformationEditorPanel(DatabaseLayerView view) {
      super(view, true);
      _view = view;

      Box panel = new Box(BoxLayout.Y_AXIS);
      Box topPanel = new Box(BoxLayout.LINE_AXIS);
      // The view's layer is cast to a Database, which the table model and both save methods rely
      // on.
      final Database database = (Database)_view.getLayer();
      _tableModel = new FieldInformationTableModel(database);
      _table = new CorrectScrollingTable(_tableModel);
      // The model's renderer and editor become the defaults for every column by registering them
      // for Object.
      _table.setDefaultRenderer(Object.class, _tableModel.getRenderer());
      _table.setDefaultEditor(Object.class, _tableModel.getEditor());
      JScrollPane scrollPane = new JScrollPane(_table);
      scrollPane.setRowHeaderView(new RowHeader(_table, _tableModel.getRowHeaderModel()));
      ComponentUtils.sizeColumns(_table, -1);
      topPanel.add(scrollPane);
      Box buttonPanel = new Box(BoxLayout.LINE_AXIS);
      _findButton = new JButton(I18n.getString("layer.dialog.editinfo.button.search"));
      _findButton.addActionListener(this);
      // The mnemonic is the first character of the localized button text.
      _findButton.setMnemonic(_findButton.getText().charAt(0));
      buttonPanel.add(_findButton);
      buttonPanel.add(Box.createHorizontalGlue());
      panel.add(topPanel);
      panel.add(Box.createRigidArea(new Dimension(0, 6)));
      panel.add(buttonPanel);
      panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      addTab(I18n.getString("layer.dialog.editinfo.tab.fields"), panel);
   }

   public boolean needsSaving() {
      if (super.needsSaving())
         return true;
      Database layer =(Database)_view.getLayer();
      // Stops at the first field whose database entry differs from the model's entry.
      for (int i = 0; i < layer.getFieldCount(); i++) {
         if (!layer.getFieldInformation(i).equals(_tableModel.getFieldInformation(i)))
            return true;
      }
      return false;
   }

   public void saveChanges() {
      super.saveChanges();
      Database layer =(Database)_view.getLayer();
      for (int i = 0; i < layer.getFieldCount(); i++) {
         // Only changed fields are written, so unchanged entries are not replaced.
         if (!layer.getFieldInformation(i).equals(_tableModel.getFieldInformation(i)))
            layer.setFieldInformation(i, _tableModel.getFieldInformation(i));
      }
   }

   public void addNotify() {
      super.addNotify();
      // The frame ancestor is known only after attachment, so registration happens here.
      WindowManager.getInstance().getFrameAncestor(this).addObserver(this);
   }
   
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == _findButton) {
         OpaqueFrame ancestor = WindowManager.getInstance().getFrameAncestor(this);
         if (_searchFrame == null) {
            _searchFrame = WindowManager.getInstance().createFloatingFrame(ancestor,
                  new TableSearchPanel(_table), I18n.getString("layer.dialog.editinfo.dialog.search.title"), false, true);
            _searchFrame.addObserver(new OpaqueFrameObserver() {
                  // Hides the search frame and vetoes the close, keeping it alive for reuse.
                  public boolean allowFrameClosing(OpaqueFrame frame) {
                     frame.setVisible(false);
                     return false;
                  }
                  public void notifyFrameClosed(OpaqueFrame frame) {
                  }
               });
         }
         // Shown on every click, whether just created or previously hidden.
         WindowManager.getInstance().showFrame(_searchFrame, ancestor);
      } else {
         // Any other event goes to the base panel's handler.
         super.actionPerformed(event);
      }
   }
   
	public boolean allowFrameClosing(OpaqueFrame frame) {
      return true;
   }
   
   public void notifyFrameClosed(OpaqueFrame frame) {
      // Releases the table model once the enclosing frame has closed.
      _tableModel.dispose();
   }
   
}
