package edu.sydario.myworld.gui;

import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.io.shapefile.Shapefile;
import edu.sydario.myworld.layer.io.shapefile.ShapefileReader;
import edu.sydario.myworld.layer.io.shapefile.ShapefileWriter;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.gui.ProjectionEditorPanel;
import edu.sydario.myworld.projection.gui.ProjectionPanel;
import edu.sydario.myworld.projection.gui.StandardProjectionEditorPanel;
import edu.sydario.myworld.projection.gui.StatePlaneProjectionEditorPanel;
import edu.sydario.myworld.projection.gui.UTMProjectionEditorPanel;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.ThreadedWorker;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;
import edu.sydario.myworld.util.worker.WorkerProgressPanel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

/**
 * Unprojects shapefiles whose coordinates are in a map projection. The user gives the projection
 * the coordinates are in and where the new files go; a worker then inverts every point to
 * longitude and latitude in degrees and writes new shapefiles, with a copy of each attribute
 * table. The worker's result is the array of new .shp files, or the Throwable that stopped it.
 */
public class UnprojectionPanel {

    /**
     * Inverts the coordinates of each input shapefile and writes them to the matching output.
     */
    static final class UnprojectionWorker extends ThreadedWorker {
        private final File[] _inputs;
        private final File[] _outputs;
        private final Projection _projection;

        UnprojectionWorker(File[] inputs, File[] outputs, Projection projection) {
            _inputs = inputs;
            _outputs = outputs;
            _projection = projection;
        }

        public Object construct() throws InterruptedException {
            getStatus().setTotalTaskLength(_inputs.length);
            try {
                for (int i = 0; i < _inputs.length; i++) {
                    getStatus().logMessage(I18n.getString("unprojection.progress.file", _inputs[i].getName()));
                    unproject(_inputs[i], _outputs[i]);
                    getStatus().incrementCompletedLength();
                }
            } catch (IOException e) {
                return e;
            }
            return _outputs;
        }

        private void unproject(File input, File output) throws IOException, InterruptedException {
            ShapefileReader reader = new ShapefileReader(input);
            try {
                ShapefileWriter writer = new ShapefileWriter(output, reader.getShapeType());
                try {
                    LatLonPoint point = new LatLonPoint.Double(0, 0);
                    while (reader.hasMoreRecords()) {
                        double[][] parts = reader.nextParts();
                        for (int p = 0; p < parts.length; p++) {
                            for (int j = 0; j + 1 < parts[p].length; j += 2) {
                                _projection.inversePoint((float)parts[p][j], (float)parts[p][j + 1], point);
                                parts[p][j] = point.getLongitude(AngularUnit.DEGREE);
                                parts[p][j + 1] = point.getLatitude(AngularUnit.DEGREE);
                            }
                        }
                        writer.writeParts(parts);
                        getStatus().checkInterrupted();
                    }
                } finally {
                    writer.close();
                }
            } finally {
                reader.close();
            }

            // The attribute table does not depend on the coordinates and is copied as it is.
            File dbf = FileUtils.changeExtension(input, Shapefile.DBF_EXTENSION);
            if (dbf.exists()) {
                InputStream in = new BufferedInputStream(new FileInputStream(dbf));
                try {
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(
                        FileUtils.changeExtension(output, Shapefile.DBF_EXTENSION)));
                    try {
                        FileUtils.write(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }
    }

    /**
     * Unprojects a shapefile, or the shapefiles in a folder, reporting any error.
     */
    public static void unprojectShapefiles(final File file) {
        unprojectShapefiles(file, new WorkerCompletionListener() {
            public void workerComplete(Worker completedWorker) {
                Object ob = completedWorker.get();
                if (ob instanceof Throwable) {
                    ErrorReporter.getInstance().reportFileReadException(
                        I18n.getString("error.action.unprojecting"), file.toString(), (Throwable)ob);
                }
            }
        });
    }

    /**
     * Unprojects a shapefile, or the shapefiles in a folder. Asks for the projection and for the
     * new file (or folder), then runs the worker; the listener hears of it when it is done.
     * Nothing is done, and the listener is not called, if the user cancels.
     */
    public static void unprojectShapefiles(File file, WorkerCompletionListener listener) {
        File[] inputs;
        if (file.isDirectory()) {
            inputs = file.listFiles(new java.io.FileFilter() {
                public boolean accept(File f) {
                    return Shapefile.FILE_FILTER.acceptStrict(f);
                }
            });
            if (inputs == null || inputs.length == 0) {
                WindowManager.getInstance().showMessageDialog(
                    I18n.getString("unprojection.dialog.noshapefiles.message", file.getName()),
                    I18n.getString("menu.file.unproject"),
                    JOptionPane.WARNING_MESSAGE);
                return;
            }
        } else {
            inputs = new File[] { file };
        }

        Projection projection = ProjectionPanel.showProjectionEditorDialog(
            I18n.getString("unprojection.dialog.projection.title", file.getName()),
            new ProjectionEditorPanel[] {
                new StandardProjectionEditorPanel(null, false),
                new StatePlaneProjectionEditorPanel(null, false),
                new UTMProjectionEditorPanel(null, false)
            },
            false);
        if (projection == null) {
            return;
        }

        // A single shapefile goes to a new .shp file; a folder's shapefiles go, under their own
        // names, into a new folder.
        String newName = I18n.getString("unprojection.filename",
                                        FileUtils.stripFileExtension(file.getName()));
        File[] outputs = new File[inputs.length];
        if (file.isDirectory()) {
            File folder = AbstractFileManager.getInstance().getNewFile(
                I18n.getString("unprojection.dialog.outputfolder.title"), newName);
            if (folder == null) {
                return;
            }
            folder.mkdirs();
            for (int i = 0; i < inputs.length; i++) {
                outputs[i] = new File(folder, inputs[i].getName());
            }
        } else {
            outputs[0] = AbstractFileManager.getInstance().getNewFile(
                I18n.getString("unprojection.dialog.outputfile.title"), newName, Shapefile.SHP_EXTENSION);
            if (outputs[0] == null) {
                return;
            }
        }

        Worker worker = new UnprojectionWorker(inputs, outputs, projection);
        worker.addCompletionListener(listener);
        OpaqueFrame workerFrame = WorkerProgressPanel.createFrame(
            I18n.getString("unprojection.progress.title"),
            I18n.getString("unprojection.progress.message", file.getName()),
            worker);
        WindowManager.getInstance().showFrame(workerFrame, WindowManager.CENTER);
        worker.start();
    }
}
