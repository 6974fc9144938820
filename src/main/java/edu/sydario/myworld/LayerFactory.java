package edu.sydario.myworld;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.CompoundFileFilter;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.FilesOnlyFilter;
import edu.sydario.myworld.file.FoldersOnlyFilter;
import edu.sydario.myworld.file.mapview.MapviewFolder;
import edu.sydario.myworld.file.mapview.MapviewFolderZip;
import edu.sydario.myworld.file.mapview.MapviewXmlFile;
import edu.sydario.myworld.file.mapview.MapviewZipFile;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.annotation.AnnotationLayer;
import edu.sydario.myworld.layer.annotation.AnnotationLayerInputMethod;
import edu.sydario.myworld.layer.daynight.DayNightLayer;
import edu.sydario.myworld.layer.daynight.DayNightLayerFile;
import edu.sydario.myworld.layer.graticule.GraticuleLayer;
import edu.sydario.myworld.layer.graticule.GraticuleLayerFile;
import edu.sydario.myworld.layer.grid.GridLayerImpl;
import edu.sydario.myworld.layer.grid.GridLayerInputMethod;
import edu.sydario.myworld.layer.image.ImageLayerImpl;
import edu.sydario.myworld.layer.image.ImageLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.io.annotationxml.AnnotationXmlFile;
import edu.sydario.myworld.layer.io.annotationxml.AnnotationXmlLayerOutputMethod;
import edu.sydario.myworld.layer.io.arcims.ArcIMSLayerOutputMethod;
import edu.sydario.myworld.layer.io.arcims.ArcIMSLinkFile;
import edu.sydario.myworld.layer.io.asciigrid.AsciiGridFile;
import edu.sydario.myworld.layer.io.asciigrid.AsciiGridLayerOutputMethod;
import edu.sydario.myworld.layer.io.gpx.GPXFile;
import edu.sydario.myworld.layer.io.jpeg.JPEGFile;
import edu.sydario.myworld.layer.io.jpeg.JPEGLayerOutputMethod;
import edu.sydario.myworld.layer.io.shapefile.Shapefile;
import edu.sydario.myworld.layer.io.shapefile.ShapefileLayerOutputMethod;
import edu.sydario.myworld.layer.io.text.TextDataFile;
import edu.sydario.myworld.layer.io.text.TextDataLayerOutputMethod;
import edu.sydario.myworld.layer.io.thredds.NetCDFFile;
import edu.sydario.myworld.layer.io.thredds.ThreddsLayerOutputMethod;
import edu.sydario.myworld.layer.io.thredds.ThreddsLinkFile;
import edu.sydario.myworld.layer.io.tiff.GeoTIFFLayerOutputMethod;
import edu.sydario.myworld.layer.io.tiff.TIFFFile;
import edu.sydario.myworld.layer.io.tiff.TIFFLayerOutputMethod;
import edu.sydario.myworld.layer.io.wms.WMSLayerOutputMethod;
import edu.sydario.myworld.layer.io.wms.WMSLinkFile;
import edu.sydario.myworld.layer.io.worldwatcher.WorldWatcherFile;
import edu.sydario.myworld.layer.io.worldwatcher.WorldWatcherLayerOutputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.io.File;
import java.io.IOException;

/**
 * This class acts as a static data file to layer factory.
 */
public class LayerFactory {

    /**
     * Layer input file filters for supported image files.
     */
    public static final AbstractFileFilter IMAGE_FILE_FILTER =
                                    new CompoundFileFilter(
                                          I18n.getString("filetype.image"),
                                          new AbstractFileFilter[] 
                                                    {JPEGFile.FILE_FILTER,
                                                     TIFFFile.FILE_FILTER});

    /**
     * Layer input file filters for supported text files.
     */
    public static final AbstractFileFilter TEXT_FILE_FILTER =
                                    new CompoundFileFilter(
                                          I18n.getString("filetype.text"),
                                          new AbstractFileFilter[]
                                                    {TextDataFile.CSV_FILE_FILTER,
                                                     TextDataFile.TSV_FILE_FILTER,
                                                     TextDataFile.TXT_FILE_FILTER});

