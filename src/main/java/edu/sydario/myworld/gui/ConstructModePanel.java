/*
 * Lays out construct mode: the data library on the left, and on the right a nested split holding
 * the layer list and the map with its toolbar. Files reach the map in two ways. Double-clicking a
 * library entry opens a mapview file in its own window or inserts a layer file at the top of the
 * model. The import action hands the chosen file to FileImporter, with this panel as the callback,
 * which ends in finishImport. marshal and unmarshal save and restore both split divider positions,
 * and a model swap on the map is passed on to the layer list.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.DataLibrary;
import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.gui.importer.FileImporter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * The construct mode panel, showing the data library, the layer list and the map.
 * 
 */
public class ConstructModePanel extends AbstractMapModePanel implements FileImporter.Callback {

	public static final transient String MAP_DIVIDER_LOCATION_PROPERTY =
		"mapDividerLocation";

	private LayerListPanel _layerListPanel;

	/**
	 * Asks the file manager for a file limited to the import filters from LayerFactory; a null
	 * file ends the action without importing.
	 */
	private Action _importAction = new AbstractAction(I18n.getString("toolbar.button.import.file"), ImageFactory.getImageIcon("ImportFromFile24.gif")) {
		public void actionPerformed(ActionEvent e) {
			File file =
				AbstractFileManager.getInstance().getFile(
					I18n.getString("dialog.open.importfile.title"),
					LayerFactory.getImportFileFilters());
			if (file != null) {
				FileImporter.getInstance().importFile(file, ConstructModePanel.this);
			}
		}
	};

	private JSplitPane _mapSplitPane;

	private DataLibraryPanel _dataLibraryPanel;

	public ConstructModePanel(MapComponent map) {
		super(map);

		_importAction.putValue(Action.SHORT_DESCRIPTION, I18n.getString("toolbar.button.import.file.tooltip"));
		// The action stays disabled when the file manager does not allow picking an existing file.
		_importAction.setEnabled(AbstractFileManager.getInstance().allowGetFile());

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
		_mapToolbarPanel.add(
			new MapActionButton(_map.getActions().getZoomToAllAction()));

		_mapToolbarPanel.add(new MapActionButton(_map.getActions().getZoomToSelectedAction()));

		_mapToolbarPanel.add(Box.createHorizontalGlue());

		// The toolbar offers only these three mouse modes, which the map looks up by class name.
		_toolbar.setMouseModes(
			new MapMouseMode[] {
				map.findMouseMode("edu.sydario.myworld.mouse.HandMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.ZoomInMouseMode"),
				map.findMouseMode("edu.sydario.myworld.mouse.ZoomOutMouseMode")
			});

		_dataLibraryPanel = new DataLibraryPanel(_map, _importAction);
		// double-clicking a file in the library opens a mapview or adds a layer
		_dataLibraryPanel.getTree().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					TreePath selPath =
						_dataLibraryPanel.getTree().getSelectionModel().getSelectionPath();
					// The double click acts only on a path that carries a file and that is either
					// expanded or a leaf, so a collapsed node with children is skipped.
					if (selPath != null
						&& _dataLibraryPanel.getDataLibrary().pathHasFile(selPath)
						&& (_dataLibraryPanel.getTree().isExpanded(selPath)
							|| _dataLibraryPanel.getTree().getModel().isLeaf(selPath.getLastPathComponent()))) {

						DataFile dataFile = _dataLibraryPanel.getDataLibrary().getPathFile(selPath);
						if (dataFile == null) {
							return;
						}
						if (dataFile instanceof MapviewDataFile) {
							((MyWorldWindowManager) WindowManager.getInstance()).openMapview((MapviewDataFile) dataFile);
						} else if (dataFile instanceof LayerDataFile) {
							// fieldIndex stays null unless the path carries a field index. Index 0
							// places the new layer first in the model.
							Integer fieldIndex = null;
							if (_dataLibraryPanel.getDataLibrary().pathHasFieldIndex(selPath)) {
								fieldIndex =
									_dataLibraryPanel.getDataLibrary().getPathFieldIndex(selPath);
							}
							_map.getModel().add(0, (LayerDataFile) dataFile, fieldIndex);
						}
					}
				}
			}
		});

		_layerListPanel = new LayerListPanel(_map, 2);
		_layerListPanel.setShowGettingStartedGraphic(true);

		_mapPanel.add(_mapContainer);

		_mapSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// With a weight of 0.35, extra width goes 35% to the layer list and 65% to the map.
		// Widening by 100 pixels gives the list 35 and the map 65.
		_mapSplitPane.setResizeWeight(0.35);
		_mapSplitPane.setLeftComponent(_layerListPanel);
		_mapSplitPane.setRightComponent(_mapPanel);

		// With a weight of 0.1, the library receives 10% of any extra width and the layer list and
		// map split receives 90%.
		_splitPane.setResizeWeight(0.1);
		_splitPane.setLeftComponent(_dataLibraryPanel);
		_splitPane.setRightComponent(_mapSplitPane);
	}

	public Action getImportAction() {
		return _importAction;
	}

	/**
	 * Sets the data library for this panel.
	 */
	public void setDataLibrary(DataLibrary dataLibrary) {
		_dataLibraryPanel.setDataLibrary(dataLibrary);
	}

	public Element marshal(Element element) {
		// super.marshal adds the outer divider to the given element and returns it, so both
		// divider entries end up in the same element.
		Element modePanelElement = super.marshal(element);
		modePanelElement.addContent(
			JDOMUtils.createElement(
				MAP_DIVIDER_LOCATION_PROPERTY,
				_mapSplitPane.getDividerLocation()));
		return modePanelElement;
	}

	public void unmarshal(Element element) {
		super.unmarshal(element);
		// The default of -1 stands for a missing entry. Only positive values are applied, so a
		// missing or zero value leaves the split where it is.
		int mapDividerLocation = JDOMUtils.getChildContentAsint(element, MAP_DIVIDER_LOCATION_PROPERTY, -1);
		if (mapDividerLocation > 0) {
			_mapSplitPane.setDividerLocation(mapDividerLocation);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		// super moves the list-structure listener to the new model first; then the layer list is
		// pointed at the same new list.
		super.propertyChange(event);
		if (event.getPropertyName().equals("mapComponentModel")) {
			_layerListPanel.setModel((LayerViewList) event.getNewValue());
		}
	}

	public void finishImport(File file) {
		LayerDataFile dataFile = (LayerDataFile) DataFileIndex.getDataFile(file);
		// While the panel is visible, the imported file is only selected in the library. Otherwise
		// it is added to the map as a new layer, unless a layer already reads from it.
		if (isVisible()) {
			_dataLibraryPanel.selectFile(dataFile);
		} else {
			// Each layer's input file is compared with the imported file, and a match returns
			// early so the same file is not added twice.
			for (int i = 0; i < _map.getModel().getSize(); i++) {
				if (dataFile.equals(_map.getModel().getView(i).getLayer().getInputMethod().getFile())) {
					return;
				}
			}
			try {
				Layer newLayer = LayerFactory.getLayer(dataFile.getInputMethod());
				// A null layer from LayerFactory adds nothing and reports nothing; only an
				// IOException reaches the error reporter.
				if (newLayer != null) {
					_map.getModel().getLayers().add(0, newLayer);
				}
			} catch (IOException e) {
				ErrorReporter
					.getInstance()
					.reportFileReadException(
						I18n.getString("error.action.reading.layer"),
						file.toString(),
						e);
			}
		}
	}

}
