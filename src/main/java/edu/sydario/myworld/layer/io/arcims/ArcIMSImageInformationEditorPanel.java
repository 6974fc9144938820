/*
 * Builds a settings tab that shows the service name and a tree of the ArcIMS service's layers. The
 * tree's model is a clone of the generator's current image layer state. Tree edits change only
 * that clone. needsSaving compares the clone with the generator's state, and saveChanges hands the
 * generator a fresh clone. Because of this, the panel and the generator never hold the same state
 * object.
 */
package edu.sydario.myworld.layer.io.arcims;

import edu.sydario.myworld.gui.ImageServiceLayerModel;
import edu.sydario.myworld.gui.LayerInformationEditorPanel;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.util.I18n;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;

/**
 * Editor panel for ArcIMS image layers.
 */
public class ArcIMSImageInformationEditorPanel
  extends LayerInformationEditorPanel
  implements ActionListener {
	
	/************************************************************************
	 * Properties
	 ***********************************************************************/

	/**Image generator from view.*/
	private ArcIMSImageGenerator _generator;
	
	/**Tree of layers to use within ArcIMS service.*/
	private JTree _layersTree;


	/************************************************************************
	 * Constructors
	 ***********************************************************************/
	
	/**
	 * Constructs an ArcIMS layer information editor panel.
	 * @param layer layer view to edit
	 * @param generator image generator of the layer view
	 */
	public ArcIMSImageInformationEditorPanel(ImageLayerView layer,
											 ArcIMSImageGenerator generator) {
		super(layer, true);
		Box root = new Box(BoxLayout.Y_AXIS);
		// The generator must be stored before the next step, which clones its state to seed both
		// the name label and the tree.
		_generator = generator;
		
		//create settings panel
		ImageLayerState layerState = (ImageLayerState)_generator.getState().clone();
		
		//service name info
		Box nameInfo = new Box(BoxLayout.LINE_AXIS);
		JLabel nameLabel =
		  new JLabel(I18n.getString("layer.arcims.dialog.editinfo.label.service"));
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// The service name is read from the cloned state, so it shows the state as it was when the
		// panel opened.
		JLabel nameValue =
		  new JLabel(layerState.getName());
		nameValue.setFont(nameValue.getFont().deriveFont(Font.PLAIN));
		nameInfo.add(nameLabel);
		nameInfo.add(Box.createRigidArea(new Dimension(6, 0)));
		nameInfo.add(nameValue);
		nameInfo.add(Box.createHorizontalGlue());
		
		//layers tree
		Box layersInfo = new Box(BoxLayout.LINE_AXIS);
		Box layersLabelBox = new Box(BoxLayout.Y_AXIS);
		JLabel layersLabel =
		  new JLabel(I18n.getString("layer.arcims.dialog.editinfo.label.layers"));
		layersLabel.setFont(layersLabel.getFont().deriveFont(Font.BOLD));
		layersLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		layersLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		layersLabelBox.add(layersLabel);
		layersLabelBox.add(Box.createVerticalGlue());
		// The cloned state serves directly as the tree model, and the shared mouse listener
		// changes it in place. Later code casts the model back to the state type.
		_layersTree = new JTree(layerState);
		// With the root hidden and root handles shown, each top-level service layer appears as its
		// own expandable entry.
		_layersTree.setRootVisible(false);
		_layersTree.setShowsRootHandles(true);
		_layersTree.setEditable(false);
		_layersTree.setCellRenderer(ImageServiceLayerModel.CELL_RENDERER);
		_layersTree.addMouseListener(ImageServiceLayerModel.MOUSE_LISTENER);
		// A zero minimum size lets the box layout shrink the scroll pane below the tree's natural
		// size instead of overflowing the panel.
		_layersTree.setMinimumSize(new Dimension(0, 0));
		layersInfo.add(layersLabelBox);
		layersInfo.add(Box.createRigidArea(new Dimension(6, 0)));
		layersInfo.add(new JScrollPane(_layersTree));
		layersInfo.add(Box.createHorizontalGlue());
		
		//equalize label widths
		int maxWidth =
		  Math.max(
		    nameLabel.getPreferredSize().width,
			layersLabel.getPreferredSize().width);
		// Both labels take the wider preferred width. For example, labels of 60 and 48 pixels both
		// become 60, so the value columns line up.
		nameLabel.setPreferredSize(
		  new Dimension(maxWidth, nameLabel.getPreferredSize().height));
		layersLabel.setPreferredSize(
		  new Dimension(maxWidth, layersLabel.getPreferredSize().height));
		
		//layout panel
		root.add(nameInfo);
		root.add(Box.createRigidArea(new Dimension(0, 6)));
		root.add(layersInfo);
		root.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		addTab(I18n.getString("layer.arcims.dialog.editinfo.tab.settings"), root);
	}


	/************************************************************************
	 * Methods: LayerInformationEditorPanel interface
	 ***********************************************************************/
	
	public boolean needsSaving() {
		// Saving is needed if the base panel has changes, or if the tree's state no longer equals
		// the generator's current state.
		return
		  super.needsSaving() ||
		  !((ImageLayerState)_layersTree.getModel()).equals(_generator.getState());
	}
	
	public void saveChanges() {
		super.saveChanges();
		// A second clone is passed so that later edits in the still-open tree cannot alter the
		// state the generator now holds. The generator applies and announces the state only when
		// it differs from its previous one.
		_generator.setState((ImageLayerState)((ImageLayerState)_layersTree.getModel()).clone());
	}

}
