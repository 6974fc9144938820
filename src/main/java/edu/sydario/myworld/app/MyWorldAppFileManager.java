package edu.sydario.myworld.app;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.window.WindowManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * This class manages files for My World.
 */
public class MyWorldAppFileManager extends AbstractFileManager {
  /**
   * The relative path of the data directory for the application. This directory should contain
   * folders for various types of content available in My World. These folders are delivered with the
   * default installation and so this directory may be read-only.
   */
  public static final transient String DATA_DIRECTORY_PATH = "data/";
  
  /**
   * The relative path of the preferences directory for the application. This is the directory where
   * files containing application preferences will be stored.
   */
  public static final transient String PREFERENCES_DIRECTORY_PATH = "preferences/";
  
  /**
   * The name of the directory where My World stores user data on a Unix based system.
   */
  public static final transient String UNIX_DIR_NAME = "myworld41";
  
  /**
   * The name of the directory where My World stores user data on a Windows or Macintosh system.
   */
  public static final transient String MAC_AND_WINDOWS_DIR_NAME = "My World 4.1";

  /** The directory with the default data. */
  private File _appDataDirectory;
  
  /** The directory with user data. */
  private File _userDataDirectory;
  
  /** The directory with preferences to read from. */
  private File _readPreferencesDirectory;
  
  /** The directory with preferences to write to. */
  private File _writePreferencesDirectory;
  
  /** The last open location used to get a file. */
  private File _lastOpenLocation;
  
  /** The last save location used to get a file. */
  private File _lastSaveLocation;
  
