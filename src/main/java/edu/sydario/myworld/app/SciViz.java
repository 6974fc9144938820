/*
 * Runs the single application instance: startup checks the license, then doStartup reads the saved
 * settings from the read-preferences directory, sets the look and feel and HTTP proxy, creates the
 * window manager by reflection, indexes the data folders and opens any files queued before
 * startup. loadData then reads the data libraries, builds the two all-files libraries from the
 * global index and closes the splash screen. Files given before or during startup wait in the
 * static deferred list, and later requests go straight to handleOpenFile. doQuit closes all
 * windows and, if that succeeds, writes the same settings to the write-preferences directory and
 * exits.
 */
package edu.sydario.myworld.app;

import com.esri.mo2.client.io.Protocol;

import edu.sydario.myworld.DataCategoryList;
import edu.sydario.myworld.DataLibrary;
import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.Tour;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.app.window.PopupFrameManager;
import edu.sydario.myworld.database.gui.GradientList;
import edu.sydario.myworld.database.gui.ShapeGenerator;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.gui.PreferencesEditorPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.BookmarkList;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.SymbolFont;
import edu.sydario.myworld.util.UserCancelledException;
import edu.sydario.myworld.util.gui.HSColorComponent;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Represents an instance of MyWorld. The purpose of this class is to encapsulate the behavior
 * of a single application instance, as well as information common to all windows. Only one
 * instance of the application ever exists.
 */
public final class SciViz implements SwingConstants
{
    /**
     * Names of the settings files and folders kept in the preferences directories; doStartup reads
     * each from the read-preferences directory and handleShutdown writes each to the
     * write-preferences directory.
     */
    public static final String BOOKMARKS_FILE_NAME = "bookmarks.htm";
    public static final String CATEGORIES_FILE_NAME = "categories.txt";
    public static final String GRADIENTS_DIRECTORY_NAME = "colorschemes";
    public static final String PROJECTIONS_DIRECTORY_NAME = "projections";
    public static final String PREFERENCES_FILE_NAME = "preferences.xml";
    public static final String DEFAULT_LIBRARY_FILE_NAME = "defaultlib.txt";

    /**
     * Holds files asked to be opened before startup finishes; openDeferredFiles sets it to null,
     * and a null list means later requests are opened at once instead of queued.
     */
    private static List _deferredFiles = new MyArrayList(2);

    /**
     * Set once by startup; getInstance returns null until then, which is how doOpenFile decides
     * whether to queue a file.
     */
    private static SciViz _instance = null;

    /**
     * Shared by startup and the About box; the close listener resets it to null, so a non-null
     * value means a splash window is still open.
     */
    private JFrame _splashScreen = null;
    private DataFileIndex _globalDataIndex = new DataFileIndex();
    private SciVizUndoManager _undoManager = new SciVizUndoManager();
    private SciVizClipboardManager _clipboardManager = new SciVizClipboardManager();
    private SciVizPreferences _preferences = new SciVizPreferences();
    /**
     * True when at least one queued file was opened at startup; loadData uses it to skip the
     * welcome window.
     */
    private boolean _launchedWithFile = false;

