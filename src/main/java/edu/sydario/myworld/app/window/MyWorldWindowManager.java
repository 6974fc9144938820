package edu.sydario.myworld.app.window;

import edu.sydario.myworld.Tour;
import edu.sydario.myworld.analysis.chart.ChartResult;
import edu.sydario.myworld.analysis.database.DatabaseResult;
import edu.sydario.myworld.analysis.field.FieldsResult;
import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.analysis.selection.SelectionResult;
import edu.sydario.myworld.app.menu.MyWorldMenuBar;
import edu.sydario.myworld.event.FrameSelectionListener;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.window.OpaqueFrameManager;

import java.awt.Container;
import java.net.URL;

/**
 * The main window manager.
 */
public interface MyWorldWindowManager
    extends OpaqueFrameManager
{
  /**
   * Returns the menu bar shown at the top of the application window.
   */
  public MyWorldMenuBar getMenuBar();

  /**
   * Display a status message in the application window.
   */
  public void displayStatusMessage(String message);

  /**
   * Register for whenever any of the application frames is selected.
   */
  public void addFrameSelectionListener(FrameSelectionListener listener);

  /**
   * Unregister for whenever any of the application frames is selected.
   */
  public void removeFrameSelectionListener(FrameSelectionListener listener);
  
  /**
   * Builds the menus and the main window and shows it. The other methods that use the main window
   * depend on this having run.
   */
  public void startup();

  public void displayIntroScreen();

  /**
   * Whether the look and feel may be switched while running. After a switch, updateUI refreshes
   * every frame.
   */
  public boolean allowChangeLookAndFeel();

  /**
   * Update the UI of all frames.
   *
   * @see javax.swing.SwingUtilities#updateComponentTreeUI
   */
  public void updateUI();
  
  /**
   * The container that owns the info bar.
   */
  public Container getInfoBarOwner();

  public void openMapview(MapviewDataFile mapviewDataFile);

  public void openLayer(LayerDataFile layerDataFile);

  public void openTour(Tour tour);

  /**
   * Saves pending changes for a layer.
   */
  public void validate(Layer layer);

  /**
   * Turns a selection into a new layer.
   */
  public void convertToLayer(Selection selection);
  
  public void layerCreated(LayerResult result);

  public void selectionCreated(SelectionResult result);

  public void fieldsCreated(FieldsResult result);

  public void chartCreated(ChartResult result);

  /**
   * Shows the result of a database analysis in a new frame.
   */
  public void databaseCreated(DatabaseResult result);

  public void saveFileWithMap(URL url);

  public CalculationMethod getCalculationMethod();
}
