/*
 * Routes a chosen file to an import dialog for its format and then passes the file to be opened to
 * a Callback. importFile tests the shapefile, text and image filters in that order, and each test
 * is gated by its own flag on the shared instance. The shapefile path can unproject the data on a
 * worker and passes on the first resulting file. The text path rewrites the data over the original
 * or into a new file, and the image path lets the user edit the image details and save them
 * through an output method. On a cancel, or on most errors, the callback is not called.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.gui.ShapefileDataImportPanel;
import edu.sydario.myworld.gui.UnprojectionPanel;
import edu.sydario.myworld.layer.image.ImageLayer;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.image.StaticImageGenerator;
import edu.sydario.myworld.layer.image.StaticImageInformationEditorPanel;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.io.shapefile.Shapefile;
import edu.sydario.myworld.layer.io.text.TextDataFile;
import edu.sydario.myworld.layer.io.text.TextDataImportPanel;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Handles importing shapefiles, text files and image files.
 */

public class FileImporter {
    /**
     * Created eagerly and shared, so a "don't show again" choice stored in its flags lasts for
     * every later import.
     */
    private static final FileImporter _instance = new FileImporter();
    public static FileImporter getInstance() { return _instance; }


    /**
     * Call back method called after import completes.
     */
    public interface Callback {
        /**
         * Receives the file the caller should go on to open: the original, the first unprojected
         * file, or a newly written file.
         */
        void finishImport(File file);
    }



    /**
     * When this is false, a shapefile skips its dialog and falls through to the text, image and
     * generic checks below.
     */
    private boolean _showImportShapefileWindow = true;
    private boolean _showImportTextWindow = true;
    private boolean _showImportImageWindow = true;

    /**
     * The first matching branch wins, so a file accepted by more than one filter gets the
     * shapefile dialog before the text one and the text dialog before the image one.
     */
    public void importFile(File file, Callback callback) {
        if (_showImportShapefileWindow && Shapefile.FILE_FILTER.acceptStrict(file)) {
            importShapefile(file, callback);

        } else if (_showImportTextWindow && LayerFactory.TEXT_FILE_FILTER.acceptStrict(file)) {
            importText(file, callback);

        } else if (_showImportImageWindow && LayerFactory.IMAGE_FILE_FILTER.acceptStrict(file)) {
            importImage(file, callback);

        } else {
            // Generic import - just use the File caller has specified.
            callback.finishImport(file);
        }
    }

    /**
     * Imported shapefiles may need to be unprojected.
     *
     * @param callback callback to be notified when finished importing
     */

    private void importShapefile(final File file, final Callback callback) { 
       // The return value of the dialog is ignored. Both the unprojection choice and the opt-out
       // are read from the panel however the dialog was closed.
       ShapefileDataImportPanel importDialog = new ShapefileDataImportPanel();
       WindowManager.getInstance().showConfirmDialog(importDialog,
                                                    I18n.getString("dialog.open.importfile.checkprojection.title"),
                                                    JOptionPane.DEFAULT_OPTION, 
                                                    JOptionPane.QUESTION_MESSAGE);
       // Stored on the singleton, so ticking the box stops this dialog for all later shapefiles.
       _showImportShapefileWindow = !importDialog.dontShowAgain();

       if (importDialog.doUnprojection()) {
          // Unprojection runs asynchronously, so importShapefile returns before the callback
          // fires. The worker's result is either a File array or a Throwable.
          UnprojectionPanel.unprojectShapefiles(file, new WorkerCompletionListener() {
                public void workerComplete(Worker completedWorker) {
                   Object ob = completedWorker.get();
                   if (ob instanceof File[]) {
                      File[] unprojFiles = (File[])ob;
                      // Only the first unprojected file is handed on, even if the array holds
                      // more.
                      callback.finishImport(unprojFiles[0]);
                   } else if (ob instanceof Throwable) {
                      // On failure the callback is never called. A result that is neither a File
                      // array nor a Throwable is dropped silently.
                      ErrorReporter.getInstance().reportFileReadException(
                                                                          I18n.getString("error.action.unprojecting"), file.toString(), (Throwable)ob);
                   }
                }
             });

       } else {
          callback.finishImport(file);
       }
    }

