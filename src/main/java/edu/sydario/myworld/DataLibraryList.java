package edu.sydario.myworld;

import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayListModel;
import edu.sydario.myworld.util.window.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * This class implements a singleton list of DataLibrary objects, along with
 * additional methods to get and set special data libraries. Objects of this
 * class define the GUI display of the data library selector.
 */
public class DataLibraryList extends MyArrayListModel {

    /**
     * The instance of DataLibraryList returned by getInstance().
     */
    private static DataLibraryList _instance = null;


    /**
     * Getter for property _instance.
     */
    public static DataLibraryList getInstance() {
        // Created on the first call and reused afterwards, so every caller shares one list.
        if (_instance == null)
            _instance = new DataLibraryList();
        return _instance;
    }


    /**
     * Constructor.
     */
    private DataLibraryList() { }


    /**
     * An object that represents the special data library in which all data
     * files (whether needed currently by any data library or not) are shown.
     */
    private DataLibrary _allDataFilesLibrary = null;

    /**
     * An object that represents the special data library in which all mapviews
     * are shown.
     */
    private DataLibrary _allMapViewsLibrary = null;

    /**
     * The name of the default data library.
     */
    private String _defaultLibraryName = "";


    /**
     * Getter for property _allDataFilesLibrary.
     */
    public DataLibrary getAllDataFilesLibrary() {
        return _allDataFilesLibrary;
    }


    /**
     * Setter for property _allDataFilesLibrary.
     *
     * @param lib New value of property _allDataFilesLibrary.
     */
    public void setAllDataFilesLibrary(DataLibrary lib) {
        // Appended at the end only if absent. The field is set either way, so a library already in
        // the list keeps its current position.
        if (!contains(lib))
            add(size(), lib);
        _allDataFilesLibrary = lib;
    }


    /**
     * Getter for property _allMapViewsLibrary.
     */
    public DataLibrary getAllMapViewsLibrary() {
        return _allMapViewsLibrary;
    }


    /**
     * Setter for property _allMapViewsLibrary.
     *
     * @param lib New value of property _allMapViewsLibrary.
     */
    public void setAllMapViewsLibrary(DataLibrary lib) {
        // Inserted at index 0 if absent, which shifts every other library down by one.
        if (!contains(lib))
            add(0, lib);
        _allMapViewsLibrary = lib;
    }


    /**
     * Getter for the default data library.
     */
    public DataLibrary getDefaultLibrary() {
        // Matching is by name, and the first match in list order wins when names repeat.
        for (int i=0; i<size(); i++) {
            DataLibrary lib = (DataLibrary)get(i);
            if (lib.getName().equals(_defaultLibraryName))
                return lib;
        }
        // When no name matches, the last library in list order is used. The list must not be empty
        // here.
        return (DataLibrary)get(size()-1);
    }


    /**
     * Setter for the default data library.
     *
     * @param lib The new default data library.
     */
    public void setDefaultLibrary(DataLibrary lib) {
        // Only the name is kept, not the object. Renaming this library, or adding another with the
        // same name earlier in the list, changes what getDefaultLibrary returns.
        _defaultLibraryName = lib.getName();
    }


    /**
     * Save the specified data library. If the DataLibrary object does not have
     * a writable source file already, the method saveAs() is called instead.
     *
     * @param lib The library to save.
     */
    public void save(DataLibrary lib) {
        // File.canWrite is also false for a file that no longer exists, so a deleted source file
        // leads to the save-as prompt.
        if (lib.getSourceFile() == null || !lib.getSourceFile().canWrite()) {
            saveAs(lib);
            return;
        }

        try {
            JDOMUtils.write(lib.marshal(new Element("DataLibrary")),
                                        FileUtils.createUTFWriter(
                                                             lib.getSourceFile()));
            // Reached only after the write succeeds. On IOException the library stays marked
            // unsaved.
            lib.savedNotify();
        }
        catch (IOException e) {
            ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.datalibrary"),
                        lib.getSourceFile(), e);
        }
    }


    /**
     * Save the specified data library to a new file. The user is prompted to
     * select the file with a file dialog.
     *
     * @param lib The library to save.
     */
    public void saveAs(DataLibrary lib) {
        // A null result means the dialog was cancelled, and nothing is written.
        File file = AbstractFileManager.getInstance().getNewFile(
                            I18n.getString("dialog.save.datalibrary.title"),
                            I18n.getString("dialog.save.untitledfilename"),
                            "dlb");
        
        if (file != null) {
            try {
                JDOMUtils.write(lib.marshal(new Element("DataLibrary")),
                                        FileUtils.createUTFWriter(file));
                // The new source file is recorded only after a successful write.
                lib.setSourceFile(file);
                lib.savedNotify();
            }
            catch (IOException e) {
                ErrorReporter.getInstance().reportFileWriteException(
                            I18n.getString("error.action.writing.datalibrary"),
                            file, e);
            }

        }
    }


    /**
     * Save any unsaved data libraries, prompting the user if necessary.
     *
     * @return False if the user cancelled or a library could not be saved.
     */
    public boolean ensureSaved() {
        // The two special libraries are never offered for saving.
        for (int i=0; i<getSize(); i++) {
            DataLibrary lib = (DataLibrary)getElementAt(i);
            if (lib == _allDataFilesLibrary || lib == _allMapViewsLibrary)
                continue;

            // A library that has never been saved is always offered, even without changes.
            if (lib.getSourceFile() == null || lib.needsSaving()) {
                boolean doSave = false;
                switch (WindowManager.getInstance().showConfirmDialog(
                                        I18n.getString("datalibrary.dialog." +
                                                       "confirmsavechanges." +
                                                       "message",
                                        lib.getName()),
                                        I18n.getString("dialog.title." +
                                                       "confirmsavechanges"),
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE)) {

                // Cancelling stops the loop, so later libraries are not asked about.
                case JOptionPane.CANCEL_OPTION:
                    return false;

                case JOptionPane.YES_OPTION:
                    doSave = true;
                    save(lib);
                    break;

                case JOptionPane.NO_OPTION:
                    break;

                // Any other dialog result, such as closing it, counts as cancel.
                default:
                    return false;
                }

                // save() reports errors instead of throwing. Failure is detected from the state
                // afterwards; a cancelled save-as dialog leaves the source file null.
                if (doSave &&
                    (lib.getSourceFile() == null  || lib.needsSaving()))
                    return false;
            }
        }
        return true;
    }


    /**
     * Read the default library name.
     *
     * @param reader Reader for file to parse.
     * @throws IOException If there is a reading error.
     */
    public void readDefaultLibraryName(Reader reader) throws IOException {
        // The whole reader content becomes the name, including any trailing line break. It must
        // equal getName() exactly to match.
        _defaultLibraryName = FileUtils.readAll(reader);
    }


    /**
     * Write the default library name to a file.
     *
     * @param writer Writer for file to write.
     * @throws IOException If there is a writing error.
     */
    public void writeDefaultLibraryName(Writer writer) throws IOException {
        // The writer is closed even when writing fails, so callers must not reuse it.
        try {
        writer.write(_defaultLibraryName);
        }
        finally {
            writer.close();
        }
    }

}
