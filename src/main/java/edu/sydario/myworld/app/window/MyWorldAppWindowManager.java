/*
 * Builds and runs the application's main window and every secondary frame, and passes map, layer
 * and analysis requests on to the single MyWorldPanel that fills the main frame. startup() must
 * run first: it creates that panel, the menu bar and the main frame, and most other methods use
 * those fields. Frames made through createFrame each get their own Windows menu, kept current
 * through the inherited list-data listeners until the frame closes. An EditorPanel is wrapped with
 * Apply and Close buttons and asks to save before its frame may close. Changes of the selected
 * frame are passed to FrameSelectionListeners, the menu bar being one of them.
 */
package edu.sydario.myworld.app.window;

import edu.sydario.myworld.Tour;
import edu.sydario.myworld.analysis.chart.ChartResult;
import edu.sydario.myworld.analysis.database.DatabaseResult;
import edu.sydario.myworld.analysis.field.FieldsResult;
import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.analysis.selection.SelectionResult;
import edu.sydario.myworld.app.LicenseKey;
import edu.sydario.myworld.app.LicenseManager;
import edu.sydario.myworld.app.MyWorldActions;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.menu.MyWorldMenuBar;
import edu.sydario.myworld.app.menu.WindowsMenu;
import edu.sydario.myworld.database.DatabaseTablePanel;
import edu.sydario.myworld.event.FrameSelectionListener;
import edu.sydario.myworld.event.FrameSelectionSupport;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.gui.IntroPanel;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.JFrameManager;
import edu.sydario.myworld.util.window.NullFrame;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.OpaqueJFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The main window manager.
 */