    /**
     * Lets the user review the text import settings, then writes the converted
     * data either over the original file or to a new file.
     */

    private void importText(File file, Callback callback) { 
        // A comma for files the CSV filter accepts, a tab for any other file. It is held as an int
        // and cast back to char for the panel.
        final int sepCode = TextDataFile.CSV_FILE_FILTER.acceptStrict(file) ? ',' : '\t';

        // Make sure the file is in a format that we understand.
        try {
            // The wait cursor covers only the panel's construction, which reads the file. The
            // finally block restores the cursor even if the constructor throws an IOException.
            WindowManager.getInstance().useWaitCursor();
            TextDataImportPanel importPanel;
            try {
                importPanel = new TextDataImportPanel(file, (char)sepCode, true);
            } finally {
                WindowManager.getInstance().restoreCursor();
            }
            if (WindowManager.getInstance().showConfirmDialog(importPanel,
                                                              I18n.getString("dialog.open.importfile.importtext.title"),
                                                              JOptionPane.OK_CANCEL_OPTION,
                                                              JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

                File fileToOpen = null;
                // Files the TXT filter accepts are never offered an overwrite and always go to the
                // save-as dialog.
                if (!TextDataFile.TXT_FILE_FILTER.acceptStrict(file)) {
                    // ask the user if the file should overwrite the existing file, or be
                    // saved as a new file.

                    Object[] options = {I18n.getString("dialog.open.importfile.overwrite.button.saveasnew"),
                                        I18n.getString("dialog.open.importfile.overwrite.button.overwrite")};
                    int reply = WindowManager.getInstance().showOptionDialog(
                                                                             I18n.getString("dialog.open.importfile.overwrite.message"),
                                                                             I18n.getString("dialog.open.importfile.overwrite.title"),
                                                                             JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    // The reply is the index of the chosen option, and NO_OPTION equals 1, the
                    // index of the overwrite button. Any other reply, including closing the
                    // dialog, leaves fileToOpen null and leads to save-as-new.
                    if (reply == JOptionPane.NO_OPTION) {
                        // users selected overwrite option
                        fileToOpen = file;
                    }
                }
                if (fileToOpen == null) {
                    // The suggested name is the original name plus the panel's extension, so
                    // "data.csv" with extension "ext" becomes "data.csv.ext".
                    fileToOpen = AbstractFileManager.getInstance().getNewFile(I18n.getString("dialog.open.importfile.importtext.saveas.title"),
                                                                              new StringBuffer().append(file.getName()).append(".").append(importPanel.getFileExtension()).toString(),
                                                                              importPanel.getFileExtension());
                }

                // A null here means getNewFile gave no file, so nothing is written and the
                // callback is skipped.
                if (fileToOpen != null) {
                    // When overwriting, FileWriter truncates the original file before the panel
                    // writes the converted data into it.
                    importPanel.write(new BufferedWriter(new FileWriter(fileToOpen)));
                    callback.finishImport(fileToOpen);
                }
            }
        } catch (IOException e) {
            // An IOException from building the panel, showing the dialogs or writing is reported
            // as a read failure, and the callback is not called.
            ErrorReporter.getInstance().reportFileReadException(I18n.getString("error.action.importing"), file.toString(), e);
        }
    }



    private void importImage(File file, Callback callback) {
        // Declared outside the inner try so that the outer finally can dispose of the layer on
        // every path.
        ImageLayer layer = null;

        try {
            try {
                WindowManager.getInstance().useWaitCursor();
        
                LayerDataFile dataFile = (LayerDataFile)DataFileIndex.getDataFile(file);
                layer = (ImageLayer)LayerFactory.getLayer(dataFile.getInputMethod());
            }
            catch (IOException e) {
                ErrorReporter.getInstance().reportFileReadException(I18n.getString("error.action.importing"), file.toString(), e);
            } finally {
                WindowManager.getInstance().restoreCursor();
            }

            // The layer stays null if the data file could not be read or the factory gave no
            // layer.
            if (layer != null) {
                ImageLayerView imageLayerView = (ImageLayerView)layer.createView();
                StaticImageInformationEditorPanel editPanel = new StaticImageInformationEditorPanel(imageLayerView,
                                                                                                    (StaticImageGenerator)layer.getGenerator(),
                                                                                                    false);
                if (WindowManager.getInstance().showConfirmDialog(editPanel,
                                                                  I18n.getString("dialog.open.importfile.importimage.title"),
                                                                  JOptionPane.OK_CANCEL_OPTION,
                                                                  JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

                    // If the user made no edits, nothing is saved and the callback receives the
                    // original file.
                    if (editPanel.needsSaving()) {
                        // The edits are applied to the view and generator before the destination
                        // is chosen, so the save below writes them.
                        editPanel.saveChanges();
                        LayerOutputMethod outputMethod = null;

                        // Overwriting is offered only when the layer's input method can supply a
                        // matching output method.
                        if (layer.getInputMethod().hasOutputMethod()) {
                            Object[] options = {I18n.getString("dialog.open.importfile.overwrite.button.saveasnew"),
                                                I18n.getString("dialog.open.importfile.overwrite.button.overwrite")};
                            int reply = WindowManager.getInstance().showOptionDialog(
                                                                                     I18n.getString("dialog.open.importfile.overwrite.message"),
                                                                                     I18n.getString("dialog.open.importfile.overwrite.title"),
                                                                                     JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                            // As in importText, index 1 is the overwrite button. Any other reply
                            // leaves outputMethod null and leads to the save-as path.
                            if (reply == JOptionPane.NO_OPTION) {
                                // Close the input method before its file is overwritten.
                                outputMethod = layer.getInputMethod().getOutputMethod();
                                layer.getInputMethod().close(); 
                            }
                        }

                        // Still null when there is no output method for the input or the user did
                        // not choose to overwrite.
                        if (outputMethod == null) {
                            // The menu offers the output methods available for this view. The
                            // accessory reports the selected method's extension so the file
                            // chooser can match the chosen format.
                            final JComboBox methodMenu = new MyJComboBox(LayerFactory.getOutputMethods(imageLayerView));
                            AbstractFileManager.Accessory accessory = new AbstractFileManager.Accessory(BoxLayout.Y_AXIS) {
                                    public String getFileExtension() {
                                        return ((LayerOutputMethod)methodMenu.getSelectedItem()).getFileExtension();
                                    }
                                };
                            Box methodBox = new Box(BoxLayout.LINE_AXIS);
                            methodBox.add(new JLabel(I18n.getString("layer.dialog.saveas.label.savemethod")));
                            methodBox.add(Box.createRigidArea(new Dimension(6, 0)));
                            methodBox.add(methodMenu);
                            methodBox.add(Box.createHorizontalGlue());
                            accessory.add(methodBox);
                            accessory.add(ComponentUtils.createVerticalSuperGlue());
                            accessory.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

                            // Reassigning file makes the callback receive the new file. A null
                            // result leaves outputMethod null, so nothing is saved and the
                            // callback is skipped.
                            file = AbstractFileManager.getInstance().getNewFile(I18n.getString("layer.dialog.saveas.title"),
                                                                                I18n.getString("dialog.save.untitledfilename"),
                                                                                accessory);

                            if (file != null) {
                                outputMethod = (LayerOutputMethod)methodMenu.getSelectedItem();
                                // Binds the selected method to the data file for the chosen path
                                // before saveLayer runs.
                                outputMethod.setOutputFile((LayerDataFile)DataFileIndex.getDataFile(file));
                            }
                        }

                        if (outputMethod != null) {
                            try {
                                WindowManager.getInstance().useWaitCursor();
                                outputMethod.saveLayer(imageLayerView, true);
                            }
                            catch (IOException e) {
                                // A write failure is reported against the file being written, but
                                // the callback at the end is still called with that file.
                                ErrorReporter.getInstance().reportFileWriteException(I18n.getString("error.action.writing.layer"), file, e);
                            } finally {
                                WindowManager.getInstance().restoreCursor();
                            }
                        }
                    }

                    if (file != null) {
                        callback.finishImport(file);
                    }
                }
            } else {
                // Reached when no layer was produced, so the user gets an error and the callback
                // is not called.
                ErrorReporter.getInstance().reportFileReadException(I18n.getString("error.action.importing"), file.toString(), "unable to read file");
            }
        } finally {
            // The layer is only a temporary used for editing and saving, so it is disposed even
            // after the callback or an error.
            if (layer != null) layer.dispose();
        }
    }
}
