package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The visualize (customize) mode panel, showing the layer list with its statistics and histogram
 * buttons beside the map. Its toolbar offers the mouse modes for looking at the data, the zoom
 * buttons, the add-layer action and the menu of saved map appearances.
 */
public class VisualizeModePanel extends AbstractMapModePanel {

	private LayerListPanel _layerListPanel;

	public VisualizeModePanel(MapComponent map) {
		super(map);

		_mapToolbarPanel.add(_toolbar);
		_mapToolbarPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		_mapToolbarPanel.add(
			new MapActionButton(
				_map.getActions().getZoomToPreviousAction(),
				BorderFactory.createEmptyBorder(4, 2, 4, 2)));
		_mapToolbarPanel.add(
			new MapActionButton(
				_map.getActions().getZoomToNextAction(),
				BorderFactory.createEmptyBorder(4, 2, 4, 2)));
		_mapToolbarPanel.add(new MapActionButton(_map.getActions().getZoomToAllAction()));
		_mapToolbarPanel.add(new MapActionButton(_map.getActions().getZoomToSelectedAction()));
		_mapToolbarPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		_mapToolbarPanel.add(new MapActionButton(_map.getActions().getAddLayerAction()));
		_mapToolbarPanel.add(Box.createHorizontalGlue());

		// Choosing a saved appearance applies it to the map; the last item saves the current one.
		JLabel appearanceLabel = new JLabel(I18n.getString("map.settings.label.appearances"));
		ComponentUtils.reduceFontsize(appearanceLabel);
		JComboBox appearanceMenu = new MyJComboBox(_map.getAppearanceMenu());
		ComponentUtils.reduceFontsize(appearanceMenu);
		appearanceMenu.setMaximumSize(appearanceMenu.getPreferredSize());
		appearanceLabel.setLabelFor(appearanceMenu);
		_mapToolbarPanel.add(appearanceLabel);
		_mapToolbarPanel.add(Box.createRigidArea(new Dimension(6, 0)));
		_mapToolbarPanel.add(appearanceMenu);
		_mapToolbarPanel.add(Box.createRigidArea(new Dimension(4, 0)));

		_toolbar.setMouseModes(
			new MapMouseMode[] {
				map.findMouseMode("edu.sydario.myworld.mouse.ArrowMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.HandMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.ZoomInMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.ZoomOutMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.RecenterProjectionMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.MarqueeMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.LassoMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.GetInformationMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.MeasureMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.LinkMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.VerticalProfileMouseMode")
			});

		// Detail level 3: the layer tools plus the statistics and histogram buttons.
		_layerListPanel = new LayerListPanel(_map, 3);

		// The layers' legends show beside and below the map, as in the child map window.
		LegendsContainer legendsContainer = new LegendsContainer(_map);
		legendsContainer.setMapContainer(_mapContainer);
		_mapPanel.add(legendsContainer);

		// The layer list gets 15% of any extra width.
		_splitPane.setResizeWeight(0.15);
		_splitPane.setLeftComponent(_layerListPanel);
		_splitPane.setRightComponent(_mapPanel);
	}

	/**
	 * Scrolls the layer list so that the layer's panel shows.
	 */
	public void scrollLayerToVisible(DatabaseLayer layer) {
		_layerListPanel.scrollLayerToVisible(layer);
	}

	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (event.getPropertyName().equals("mapComponentModel")) {
			_layerListPanel.setModel((LayerViewList) event.getNewValue());
		}
	}

}