public final class MyWorldAppWindowManager
    extends JFrameManager
    implements MyWorldWindowManager
{
  /**
   * Null until startup() builds it; createFloatingFrame uses it as the default owner of floating
   * frames.
   */
  private OpaqueJFrame _mainFrame = null;
  private MyWorldMenuBar _menuBar = null;
  private MyWorldPanel _mainPanel = null;
  /**
   * Uses this manager as the event source; frameSelected and doWindowDeactivated fire through it.
   */
  private FrameSelectionSupport _selectionSupport = new FrameSelectionSupport(this);

  /**
   * One shared action, placed in both the Windows menu and the Help menu, that opens the welcome
   * dialog.
   */
  private Action _showIntroFrameAction = new AbstractAction(I18n.getString("menu.windows.welcome")) {
    public void actionPerformed(ActionEvent e)
    {
      displayIntroScreen();
    }
  };

  /**
   * Constructor.
   */
  public MyWorldAppWindowManager()
  {
  }

  /**
   * Check for changes before a frame is closed.
   */
  private boolean confirmSaveChanges(EditorPanel editorPanel)
  {
    // Panels with nothing to save close without a dialog.
    if (editorPanel.needsSaving()) {
      // The dialog result decides whether the frame may close: No discards changes, Yes saves
      // first, and Cancel or dismissing the dialog falls through to false, so the frame stays
      // open.
      switch (WindowManager.getInstance().showConfirmDialog(
                     editorPanel.getConfirmSaveChangesMessage(),
                     I18n.getString("dialog.title.confirmsavechanges"),
                     JOptionPane.YES_NO_CANCEL_OPTION,
                     JOptionPane.QUESTION_MESSAGE)) {
        case JOptionPane.NO_OPTION:
          return true;
        case JOptionPane.YES_OPTION:
          editorPanel.saveChanges();
          return true;
      }
      return false;
    }
    return true;
  }

  /**
   * @see FrameSelectionSupport
   */
  protected void frameSelected(OpaqueFrame frame)
  {
    // Read before super changes _selectedFrame, because the comparison below needs the old value.
    OpaqueFrame previouslySelectedFrame = _selectedFrame;
    super.frameSelected(frame);
    // Fires only on a real change, so re-selecting the current frame sends listeners nothing.
    if (_selectedFrame != previouslySelectedFrame) {
      _selectionSupport.fireSelection(_selectedFrame);
    }
  }

  /**
   * @see FrameSelectionSupport
   */
  protected void doWindowDeactivated(OpaqueFrame frame)
  {
    // Captured before super runs, since super may change the selection.
    OpaqueFrame previouslySelectedFrame = _selectedFrame;
    super.doWindowDeactivated(frame);
    // When the selected frame loses focus, listeners get NullFrame instead of a stale frame.
    if (frame == previouslySelectedFrame) {
      _selectionSupport.fireSelection(NullFrame.getInstance());
    }
  }

  /**
   * Overridden method used to add "save on close" behavior for EditorPanels,
   * and to append a Window menu.
   */
  public OpaqueFrame createFrame(final Container contentPane,
                                 String title,
                                 boolean closeable,
                                 boolean resizeable)
  {
    OpaqueJFrame frame = null;
    // Editor panels are stacked over a row of buttons in a vertical box, and the wrapper is what
    // goes into the frame.
    if (contentPane instanceof EditorPanel) {
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      // The wrapper and the button row copy the editor's alignment so the vertical BoxLayout lines
      // them up with it.
      panel.setAlignmentX(contentPane.getAlignmentX());
      panel.setAlignmentY(contentPane.getAlignmentY());
      Box buttonsPanel = new Box(BoxLayout.X_AXIS);
      JButton applyButton = new JButton(I18n.getString("dialog.button.apply"));
      // Apply saves without closing, so the user can go on editing.
      applyButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          ((EditorPanel) contentPane).saveChanges();
        }
      });
      applyButton.addAncestorListener(ComponentUtils.DEFAULT_BUTTON_ANCESTOR_LISTENER);
      JButton closeButton = new JButton(I18n.getString("dialog.button.close"));
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          // Closing through the frame runs the observer added below, so Close still asks about
          // unsaved changes.
          getFrameAncestor(panel).close();
        }
      });
      // The glue pushes both buttons to the right edge.
      buttonsPanel.add(Box.createHorizontalGlue());
      buttonsPanel.add(applyButton);
      buttonsPanel.add(Box.createRigidArea(new Dimension(6, 0)));
      buttonsPanel.add(closeButton);
      buttonsPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      buttonsPanel.setAlignmentX(contentPane.getAlignmentX());
      buttonsPanel.setAlignmentY(contentPane.getAlignmentY());
      panel.add(contentPane);
      panel.add(buttonsPanel);
      frame = (OpaqueJFrame) super.createFrame(panel, title, closeable, resizeable);
      // Can veto closing: allowFrameClosing returns false when the user cancels the save dialog.
      frame.addObserver(new OpaqueFrameObserver() {
        public boolean allowFrameClosing(OpaqueFrame f)
        {
          return confirmSaveChanges((EditorPanel) contentPane);
        }
        public void notifyFrameClosed(OpaqueFrame f)
        {
        }
      });
    } else {
      frame = (OpaqueJFrame) super.createFrame(contentPane, title, closeable, resizeable);
    }
    // Each frame gets its own Windows menu, kept current by listening to this manager's list of
    // frames.
    final WindowsMenu windowsMenu = new WindowsMenu(true);
    addListDataListener(windowsMenu);
    // Added to every frame, editor or not.
    frame.addObserver(new OpaqueFrameObserver() {
      public boolean allowFrameClosing(OpaqueFrame f)
      {
        return true; // continue closing process
      }
      public void notifyFrameClosed(OpaqueFrame f)
      {
        // Removing the listener when the frame closes stops the manager from updating a menu that
        // is gone; the observer then removes itself.
        removeListDataListener(windowsMenu);
        f.removeObserver(this);
      }
    });
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(windowsMenu);
    frame.setJMenuBar(menuBar);
    frame.setIconImage(ImageFactory.getImage("files/MyWorld18.gif"));
    return frame;
  }

  public OpaqueFrame createFloatingFrame(OpaqueFrame masterFrame,
                                         Container contentPane,
                                         String title,
                                         boolean closeable,
                                         boolean resizeable)
  {
    // A null owner falls back to the main frame once startup() has set it; before that, null goes
    // on to super.
    if ((masterFrame == null) && (_mainFrame != null)) {
      masterFrame = _mainFrame;
    }
    return super.createFloatingFrame(masterFrame, contentPane, title, closeable, resizeable);
  }

  public MyWorldMenuBar getMenuBar()
  {
    return _menuBar;
  }

  public void displayStatusMessage(String message)
  {
    _mainPanel.displayStatusMessage(message);
  }

  public void addFrameSelectionListener(FrameSelectionListener l)
  {
    _selectionSupport.addListener(l);
  }

  public void removeFrameSelectionListener(FrameSelectionListener l)
  {
    _selectionSupport.removeListener(l);
  }

  public void startup()
  {
    //
    // initialize menu bar
    //

    System.setProperty("com.apple.mrj.application.apple.menu.about.name", I18n.getString("application.name"));

    // Must come before the menus, because many menu entries are actions taken from this panel.
    _mainPanel = new MyWorldPanel();

    _menuBar = new MyWorldMenuBar();
    // The menu bar gets a selection event each time the selected frame changes.
    addFrameSelectionListener(_menuBar);

    // left-hand side menus

    _menuBar.addMenu(I18n.getString("menu.file"), 'f',
                     new Object[] {
                       MyWorldActions.getInstance().getNewMapviewAction(),
                       MyWorldActions.getInstance().getOpenMapviewAction(),
                       MyWorldActions.getInstance().getOpenLibraryAction(),
                       MyWorldActions.getInstance().getIndexFolderAction(),
                       null,
                       _mainPanel.getImportFromDiskAction(),
                       _mainPanel.getImportAction(),
                       MyWorldActions.getInstance().getImportGPSAction(),
                       null,
                       _mainPanel.getMergeGridLayersAction(),
                       _mainPanel.getMergeShapeLayersAction(),
                       MyWorldActions.getInstance().getUnprojectShapefileAction(),
                       null,
                       _mainPanel.getExportMapAction(),
                       null,
                       _mainPanel.getSaveMapviewAction(),
                       _mainPanel.getSaveMapviewAsAction(),
                       null,
                       MyWorldActions.getInstance().getQuitAction()
                     });

    _menuBar.addMenu(I18n.getString("menu.edit"), 'e',
                     new Object[] {
                       SciViz.getInstance().getUndoManager().getUndoAction(),
                       SciViz.getInstance().getUndoManager().getRedoAction(),
                       null,
                       SciViz.getInstance().getClipboardManager().getCutAction(),
                       SciViz.getInstance().getClipboardManager().getCopyAction(),
                       SciViz.getInstance().getClipboardManager().getPasteAction(),
                       null,
                       MyWorldActions.getInstance().getEditPreferencesAction(),
                       MyWorldActions.getInstance().getEditColorschemesAction(),
                       MyWorldActions.getInstance().getEditDataLibrariesAction()
                     });

    _menuBar.addMenu(I18n.getString("menu.map"), 'm',
                     new Object[] {
                       _mainPanel.getManageMapFilesAction(),
                       _mainPanel.getEditMapSettingsAction(),
                       _mainPanel.getProjectionMenu()
                     });

    _menuBar.addMenu(I18n.getString("menu.layer"), 'l',
                     new Object[] {
                       _mainPanel.getEditLayerInformationAction(),
                       null,
                       _mainPanel.getShowLayerMetadataAction(),
                       _mainPanel.getEditLayerAppearanceAction(),
                       _mainPanel.getShowSelectedTableAction(),
                       _mainPanel.getDeleteFieldAction(),
                       _mainPanel.getDeleteSelectedAction(),
                       null,
                       _mainPanel.getShowSelectedHistogramAction(),
                       _mainPanel.getShowSelectedStatisticsAction(),
                       null,
                       _mainPanel.getSaveLayerAction(),
                       _mainPanel.getSaveLayerAsAction()
                     });

    // right-hand side menu(s)

    WindowsMenu windowsMenu = new WindowsMenu(false);
    // initialize window menu before adding to menu bar
    windowsMenu.addItem(_showIntroFrameAction);
    // The welcome action is added first, then the memory monitor, synchronized mouse and notes
    // windows.
    windowsMenu.addItem(MyWorldActions.getInstance().getShowMemoryMonitorAction());
    windowsMenu.addItem(_mainPanel.getShowSynchronizedMouseWindowAction());
    windowsMenu.addItem(_mainPanel.getShowNotesWindowAction());
    // Registered like the per-frame Windows menus so it lists the open frames too.
    addListDataListener(windowsMenu);
    _menuBar.add(windowsMenu);

    // A list is used so the license entry can be left out conditionally.
    List helpMenuList = new MyArrayList();
    helpMenuList.add(MyWorldActions.getInstance().getShowHelpAction());
    helpMenuList.add(_showIntroFrameAction);
    helpMenuList.add(MyWorldActions.getInstance().getShowAboutBoxAction());
    // Demo licenses get no license-dialog entry.
    if (LicenseManager.getInstance().getLicenseKey().getLicenseType() != LicenseKey.DEMO) {
      helpMenuList.add(MyWorldActions.getInstance().getShowLicenseDialogAction());
    }
    helpMenuList.add(null);
    helpMenuList.add(MyWorldActions.getInstance().getShowOnlineHelpAction());
    helpMenuList.add(MyWorldActions.getInstance().getShowOnlineDataAction());
    helpMenuList.add(MyWorldActions.getInstance().getShowOnlineActivitiesAction());
    _menuBar.addMenu(I18n.getString("menu.help"), 'h', helpMenuList);

    //
    // initialize app window
    //

    _mainFrame = new OpaqueJFrame(I18n.getString("application.name"), true, true);
    // Registers this manager as window listener of the main frame's window.
    _mainFrame.getFrameWindow().addWindowListener(this);
    _mainFrame.setAllowPack(false);
    _mainFrame.setContentPane(_mainPanel);
    _mainFrame.addObserver(_mainPanel);
    _mainFrame.setJMenuBar(_menuBar);
    _mainFrame.setIconImage(ImageFactory.getImage("files/MyWorld18.gif"));
    // Added to the managed list so updateUI and the Windows menus cover the main frame as well.
    _frames.add(_mainFrame);

    // Each side is the default size clamped to the desktop, and the window is centered on it; for
    // a 1280x720 desktop at (0,0) and a default of 1000x800, width 1000 and height 720 give x =
    // (1280-1000)/2 = 140 and y = 0.
    int width = Math.min(DEFAULT_WINDOW_SIZE.width, _desktop.width);
    int height = Math.min(DEFAULT_WINDOW_SIZE.height, _desktop.height);
    _mainFrame.setBounds(new Rectangle(_desktop.x + ((_desktop.width - width) / 2),
                                       _desktop.y + ((_desktop.height - height) / 2),
                                       width,
                                       height));
    _mainFrame.setVisible(true);
    // Brings the newly shown main window in front of other windows.
    _mainFrame.getFrameWindow().toFront();
  }

  public void displayIntroScreen()
  {
    IntroPanel iPanel = new IntroPanel();
    // Actions from the intro panel go to the main panel.
    iPanel.addActionListener(_mainPanel);
    String buttonText = I18n.getString("application.intro.button.getstarted");
    // A dialog with one button, whose label is also the default choice.
    showOptionDialog(iPanel,
                     I18n.getString("application.intro.title"),
                     JOptionPane.DEFAULT_OPTION,
                     JOptionPane.PLAIN_MESSAGE,
                     null,
                     new Object[] {buttonText},
                     buttonText);
  }

  public boolean allowChangeLookAndFeel()
  {
    return true;
  }

  /**
   * Update the UI of all frames.
   */
  public void updateUI()
  {
    // Refreshes the look and feel of every managed frame, main frame included, by walking its
    // component tree.
    for (int i = 0; i < _frames.size(); i++) {
      SwingUtilities.updateComponentTreeUI((Component) _frames.get(i));
    }
  }

  /**
   * Change the cursor of the main window to a busy cursor (used
   * when the application is loading files, processing data, etc.).
   *
   * @see #restoreCursor
   */
  public void useWaitCursor()
  {
    // Like restoreCursor, needs startup() to have set _mainFrame.
    _mainFrame.useWaitCursor();
  }

  /**
   * Restore the normal mouse cursor of the main window (used after
   * the application is done loading files, processing data, etc.).
   *
   * @see #useWaitCursor
   */
  public void restoreCursor()
  {
    _mainFrame.restoreCursor();
  }

  public Container getInfoBarOwner()
  {
    return _mainPanel;
  }

  public void openMapview(MapviewDataFile file)
  {
    // The panel opens the map view before the title changes; a null file resets the title to the
    // plain application title.
    _mainPanel.openMapView(file);
    if (file != null) {
      _mainFrame.setTitle(I18n.getString("application.frametitle.withfile", file.getName()));
    } else {
      _mainFrame.setTitle(I18n.getString("application.frametitle"));
    }
  }

  public void openLayer(LayerDataFile layerDataFile)
  {
    _mainPanel.openDataFile(layerDataFile);
    // Selects the main frame after loading so the opened layer can be seen.
    _mainFrame.select();
  }

  public void openTour(Tour tour)
  {
    _mainPanel.openTour(tour);
  }

  public void validate(Layer layer)
  {
    // XXX use layer param
    _mainPanel.saveChanges();
  }

  public void convertToLayer(Selection selection)
  {
    _mainPanel.createLayer(selection);
  }

  /**
   * @see MyWorldPanel
   */
  public void layerCreated(LayerResult result)
  {
    // All four result callbacks below pass their result straight to the main panel.
    _mainPanel.layerCreated(result);
  }

  /**
   * @see MyWorldPanel
   */
  public void selectionCreated(SelectionResult result)
  {
    _mainPanel.selectionCreated(result);
  }

  /**
   * @see MyWorldPanel
   */
  public void fieldsCreated(FieldsResult result)
  {
    _mainPanel.fieldsCreated(result);
  }

  /**
   * @see MyWorldPanel
   */
  public void chartCreated(ChartResult result)
  {
    _mainPanel.chartCreated(result);
  }

  public void databaseCreated(DatabaseResult result)
  {
    try {
      // The finally block restores the cursor even when building the table frame fails.
      useWaitCursor();
      OpaqueFrame frame = WindowManager.getInstance().createFrame(new DatabaseTablePanel(result, null),
          result.getName(), true, true);
      // Shows the table frame relative to the frame that holds the main panel.
      showFrame(frame, WindowManager.getInstance().getFrameAncestor(_mainPanel));
    } finally {
      restoreCursor();
    }
  }

  /**
   * @see MyWorldPanel
   */
  public void saveFileWithMap(URL url)
  {
    _mainPanel.saveFileWithMap(url);
  }

  /**
   * @see MyWorldPanel
   */
  public CalculationMethod getCalculationMethod()
  {
    return _mainPanel.getCalculationMethod();
  }
}
