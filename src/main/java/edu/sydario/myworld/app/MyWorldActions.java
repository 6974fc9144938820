/*
 * Builds, once, the Swing Action objects behind the My World menus and toolbar, each holding its
 * localized label, an optional key stroke and the code to run, and hands them out through getters.
 * Most actions delegate to shared singletons: SciViz for quit, preferences and the About box,
 * WindowManager for mapview windows and frames, AbstractFileManager for file choosers, and
 * DataLibraryList and GradientList for data changes. Enabled states are fixed in the constructor
 * from what AbstractFileManager and Platform allow. The data-library editor and the memory monitor
 * keep their frame in a field, so a repeat request brings that frame forward instead of opening a
 * second one.
 */
package edu.sydario.myworld.app;

import edu.sydario.myworld.DataLibrary;
import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.gui.GradientList;
import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.gui.ColorschemesEditorPanel;
import edu.sydario.myworld.gui.DataLibraryEditorPanel;
import edu.sydario.myworld.gui.MemoryMonitorPanel;
import edu.sydario.myworld.gui.UnprojectionPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.shapefile.Shapefile;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.StringUtils;
import edu.sydario.myworld.util.UserCancelledException;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public final class MyWorldActions
{
    // singleton
    private static MyWorldActions _instance = null;

    /**
     * The instance is created on first call. Because the constructor reads I18n, Platform and
     * AbstractFileManager, those must be initialized before then, and labels and enabled states
     * are not refreshed afterwards.
     */
    public static MyWorldActions getInstance()
    {
        if (_instance == null) {
            _instance = new MyWorldActions();
        }
        return _instance;
    }

    private MyWorldActions()
    {
        // Passes null instead of a data file, unlike the open action below, which passes the
        // chosen MapviewDataFile.
        _newMapviewAction = new AbstractAction(I18n.getString("menu.file.newmapview")) {
            public void actionPerformed(ActionEvent evt) {
                ((MyWorldWindowManager) WindowManager.getInstance()).openMapview(null);
            }
        };
        _newMapviewAction.putValue(Action.ACCELERATOR_KEY, Platform.getInstance().getKeyStroke("menu.file.newmapview.keystroke"));
        _newMapviewAction.setEnabled(true);

        _openMapviewAction = new AbstractAction(I18n.getString("menu.file.open.mapview")) {
            public void actionPerformed(ActionEvent evt) {
                File file = AbstractFileManager.getInstance().getFile(I18n.getString("dialog.open.mapviewfile.title"),
                                                                      LayerFactory.getMapviewFilters());
                // A null file from getFile counts as no choice and ends the action.
                if (file != null) {
                    // The chosen file is resolved through DataFileIndex and cast to
                    // MapviewDataFile; if the lookup returns null, nothing is opened.
                    MapviewDataFile mapviewDataFile = (MapviewDataFile) DataFileIndex.getDataFile(file);
                    if (mapviewDataFile != null) {
                        ((MyWorldWindowManager) WindowManager.getInstance()).openMapview(mapviewDataFile);
                    }
                }
            }
        };
        _openMapviewAction.putValue(Action.ACCELERATOR_KEY, Platform.getInstance().getKeyStroke("menu.file.open.mapview.keystroke"));
        // Enabled only when the file manager allows choosing files; the same test gates the
        // library, index and unproject actions.
        _openMapviewAction.setEnabled(AbstractFileManager.getInstance().allowGetFile());

        _openLibraryAction = new AbstractAction(I18n.getString("menu.file.open.datalibrary")) {
            public void actionPerformed(ActionEvent evt) {
                File file = AbstractFileManager.getInstance().getFile(I18n.getString("dialog.open.libraryfile.title"),
                                                                      DataLibrary.DATA_LIBRARY_FILE_FILTER);
                if (file != null) {
                    try {
                        // The library is added only after it has been built from the file; on
                        // IOException nothing is added and the error is reported together with the
                        // file.
                        DataLibraryList.getInstance().add(new DataLibrary(file));
                    } catch (IOException e) {
                        ErrorReporter.getInstance().reportFileReadException
                            (I18n.getString("error.action.reading.datalibrary"), file, e);
                    }
                }
            }
        };
        _openLibraryAction.setEnabled(AbstractFileManager.getInstance().allowGetFile());

        _indexFolderAction = new AbstractAction(I18n.getString("menu.file.indexfolder")) {
            public void actionPerformed(ActionEvent evt) {
                File file = AbstractFileManager.getInstance().getFile(I18n.getString("dialog.indexfolder.title"),
                                                                      AbstractFileManager.ACCEPT_DIRECTORIES);
                if (file != null) {
                    try {
                        // The wait cursor is set before indexing and restored in finally, so it
                        // comes back on cancel, on success and on any exception.
                        WindowManager.getInstance().useWaitCursor();
                        DataFileIndex index = new DataFileIndex();
                        // Indexing finishes before either list is touched, so a cancel during it
                        // leaves the SciViz index and the library list unchanged. On success the
                        // index joins both, with the library named after the folder; for example,
                        // a folder called maps gives a library called maps.
                        index.index(file);
                        SciViz.getInstance().getDataFileIndex().add(index);
                        DataLibraryList.getInstance().add(new DataLibrary(file.getName(), index));
                    } catch (UserCancelledException e) {
                        return;
                    } finally {
                        WindowManager.getInstance().restoreCursor();
                    }
                }
            }
        };
        _indexFolderAction.setEnabled(AbstractFileManager.getInstance().allowGetFile());

        _unprojectShapefileAction = new AbstractAction(I18n.getString("menu.file.unproject")) {
            public void actionPerformed(ActionEvent evt) {
                // This filter is the second choice in the chooser; its acceptStrict admits any
                // directory, so the input can be a shapefile or a folder.
                AbstractFileFilter shapefileFolderFilter = new AbstractFileFilter(I18n.getString("application.filetype.shapfilefolder"),
                                                                                  AbstractFileFilter.DIRECTORIES_ONLY)
                {
                    public boolean acceptStrict(File file)
                    {
                        return file.isDirectory();
                    }
                };

                File inputFile = AbstractFileManager.getInstance()
                    .getFile(I18n.getString("unprojection.dialog.inputfile.title"),
                             new AbstractFileFilter[] { Shapefile.FILE_FILTER, shapefileFolderFilter });
                if (inputFile != null) {
                    UnprojectionPanel.unprojectShapefiles(inputFile);
                }
            }
        };
        // Enabled only when both file choosing and new-file choosing are allowed.
        _unprojectShapefileAction.setEnabled(AbstractFileManager.getInstance().allowGetFile() &&
                                             AbstractFileManager.getInstance().allowGetNewFile());

        _quitAction = new AbstractAction(I18n.getString("menu.file.quit")) {
            public void actionPerformed(ActionEvent evt) {
                // Quits through SciViz.doQuit, the same call the Mac quit handler queues.
                SciViz.getInstance().doQuit();
            }
        };
        _quitAction.putValue(Action.ACCELERATOR_KEY, Platform.getInstance().getKeyStroke("menu.file.quit.keystroke"));
        _quitAction.setEnabled(true);

        _editPreferencesAction = new AbstractAction(I18n.getString("menu.edit.preferences")) {
            public void actionPerformed(ActionEvent evt)
            {
                SciViz.getInstance().doEditPreferences();
            }
        };
        _editPreferencesAction.setEnabled(true);

        _editColorschemesAction = new AbstractAction(I18n.getString("menu.edit.colorschemes")) {
            public void actionPerformed(ActionEvent evt)
            {
                // The editor works on a clone, so Cancel or closing the dialog leaves the shared
                // GradientList as it was.
                final ColorschemesEditorPanel panel = new ColorschemesEditorPanel((GradientList)GradientList.getInstance().clone());

                Object[] options = { I18n.getString("preferences.button.colorschemes.done"),
                                     I18n.getString("dialog.button.cancel") };
                int option = WindowManager.getInstance().showOptionDialog
                    (panel, I18n.getString("preferences.frametitle.colorschemes",
                                           I18n.getString("application.name")),
                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
                // Option 0 is the first entry of options, the Done button, and only then are edits
                // applied; replaceAll runs only when the edited list differs from the current one
                // by equals.
                if (option == 0) {
                    GradientList newGradients = panel.getGradients();
                    if (!newGradients.equals(GradientList.getInstance())) {
                        GradientList.getInstance().replaceAll(newGradients);
                    }
                }
            }
        };
        _editColorschemesAction.setEnabled(true);

        _editDataLibrariesFrame = null;
        _editDataLibrariesAction = new AbstractAction(I18n.getString("menu.edit.datalibraries")) {
            public void actionPerformed(ActionEvent evt)
            {
                // The frame is reused while it exists and is not closed; a closed frame is
                // replaced by a new one.
                if (_editDataLibrariesFrame != null && !_editDataLibrariesFrame.isClosed()) {
                    _editDataLibrariesFrame.select();

                } else {
                    DataLibraryEditorPanel panel = null;
                    try {
                        WindowManager.getInstance().useWaitCursor();
                        // The panel is built under the wait cursor, and finally restores the
                        // cursor even if construction throws, in which case the exception leaves
                        // before any frame is created.
                        panel = new DataLibraryEditorPanel(DataLibraryList.getInstance());
                    } finally {
                        WindowManager.getInstance().restoreCursor();
                    }
                    _editDataLibrariesFrame = WindowManager.getInstance().createFrame(
                        panel, I18n.getString("datalibrary.edit.frametitle"), true, true);
                    // The panel is registered as an observer of its frame before the frame is
                    // shown.
                    _editDataLibrariesFrame.addObserver(panel);
                    WindowManager.getInstance().showFrame(_editDataLibrariesFrame, Frame.NORMAL);
                }
            }
        };
        _editDataLibrariesAction.setEnabled(true);

        _showAboutBoxAction = new AbstractAction(I18n.getString("menu.help.about")) {
            public void actionPerformed(ActionEvent evt)
            {
                SciViz.getInstance().doShowAboutBox();
            }
        };
        _showAboutBoxAction.setEnabled(true);

        _showHelpAction = new AbstractAction(I18n.getString("menu.help.help")) {
            public void actionPerformed(ActionEvent evt)
            {
                // The help URI from the resources is resolved against the application folder URI,
                // so a relative value such as help/index.html becomes a location inside that
                // folder.
                String helpFile = Platform.getInstance().getApplicationFolderURI().
                    resolve(I18n.getString("application.helpuri")).toString();
                try {
                    // The address is encoded before launch; any exception from the launch is
                    // reported with the unencoded address and is not rethrown.
                    BrowserLauncher.openURL(StringUtils.encodeURL(helpFile));
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportFileReadException
                        (I18n.getString("error.action.reading.help"), helpFile.toString(),
                         "unable to open the help file at", e);
                }
            }
        };
        _showHelpAction.setEnabled(true);

        _showOnlineHelpAction = new AbstractAction(I18n.getString("menu.help.onlinehelp")) {
            public void actionPerformed(ActionEvent evt)
            {
                // Unlike local help, this address is taken from the resources as it is, without
                // being resolved against the application folder.
                String onlineHelp = I18n.getString("application.onlinehelpuri");
                try {
                    BrowserLauncher.openURL(StringUtils.encodeURL(onlineHelp));
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportFileReadException
                        (I18n.getString("error.action.reading.onlinehelp"), onlineHelp.toString(),
                         "unable to connect to web site at", e);
                }
            }
        };
        _showOnlineHelpAction.setEnabled(true);

        _showOnlineDataAction = new AbstractAction(I18n.getString("menu.help.onlinedata")) {
            public void actionPerformed(ActionEvent evt)
            {
                String onlineData = I18n.getString("application.onlinedatauri");
                try {
                    BrowserLauncher.openURL(StringUtils.encodeURL(onlineData));
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportFileReadException
                        (I18n.getString("error.action.reading.onlinedata"), onlineData.toString(),
                         "unable to connect to web site at", e);
                }
            }
        };
        _showOnlineDataAction.setEnabled(true);

        _showOnlineActivitiesAction = new AbstractAction(I18n.getString("menu.help.onlineactivities")) {
            public void actionPerformed(ActionEvent evt)
            {
                // Follows the same pattern as the online data action, with its own resource keys
                // for the address and the error text.
                String onlineData = I18n.getString("application.onlineactivitiesuri");
                try {
                    BrowserLauncher.openURL(StringUtils.encodeURL(onlineData));
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportFileReadException
                        (I18n.getString("error.action.reading.onlineactivity"), onlineData.toString(),
                         "unable to connect to web site at", e);
                }
            }
        };
        _showOnlineActivitiesAction.setEnabled(true);

        _showLicenseDialogAction = new AbstractAction(I18n.getString("menu.help.license")) {
            public void actionPerformed(ActionEvent evt)
            {
                LicenseManager.getInstance().showEnterLicenseKeyDialog();
            }
        };
        _showLicenseDialogAction.setEnabled(true);

        _importGPSAction = new AbstractAction(I18n.getString("toolbar.button.import.gps"),
                                              ImageFactory.getImageIcon("ImportFromGPS24.gif")) {
            public void actionPerformed(ActionEvent evt)
            {
                Platform.getInstance().launchGPSSlurper();
            }
        };
        _importGPSAction.putValue(Action.SHORT_DESCRIPTION, I18n.getString("toolbar.button.import.gps.tooltip"));
        // Stays disabled when Platform reports that GPS import is not supported.
        _importGPSAction.setEnabled(Platform.getInstance().isGPSSlurperSupported());

        _memoryMonitorFrame = null;
        _showMemoryMonitorAction = new AbstractAction(I18n.getString("menu.windows.memory")) {
            public void actionPerformed(ActionEvent evt)
            {
                // Same reuse rule as the data-library frame: an open monitor is brought forward,
                // otherwise a new one is built.
                if (_memoryMonitorFrame != null && !_memoryMonitorFrame.isClosed()) {
                    _memoryMonitorFrame.select();
                } else {
                    MemoryMonitorPanel panel = new MemoryMonitorPanel();
                    // Created as a floating frame with null as its first argument, and the panel
                    // is registered as its observer before the frame is shown.
                    _memoryMonitorFrame = WindowManager.getInstance().createFloatingFrame
                        (null, panel, I18n.getString("memorymonitor.title"), false, true);
                    _memoryMonitorFrame.setIsDialogParent(false);
                    _memoryMonitorFrame.addObserver(panel);
                    WindowManager.getInstance().showFrame(_memoryMonitorFrame, Frame.NORMAL);
                }
            }
        };
        _showMemoryMonitorAction.setEnabled(true);
    }

    /**
     * Each getter returns the same instance every time, so all components built from one action
     * follow its enabled state.
     */
    public Action getNewMapviewAction()
    {
        return _newMapviewAction;
    }

    public Action getOpenMapviewAction()
    {
        return _openMapviewAction;
    }

    public Action getOpenLibraryAction()
    {
        return _openLibraryAction;
    }

    public Action getIndexFolderAction()
    {
        return _indexFolderAction;
    }

    public Action getUnprojectShapefileAction()
    {
        return _unprojectShapefileAction;
    }

    public Action getQuitAction()
    {
        return _quitAction;
    }

    public Action getEditPreferencesAction()
    {
        return _editPreferencesAction;
    }

    public Action getEditColorschemesAction()
    {
        return _editColorschemesAction;
    }

    public Action getEditDataLibrariesAction()
    {
        return _editDataLibrariesAction;
    }

    public Action getShowAboutBoxAction()
    {
        return _showAboutBoxAction;
    }

    public Action getShowHelpAction()
    {
        return _showHelpAction;
    }

    public Action getShowMemoryMonitorAction()
    {
        return _showMemoryMonitorAction;
    }

    public Action getShowOnlineHelpAction()
    {
        return _showOnlineHelpAction;
    }

    public Action getShowOnlineDataAction()
    {
        return _showOnlineDataAction;
    }

    public Action getShowOnlineActivitiesAction()
    {
        return _showOnlineActivitiesAction;
    }

    public Action getShowLicenseDialogAction()
    {
        return _showLicenseDialogAction;
    }

    public Action getImportGPSAction()
    {
        return _importGPSAction;
    }

    /***** PRIVATE *****/

    private Action _newMapviewAction;

    private Action _openMapviewAction;
    private Action _openLibraryAction;
    private Action _indexFolderAction;
    private Action _unprojectShapefileAction;
    private Action _quitAction;

    private Action _editPreferencesAction;
    private Action _editColorschemesAction;
    /**
     * Holds the last data-library editor frame, kept after it closes; it is null until the editor
     * is first opened and is checked with isClosed before reuse.
     */
    private OpaqueFrame _editDataLibrariesFrame;
    private Action _editDataLibrariesAction;

    private Action _showAboutBoxAction;
    private Action _showHelpAction;
    private Action _showOnlineHelpAction;
    private Action _showOnlineDataAction;
    private Action _showOnlineActivitiesAction;
    private Action _showLicenseDialogAction;

    private Action _importGPSAction;

    /**
     * Holds the last memory-monitor frame, handled the same way as the data-library frame.
     */
    private OpaqueFrame _memoryMonitorFrame;
    private Action _showMemoryMonitorAction;
}
