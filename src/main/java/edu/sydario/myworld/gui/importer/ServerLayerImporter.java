/*
 * Builds the option panel for importing layers from a layer server through the LayerClient
 * singleton. Each time the panel is attached, it clears the old state and loads the server's
 * templates into a combo box. Picking a template fetches its datasets and shows them in a
 * multi-selection list; the list's area stays hidden until then. Once at least one dataset is
 * selected, hasInputMethod returns true, and getLayerInputMethod asks the server for a layer built
 * from the template and the selected datasets. Network failures are shown in error dialogs, and
 * each state change fires _changeSupport.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.server.LayerClient;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ServerLayerImporter extends AbstractLayerImporter
		 		 implements ActionListener, 
					    ListSelectionListener {

   private JComboBox _templateMenu;
   /**
    * Holds the dataset label, list and instructions. It stays hidden until a template's datasets
    * have loaded.
    */
   private JComponent _templateContainer;
   private JList _datasetList;


   public ServerLayerImporter() {

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      // Set the source name, action and icon values
      setSourceName(I18n.getString("layer.importer.myworldserv.source"));
      setActionName(I18n.getString("layer.importer.myworldserv.action"));
      setIcon(ImageFactory.getImageIcon("ImportFromTemplate18.gif"));

      // Template selection panel
      Box templateBox = new Box(BoxLayout.X_AXIS);
      JLabel label = new JLabel(I18n.getString("layer.importer.myworldserv.label.template"));
      _templateMenu = new MyJComboBox();
      _templateMenu.addActionListener(this);
      // Fixes the width at 330 and keeps the natural height. The matching maximum size stops
      // BoxLayout from stretching the menu across the row.
      Dimension d = new Dimension(330, _templateMenu.getPreferredSize().height);
      _templateMenu.setPreferredSize(d);
      _templateMenu.setMaximumSize(d);

      // Assemble the template panel
      templateBox.add(label);
      templateBox.add(Box.createRigidArea(new Dimension(6, 0)));
      templateBox.add(_templateMenu);
      templateBox.add(Box.createHorizontalGlue());

      // Dataset selection panel
      _templateContainer = new Box(BoxLayout.Y_AXIS);

      // Panel containing the 'datasets' label
      Box datasetsLabelBox = new Box(BoxLayout.X_AXIS);
      datasetsLabelBox.add(new JLabel(I18n.getString("layer.importer.myworldserv.label.datasets")));
      datasetsLabelBox.add(Box.createHorizontalGlue());

      // Selection panel
      _datasetList = new JList();
      _datasetList.setFont(UIManager.getFont("Tree.font"));
      // Selection changes fire a change, because hasInputMethod depends on the list's selection.
      _datasetList.addListSelectionListener(this);

      // Selection instructions
      Box instructionsBox = new Box(BoxLayout.X_AXIS);
      JLabel instructionsLabel = new JLabel(I18n.getString("layer.importer.myworldserv.label.instructions"));
      ComponentUtils.reduceFontsize(instructionsLabel);
      instructionsBox.add(instructionsLabel);
      instructionsBox.add(Box.createHorizontalGlue());

      // Assemble the dataset container
      _templateContainer.add(datasetsLabelBox);
      _templateContainer.add(Box.createRigidArea(new Dimension(0, 6)));
      _templateContainer.add(new JScrollPane(_datasetList));
      _templateContainer.add(Box.createRigidArea(new Dimension(0, 4)));
      _templateContainer.add(instructionsBox);
      _templateContainer.add(Box.createRigidArea(new Dimension(0, 10)));
      _templateContainer.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
      // Hidden until actionPerformed loads the datasets for a chosen template.
      _templateContainer.setVisible(false);
 
      // Add the pieces to the import panel
      add(templateBox);
      add(Box.createRigidArea(new Dimension(0, 10)));
      add(_templateContainer);
      add(Box.createRigidArea(new Dimension(0, 10)));
      add(Box.createVerticalGlue());
      setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
      setPreferredSize(new Dimension(450, 250));
   }


   //**********************************************************************
   // edu.sydario.myworld.gui.importer.LayerImporter methods
   //**********************************************************************

   public void addNotify() {
      // Templates are fetched again every time the panel becomes displayable, so the menu reflects
      // the server as it is at that moment.
      super.addNotify();

      // Clears what was chosen on an earlier visit, so an old dataset selection cannot count as an
      // input method.
      _datasetList.clearSelection();
      _templateContainer.setVisible(false);

      try {
	 WindowManager.getInstance().getFrameAncestor(this).useWaitCursor();
         _templateMenu.setModel(new DefaultComboBoxModel(LayerClient.getInstance()
		                                                    .getLayerTemplates()));
         // A DefaultComboBoxModel built from a non-empty array selects its first element. Setting
         // null undoes that, so no template is chosen and no datasets are fetched until the user
         // picks one.
         _templateMenu.setSelectedItem(null);
      }
      catch (IOException e) {
         WindowManager.getInstance().showMessageDialog(I18n.getString("layer.importer.myworldserv.dialog.noconnection.message", e.getMessage()), 
	                                               I18n.getString("layer.importer.myworldserv.dialog.noconnection.title"),
			                               JOptionPane.ERROR_MESSAGE);
         e.printStackTrace();
         // On failure the menu keeps its previous model, so its selection is cleared to leave no
         // template chosen.
         _templateMenu.setSelectedIndex(-1);
      }
      finally {
	 // The cursor is restored whether the fetch succeeded or failed.
	 WindowManager.getInstance().getFrameAncestor(this).restoreCursor();
      }

      // The dataset selection was cleared above, so the host is told to re-check hasInputMethod,
      // which is now false.
      _changeSupport.fireChange();
   }


   public boolean hasInputMethod() {
     // At least one dataset must be selected. The template is implied, because the list is only
     // shown after a template's datasets have loaded.
     return (_datasetList.getSelectedIndex() >= 0);
   }


   public LayerInputMethod getLayerInputMethod() {

      // Load the selected layer(s)
      int[] indicies = _datasetList.getSelectedIndices();
      LayerClient.Dataset[] datasets = new LayerClient.Dataset[indicies.length];
      for (int i=0; i<indicies.length; i++) {
         datasets[i] = (LayerClient.Dataset)_datasetList.getModel().getElementAt(indicies[i]);
      }
      try {
         WindowManager.getInstance().useWaitCursor();
         // The menu holds the same template that filled the list, because each template change
         // rebuilds the list model.
         return LayerClient.getInstance().getLayer((LayerClient.Template)_templateMenu.getSelectedItem(),
	                                           datasets);
      }
      catch (IOException e) {
         WindowManager.getInstance().showMessageDialog(I18n.getString("layer.importer.myworldserv.dialog.downloaderror.message", e.getMessage()),
                                                       I18n.getString("layer.importer.myworldserv.dialog.downloaderror.title"),             
                                                       JOptionPane.ERROR_MESSAGE);
         e.printStackTrace();
         // The error has already been shown to the user, and null tells the caller that no layer
         // was produced.
         return null;
      }
      finally {
	 WindowManager.getInstance().restoreCursor();
      }
   }


   //**********************************************************************
   // java.awt.event.ActionListener method
   //**********************************************************************


   public void actionPerformed(ActionEvent event) {
      // A null selection, after the reset in addNotify, hides the dataset area. On a fetch error,
      // the dataset selection is cleared and the dataset area is hidden.
      if (event.getSource() == _templateMenu) {
         // The dataset area is hidden, but its list model stays in place until another template
         // loads.
         if (_templateMenu.getSelectedItem() == null) {
            _templateContainer.setVisible(false);
         }
         else {
            try {
	       WindowManager.getInstance().getFrameAncestor(this).useWaitCursor();

               LayerClient.Template template = (LayerClient.Template)_templateMenu.getSelectedItem();
               // The fetched array is final so the anonymous model below can read it. That model
               // is a fixed snapshot, replaced on each template choice.
               final LayerClient.Dataset[] datasets = LayerClient.getInstance().getDatasets(template);
               // Installing a new model drops any selection left over from the previous template.
               _datasetList.setModel(new AbstractListModel() {
		  public int getSize() {return datasets.length;}
		  public Object getElementAt(int i) {return datasets[i];}});
               _templateContainer.setVisible(true);
	       // Layout is refreshed because the container has just become visible with new content.
	       _datasetList.revalidate();
	       _datasetList.repaint();
            }
            catch (IOException e) {
               WindowManager.getInstance().showMessageDialog(I18n.getString("layer.importer.myworldserv.dialog.dataseterror.message", e.getMessage()),
                                                             I18n.getString("layer.importer.myworldserv.dialog.dataseterror.title"),
                                                             JOptionPane.ERROR_MESSAGE);
               e.printStackTrace();
               _datasetList.clearSelection();
               _templateContainer.setVisible(false);
            }
	    finally {
	       WindowManager.getInstance().getFrameAncestor(this).restoreCursor();
            }
         }
         // Fired after every template change, whether datasets loaded, the selection was cleared
         // or the fetch failed.
         _changeSupport.fireChange();
      }
   }


   //**********************************************************************
   // javax.swing.event.ListSelectionListener method
   //**********************************************************************

   public void valueChanged(ListSelectionEvent e) {
      _changeSupport.fireChange();
   }
}