    /**
     * Layer input filters for ALL supported layer files (i.e., not the
     * "any file" and "any folder" wildcards).
     */
    public static final AbstractFileFilter[] ALL_IMPORT_FILTERS = {
                                                AnnotationXmlFile.FILE_FILTER,
                                                DayNightLayerFile.FILE_FILTER,
                                                GraticuleLayerFile.FILE_FILTER,
                                                ArcIMSLinkFile.FILE_FILTER,
                                                AsciiGridFile.FILE_FILTER,
                                                AsciiGridFile.FOLDER_FILTER,
                                                GPXFile.FILE_FILTER,
                                                GraticuleLayerFile.FILE_FILTER,
                                                JPEGFile.FILE_FILTER,
                                                NetCDFFile.FILE_FILTER,
                                                Shapefile.FILE_FILTER,
                                                TextDataFile.CSV_FILE_FILTER,
                                                TextDataFile.TSV_FILE_FILTER,
                                                TextDataFile.TXT_FILE_FILTER,
                                                ThreddsLinkFile.FILE_FILTER,
                                                TIFFFile.FILE_FILTER,
                                                WMSLinkFile.FILE_FILTER,
                                                WorldWatcherFile.FILE_FILTER,
                                                WorldWatcherFile.FOLDER_FILTER};

    /**
     * Filters for all possible shape files (excluding shapelayer files).
     */
    public static final AbstractFileFilter[] ALL_SHAPE_FILTERS = {
                                                  Shapefile.FILE_FILTER,
                                                  TextDataFile.CSV_FILE_FILTER,
                                                  TextDataFile.TSV_FILE_FILTER,
                                                  GPXFile.FILE_FILTER};

                                                    
    /**
     * Filters for all possible grid files (excluding gridlayer files).
     */
    public static final AbstractFileFilter[] ALL_GRID_FILTERS = {
                                                  AsciiGridFile.FILE_FILTER,
                                                  AsciiGridFile.FOLDER_FILTER,
                                                  NetCDFFile.FILE_FILTER,
                                                  WorldWatcherFile.FILE_FILTER,
                                                  WorldWatcherFile.FOLDER_FILTER};

    /**
     * Filters for all possible mapview files.
     */
    public static final AbstractFileFilter[] ALL_MAPVIEW_FILTERS = {
                                                  MapviewFolder.FOLDER_FILTER,
                                                  MapviewFolderZip.FILE_FILTER,
                                                  MapviewXmlFile.FILE_FILTER,
                                                  MapviewZipFile.FILE_FILTER};
    /**
     * An array of layer data file output methods to possibly save to. The
     * methods are given preference from top to bottom.
     */
    private static final LayerOutputMethod[] LAYER_OUTPUT_METHODS = {
                                 new ThreddsLayerOutputMethod(),
                                 new ArcIMSLayerOutputMethod(),
                                 new ShapefileLayerOutputMethod(),
                                 new WorldWatcherLayerOutputMethod(),
                                 new AsciiGridLayerOutputMethod(),
                                 new TextDataLayerOutputMethod(
                                                    I18n.getString(
                                                               "filetype.csv"),
                                                               "csv"),
                                 new TextDataLayerOutputMethod(
                                                    I18n.getString(
                                                               "filetype.tsv"),
                                                               "tsv"),
                                 new WMSLayerOutputMethod(),
                                 new JPEGLayerOutputMethod(),
                                 new TIFFLayerOutputMethod(),
                                 new GeoTIFFLayerOutputMethod(),
                                 new AnnotationXmlLayerOutputMethod(),
                                 new GraticuleLayerFile.Output(),
                                 new DayNightLayerFile.Output()
                                 };


    /**
     * Getter for all supported import file filters. This is used for building
     * the Import File dialog. The first two elements of the returned array are
     * FilesOnly and FoldersOnly objects. The rest of the elements are the
     * list of ALL_IMPORT_FILTERS.
     *
     * @return An array of import file filters.
     */
    public static AbstractFileFilter[] getImportFileFilters() {
        // Two extra slots hold the wildcard filters at indexes 0 and 1. ALL_IMPORT_FILTERS has 19
        // entries, so this array has 21.
        AbstractFileFilter[] filters =
                                    new AbstractFileFilter[ALL_IMPORT_FILTERS.length + 2];

        // The specific filters fill indexes 2 to 20 in their declared order.
        System.arraycopy(ALL_IMPORT_FILTERS, 0, filters, 2,
                         ALL_IMPORT_FILTERS.length);

        // Every call builds a fresh array and new wildcard objects. Callers may change the array
        // without touching ALL_IMPORT_FILTERS, but the specific filter objects are shared.
        filters[0] = new FilesOnlyFilter(I18n.getString("filetype.anyfile"),
                                         ALL_IMPORT_FILTERS);

        // The folders wildcard is given the same full list as the files wildcard.
        filters[1] = new FoldersOnlyFilter(I18n.getString("filetype.anyfolder"),
                                           ALL_IMPORT_FILTERS);
        return filters;
    }


