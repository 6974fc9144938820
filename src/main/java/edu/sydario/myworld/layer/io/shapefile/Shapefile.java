package edu.sydario.myworld.layer.io.shapefile;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeDataCollection;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

/**
 * A shapefile on disk: the shapes (.shp), their index (.shx) and their attribute table (.dbf),
 * all sharing one base name.
 *
 * @see ShapefileLayerInputMethod
 * @see ShapefileLayerOutputMethod
 */
public class Shapefile extends AbstractLayerDataFile implements ShapefileConstants {

    /**
     * The AbstractFileFilter to use for shapefiles.
     */
    public static final AbstractFileFilter FILE_FILTER =
        new ExtensionFileFilter(I18n.getString("filetype.shapefile"),
                                AbstractFileFilter.FILES_ONLY,
                                new String[] { SHP_EXTENSION });

    /**
     * The AbstractFileFilter to use for dBASE tables, such as a shapefile's attributes.
     */
    public static final AbstractFileFilter DBASE_FILE_FILTER =
        new ExtensionFileFilter(I18n.getString("filetype.dbase"),
                                AbstractFileFilter.FILES_ONLY,
                                new String[] { DBF_EXTENSION });

    /**
     * The companion files renamed and deleted with the shapes.
     */
    private static final String[] COMPANION_EXTENSIONS = { SHX_EXTENSION, DBF_EXTENSION, "prj" };

    public Shapefile(File file) {
        super(file);
    }

    /**
     * The .shp file.
     */
    public File getShapeFile() {
        return _dataFile;
    }

    /**
     * The .dbf file, which need not exist.
     */
    public File getDBaseFile() {
        return FileUtils.changeExtension(_dataFile, DBF_EXTENSION);
    }

    public boolean setName(String name) {
        File oldFile = _dataFile;
        if (super.setName(name)) {
            // Companions follow only if they exist; the result reflects the .shp file alone.
            for (int i = 0; i < COMPANION_EXTENSIONS.length; i++) {
                File companion = FileUtils.changeExtension(oldFile, COMPANION_EXTENSIONS[i]);
                if (companion.exists()) {
                    companion.renameTo(FileUtils.changeExtension(_dataFile, COMPANION_EXTENSIONS[i]));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean delete() {
        if (super.delete()) {
            for (int i = 0; i < COMPANION_EXTENSIONS.length; i++) {
                File companion = FileUtils.changeExtension(_dataFile, COMPANION_EXTENSIONS[i]);
                if (companion.exists()) {
                    companion.delete();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public Icon getIcon(boolean isLeaf) {
        if (isLeaf) {
            return ImageFactory.getImageIcon("files/ShapefileLeaf18.gif");
        } else {
            return ImageFactory.getImageIcon("files/ShapefileFolder18.gif");
        }
    }

    /**
     * Each call returns a fresh input method over this file.
     */
    public LayerInputMethod getInputMethod() throws IOException {
        return new ShapefileLayerInputMethod(this);
    }

    public boolean hasCollection() {
        return true;
    }

    public DataCollection getDataCollection() throws IOException {
        return new ShapeDataCollection(new ShapefileLayerInputMethod(this));
    }
}