  /**
   * Initialize the file manager.
   */
  public MyWorldAppFileManager() {
    File appDir = new File(Platform.getInstance().getApplicationFolderPath());
    boolean appDirIsWriteable = false;

    // see if we can write to the application directory. This will affect the behavior of the "find location to write preferences" and "set last location to write to" logic.
    try {
      // Creating and deleting a temporary file checks writability. The result decides both where
      // preferences are written and where saves start.
      File testFile = File.createTempFile("test", ".tmp", appDir);
      testFile.delete();
      appDirIsWriteable = true;
    } catch (Exception e) {
    }

    // initially, set the app data directory to 'data' in the application directory.
    _appDataDirectory = new File(appDir, DATA_DIRECTORY_PATH);
    
    // if _appDataDirectory doesn't exist, try to create it.
    boolean appDataDirOK = true;
    // exists() short-circuits mkdirs(). A plain file with the directory's name passes this test,
    // so isDirectory() must also be checked.
    if (_appDataDirectory.exists() || _appDataDirectory.mkdirs()) {
      // _appDataDirectory is OK unless there is an existing file with the same name.
      if (!_appDataDirectory.isDirectory()) {
        appDataDirOK = false;
      }
    } else {
      // couldn't create the _appDataDirectory.
      appDataDirOK = false;
    }
    
    // if _appDataDirectory isn't OK or don't exist, try to find another one.
    if (!appDataDirOK) {
      // ask the user if they want to find another app data directory.
      if (JOptionPane.showConfirmDialog(
          null,
          I18n.getString("filemanager.dialog.datafoldernotfound.message"),
          I18n.getString("filemanager.dialog.datafoldernotfound.title"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE)
           == JOptionPane.YES_OPTION) {

        // ask the user for the location to open data.
        _appDataDirectory = getFile(I18n.getString("filemanager.dialog.finddatafolder.title"),
            ACCEPT_DIRECTORIES);
      }
      
      // The chooser returns null on cancel or rejection, and a path that is not an existing
      // directory is also dropped.
      if (_appDataDirectory != null && !_appDataDirectory.isDirectory()) {
        _appDataDirectory = null;
      }
    }
    
    // next, set the _userDataDirectory. ALWAYS have this one be the default directory that My World uses under the user's home directory.
    File myWorldDir;
    if (Platform.getInstance().isUnix()) {
      myWorldDir = new File(Platform.getInstance().getHomeDirectoryPath(), UNIX_DIR_NAME);
    } else {
      // assume that mac and windows behave the same way.
      myWorldDir = new File(Platform.getInstance().getHomeDirectoryPath(), MAC_AND_WINDOWS_DIR_NAME);
    }
    
    _userDataDirectory = new File(myWorldDir, DATA_DIRECTORY_PATH);
    
    // if this directory doesn't exist, then see if we can write to the application directory.
    // If we can't write to the application directory, try to create the user directory.
    if (!_userDataDirectory.exists()) {
      // The user data directory is created only when the application folder is not writable.
      // Otherwise a missing directory stays missing and is set to null just below.
      if (!appDirIsWriteable) {
        if (!_userDataDirectory.mkdirs()) {
          _userDataDirectory = null;
        }
      }
    }
    
    // Also rejects a missing path or a plain file that has this name.
    if (_userDataDirectory != null && !_userDataDirectory.isDirectory()) {
      _userDataDirectory = null;
    }
    
    // this is a terminal condition for the application.
    if (_appDataDirectory == null && _userDataDirectory == null) {
      // Startup cannot continue without at least one data directory.
      ErrorReporter.getInstance().reportFatalException(I18n.getString("error.action.startup"),
          "unable to find or create default data directories.");
    }
    
    // now find the preferences directories.
    File appPrefDir = new File(appDir, PREFERENCES_DIRECTORY_PATH);
    File userPrefDir = new File(myWorldDir, PREFERENCES_DIRECTORY_PATH);
    
    // if the user preferences directory exists, then use it. If not, try to use the app preferences
    // directory.
    if (userPrefDir.exists()) {
      // Once the user preferences directory exists, it is used for both reading and writing,
      // taking precedence over the application folder.
      _readPreferencesDirectory = userPrefDir;
      _writePreferencesDirectory = userPrefDir;
    } else {
      _readPreferencesDirectory = appPrefDir;
      if (appDirIsWriteable) {
        _writePreferencesDirectory = appPrefDir;
      } else {
        _writePreferencesDirectory = userPrefDir;
      }
    }
    
    // A missing read directory is reported as null by getReadPreferencesDirectory.
    if (!_readPreferencesDirectory.exists()) {
      _readPreferencesDirectory = null;
    }
    
    // for write preferences, try to create the directory if it doesn't exist.
    if (!_writePreferencesDirectory.exists()) {
      // The write directory is created on demand, while a plain file with that name makes it null.
      if (!_writePreferencesDirectory.mkdirs()) {
        _writePreferencesDirectory = null;
      }
    } else if (!_writePreferencesDirectory.isDirectory()) {
      _writePreferencesDirectory = null;
    }
    
    // set the initial open location to the app data directory
    _lastOpenLocation = _appDataDirectory;

    // set the initial save location to either the app data directory or the user data directory, depending on the app directory is writeable.
    if (appDirIsWriteable) {
      // The save location follows the same writability test that chose the preferences write
      // directory.
      _lastSaveLocation = _appDataDirectory;
    } else {
      _lastSaveLocation = _userDataDirectory;
    }
  }
  
  /**
   * Get the file that the user has specified with the specified filters.
   * @param initialDirectory the initial directory to show to the user.
   * @param title the message to show to the user.
   * @param filters the filters to show the user to limit the files that can be read.
   * @param includeAcceptAllFilter if true, then the accept all filter (*) will be added to the list of filters.
   * @return the file that the user accepted or <code>null</code> if no file is accepted.
   */
  protected File getFileInternal(File initialDirectory, String title, AbstractFileFilter[] filters, boolean includeAcceptAllFilter) {
    // use the Java Swing JFileChooser to get the file.
    JFileChooser fc = new JFileChooser(initialDirectory);
    fc.setDialogType(JFileChooser.OPEN_DIALOG);
    fc.setDialogTitle(title);
    
    for (int i = 0; i < filters.length; i++) {
      fc.addChoosableFileFilter(filters[i]);
    }
    
    if (!includeAcceptAllFilter) {
      fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
    }
    
    // When the accept-all filter is removed, index 0 is the first given filter. The filters array
    // must then hold at least one element, or this index is out of range.
    FileFilter aFileFilter = fc.getChoosableFileFilters()[0];
    fc.setFileFilter(aFileFilter);
    
    if (aFileFilter instanceof AbstractFileFilter) {
      fc.setFileSelectionMode(((AbstractFileFilter)aFileFilter).selectionMode);
    } else {
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    }
    
    fc.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // Keeps the selection mode in step with whichever filter the user picks. Filters that are
        // not AbstractFileFilter, such as accept-all, allow both files and directories.
        if (evt.getPropertyName().equals("fileFilterChanged")) {
          if (evt.getNewValue() instanceof AbstractFileFilter) {
            // change the file selection mode to the one required by the filter.
            ((JFileChooser)evt.getSource()).setFileSelectionMode(((AbstractFileFilter)(evt.getNewValue())).selectionMode);
          } else {
            ((JFileChooser)evt.getSource()).setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
          }
        }
      }
    });
    
    File returnFile = null;
    if (fc.showOpenDialog(WindowManager.getInstance().getDialogParent()) == JFileChooser.APPROVE_OPTION) {
      returnFile = fc.getSelectedFile();
      // A typed name that does not exist is rejected. For AbstractFileFilter, the stricter
      // acceptStrict test then applies to the chosen file.
      if (returnFile == null || !returnFile.exists()) {
        returnFile = null;
      } else {
        // if the file filter is an AbstractFileFilter, use the acceptStrict() method to test if
        // the file is OK to be returned.
        if (fc.getFileFilter() instanceof AbstractFileFilter) {
          if (!((AbstractFileFilter)fc.getFileFilter()).acceptStrict(returnFile)) {
            returnFile = null;
          }
        }
      }
    }
    return returnFile;
  }

  /** 
   * Get a location of a file to write to. 
   * The user can accept or reject the file location.
   * @param initialDirectory the initial directory to show to the user.
   * @param title the message to show to the user.
   * @param defaultName the default file name.
   * @param accessory the optional accessory to show in the dialog; it may supply the file extension.
   * @return the file or <code>null</code> if the user rejects the location.
   */
  protected File getNewFileInternal(File initialDirectory, String title, String defaultName, Accessory accessory) {
    File returnFile;
    
    String dialogDefaultFilename = defaultName;
    File dialogInitialDirectory = initialDirectory;
    
    // Repeats until the user cancels, picks a file that does not exist, or confirms replacing an
    // existing one.
    do {
      JFileChooser fc = new JFileChooser(dialogInitialDirectory);
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      fc.setDialogTitle(title);
      if (dialogDefaultFilename != null) {
        fc.setSelectedFile(new File(dialogInitialDirectory, dialogDefaultFilename));
      }
      if (accessory != null) {
        fc.setAccessory(accessory);
      }
      
      if (fc.showSaveDialog(WindowManager.getInstance().getDialogParent()) != JFileChooser.APPROVE_OPTION) {
        returnFile = null;
        break;
      } else {
        returnFile = fc.getSelectedFile();
        
        // ensure that returnFile's parent is set to the directory selected.
        dialogInitialDirectory = returnFile.getParentFile();

        // make sure that the file has an extension. If it doesn't, add it.
        if (accessory != null) {
          String ext = accessory.getFileExtension();
          if (ext != null) {
            if (!FileUtils.hasFileExtension(returnFile, ext)) {
              // The extension is added before the existence check, so the replace prompt tests the
              // file that will actually be written.
              returnFile = FileUtils.changeExtension(returnFile, ext);
            }
          }
        }
        
        // if the file doesn't exist, then we're done.
        if (!returnFile.exists()) {
          break;
        }
        
        // since the returnFile exists, we need to ask the user whether to replace it.
        String[] buttons = new String[2];
        buttons[0] = I18n.getString("dialog.button.okreplacefile");
        buttons[1] = I18n.getString("dialog.button.cancel");
        int answer = WindowManager.getInstance().showOptionDialog(
            I18n.getString("dialog.save.replacefile.message", returnFile.getName()),
            I18n.getString("dialog.save.replacefile.title"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,   // use default icon
            buttons,
            buttons[1]);    // default is cancel
        
        // Index 0 is the replace button. Cancel or closing the dialog asks again.
        if (answer == 0) {    // OK - use the file as it is.
          break;
        } else {    // Cancel - ask again, except ask for the default file name.
          // The new prompt is prefilled with the previous name, including any added extension.
          dialogDefaultFilename = returnFile.getName();
        }
      }
    } while (true);
    return returnFile;
  }

  /**
   * Get the application data directory.
   * @return the application data directory.
   */
  public File getApplicationDataDirectory() {
    return _appDataDirectory;
  }
  
  /**
   * Get the user data directory.
   * @return the user data directory.
   */
  public File getUserDataDirectory() {
    return _userDataDirectory;
  }
  
  /**
   * Returns the first readable preferences directory that was found. If none are found, then this
   * returns <code>null</code>.
   * @return the first readable preferences directory that was found.
   */
  public File getReadPreferencesDirectory() {
    return _readPreferencesDirectory;
  }
  
  /**
   * Returns the first writeable preferences directory that was found. If none are found, then this
   * returns <code>null</code>.
   * @return the first writeable preferences directory that was found.
   */
  public File getWritePreferencesDirectory() {
    return _writePreferencesDirectory;
  }

  public boolean allowGetFile() {
    return true;
  }
  
  public File getFile(String title, AbstractFileFilter[] filters, boolean includeAcceptAllFilter) {
    File selectedFile = getFileInternal(_lastOpenLocation, title, filters, includeAcceptAllFilter);
    if (selectedFile != null) {
      // The chosen file's folder becomes the starting directory of the next open dialog.
      _lastOpenLocation = selectedFile.getParentFile();
      return selectedFile;
    } else {
      return null;
    }
  }

  public boolean allowGetNewFile() {
    return true;
  }
  
  public File getNewFile(String title, String defaultFileName, Accessory accessory) {
    File selectedFile = getNewFileInternal(_lastSaveLocation, title, defaultFileName, accessory);
    if (selectedFile != null) {
      // The chosen file's folder becomes the starting directory of the next save dialog.
      _lastSaveLocation = selectedFile.getParentFile();
      return selectedFile;
    } else {
      return null;
    }
  }
}
