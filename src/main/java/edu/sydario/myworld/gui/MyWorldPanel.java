/*
 * Hosts one map component that four mode tabs (construct, visualize, analyze, edit) share, and
 * owns the file-level actions for saving, exporting, importing and opening helper windows.
 * Analysis results arrive through layerCreated, selectionCreated, fieldsCreated and chartCreated,
 * which switch the mode and write the result into the current layer model. A map view loads on a
 * background worker, and workerComplete then installs the loaded model and restores each panel's
 * state. Saving marshals the four panels into elements and hands them to an output method together
 * with the map. _inputMethod records where the current map view came from, so Save can write
 * straight back. _projectFrames tracks helper windows so they can be closed whenever the model is
 * replaced.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.Tour;
import edu.sydario.myworld.analysis.chart.ChartResult;
import edu.sydario.myworld.analysis.field.FieldAppearanceType;
import edu.sydario.myworld.analysis.field.FieldResult;
import edu.sydario.myworld.analysis.field.FieldsResult;
import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.analysis.selection.SelectionResult;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.gui.GradientList;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.ColorResultType;
import edu.sydario.myworld.database.maps.DataMap;
import edu.sydario.myworld.database.maps.NumericDataMap;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.mapview.IncludedFile;
import edu.sydario.myworld.file.mapview.MapviewContents;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.file.mapview.MapviewFolderOutputMethod;
import edu.sydario.myworld.file.mapview.MapviewFolderZipOutputMethod;
import edu.sydario.myworld.file.mapview.MapviewInputMethod;
import edu.sydario.myworld.file.mapview.MapviewOutputMethod;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.gui.analyze.AnalyzeModePanel;
import edu.sydario.myworld.gui.importer.LayerImportAction;
import edu.sydario.myworld.gui.importer.MergeGridLayersImporter;
import edu.sydario.myworld.gui.importer.MergeShapeLayersImporter;
import edu.sydario.myworld.gui.layout.LayoutPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.projection.ProjectionMenu;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.StringUtils;
import edu.sydario.myworld.util.UserCancelledException;
import edu.sydario.myworld.util.window.NullFrame;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.ThreadedWorker;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;
import edu.sydario.myworld.util.worker.WorkerProgressPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

/**
 * Acts as the listener in several places: for the projection menu and the tour panel
 * (ActionListener), for deletions in the current layer list, for its own top-level frame (closing
 * prompts to save and then quits), for map property changes, and for completion of the map view
 * loading worker.
 */