    /**
     * Getter for all supported shape data file filters. The first element of
     * the returned array is a FilesOnly object. The rest of the elements are
     * the list of ALL_SHAPE_FILTERS.
     *
     * @return An array of all supported shape data file filters.
     */
    public static AbstractFileFilter[] getShapeDataFilters() {
        // Only one extra slot, since this list gets a files wildcard and no folders wildcard. Four
        // shape filters give an array of 5.
        AbstractFileFilter[] filters =
                                    new AbstractFileFilter[ALL_SHAPE_FILTERS.length + 1];

        System.arraycopy(ALL_SHAPE_FILTERS, 0, filters, 1,
                         ALL_SHAPE_FILTERS.length);
        
        // Index 0 is the only wildcard; the shape filters occupy indexes 1 to 4.
        filters[0] = new FilesOnlyFilter(I18n.getString("filetype.anyshape"),
                                         ALL_SHAPE_FILTERS);

        return filters;
    }

    
    /**
     * Getter for all supported grid data file filters. The first two elements of
     * the returned array are FilesOnly and FoldersOnly objects. The rest of the
     * elements are the list of ALL_GRID_FILTERS.
     *
     * @return An array of all supported grid data file and folder filters.
     */
    public static AbstractFileFilter[] getGridDataFilters() {
        // Two extra slots for the files and folders wildcards. Five grid filters give an array of
        // 7.
        AbstractFileFilter[] filters =
                                    new AbstractFileFilter[ALL_GRID_FILTERS.length + 2];

        System.arraycopy(ALL_GRID_FILTERS, 0, filters, 2,
                         ALL_GRID_FILTERS.length);

        filters[0] = new FilesOnlyFilter(I18n.getString("filetype.anygridfile"),
                                         ALL_GRID_FILTERS);

        filters[1] = new FoldersOnlyFilter(I18n.getString("filetype.anygridfolder"),
                                           ALL_GRID_FILTERS);
        return filters;
    }

    
    /**
     * Getter for a list of all supported mapview filters. The first two
     * elements of the returned array are FilesOnly and FoldersOnly objects.
     * The rest of the elements are the list of ALL_MAPVIEW_FILTERS.
     *
     * @return An array of mapview filters.
     */
    public static AbstractFileFilter[] getMapviewFilters() {
        // Two extra slots for the wildcards. Four mapview filters give an array of 6.
        AbstractFileFilter[] filters =
                                    new AbstractFileFilter[ALL_MAPVIEW_FILTERS.length + 2];

        System.arraycopy(ALL_MAPVIEW_FILTERS, 0, filters, 2,
                         ALL_MAPVIEW_FILTERS.length);

        filters[0] = new FilesOnlyFilter(I18n.getString("filetype.mapview.file"),
                                         ALL_MAPVIEW_FILTERS);
        filters[1] = new FoldersOnlyFilter(I18n.getString("filetype.mapview.folder"),
                                           ALL_MAPVIEW_FILTERS);
        return filters;
    }
    
    
    /**
     * This method returns a list of LayerOutputMethod instances that can save
     * the specified layer.
     *
     * @param lay A layer, of which to find valid output methods, if
     *        any.
     * @return The valid output methods (an empty array if none).
     */
    public static LayerOutputMethod[] getOutputMethods(LayerView lay) {
        MyArrayList methods = new MyArrayList();
    
        // The order of LAYER_OUTPUT_METHODS is kept, so index 0 of the result is the most
        // preferred method that can save this layer.
        for (int i=0; i<LAYER_OUTPUT_METHODS.length; i++)
            if (LAYER_OUTPUT_METHODS[i].canSave(lay))
                methods.add(LAYER_OUTPUT_METHODS[i]);

        // Copied into a typed array because MyArrayList holds plain objects. With no match the
        // result has length 0, never null.
        LayerOutputMethod[] tmp = new LayerOutputMethod[methods.size()];
        methods.copyInto(tmp);
        return tmp;
    }
    
    
    /**
     * This utility method tries to the return the LayerDataFile instance
     * associated with the specified layer file. It makes the implicit
     * assumption that the associated file name is the same as the
     * layer file's (but with a different extension).
     *
     * @param f The layer data file of interest.
     * @return the associated LayerDataFile (or null, if none is found).
     */
    public static LayerDataFile getDataFileForLayerFile(File f) {
        // The extensions are tried in this order, and the first sibling file that exists wins. For
        // example, if both the .asc and the .csv variant exist, the .asc one is returned.
        final String[] formats = new String[] {"asc", "grd", "wwf", "mwa",
                                               "aims_lnk", "dnt", "gpx", "grt",
                                               "jpg", "jpeg", "nc", "shp",
                                               "csv", "tsv", "thl", "tif",
                                               "tiff", "wms_xml"};
        for (int i=0; i<formats.length; i++) {
            File tmp = FileUtils.changeExtension(f, formats[i]);
            // The index entry for an existing file is cast, so it must be a LayerDataFile.
            if (tmp.exists())
                return (LayerDataFile)DataFileIndex.getDataFile(tmp);
        }
        // Reached only when no variant with any listed extension exists.
        return null;
    }
    
    
    /**
     * This method returns a new layer instance corresponding to the given
     * input method.
     *
     * @param meth Input method to use.
     * @return The new layer instance.
     */
    public static Layer getLayer(LayerInputMethod meth) {
        // Callers without progress reporting get a status object that ignores updates.
        return getLayer(meth, new WorkerStatus.Blank());
    }


