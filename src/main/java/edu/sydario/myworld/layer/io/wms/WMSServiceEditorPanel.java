/*
 * Swing panel that shows a WMS service's title and URL, a combo box of its SRSs and a JTree over
 * its layers. Choosing an SRS changes the service in place, and the tree uses the shared renderer
 * and mouse listener from the model base class. isComplete asks the service whether it can build a
 * record, and getService hands out a clone, so later edits in the panel don't reach the returned
 * copy.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.gui.ImageServiceLayerModel;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;

public class WMSServiceEditorPanel extends Box implements ActionListener
{
	/**
	 * The panel edits this service in place, through both the combo box and the tree.
	 */
	private WMSService _service;
	private JComboBox _srsMenu;
	private JTree _layersTree;
	
	public WMSServiceEditorPanel(WMSService service)
	{
		super(BoxLayout.Y_AXIS);
		
		_service = service;
		
		// create title box
		Box titleBox = new Box(BoxLayout.LINE_AXIS);
		JLabel titleLabel = new JLabel(I18n.getString("layer.wms.label.title"));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel titleField = new JLabel(_service.getTitle());
		titleField.setFont(titleField.getFont().deriveFont(Font.PLAIN));
		titleBox.add(titleLabel);
		titleBox.add(Box.createRigidArea(new Dimension(6, 0)));
		titleBox.add(titleField);
		titleBox.add(Box.createHorizontalGlue());
		
		// create URL box
		Box urlBox = new Box(BoxLayout.LINE_AXIS);
		JLabel urlLabel = new JLabel(I18n.getString("layer.wms.label.url"));
		urlLabel.setFont(urlLabel.getFont().deriveFont(Font.BOLD));
		urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel urlField = new JLabel(_service.getServerURL());
		urlField.setFont(urlField.getFont().deriveFont(Font.PLAIN));
		urlBox.add(urlLabel);
		urlBox.add(Box.createRigidArea(new Dimension(6, 0)));
		urlBox.add(urlField);
		urlBox.add(Box.createHorizontalGlue());
		
		// create projection box
		Box projectionBox = new Box(BoxLayout.LINE_AXIS);
		JLabel projectionLabel = new JLabel(I18n.getString("layer.wms.label.projection"));
		projectionLabel.setFont(projectionLabel.getFont().deriveFont(Font.BOLD));
		projectionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// Lists the distinct SRSs in getSRSs order. The current one is selected before the
		// listener is added, so setting it up doesn't call back into setSelectedSRS.
		_srsMenu = new MyJComboBox(_service.getSRSs());
		_srsMenu.setSelectedItem(_service.getSelectedSRS());
		_srsMenu.addActionListener(this);
		ComponentUtils.reduceFontsize(_srsMenu);
		projectionBox.add(projectionLabel);
		projectionBox.add(Box.createRigidArea(new Dimension(6, 0)));
		projectionBox.add(_srsMenu);
		projectionBox.add(Box.createHorizontalGlue());
		
		// create layers box
		Box layersBox = new Box(BoxLayout.LINE_AXIS);
		Box layersLabelBox = new Box(BoxLayout.Y_AXIS);
		JLabel layersLabel = new JLabel(I18n.getString("layer.wms.label.layers"));
		layersLabel.setFont(layersLabel.getFont().deriveFont(Font.BOLD));
		layersLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		layersLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		layersLabelBox.add(layersLabel);
		layersLabelBox.add(Box.createVerticalGlue());
		_layersTree = new JTree(_service);
		// The root node is hidden when the root layer has no name, because it can't be requested
		// by itself.
		_layersTree.setRootVisible(_service.rootLayerEnabled());
		_layersTree.setShowsRootHandles(true);
		_layersTree.setEditable(false);
		_layersTree.setCellRenderer(ImageServiceLayerModel.CELL_RENDERER);
		_layersTree.addMouseListener(ImageServiceLayerModel.MOUSE_LISTENER);
		_layersTree.setMinimumSize(new Dimension(0, 0));
		layersBox.add(layersLabelBox);
		layersBox.add(Box.createRigidArea(new Dimension(6, 0)));
		layersBox.add(new JScrollPane(_layersTree));
		
		// align labels
		int width = Math.max(
			Math.max(titleLabel.getPreferredSize().width, urlLabel.getPreferredSize().width),
			Math.max(projectionLabel.getPreferredSize().width, layersLabel.getPreferredSize().width));
		titleLabel.setPreferredSize(new Dimension(width, titleLabel.getPreferredSize().height));
		urlLabel.setPreferredSize(new Dimension(width, urlLabel.getPreferredSize().height));
		projectionLabel.setPreferredSize(new Dimension(width, projectionLabel.getPreferredSize().height));
		layersLabel.setPreferredSize(new Dimension(width, layersLabel.getPreferredSize().height));
		
		add(titleBox);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(urlBox);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(projectionBox);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(layersBox);
	}
	
	public boolean isComplete()
	{
		// True only when the service has a selected SRS and passes the base class's
		// layer-selection check.
		return _service.hasRecord();
	}
	
	public WMSService getService()
	{
		// The copy's layer tree is independent, so further clicks in this panel don't change what
		// the caller holds.
		return (WMSService)_service.clone();
	}
	
	// ActionListener implementation
	
	public void actionPerformed(ActionEvent evt)
	{
		// Events from any other source are ignored.
		if(evt.getSource() == _srsMenu)
		{
			_service.setSelectedSRS((SRS)_srsMenu.getSelectedItem());
		}
	}
}