    /**
     * Performs argument validation and starts up the SciViz application. A SplashScreen is
     * displayed during initialization.  The argument must be a class with a no-argument
     * constructor that produces a MyWorldWindowManager.
     *
     * @throws IllegalStateException If the startup method has already been called or if the error
     * reporter or file manager has not been initialized.
     * @see SplashScreen
     */
    public static void startup(Class windowManagerClass)
    {
        // Each of these checks throws before any state changes, so a failed call leaves _instance
        // null.
        if (_instance != null)
            throw new IllegalStateException("startup may only be called once");

        if (!ErrorReporter.isInitialized())
            throw new IllegalStateException("error reporter must be initialized before calling startup()");

        if (!AbstractFileManager.isInitialized())
            throw new IllegalStateException("file manager must be initialized before calling startup()");

        // A result of 0 shows the expired dialog and asks again, exiting if it is still 0; 1 to 29
        // only warns, e.g. 15 warns but 30 does not, and negative values skip both dialogs.
        int daysUntilExpiration = LicenseManager.getInstance().getDaysUntilExpiration();
        if (daysUntilExpiration == 0)
        {
            LicenseManager.getInstance().showExpiredLicenseDialog();

            if (LicenseManager.getInstance().getDaysUntilExpiration() == 0)
                System.exit(0);
        }
        else if (daysUntilExpiration > 0 && daysUntilExpiration < 30)
        {
            LicenseManager.getInstance().showExpirationWarningDialog();
        }

        // _instance is assigned before doStartup runs, so doOpenFile calls made during startup
        // reach handleOpenFile, which still queues them while the deferred list exists.
        _instance = new SciViz();
        _instance.doStartup(windowManagerClass);
    }

    /**
     * Gets the instance of MyWorld.
     *
     * @return The instance.
     */
    public static SciViz getInstance()
    {
        return _instance;
    }

    /**
     * Opens the specified file.  If the application has not started yet, the file is
     * opened once startup completes.
     *
     * @param file The file to open.
     */
    public static void doOpenFile(File file)
    {
        if (_instance != null)
        {
            // After startup this either queues the file (deferred list still present) or posts the
            // open to the Swing event thread.
            _instance.handleOpenFile(file);
        }
        else
        {
            _deferredFiles.add(file);
        }
    }

    /**
     * Gets the global data file index.
     *
     * @return The index.
     */
    public DataFileIndex getDataFileIndex()
    {
        return _globalDataIndex;
    }

    /**
     * Gets the undo manager.
     *
     * @return The undo manager.
     */
    public SciVizUndoManager getUndoManager()
    {
        return _undoManager;
    }

    /**
     * Gets the clipboard manager.
     *
     * @return The clipboard manager.
     */
    public SciVizClipboardManager getClipboardManager()
    {
        return _clipboardManager;
    }

    /**
     * Gets the preferences for this application.
     *
     * @return The preferences.
     */
    public SciVizPreferences getPreferences()
    {
        return _preferences;
    }

    /**
     * Assigns the preferences for this application.
     *
     * @param preferences The new preferences.
     * @throws java.lang.NullPointerException If the argument is null.
     */
    public void setPreferences(SciVizPreferences preferences)
    {
        // A null argument fails at the look-and-feel comparison below, after the field has already
        // been replaced.
        _preferences = preferences;

        // The look and feel is changed only when the class name differs, so saving unrelated
        // settings does not redraw every window.
        if (!_preferences.getLookAndFeelClassName().equals(UIManager.getLookAndFeel().getClass().getName()))
        {
            try
            {
                UIManager.setLookAndFeel(_preferences.getLookAndFeelClassName());
            }
            catch (Exception e)
            {
                // A look and feel that cannot be set is reported but does not stop the proxy
                // settings below from being applied.
                JOptionPane.showMessageDialog(null, I18n.getString("application.dialog.lookandfeelnotfound.message"),
                        I18n.getString("application.dialog.lookandfeelnotfound.title"), JOptionPane.ERROR_MESSAGE);
            }

            // setPreferences can run before the window manager exists, so open windows are
            // refreshed only when one has been initialized.
            if (WindowManager.initialized())
                ((MyWorldWindowManager)WindowManager.getInstance()).updateUI();
        }

        // The proxy goes both to the shared HTTP client and to the map library's Protocol
        // settings; without a proxy, the Protocol host and port are set to empty strings.
        HttpClientManager.getInstance().setProxy(_preferences.getHttpProxy());
        if (_preferences.getHttpProxy() != null)
        {
            Protocol.setHttpProxyHost(_preferences.getHttpProxy().getHostName());
            Protocol.setHttpProxyPort(Integer.toString(_preferences.getHttpProxy().getPort()));
        }
        else
        {
            Protocol.setHttpProxyHost("");
            Protocol.setHttpProxyPort("");
        }
    }