    /**
     * This method returns a new layer instance corresponding to the given
     * input method.
     *
     * @param meth Input method to use.
     * @param status Status monitor.
     * @return The new layer instance.
     */
    public static Layer getLayer(LayerInputMethod meth, WorkerStatus status) {
        try {
            // The first matching branch decides the layer class. Only grid and shape layers
            // receive the status monitor. An unrecognised input method returns null without
            // reading anything.
            Layer result = null;
            
            // instantiate an implementation of the specified input method
            if (meth instanceof AnnotationLayerInputMethod)
                result = new AnnotationLayer((AnnotationLayerInputMethod)meth);
            else if (meth instanceof ImageLayerInputMethod)
                result = new ImageLayerImpl((ImageLayerInputMethod)meth);
            else if (meth instanceof DayNightLayerFile.Input)
                result = new DayNightLayer((DayNightLayerFile.Input)meth);
            else if (meth instanceof GraticuleLayerFile.Input)
                result = new GraticuleLayer((GraticuleLayerFile.Input)meth);
            else if (meth instanceof GridLayerInputMethod)
                result = new GridLayerImpl((GridLayerInputMethod)meth, status);
            else if (meth instanceof ShapeLayerInputMethod)
                result = new ShapeLayerImpl((ShapeLayerInputMethod)meth, status);
            else
                return null;
            
            // call unmarshal()
            result.unmarshal(meth.getMarshalledData());
            
            // The layer is returned only after unmarshal has applied the method's marshalled data.
            return result;
        }
        catch (IOException e) {
            // An input method may have no backing file, so the error message falls back to a
            // placeholder name.
            LayerDataFile dataFile = meth.getFile();
            String filename = dataFile!=null ? dataFile.getName() : "<unknown>";
            ErrorReporter.getInstance().reportFileReadException(I18n.getString(
                                                          "error.action.reading.layer"),
                                                          filename, e);
            // A read failure is reported here and not rethrown. An interruption also yields null
            // but is not reported, so a null result does not tell the caller which happened.
            return null;
        }
        catch (InterruptedException e) { return null; }
    }
    
    
    /**
     * This method returns a user-friendly string representing the
     * layer type associated with the specified LayerInputMethod instance.
     *
     * @param meth Input method.
     * @return A user-friendly string representing the type of data
     *         layer associated with the specified LayerInputMethod
     *         instance.
     */
    public static String getTypeName(LayerInputMethod meth) {
        // An unrecognised input method gets a generic label rather than null.
        if (meth instanceof DayNightLayerFile.Input)
            return I18n.getString("layer.daynight.typename");
        else if (meth instanceof GraticuleLayerFile.Input)
            return I18n.getString("layer.graticule.typename");
        else if (meth instanceof GridLayerInputMethod)
            return I18n.getString("layer.grid.typename");
        else if (meth instanceof ShapeLayerInputMethod)
            return I18n.getString("layer.shape.typename");
        else if (meth instanceof ImageLayerInputMethod)
            return I18n.getString("layer.image.typename");
        else if (meth instanceof AnnotationLayerInputMethod)
            return I18n.getString("layer.annotation.typename");
        else
            return I18n.getString("layer.dialog.metadata.label.layertype." +
                                  "unknown");
    }

}