public class MyWorldPanel extends JPanel
		implements ActionListener,
		LayerList.DeletionListener,
		OpaqueFrameObserver,
		PropertyChangeListener,
		WorkerCompletionListener {
    
    
	/**
	 * The mode constants are the localized tab titles. getMode returns the selected tab's title
	 * and setMode finds a tab by title, so a mode is identified only by this string.
	 */
	public static final String CONSTRUCT_MODE =
		I18n.getString("application.mode.construct");
	public static final String VISUALIZE_MODE =
		I18n.getString("application.mode.customize");
	public static final String ANALYZE_MODE =
		I18n.getString("application.mode.analyze");
	public static final String EDIT_MODE = 
		I18n.getString("application.mode.edit");
	/**
	 * These names are the XML element names under which marshal stores, and unmarshal looks for,
	 * each mode panel's state. Renaming one makes earlier saved map views fall back to that
	 * panel's defaults.
	 */
	public static final String CONSTRUCT_PANEL_PROPERTY = "constructPanel";
	public static final String CUSTOMIZE_PANEL_PROPERTY = "mapPanel";
	public static final String ANALYSIS_PANEL_PROPERTY = "analysisPanel";
	public static final String EDIT_PANEL_PROPERTY = "editPanel";
    
	/**
	 * The single map component passed to every mode panel, the importer and the helper windows.
	 * Its model is swapped in setModel, but the component itself is never replaced.
	 */
	private MapComponent _map;
    
	private JTabbedPane _tabbedPane;
	private ConstructModePanel _constructPanel;
	private VisualizeModePanel _visualizePanel;
	private AnalyzeModePanel _analysisPanel;
	private EditModePanel _editPanel;
    
	/**
	 * Null for a new, unsaved map view. It is set from the loaded contents in workerComplete, or
	 * from the output method after a successful save. doSave writes directly only when it is
	 * non-null and has an output method, and needsSaving treats a non-null value as content worth
	 * saving.
	 */
	private MapviewInputMethod _inputMethod;
    private Action _saveMapviewAction;
	private Action _saveMapviewAsAction;
	private Action _exportMapAction;
	private ImportLayerPanel _importer;
	private Action _importAction;
	private Action _showSynchronizedMouseWindowAction;
    private Action _showNotesWindowAction;
	private Action _mergeShapeLayersAction;
	private Action _mergeGridLayersAction;
	private ProjectionMenu _projectionMenu;
    
	/**
	 * Reused by openTour as long as it has not been closed; otherwise a new floating frame is
	 * built.
	 */
	private OpaqueFrame _tourFrame;
	/**
	 * Helper windows opened from this panel (export layout, synchronized mouse, notes). Each
	 * registers _projectFrameObserver, which removes it from this list when it closes.
	 */
	private List _projectFrames;
	private OpaqueFrameObserver _projectFrameObserver;
    
	public MyWorldPanel () {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
		// The deletion listener is attached here, and setModel moves it to each new layer list, so
		// deletingLayer always sees the current model's deletions.
		_map = new MapComponent(new LayerViewList(new LayerList()));
		_map.getModel().getLayers().addDeletionListener(this);
		_map.addPropertyChangeListener(this);
        
		_tabbedPane = new JTabbedPane();
		_constructPanel = new ConstructModePanel(_map);
		_constructPanel.setVisible(false);
		_visualizePanel = new VisualizeModePanel(_map);
		_visualizePanel.setVisible(false);
		_analysisPanel = new AnalyzeModePanel(_map);
		_analysisPanel.setVisible(false);
		_editPanel = new EditModePanel(_map);
		_editPanel.setVisible(false);
        
		_tabbedPane.add(_constructPanel, CONSTRUCT_MODE);
		_tabbedPane.add(_visualizePanel, VISUALIZE_MODE);
		_tabbedPane.add(_analysisPanel, ANALYZE_MODE);
		_tabbedPane.add(_editPanel, EDIT_MODE);
        
		// Any mode switch discards all undoable edits, so undo never reaches back into a different
		// mode. Status bar details are hidden only while the analyze tab is selected.
		_tabbedPane.addChangeListener(new ChangeListener () {
			public void stateChanged(ChangeEvent e) {
				SciViz.getInstance().getUndoManager().discardAllEdits();
				_map.getStatusBar().setShowDetails(
						!getMode().equals(ANALYZE_MODE));
			}
		});
        
		_inputMethod = null;
        
        // UserCancelledException is swallowed because it covers both a cancelled file dialog and a
        // failed write, and saveMapview has already reported a failed write.
        _saveMapviewAction = new AbstractAction(I18n.getString("menu.file.save")) {
            public void actionPerformed(ActionEvent ae) {
                try {
                    doSave();
                } catch (UserCancelledException e) {
                    // Ignore.
                }
            }
        };
        _saveMapviewAction.putValue(Action.ACCELERATOR_KEY,
                Platform.getInstance().getKeyStroke("menu.file.save.keystroke"));
        // Saving needs a new file from the file manager, so this action is disabled when the
        // manager does not allow one. Save As and Export follow the same rule.
        _saveMapviewAction.setEnabled(
                AbstractFileManager.getInstance().allowGetNewFile());
        
		_saveMapviewAsAction = new AbstractAction(I18n.getString("menu.file.saveas")) {			
			public void actionPerformed(ActionEvent ae) {
                try {
                    doSaveAs();
                } catch (UserCancelledException e) {
                    // Ignore.
                }
			}
		};
		_saveMapviewAsAction.putValue(Action.ACCELERATOR_KEY,
				Platform.getInstance().getKeyStroke("menu.file.saveas.keystroke"));
		_saveMapviewAsAction.setEnabled(
				AbstractFileManager.getInstance().allowGetNewFile());
        
		// The layout frame gets two observers. The first disposes the LayoutPanel when the frame
		// closes; the second drops the frame from _projectFrames. _projectFrames is assigned later
		// in the constructor, but it is read only when the action fires, after construction has
		// finished.
		_exportMapAction = new AbstractAction(I18n.getString("menu.file.export")) {			
			public void actionPerformed(ActionEvent ae) {
				LayoutPanel layout = new LayoutPanel(_map);
				OpaqueFrame f = WindowManager.getInstance().createFrame(
						layout,
						I18n.getString("dialog.layout.title"),
						true, true);
				f.addObserver(new OpaqueFrameObserver () {
					public boolean allowFrameClosing(OpaqueFrame frame) {
						return true;
					}

					public void notifyFrameClosed(OpaqueFrame frame) {
						((LayoutPanel)frame.getContentPane()).dispose();
					}
				});
				f.addObserver(_projectFrameObserver);
				_projectFrames.add(f);
				WindowManager.getInstance().showFrame(f,
						WindowManager.getInstance().getFrameAncestor(
								MyWorldPanel.this));
			}
		};
		_exportMapAction.putValue(Action.ACCELERATOR_KEY,
				Platform.getInstance().getKeyStroke("menu.file.export.keystroke"));
		_exportMapAction.setEnabled(
				AbstractFileManager.getInstance().allowGetNewFile());
        
		_importer = new ImportLayerPanel(_map);
		
		_importAction = new AbstractAction(I18n.getString("menu.file.import")) {
			public void actionPerformed(ActionEvent arg0) {
				_importer.doImport();
			}
		};
		_importAction.putValue(Action.SMALL_ICON,
				ImageFactory.getImageIcon("ImportFromInternet24.gif"));
		_importAction.setEnabled(true);
        
		// Opens a floating frame above the main frame. The panel observes its own frame, and the
		// frame is also tracked so that setModel can close it.
		_showSynchronizedMouseWindowAction = new AbstractAction(
				I18n.getString("menu.windows.showchild")) {
			public void actionPerformed(ActionEvent ae) {
				SynchronizedMousePanel panel =
					new SynchronizedMousePanel(_map);
				OpaqueFrame parent = WindowManager.getInstance().getFrameAncestor(
						MyWorldPanel.this);
				OpaqueFrame f = WindowManager.getInstance().createFloatingFrame(
						parent, panel,
						I18n.getString("dialog.synchronizedmouse.title"),
						true, true);
				f.addObserver(panel);
				f.addObserver(_projectFrameObserver);
				_projectFrames.add(f);
				WindowManager.getInstance().showFrame(f, parent);
			}
		};
		_showSynchronizedMouseWindowAction.setEnabled(true);
        
        _showNotesWindowAction = new AbstractAction(
                I18n.getString("menu.windows.showtext")) {
            public void actionPerformed(ActionEvent ae) {
                // Each invocation opens a new, empty notes frame; its text is not saved with the
                // map view.
                FileLinkUI.TextPanel panel = new FileLinkUI.TextPanel("");
                OpaqueFrame f = WindowManager.getInstance().createFrame(panel,
                        I18n.getString("dialog.notes.title"), true, true);
                f.addObserver(_projectFrameObserver);
                _projectFrames.add(f);
                OpaqueFrame parent = WindowManager.getInstance().getFrameAncestor(
                        MyWorldPanel.this);
                WindowManager.getInstance().showFrame(f, parent);
            }
        };
        _showNotesWindowAction.setEnabled(true);
        
		_mergeShapeLayersAction = new LayerImportAction(_map, new MergeShapeLayersImporter());
		_mergeShapeLayersAction.setEnabled(true);
        
		_mergeGridLayersAction = new LayerImportAction(_map, new MergeGridLayersImporter());
		_mergeGridLayersAction.setEnabled(true);
        
		// Initial capacity 4. The observer below only removes frames and never vetoes closing.
		_projectFrames = new MyArrayList(4);
		_projectFrameObserver = new OpaqueFrameObserver () {
			public boolean allowFrameClosing(OpaqueFrame frame) {
				return true;
			}

			public void notifyFrameClosed(OpaqueFrame frame) {
				_projectFrames.remove(frame);
			}
		};
        
		// Starts with the map's current projection. Choices made in the menu reach the map through
		// actionPerformed, and projection changes made elsewhere come back through propertyChange.
		_projectionMenu = new ProjectionMenu(ProjectionList.getInstance());
		_projectionMenu.setSelectedItem(_map.getProjection());
		_projectionMenu.addActionListener(this);
        
        add(_tabbedPane);
		add(_map.getStatusBar());
	}
    
	public String getMode () {
		return _tabbedPane.getTitleAt(_tabbedPane.getSelectedIndex());
	}
    
	/**
	 * Does nothing when the requested mode is already selected, so no change event fires and the
	 * undo history survives.
	 */
	public void setMode (String mode) {
		if (mode.equals(getMode())) {
			return;
		} else {
			_tabbedPane.setSelectedIndex(_tabbedPane.indexOfTab(mode));
		}
	}
    
	public LayerViewList getModel() {
		return _map.getModel();
	}
	
	/**
	 * Order matters. The deletion listener is detached before the old layers are disposed, so
	 * disposal raises no save or remove prompts. Helper windows are closed from the end of the
	 * list because closing one can remove it through _projectFrameObserver, and that would shift
	 * the entries not yet visited. The listener is attached to the new list only after the map
	 * holds the new model. If the new model carries a tour, it is shown.
	 */
	public void setModel (LayerViewList model) {
		LayerViewList oldModel = getModel();
		oldModel.getLayers().removeDeletionListener(this);
		for (int j = _projectFrames.size() - 1; j >= 0; j--) {
			((OpaqueFrame)_projectFrames.get(j)).close();
		}
		oldModel.getLayers().dispose();
		_map.setModel(model);
		model.getLayers().addDeletionListener(this);
		if (model.getTour() != null) {
			openTour(model.getTour());
		}
	}
	
	public void displayStatusMessage (String message) {
		_map.getStatusBar().displayStatus(message);
	}
	
	/**
	 * An empty model with no input method never needs saving, even if a panel reports changes.
	 * Otherwise any dirty part (the model or one of the four panels) makes the whole map view
	 * dirty.
	 */
	public boolean needsSaving () {
		if (_map.getModel().isEmpty() && (_inputMethod == null)) {
			return false;
		}
        
		return _map.getModel().needsSaving() ||
			_constructPanel.needsSaving() ||
			_visualizePanel.needsSaving() ||
			_analysisPanel.needsSaving() ||
			_editPanel.needsSaving();			
	}
    
	/**
	 * Clears the dirty state of the model and of every panel that needsSaving checks, so the two
	 * methods must list the same parts.
	 */
	public void savedNotify () {
		_map.getModel().savedNotify();
		_constructPanel.savedNotify();
		_visualizePanel.savedNotify();
		_analysisPanel.savedNotify();
		_editPanel.savedNotify();
	}
	
	/**
	 * Only the edit panel holds changes that need committing, and only while its tab is selected.
	 */
	public void saveChanges () {
		if (getMode() == EDIT_MODE) {
			_editPanel.saveChanges();
		}
	}
	
	/**
	 * Switches to the analyze tab before handing over the selection, then brings the main frame to
	 * the front.
	 */
	public void createLayer (Selection sel) {
		setMode(ANALYZE_MODE);
		_analysisPanel.createLayer(sel);
		WindowManager.getInstance().getFrameAncestor(this).select();
	}
	
	/**
	 * The mode switches before the factory is called, so a null layer still leaves visualize mode
	 * selected. The new layer is inserted at index 0, which makes getView(0) its view, and it is
	 * marked modified so the map view counts as unsaved.
	 */
	public void layerCreated (LayerResult generator) {
		setMode(VISUALIZE_MODE);
		Layer newLayer = LayerFactory.getLayer(
				generator.getInputMethod());
		if (newLayer == null) {
			return;
		}
		newLayer.modifiedNotify();
		_map.getModel().getLayers().add(0, newLayer);
		LayerView newView = _map.getModel().getView(0);
		newView.setSelected(true);
		
		// When the generator names a source layer that is still in the model, the source view's
		// appearance is copied by marshalling it into a temporary "transfer" element and
		// unmarshalling that into the new view. Setting the view's own map back on it makes the
		// view apply the copied settings.
		int sourceIndex = _map.getModel().getLayers().indexOf(
				generator.getAppearanceSource());
		if ((newView instanceof DatabaseLayerView) && (sourceIndex >= 0)) {
			DatabaseLayerView sourceView =
				(DatabaseLayerView)_map.getModel().getView(sourceIndex);
			DatabaseLayerView newDatabaseView =
				(DatabaseLayerView)newView;
			newDatabaseView.getAppearanceMap().unmarshal(
					sourceView.getAppearanceMap().marshal(
							new Element("transfer")));
			newDatabaseView.setAppearanceMap(
					newDatabaseView.getAppearanceMap());
		}
        
        // A database with at least one field is given a colored field if none of its appearance
        // result types has a selected field. For example, with two result types whose selected
        // indices are both -1, field 0 becomes selected. A copied appearance that already selects
        // a field is left alone.
        if (newView instanceof DatabaseLayerView) {
            Database newDatabase = (Database)newLayer;
            if (newDatabase.getFieldCount() > 0) {
                DatabaseLayerView newDatabaseView =
                    (DatabaseLayerView)newView;
                AppearanceMap appearance = newDatabaseView.getAppearanceMap();
                boolean colorMapAlreadyExists = false;
                for (int i = 0; i < appearance.getResultTypeCount(); i++) {
                    if (appearance.getSelectedFieldIndex(i) >= 0) {
                        colorMapAlreadyExists = true;
                        break;
                    }
                }
                if (!colorMapAlreadyExists) {
                    newDatabaseView.setSelectedFieldIndex(0);
                }
            }
        }
		
		WindowManager.getInstance().getFrameAncestor(this).select();
	}
	
	/**
	 * An empty selection only shows a message and changes neither the mode nor the layer.
	 */
	public void selectionCreated (final SelectionResult result) {
		final Selection newSelection = result.getSelection();
		if (newSelection.getRecordCount() > 0) {
			setMode(VISUALIZE_MODE);
			_map.setSelectionsEnabled(true);
			
			SelectionList existingSelections =
				newSelection.getLayer().getSelections();
			// If the layer already holds an equal selection, that existing object is selected and
			// highlighted instead of a duplicate being added.
			if (existingSelections.contains(newSelection)) {
				Selection existing = existingSelections.getSelection(
						existingSelections.indexOf(newSelection));
				DatabaseLayerView view = (DatabaseLayerView)_map.getModel().getView(
						_map.getModel().getLayers().indexOf(existing.getLayer()));
				view.setSelectedSelection(existing);
				view.setHighlightedSelection(existing);
			} else {
				existingSelections.add(newSelection);
				SwingUtilities.invokeLater(new Runnable () {
					public void run() {
						// run later on the event thread so the scroll
						// happens after the pending updates for the
						// new selection
						_visualizePanel.scrollLayerToVisible(
								newSelection.getLayer());
					}
				});
				WindowManager.getInstance().getFrameAncestor(this).select();
			}
		} else {
			WindowManager.getInstance().showMessageDialog(
					I18n.getString("analysis.dialog.emptyselection.message"),
					I18n.getString("analysis.dialog.emptyselection.title"),
					JOptionPane.PLAIN_MESSAGE);
		}
	}
	
	/**
	 * Works in four passes: add new fields, update existing ones, write values, then set
	 * appearance. The guard makes an empty result a no-op that does not change the mode. Edit mode
	 * is kept so that results arriving while editing do not pull the user away.
	 */
	public void fieldsCreated (FieldsResult fields) {
		if (fields.getFieldCount() == 0) {
			return;
		}
		
		if (getMode() != EDIT_MODE) {
			setMode(VISUALIZE_MODE);
		}
		
		Database database = fields.getTargetDatabase();
		// The record count is read once; the value loop below writes records 0 through
		// recordCount-1 of every target field.
		int recordCount = database.getRecordCount();
		
		List newFields = new MyArrayList();
		List existingFields = new MyArrayList();
		for (int i = 0; i < fields.getFieldCount(); i++) {
			FieldResult field = fields.getField(i);
			// A negative target index marks a field that does not exist yet in the target
			// database.
			if (field.getTargetFieldIndex() < 0) {
				newFields.add(field);
			} else {
				existingFields.add(field);
			}
		}
		
		// The adjusting flag brackets the batch of field additions and is always reset in finally.
		// Each new field's index is written back into its FieldResult, so the later passes handle
		// new and existing fields the same way.
		database.setFieldsAreAdjusting(true);
		try {
			for (int i = 0; i < newFields.size(); i++) {
				FieldResult field = (FieldResult)newFields.get(i);
				int index = database.addField(field.getFieldInformation());
				field.setTargetFieldIndex(index);
			}
			
		} catch (OutOfMemoryError oome) {
			ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.analysis"), oome);
			return;

		} finally {
			database.setFieldsAreAdjusting(false);
		}
		
		// Existing fields take the result's field information but keep their current name.
		database.setFieldsAreAdjusting(true);
		try {
			for (int i = 0; i < existingFields.size(); i++) {
				FieldResult field = (FieldResult)existingFields.get(i);
				int index = field.getTargetFieldIndex();
				FieldInformationImpl info = new FieldInformationImpl(
						field.getFieldInformation());
				info.setName(database.getFieldInformation(index).getName());
				database.setFieldInformation(index, info);
			}
		} finally {
			database.setFieldsAreAdjusting(false);
		}
		
		// Null values are skipped, so the record keeps whatever the field held before, which for a
		// new field is its initial value.
		database.setRecordsAreAdjusting(true);
		try {
			for (int fieldIndex = 0; fieldIndex < fields.getFieldCount(); fieldIndex++) {
				FieldResult field = fields.getField(fieldIndex);
				int index = field.getTargetFieldIndex();
				if (index >= 0) {
					for (int recordIndex = 0; recordIndex < recordCount; recordIndex++) {
						Object value = field.getValue(recordIndex);
						if (value != null) {
							database.setValue(index, recordIndex, value);
						}
					}
				}
			}
		} finally {
			database.setRecordsAreAdjusting(false);
		}
        
		for (int i = 0; i < fields.getFieldCount(); i++) {
			FieldResult field = fields.getField(i);
			int index = field.getTargetFieldIndex();
            
			// The source field's color map is copied only when both the target and source
			// databases are layers in the model, the source field index is valid and both maps
			// exist.
			if (field.getAppearanceType() == FieldAppearanceType.COPY_FROM_SOURCE) {
				int targetIndex = _map.getModel().getLayers().indexOf(database);
				int sourceIndex = _map.getModel().getLayers().indexOf(field.getSourceDatabase());
                
				if ((targetIndex >= 0) && (sourceIndex >= 0) && (field.getSourceFieldIndex() >= 0)) {
					DatabaseLayerView targetView = (DatabaseLayerView)_map.getModel().getView(targetIndex);
					DatabaseLayerView sourceView = (DatabaseLayerView)_map.getModel().getView(sourceIndex);
					DataMap newMap = targetView.getAppearanceMap().getMap(
							ColorResultType.class,
							index);
					DataMap exampleMap = sourceView.getAppearanceMap().getMap(
							ColorResultType.class,
							field.getSourceFieldIndex());
                    
					if ((newMap != null) && (exampleMap != null)) {
						newMap.unmarshal(exampleMap.marshal(new Element("transfer")));
						targetView.setAppearanceMap(targetView.getAppearanceMap());
					}
				}
			} else if (field.getAppearanceType() == FieldAppearanceType.BALANCE_AROUND_ZERO) {
				int targetIndex = _map.getModel().getLayers().indexOf(database);
                
				if (targetIndex >= 0) {
					DatabaseLayerView targetView = (DatabaseLayerView)_map.getModel().getView(targetIndex);
					DataMap newMap = targetView.getAppearanceMap().getMap(
							ColorResultType.class,
							index);
                    
					if (newMap != null) {
						newMap.setValueFactory(GradientList.RED_WHITE_BLUE_GRADIENT);
						if (newMap instanceof NumericDataMap) {
							NumericDataMap newNumericMap = (NumericDataMap)newMap;
							double max = Math.max(
									Math.abs(newNumericMap.getMinimum()), Math.abs(newNumericMap.getMaximum()));
							newNumericMap.setMinimum(-max);
							newNumericMap.setMaximum(max);
						}
					}
                    
					targetView.setAppearanceMap(targetView.getAppearanceMap());
				}
			}
            
            // The first field of the result becomes the field the target view displays. This
            // assumes the target database is a layer in the model.
            if (i == 0) {
                DatabaseLayerView targetView =
                    (DatabaseLayerView)_map.getModel().getView(
                            _map.getModel().getLayers().indexOf(database));
                targetView.setSelectedFieldIndex(index);
                targetView.setAppearanceMap(targetView.getAppearanceMap());
            }
        }
	}
	
	/**
	 * The chart frame is registered only with the views of associated layers still in the model;
	 * layers not found are skipped. The frame is then shown over the main frame.
	 */
	public void chartCreated (ChartResult result) {
		OpaqueFrame chartFrame = result.getChartFrame();
		
		Layer[] layers = result.getAssociatedLayers();
		for (int i = 0; i < layers.length; i++) {
			int index = _map.getModel().getLayers().indexOf(layers[i]);
			if (index >= 0) {
				_map.getModel().getView(index).registerAssociatedFrame(
						chartFrame);
			}
		}
        
		WindowManager.getInstance().showFrame(chartFrame,
				WindowManager.getInstance().getFrameAncestor(this));
	}
	
	/**
	 * Records the URL among the model's included files so that a later save can bundle it with the
	 * map view.
	 */
	public void saveFileWithMap (URL address) {
		_map.getModel().getFiles().add(new IncludedFile(address));
	}
	
	public CalculationMethod getCalculationMethod () {
		return _map.getModel().getCalculationMethod();
	}
	
    public Action getSaveMapviewAction () {
        return _saveMapviewAction;
    }
    
	public Action getSaveMapviewAsAction () {
		return _saveMapviewAsAction;
	}
	
	public Action getExportMapAction () {
		return _exportMapAction;
	}
	
	public Action getImportFromDiskAction () {
		return _constructPanel.getImportAction();
	}
	
	public Action getAddLayerAction () {
		return _map.getActions().getAddLayerAction();
	}
	
	public Action getImportAction () {
		return _importAction;
	}
	
	public Action getShowSynchronizedMouseWindowAction () {
		return _showSynchronizedMouseWindowAction;
	}
    
    public Action getShowNotesWindowAction () {
        return _showNotesWindowAction;
    }
    
	public JMenu getProjectionMenu () {
		return _projectionMenu;
	}
	
	public Action getShowLayerMetadataAction () {
		return _map.getActions().getShowLayerMetadataAction();
	}
	
	public Action getEditLayerInformationAction () {
		return _map.getActions().getEditLayerInformationAction();
	}
	
	public Action getEditLayerAppearanceAction () {
		return _map.getActions().getEditLayerAppearanceAction();
	}
	
	public Action getShowSelectedTableAction () {
		return _map.getActions().getShowSelectedTableAction();
	}
	
	public Action getDeleteSelectedAction () {
		return _map.getActions().getDeleteSelectedAction();
	}
	
	public Action getDeleteFieldAction () {
		return _map.getActions().getDeleteFieldAction();
	}
	
	public Action getShowSelectedStatisticsAction () {
		return _map.getActions().getShowSelectedStatisticsAction();
	}
	
	public Action getShowSelectedHistogramAction () {
		return _map.getActions().getShowSelectedHistogramAction();
	}
	
	public Action getSaveLayerAction () {
		return _map.getActions().getSaveLayerAction();
	}
	
	public Action getSaveLayerAsAction () {
		return _map.getActions().getSaveLayerAsAction();
	}
	
	public Action getManageMapFilesAction () {
		return _map.getActions().getManageFilesAction();
	}
	
	public Action getEditMapSettingsAction () {
		return _map.getActions().getEditSettingsAction();
	}
	
	public Action getMergeShapeLayersAction () {
		return _mergeShapeLayersAction;
	}
	
	public Action getMergeGridLayersAction () {
		return _mergeGridLayersAction;
	}
	
	public MapviewInputMethod getInputMethod () {
		return _inputMethod;
	}
	
	/**
	 * If the user cancels the save prompt, the current map view stays open. Otherwise the model is
	 * replaced by an empty one, and the input method, name and base URI are cleared. Every panel
	 * is unmarshalled from an empty element, so each takes its defaults.
	 */
	public void openMapView (MapviewDataFile file) {
		if (needsSaving() && !saveClosingMapView()) {
			return;
		}
        
		setModel(new LayerViewList(new LayerList()));
		
		_inputMethod = null;
		_map.setName("");
		I18n.setBaseURI(null);
		unmarshal(new Element("default"),
				SciViz.getInstance().getDataFileIndex());

		// Loading runs on a background worker behind a progress frame, and workerComplete installs
		// the result later. The name is set at once so the title shows the file while it loads.
		// Without a file, the user lands in construct mode.
		if (file != null) {
			MapviewLoadingWorker worker =
				new MapviewLoadingWorker(file);
			worker.addCompletionListener(this);
			OpaqueFrame f = WorkerProgressPanel.createFrame(
					I18n.getString("mapview.dialog.progress.title"),
					I18n.getString("mapview.dialog.progress.message",
							file.getName()),
					worker);
			WindowManager.getInstance().showFrame(f, WindowManager.CENTER);
			worker.start();
			
            _map.setName(file.getName());
        } else {
            setMode(CONSTRUCT_MODE);
        }
        
		// Marks the freshly reset state as saved. A successful load calls savedNotify again once
		// its contents are in place.
		savedNotify();
	}
	
	/**
	 * The new layer goes to the top of the list. The mode changes only when neither construct nor
	 * visualize is selected. A null layer is ignored, and read errors are reported rather than
	 * thrown.
	 */
	public void openDataFile(LayerDataFile file) {
		try {
			Layer newLayer = LayerFactory.getLayer(
					file.getInputMethod());
			if (newLayer != null) {
				if ((getMode() != CONSTRUCT_MODE) && (getMode() != VISUALIZE_MODE)) {
					this.setMode(VISUALIZE_MODE);
				}
				_map.getModel().getLayers().add(0, newLayer);
			}
		} catch (IOException ioe) {
			ErrorReporter.getInstance().reportFileReadException(
					I18n.getString("error.action.reading.layer"),
					file.toString(), ioe);
		}
	}
	
	/**
	 * An open tour frame is reused; otherwise a new floating frame is made with this panel
	 * listening to its actions. The frame is hidden while the new tour is loaded, then shown at
	 * the south-east position and selected.
	 */
	public void openTour(Tour tour) {
		TourPanel tourPanel = null;
		if ((_tourFrame != null) && !_tourFrame.isClosed()) {
			tourPanel = (TourPanel)_tourFrame.getContentPane();
		} else {
			tourPanel = new TourPanel();
			tourPanel.addActionListener(this);
			_tourFrame = WindowManager.getInstance().createFloatingFrame(
					NullFrame.getInstance(),
					tourPanel,
					I18n.getString("dialog.tour.title"),
					true, true);
		}
		if (_tourFrame.isVisible()) {
			_tourFrame.setVisible(false);
		}
		tourPanel.displayTour(tour);
		
		WindowManager.getInstance().showFrame(_tourFrame, WindowManager.SOUTH_EAST);
		_tourFrame.select();
	}

    /**
     * Writes straight back only when the map view came from a source that can also be written;
     * otherwise it asks for a file as Save As does.
     */
    public void doSave () throws UserCancelledException {
        if ((_inputMethod != null) && _inputMethod.hasOutputMethod()) {
            saveMapview(_inputMethod.getOutputMethod());
        } else {
            doSaveAs();
        }
    }
    
    public void doSaveAs () throws UserCancelledException {
        // Compression is on by default. The include options start from the current input method so
        // that a repeated Save As keeps the earlier choices.
        final JCheckBox zipButton = new JCheckBox(I18n.getString("mapview.file.checkbox.compress"), true);
        final JCheckBox includeLocalBox = new JCheckBox(I18n.getString("mapview.file.checkbox.includelocal"));
        final JCheckBox includeRemoteBox = new JCheckBox(I18n.getString("mapview.file.checkbox.includeremote"));
        final JCheckBox lockBox = new JCheckBox(I18n.getString("mapview.file.checkbox.lock"));
        
        if (_inputMethod != null) {
            includeLocalBox.setSelected(_inputMethod.includesLocalFiles());
            includeRemoteBox.setSelected(_inputMethod.includesRemoteFiles());
        }
        
        AbstractFileManager.Accessory fileDialogAccessory = new AbstractFileManager.Accessory(BoxLayout.Y_AXIS) {
            public String getFileExtension() {
                // The extension follows the compress box at the moment the file manager asks, so
                // toggling the box changes the suggested file type.
                if (zipButton.isSelected()) {
                    return "m3vz"; 
                } else {
                    return "m3vf";
                }
            }
        };
        fileDialogAccessory.add(Box.createRigidArea(new Dimension(0, 6)));
        fileDialogAccessory.add(zipButton);
        fileDialogAccessory.add(Box.createRigidArea(new Dimension(0, 12)));
        fileDialogAccessory.add(includeLocalBox);
        fileDialogAccessory.add(Box.createRigidArea(new Dimension(0, 6)));
        fileDialogAccessory.add(includeRemoteBox);
        fileDialogAccessory.add(Box.createVerticalGlue());
        fileDialogAccessory.add(lockBox);
        fileDialogAccessory.add(Box.createRigidArea(new Dimension(0, 6)));
        File f = AbstractFileManager.getInstance().getNewFile(
                I18n.getString("mapview.dialog.save.title"),
                I18n.getString("dialog.save.untitledfilename"),
                fileDialogAccessory);
        if (f != null) {
            // An existing target is moved aside first, so nothing from an earlier save remains in
            // it. It is put back if the new map view is not written, and removed once it is.
            File previous = null;
            // If the existing target cannot be moved aside it is deleted outright, so a failed
            // save then leaves nothing at that path.
            if (f.exists()) {
                previous = moveAside(f);
                if (previous == null) {
                    FileUtils.recursiveDelete(f);
                }
            }
            boolean saved = false;
            try {
                // A file the index does not recognize as a map view yields null; nothing is
                // written, saved stays false, and the finally block restores the previous target.
                MapviewDataFile outputFile =
                    (MapviewDataFile)DataFileIndex.getDataFile(f);
                if (outputFile != null) {
                    if (zipButton.isSelected()) {
                        MapviewFolderZipOutputMethod method = new MapviewFolderZipOutputMethod();
                        method.setOutputFile(outputFile);
                        method.setIncludesLocalFiles(includeLocalBox.isSelected());
                        method.setIncludesRemoteFiles(includeRemoteBox.isSelected());
                        method.setLocked(lockBox.isSelected());
                        saveMapview(method);
                    } else {
                        MapviewFolderOutputMethod method = new MapviewFolderOutputMethod();
                        method.setOutputFile(outputFile);
                        method.setIncludesLocalFiles(includeLocalBox.isSelected());
                        method.setIncludesRemoteFiles(includeRemoteBox.isSelected());
                        method.setLocked(lockBox.isSelected());
                        saveMapview(method);
                    }
                    // Reached only if saveMapview returned normally. On a write error it throws
                    // UserCancelledException, which skips this line and propagates after the
                    // previous target is put back.
                    saved = true;
                }
            } finally {
                if (previous != null) {
                    if (saved) {
                        FileUtils.recursiveDelete(previous);
                    } else {
                        if (f.exists()) {
                            FileUtils.recursiveDelete(f);
                        }
                        previous.renameTo(f);
                    }
                }
            }
        } else {
            throw new UserCancelledException();
        }
    }
    
	/**
	 * Renames f to a new unused name in its folder and returns that file, or null if it could not.
	 */
	private static File moveAside (File f) {
		try {
			// createTempFile reserves a unique name by creating an empty file. That file is
			// deleted so the rename can take its name, and null is returned if either step fails.
			File aside = File.createTempFile("mapview", null, f.getParentFile());
			if (aside.delete() && f.renameTo(aside)) {
				return aside;
			}
		} catch (IOException ioe) {
			// Not moved.
		}
		return null;
	}
    
	/**
	 * Edit-mode changes are committed first so that they are part of what is written.
	 */
	public void saveMapview (MapviewOutputMethod output)
		throws UserCancelledException {
		if (getMode() == EDIT_MODE) {
			_editPanel.saveChanges();
		}
		
		
		try {
			WindowManager.getInstance().getFrameAncestor(this).useWaitCursor();
			// The map is renamed to the output file only if it has no name or still carries the
			// name of the file it was loaded from. For example, a map loaded from a.m3vz and saved
			// as b.m3vz becomes b.m3vz, while a name the user chose is kept.
			if (_map.getName().equals("") ||
                    ((_inputMethod != null) && _map.getName().equals(_inputMethod.getFile().getName()))) {
				_map.setName(output.getOutputFile().getName());
			}
			output.write(_map, marshal());
			// Taking the input method from the output makes the next plain Save write to this same
			// target.
			_inputMethod = output.getInputMethod();
            savedNotify();
		} catch (IOException ioe) {
			ErrorReporter.getInstance().reportFileWriteException(
				I18n.getString("error.action.writing.project"),
				output.getOutputFile().toString(),
				ioe);
			// A write error is reported here and turned into UserCancelledException, so callers
			// treat it as not saved without reporting it again.
			throw new UserCancelledException();
		} finally {
			WindowManager.getInstance().getFrameAncestor(this).restoreCursor();
		}
	}
	
	/**
	 * Yes saves and returns true unless that save is cancelled or fails. No marks everything
	 * saved, so needsSaving stops prompting, and returns true. Cancel or closing the dialog
	 * returns false, which stops the caller.
	 */
	private boolean saveClosingMapView () {
		switch (WindowManager.getInstance().showConfirmDialog(
				I18n.getString("mapview.dialog.savechanges.message"),
				I18n.getString("dialog.title.confirmsavechanges"),
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE)) {
            case JOptionPane.YES_OPTION:
                try {
                    doSave();
                    return true;
                } catch (UserCancelledException e) {
                    return false;
                }
            case JOptionPane.NO_OPTION:
                savedNotify();
                return true;
            default:
                return false;
		}
	}
    
	/**
	 * The map's own settings are not in this array; output.write receives _map separately. Load
	 * reads them back from a "mapSettings" child.
	 */
	private Element[] marshal () {
		Element[] e = new Element[4];
		e[0] = _constructPanel.marshal(new Element(CONSTRUCT_PANEL_PROPERTY));
		e[1] = _visualizePanel.marshal(new Element(CUSTOMIZE_PANEL_PROPERTY));
		e[2] = _analysisPanel.marshal(new Element(ANALYSIS_PANEL_PROPERTY));
		e[3] = _editPanel.marshal(new Element(EDIT_PANEL_PROPERTY));
		return e;
	}
    
	/**
	 * Each missing child is replaced by an empty default element, so every part is reset even when
	 * the saved data lacks it.
	 */
	private void unmarshal (Element e, DataFileIndex index) {
		if (e.getChild("mapSettings") != null) {
			_map.unmarshal(
					e.getChild("mapSettings"),
					index);
		} else {
			_map.unmarshal(new Element("default"), index);
		}
		
		if (e.getChild(CONSTRUCT_PANEL_PROPERTY) != null) {
			_constructPanel.unmarshal(e.getChild(CONSTRUCT_PANEL_PROPERTY));
		} else {
			_constructPanel.unmarshal(new Element("default"));
		}
		if (e.getChild(CUSTOMIZE_PANEL_PROPERTY) != null) {
			_visualizePanel.unmarshal(e.getChild(CUSTOMIZE_PANEL_PROPERTY));
		} else {
			_visualizePanel.unmarshal(new Element("default"));
		}
		if (e.getChild(ANALYSIS_PANEL_PROPERTY) != null) {
			_analysisPanel.unmarshal(e.getChild(ANALYSIS_PANEL_PROPERTY));
		} else {
			_analysisPanel.unmarshal(new Element("default"));
		}
		if (e.getChild(EDIT_PANEL_PROPERTY) != null) {
			_editPanel.unmarshal(e.getChild(EDIT_PANEL_PROPERTY));
		} else {
			_editPanel.unmarshal(new Element("default"));
		}
	}

	/**
	 * The projection menu sets the map's projection. Action commands beginning with "#project"
	 * (ignoring case) switch to construct mode and show the all-map-views library. Commands
	 * beginning with "#welcome" close an open tour frame and show the intro screen.
	 */
	public void actionPerformed (ActionEvent e) {
		if (e.getSource() == _projectionMenu) {
			_map.setProjection(_projectionMenu.getSelectedItem());
		} else if (StringUtils.startsWithIgnoreCase(e.getActionCommand(), "#project")) {
			setMode(CONSTRUCT_MODE);
			_constructPanel.setDataLibrary(
					DataLibraryList.getInstance().getAllMapViewsLibrary());
		} else if (StringUtils.startsWithIgnoreCase(e.getActionCommand(), "#welcome")) {
			if ((_tourFrame != null) && !_tourFrame.isClosed()) {
				_tourFrame.close();
			}
			((MyWorldWindowManager)WindowManager.getInstance()).displayIntroScreen();
		}
	}
	
	/**
	 * Vetoes a deletion by throwing UserCancelledException. A layer not in the model is allowed
	 * through without a prompt.
	 */
	public void deletingLayer(Layer l) throws UserCancelledException {
		int index = _map.getModel().getLayers().indexOf(l);
		if (index < 0) {
			return;
		}
		if (_map.getModel().getView(index).needsSaving()) {
			switch (WindowManager.getInstance().showConfirmDialog(
					I18n.getString("layerlist.dialog.confirmsavelayer.message",
							l.getName()),
					I18n.getString("dialog.title.confirmsavechanges"),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE)) {
				// After saving, control falls through to the no-save case, and either way the
				// deletion goes ahead.
				case JOptionPane.YES_OPTION:
					_map.getModel().getView(index).doSave();
				case JOptionPane.NO_OPTION:
					break;
				default:
					throw new UserCancelledException();
			}
		} else {
			// A layer with nothing to save still needs an explicit yes; any other answer cancels
			// the removal.
			if (WindowManager.getInstance().showConfirmDialog(
					I18n.getString("layerlist.dialog.confimrremovelayer.message",
							l.getName()),
					I18n.getString("layerlist.dialog.confimrremovelayer.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				throw new UserCancelledException();
			}
		}
	}
	
	/**
	 * The map view is checked first, then the data libraries; refusal at either step keeps the
	 * frame open.
	 */
	public boolean allowFrameClosing(OpaqueFrame frame) {
		if (needsSaving()) {
			if (!saveClosingMapView()) {
				return false;
			}
		}
		
		if (!DataLibraryList.getInstance().ensureSaved()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Replacing the model closes the helper windows and disposes the layers. Quitting is queued to
	 * run later on the event thread, after this close notification has returned.
	 */
	public void notifyFrameClosed(OpaqueFrame frame) {
		setModel(new LayerViewList(new LayerList()));
		SwingUtilities.invokeLater(new Runnable () {
			public void run() {
				SciViz.getInstance().doQuit();
			}
		});
	}
	
	/**
	 * The frame title shows the map name, or the plain application title when the name is empty.
	 * The projection menu follows projection changes made elsewhere, so the menu and the map stay
	 * in agreement.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("mapName")) {
			if (e.getNewValue().equals("")) {
				WindowManager.getInstance().getFrameAncestor(this).setTitle(
						I18n.getString("application.frametitle"));
			} else {
				WindowManager.getInstance().getFrameAncestor(this).setTitle(
						I18n.getString("application.frametitle.withfile",
								e.getNewValue()));
			}
		} else if (e.getPropertyName().equals("projectionType")) {
			_projectionMenu.setSelectedItem((Projection)e.getNewValue());
		}
	}
	
	public void workerComplete(Worker worker) {
		Object result = worker.get();
		
		// A null result or an interrupted worker means the load was cancelled, so the empty map
		// view set up by openMapView stays.
		if ((result == null) || worker.getStatus().isInterrupted()) {
			return;
		
		} else if (result instanceof MapviewContents) {
			try {
				WindowManager.getInstance().useWaitCursor();
				// setModel replaces the placeholder model, closes helper windows and opens the
				// contents' tour, if any. The panels are unmarshalled after that, the base URI is
				// set and the name is taken from the input method. savedNotify comes last so none
				// of these steps leave the map view marked unsaved.
				setMode(VISUALIZE_MODE);
				MapviewContents contents = (MapviewContents)result;
				_inputMethod = contents.getInputMethod();
		
				setModel(contents.getMapModel());
				unmarshal(contents.getMarshalledData(), contents.getFileIndex());
				I18n.setBaseURI(contents.getBaseURI());
		
				_map.setName(_inputMethod.getName());
		
				savedNotify();			
			} finally {
				WindowManager.getInstance().restoreCursor();
			}
			
		} else if (result instanceof Throwable) {
			ErrorReporter.getInstance(). reportFileReadException(
					I18n.getString("error.action.reading.project"),
					"", (Throwable)result);
		}
	}
	
	/**
	 * The total task length is 1, so progress covers a single read step.
	 */
	private class MapviewLoadingWorker extends ThreadedWorker {
		private MapviewDataFile _file;

		public MapviewLoadingWorker (MapviewDataFile file) {
			super();
			_file = file;
			getStatus().setTotalTaskLength(1);
		}
		
		/**
		 * Runs off the event thread. InterruptedException is rethrown so cancellation shows as an
		 * interrupted status; every other throwable is returned as the result and reported by
		 * workerComplete.
		 */
		public Object construct () throws InterruptedException {
			try {
				return _file.getInputMethod().read(getStatus());
			} catch (InterruptedException ie) {
				throw ie;
			} catch (Throwable e) {
				return e;
			}
		}
	}
}