    /**
     * Performs the actual startup actions for the application.
     */
    private void doStartup(Class windowManagerClass)
    {
        // The splash screen is shown first so it stays visible while the settings below are read
        // and the folders indexed.
        _splashScreen = new SplashScreen();
        // Resetting the field on close lets doShowAboutBox create a new splash screen and lets
        // loadData and doQuit skip disposing one that is already gone.
        _splashScreen.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                _splashScreen = null;
            }
        });
        _splashScreen.setVisible(true);
        _splashScreen.toFront();
        Thread.yield();

        // A missing map symbol font is reported as fatal, unlike the settings files below, whose
        // read failures are minor.
        if (!SymbolFont.load())
            ErrorReporter.getInstance().reportFatalException(
                    I18n.getString("error.action.startup"), new IOException("unable to read map symbol font"));

        // Each settings file is read only if it exists and is handled on its own, so one missing
        // or unreadable file does not stop the others from loading.
        File readPreferencesDirectory = AbstractFileManager.getInstance().getReadPreferencesDirectory();
        if (readPreferencesDirectory != null)
        {
            File bookmarksFile = new File(readPreferencesDirectory, BOOKMARKS_FILE_NAME);
            if (bookmarksFile.exists())
            {
                try
                {
                    BookmarkList.getInstance().read(new BufferedReader(FileUtils.createReader(bookmarksFile)));
                }
                catch (IOException e)
                {
                    ErrorReporter.getInstance().reportMinorException("reading the bookmarks file", e);
                }
            }

            File categoriesFile = new File(readPreferencesDirectory, CATEGORIES_FILE_NAME);
            if (categoriesFile.exists())
            {
                try
                {
                    DataCategoryList.getInstance().read(FileUtils.createReader(categoriesFile));
                }
                catch (IOException e)
                {
                    ErrorReporter.getInstance().reportMinorException("reading the categories file", e);
                }
            }

            File colorschemesFolder = new File(readPreferencesDirectory, GRADIENTS_DIRECTORY_NAME + "/");
            if (colorschemesFolder.exists())
            {
                try
                {
                    GradientList.getInstance().read(colorschemesFolder);
                }
                catch (IOException e)
                {
                    ErrorReporter.getInstance().reportMinorException("reading the colorschemes folder", e);
                    // A failed color scheme read falls back to the default gradients; a missing
                    // folder leaves the list as it is.
                    GradientList.getInstance().setDefaults();
                }
            }

            File projectionsFolder = new File(readPreferencesDirectory, PROJECTIONS_DIRECTORY_NAME + "/");
            if (projectionsFolder.exists())
            {
                try
                {
                    ProjectionList.getInstance().read(projectionsFolder);
                }
                catch (IOException e)
                {
                    ErrorReporter.getInstance().reportMinorException("reading the projections folder", e);
                }
            }

            File defaultLibraryFile = new File(readPreferencesDirectory, DEFAULT_LIBRARY_FILE_NAME);
            if (defaultLibraryFile.exists())
            {
                try
                {
                    DataLibraryList.getInstance().readDefaultLibraryName(FileUtils.createReader(defaultLibraryFile));
                }
                catch (IOException e)
                {
                    ErrorReporter.getInstance().reportMinorException("reading the default data library file", e);
                }
            }

            File preferencesFile = new File(readPreferencesDirectory, PREFERENCES_FILE_NAME);
            // Preferences are reset to defaults before reading, so a missing or unreadable
            // preferences file leaves default values rather than old ones.
            _preferences = new SciVizPreferences();
            if (preferencesFile.exists())
            {
                try
                {
                    _preferences = new SciVizPreferences(FileUtils.createReader(
                            preferencesFile, Charset.forName("UTF-8")));
                }
                catch (IOException e)
                {
                    ErrorReporter.getInstance().reportMinorException("reading the preferences file", e);
                }
            }
        }

        try
        {
            // The look and feel is set before the window manager is created, so the first windows
            // are built with it.
            UIManager.setLookAndFeel(_preferences.getLookAndFeelClassName());
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.lookandfeel"), e);
        }

        HttpClientManager.getInstance().setProxy(_preferences.getHttpProxy());
        if (_preferences.getHttpProxy() != null)
        {
            Protocol.setHttpProxyHost(_preferences.getHttpProxy().getHostName());
            Protocol.setHttpProxyPort(Integer.toString(_preferences.getHttpProxy().getPort()));
        }
        else
        {
            Protocol.setHttpProxyHost("");
            Protocol.setHttpProxyPort("");
        }

        try
        {
            // The class must have an accessible no-argument constructor and produce a
            // MyWorldWindowManager; a failed construction or cast is reported as fatal.
            WindowManager.initialize((MyWorldWindowManager)windowManagerClass.newInstance());
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().reportFatalException(
                    I18n.getString("error.action.startup"), "unable to create window manager", e);
        }

        if (AbstractFileManager.getInstance().getApplicationDataDirectory() != null)
        {
            try
            {
                // Indexing fills the global index that loadData later uses to build the
                // all-map-views and all-data-files libraries.
                _globalDataIndex.index(AbstractFileManager.getInstance().getApplicationDataDirectory());
            }
            catch (UserCancelledException e)
            {
            }
        }

        if (AbstractFileManager.getInstance().getUserDataDirectory() != null)
        {
            try
            {
                _globalDataIndex.index(AbstractFileManager.getInstance().getUserDataDirectory());
            }
            catch (UserCancelledException e)
            {
            }
        }

        // Extra folders from the preferences are indexed only if they exist, so removed folders
        // are skipped without an error.
        File[] foldersToIndex = _preferences.getFoldersToIndex();
        for (int i = 0; i < foldersToIndex.length; i++)
        {
            if (foldersToIndex[i].exists())
            {
                try
                {
                    _globalDataIndex.index(foldersToIndex[i]);
                }
                catch (UserCancelledException e)
                {
                }
            }
        }

        ((MyWorldWindowManager)WindowManager.getInstance()).startup();

        // Windows opened by the window manager's startup may cover the splash screen, so it is
        // brought back to the front.
        if (_splashScreen != null)
            _splashScreen.toFront();

        ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                I18n.getString("application.message.welcome"));

        // Queued files are opened last, once the window manager can show them.
        openDeferredFiles();
    }

    /**
     * Reads the data libraries found in the data and preferences folders and in the folders to
     * index, and registers them, together with the libraries of all map views and all data files,
     * with the data library list.
     *
     * @see edu.sydario.myworld.file.DataFileIndex
     */
    public void loadData()
    {
        try
        {
            // The wait cursor set here is restored in the finally block, even if reading fails
            // partway.
            WindowManager.getInstance().useWaitCursor();
            ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                    I18n.getString("application.message.readingdata"));
            Thread.yield();

            // Library files are gathered from the application data, user data and read-preferences
            // folders and from each existing extra folder before any are read.
            MyArrayList files = new MyArrayList();
            File dataFolder = AbstractFileManager.getInstance().getApplicationDataDirectory();

            if (dataFolder != null)
            {
                ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                        I18n.getString("application.message.indexing", dataFolder.getName()));

                files.addAll(Arrays.asList(AbstractFileManager.collect(dataFolder, DataLibrary.DATA_LIBRARY_FILE_FILTER)));
            }

            dataFolder = AbstractFileManager.getInstance().getUserDataDirectory();

            if (dataFolder != null)
            {
                ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                        I18n.getString("application.message.indexing", dataFolder.getName()));

                files.addAll(Arrays.asList(AbstractFileManager.collect(dataFolder, DataLibrary.DATA_LIBRARY_FILE_FILTER)));
            }

            dataFolder = AbstractFileManager.getInstance().getReadPreferencesDirectory();

            if (dataFolder != null)
            {
                ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                        I18n.getString("application.message.indexing", dataFolder.getName()));

                files.addAll(Arrays.asList(AbstractFileManager.collect(dataFolder, DataLibrary.DATA_LIBRARY_FILE_FILTER)));
            }

            File[] foldersToIndex = _preferences.getFoldersToIndex();
            for (int i = 0; i < foldersToIndex.length; i++)
            {
                if (foldersToIndex[i].exists())
                {
                    ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                            I18n.getString("application.message.indexing", foldersToIndex[i].getName()));

                    files.addAll(Arrays.asList(AbstractFileManager.collect(foldersToIndex[i], DataLibrary.DATA_LIBRARY_FILE_FILTER)));
                }
            }

            if (files.size() > 0)
            {
                // Sorting makes libraries load and appear in sorted order rather than grouped by
                // the folder they came from.
                files.sort();

                final List dataLibraries = new MyArrayList(files.size());

                for (int i = 0; i < files.size(); i++)
                {
                    File file = (File)files.get(i);

                    ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                            I18n.getString("application.message.readinglibrary", file.getName()));

                    try
                    {
                        // A library that cannot be read is reported and left out; the other files
                        // are still read.
                        dataLibraries.add(new DataLibrary(file));
                    }
                    catch (IOException e)
                    {
                        ErrorReporter.getInstance().reportFileReadException(
                                I18n.getString("error.action.reading.datalibrary"), file, e);
                    }
                }

                // The libraries are added to the shared list in a task posted to the Swing event
                // thread, so that list changes only there.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        for (int i = 0; i < dataLibraries.size(); i++)
                            DataLibraryList.getInstance().add((DataLibrary)dataLibraries.get(i));
                    }
                });
            }

            ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                    I18n.getString("application.message.readinglibrary",
                    I18n.getString("datalibrary.allmapviewstitle")));

            // Both summary libraries are built from the global index filtered by data file class,
            // so they hold whatever doStartup indexed.
            final DataLibrary allMapViewsLibrary = new DataLibrary(I18n.getString("datalibrary.allmapviewstitle"),
                    _globalDataIndex, MapviewDataFile.class);

            ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                    I18n.getString("application.message.readinglibrary",
                    I18n.getString("datalibrary.allindextitle")));

            final DataLibrary allDataFilesLibrary = new DataLibrary(I18n.getString("datalibrary.allindextitle"),
                    _globalDataIndex, LayerDataFile.class);

            // Both summary libraries are handed to the list together, on the Swing event thread
            // like the other libraries.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    DataLibraryList.getInstance().setAllMapViewsLibrary(allMapViewsLibrary);
                    DataLibraryList.getInstance().setAllDataFilesLibrary(allDataFilesLibrary);
                }
            });

            ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                    I18n.getString("application.message.welcome"));

            // Images, shape generators and color component resources are loaded here during
            // startup, while the splash screen is still showing.
            HSColorComponent.loadRootImage();
            ShapeGenerator.loadGenerators();
            ImageFactory.preloadImages();
            // Creating an HTML editor pane up front loads the HTML support before it is first needed
            new JEditorPane("text/html", "<html></html>");

            // Loading ends here, so the splash screen opened by doStartup is closed unless the
            // user has already closed it.
            if (_splashScreen != null)
                _splashScreen.dispose();

            // The welcome window is skipped when the application was started with files, which
            // openDeferredFiles records at the end of doStartup.
            if (_preferences.isWelcomeWindowEnabled() && !_launchedWithFile)
                ((MyWorldWindowManager)WindowManager.getInstance()).displayIntroScreen();

            ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(null);
        }
        finally
        {
            WindowManager.getInstance().restoreCursor();
        }
    }

    /**
     * Displays the MyWorld preferences dialog.
     */
    public void doEditPreferences()
    {
        // The dialog edits a clone, so Cancel leaves the current preferences unchanged; OK applies
        // the edited copy through setPreferences, which also updates the look and feel and proxy.
        PreferencesEditorPanel ped = new PreferencesEditorPanel((SciVizPreferences)getPreferences().clone(),
                ((MyWorldWindowManager)WindowManager.getInstance()).allowChangeLookAndFeel());

        int result = WindowManager.getInstance().showConfirmDialog(ped,
                I18n.getString("preferences.frametitle.preferences",
                    I18n.getString("application.name")),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        if (result == JOptionPane.OK_OPTION)
        {
            setPreferences(ped.getPreferences());
        }
    }

    /**
     * Displays the About This Application dialog
     */
    public void doShowAboutBox()
    {
        // The About box reuses the splash window, creating one only if none is open, and otherwise
        // brings the open one to the front.
        if (_splashScreen == null)
        {
            _splashScreen = new SplashScreen();
            _splashScreen.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent e)
                {
                    _splashScreen = null;
                }
            });
            _splashScreen.setVisible(true);
        }

        _splashScreen.toFront();
    }

    /**
     * Moves the queued files out and marks the list null before opening them, so any file
     * requested during or after this call is opened directly instead of queued.
     */
    private void openDeferredFiles()
    {
        if (_deferredFiles != null)
        {
            List deferredFiles = _deferredFiles;
            _deferredFiles = null;

            // For example, a launch with one file sets the flag to true and an empty queue sets it
            // to false.
            _launchedWithFile = deferredFiles.size() > 0;

            for (int i = 0; i < deferredFiles.size(); i++)
                handleOpenFile((File)deferredFiles.get(i));
        }
    }

    private void handleOpenFile(final File file)
    {
        // Between startup and openDeferredFiles the list still exists, so requests made in that
        // window join the queue instead of opening early.
        if (_deferredFiles != null)
        {
            _deferredFiles.add(file);
        }
        else
        {
            // Opening runs later on the Swing event thread with a wait cursor, which the finally
            // block restores.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        WindowManager.getInstance().useWaitCursor();
                        // The file is first matched to a known data file type; only when that
                        // gives neither a map view nor a layer is the file extension checked.
                        DataFile dataFile = DataFileIndex.getDataFile(file);

                        if (dataFile instanceof MapviewDataFile)
                        {
                            ((MyWorldWindowManager)WindowManager.getInstance()).openMapview((MapviewDataFile)dataFile);
                        }
                        else if (dataFile instanceof LayerDataFile)
                        {
                            ((MyWorldWindowManager)WindowManager.getInstance()).openLayer((LayerDataFile)dataFile);
                        }
                        else if (FileUtils.hasFileExtension(file, "myl"))
                        {
                            // A file with the "myl" extension opens only if LayerFactory finds its
                            // data file; otherwise a read error is reported.
                            LayerDataFile newDataFile = LayerFactory.getDataFileForLayerFile(file);

                            if (newDataFile != null)
                            {
                                ((MyWorldWindowManager)WindowManager.getInstance()).openLayer(newDataFile);
                            }
                            else
                            {
                                ErrorReporter.getInstance().reportFileReadException(
                                        I18n.getString("error.action.reading.layer"),
                                        file.toString(), "unable to find corresponding data file");
                            }
                        }
                        else if (FileUtils.hasFileExtension(file, "mwht"))
                        {
                            try
                            {
                                ((MyWorldWindowManager)WindowManager.getInstance()).openTour(new Tour(file));
                            }
                            catch (IOException e)
                            {
                                ErrorReporter.getInstance().reportFileReadException(
                                        "trying to open a tour", file.toString(), e);
                            }
                        }
                        else
                        {
                            // Any other file is reported as a type the application cannot open.
                            ErrorReporter.getInstance().reportFileReadException(
                                    I18n.getString("error.action.reading.layer"),
                                    file.toString(), "file is not a type that My World can open");
                        }

                    }
                    finally
                    {
                        WindowManager.getInstance().restoreCursor();
                    }
                }
            });
        }
    }

    /**
     * Quits the application.
     */
    public void doQuit()
    {
        try
        {
            if (_splashScreen != null)
                _splashScreen.dispose();

            // Popup frames are closed before the main windows; if closeAll returns false, nothing
            // is saved and the application keeps running.
            PopupFrameManager.getInstance().closeAllPopupFrames();

            if (WindowManager.getInstance().closeAll())
            {
                handleShutdown();

                // Settings are saved first, then exit is posted to the Swing event thread so
                // events already queued run before the process ends.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        System.exit(0);
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failure anywhere in quitting is printed and then reported as fatal.
            ErrorReporter.getInstance().reportFatalException(I18n.getString("error.action.quitting"), e);
        }
    }

    private void handleShutdown()
    {
        // Without a write-preferences directory no settings files are written, but the memory size
        // is still set and the error reporter still shut down.
        File writePreferencesDirectory = AbstractFileManager.getInstance().getWritePreferencesDirectory();

        if (writePreferencesDirectory != null)
        {
            ((MyWorldWindowManager)WindowManager.getInstance()).displayStatusMessage(
                    I18n.getString("application.message.savingpreferences"));

            // Each file is written in its own try block, so one failed write is reported and the
            // rest are still saved.
            File bookmarksFile = new File(writePreferencesDirectory, BOOKMARKS_FILE_NAME);
            try
            {
                BookmarkList.getInstance().write(new BufferedWriter(new FileWriter(bookmarksFile)));
            }
            catch (IOException e)
            {
                ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.bookmarks"), bookmarksFile, e);
            }

            File categoriesFile = new File(writePreferencesDirectory, CATEGORIES_FILE_NAME);
            try
            {
                DataCategoryList.getInstance().write(new BufferedWriter(new FileWriter(categoriesFile)));
            }
            catch (IOException e)
            {
                ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.categories"), categoriesFile, e);
            }

            // The color scheme folder is deleted and recreated before writing, so schemes removed
            // during the session leave no old files behind; the projections folder below is
            // handled the same way.
            File gradientsDirectory = new File(writePreferencesDirectory, GRADIENTS_DIRECTORY_NAME);
            if (gradientsDirectory.exists())
                FileUtils.recursiveDelete(gradientsDirectory);
            gradientsDirectory.mkdirs();

            try
            {
                GradientList.getInstance().write(gradientsDirectory);
            }
            catch (IOException e)
            {
                ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.colorschemes"), gradientsDirectory, e);
            }

            File projectionsDirectory = new File(writePreferencesDirectory, PROJECTIONS_DIRECTORY_NAME);
            if (projectionsDirectory.exists())
                FileUtils.recursiveDelete(projectionsDirectory);
            projectionsDirectory.mkdirs();

            try
            {
                ProjectionList.getInstance().write(projectionsDirectory);
            }
            catch (IOException e)
            {
                ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.projections"), projectionsDirectory, e);
            }

            File defaultLibraryFile = new File(writePreferencesDirectory, DEFAULT_LIBRARY_FILE_NAME);
            try
            {
                DataLibraryList.getInstance().writeDefaultLibraryName(
                        new BufferedWriter(new FileWriter(defaultLibraryFile)));
            }
            catch (IOException e)
            {
                ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.defaultlib"), defaultLibraryFile, e);
            }

            File preferencesFile = new File(writePreferencesDirectory, PREFERENCES_FILE_NAME);
            try
            {
                // Preferences are written with a UTF writer, matching the UTF-8 reader doStartup
                // uses for this file.
                _preferences.write(FileUtils.createUTFWriter(preferencesFile));
            }
            catch (IOException e)
            {
                ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.preferences"), preferencesFile, e);
            }
        }

        try
        {
            // The preferred memory size is passed to the platform layer on every shutdown; a
            // failure is only printed.
            Platform.getInstance().setMemorySize(_preferences.getMemorySize());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The error reporter is shut down last, so failures while writing the files above can
        // still be reported.
        ErrorReporter.getInstance().shutdown();
    }
}
