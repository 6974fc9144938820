/*
 * Maps files on disk to data-file objects and keeps them in an index keyed by name. A fixed table
 * of builders pairs each file filter with a class that has a public constructor taking a File.
 * getDataFile hands a path to the first builder whose filter accepts it. index walks a folder tree
 * and adds each recognized path, descending only into folders that are not themselves recognized.
 * add keys each file by its lower-cased name and asks the user through a dialog on the Swing event
 * thread when a different file already holds that name. It then stamps the index's temporary flag
 * and map view on whichever file is stored.
 */
package edu.sydario.myworld.file;

import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.file.mapview.MapviewFolder;
import edu.sydario.myworld.file.mapview.MapviewFolderZip;
import edu.sydario.myworld.file.mapview.MapviewXmlFile;
import edu.sydario.myworld.file.mapview.MapviewZipFile;
import edu.sydario.myworld.gui.HTMLLabel;
import edu.sydario.myworld.layer.daynight.DayNightLayerFile;
import edu.sydario.myworld.layer.graticule.GraticuleLayerFile;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.annotationxml.AnnotationXmlFile;
import edu.sydario.myworld.layer.io.arcims.ArcIMSLinkFile;
import edu.sydario.myworld.layer.io.asciigrid.AsciiGridFile;
import edu.sydario.myworld.layer.io.gpx.GPXFile;
import edu.sydario.myworld.layer.io.jpeg.JPEGFile;
import edu.sydario.myworld.layer.io.shapefile.Shapefile;
import edu.sydario.myworld.layer.io.text.TextDataFile;
import edu.sydario.myworld.layer.io.thredds.NetCDFFile;
import edu.sydario.myworld.layer.io.thredds.ThreddsLinkFile;
import edu.sydario.myworld.layer.io.tiff.TIFFFile;
import edu.sydario.myworld.layer.io.wms.WMSLinkFile;
import edu.sydario.myworld.layer.io.worldwatcher.WorldWatcherFile;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.UserCancelledException;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DataFileIndex
 {
  // cached Class objects used by the builders
  static Class fileClass;
  static Class annotationXmlFileClass;
  static Class dayNightLayerFileClass;
  static Class graticuleLayerFileClass;
  static Class arcIMSLinkFileClass;
  static Class asciiGridFileClass;
  static Class gpxFileClass;
  static Class jpegFileClass;
  static Class netCDFFileClass;
  static Class shapefileClass;
  static Class textDataFileCsvClass;
  static Class textDataFileTsvClass;
  static Class threddsLinkFileClass;
  static Class tiffFileClass;
  static Class wmsLinkFileClass;
  static Class worldWatcherFileClass;
  static Class mapviewFolderClass;
  static Class mapviewFolderZipClass;
  static Class mapviewXmlFileClass;
  static Class mapviewZipFileClass;

  /**
   * Order matters: getDataFile stops at the first filter that accepts, so an earlier entry wins
   * over a later one for a path both accept. Each entry loads its class through the null-checked
   * cache field during static initialization, so a class listed more than once is loaded only
   * once. A missing class, or one without a public (File) constructor, throws here and fails the
   * static initialization of DataFileIndex.
   */
  private static final DataFileBuilder[] BUILDERS =
   {
    new DataFileBuilder(AnnotationXmlFile.FILE_FILTER, annotationXmlFileClass != null ? annotationXmlFileClass :
     (annotationXmlFileClass = classForName("edu.sydario.myworld.layer.io.annotationxml.AnnotationXmlFile"))),
    new DataFileBuilder(DayNightLayerFile.FILE_FILTER, dayNightLayerFileClass != null ? dayNightLayerFileClass :
     (dayNightLayerFileClass = classForName("edu.sydario.myworld.layer.daynight.DayNightLayerFile"))),
    new DataFileBuilder(GraticuleLayerFile.FILE_FILTER, graticuleLayerFileClass != null ? graticuleLayerFileClass :
     (graticuleLayerFileClass = classForName("edu.sydario.myworld.layer.graticule.GraticuleLayerFile"))),
    new DataFileBuilder(ArcIMSLinkFile.FILE_FILTER, arcIMSLinkFileClass != null ? arcIMSLinkFileClass :
     (arcIMSLinkFileClass = classForName("edu.sydario.myworld.layer.io.arcims.ArcIMSLinkFile"))),
    new DataFileBuilder(AsciiGridFile.FILE_FILTER, asciiGridFileClass != null ? asciiGridFileClass :
     (asciiGridFileClass = classForName("edu.sydario.myworld.layer.io.asciigrid.AsciiGridFile"))),
    new DataFileBuilder(AsciiGridFile.FOLDER_FILTER, asciiGridFileClass != null ? asciiGridFileClass :
     (asciiGridFileClass = classForName("edu.sydario.myworld.layer.io.asciigrid.AsciiGridFile"))),
    new DataFileBuilder(GPXFile.FILE_FILTER, gpxFileClass != null ? gpxFileClass :
     (gpxFileClass = classForName("edu.sydario.myworld.layer.io.gpx.GPXFile"))),
    new DataFileBuilder(GraticuleLayerFile.FILE_FILTER, graticuleLayerFileClass != null ? graticuleLayerFileClass :
     (graticuleLayerFileClass = classForName("edu.sydario.myworld.layer.graticule.GraticuleLayerFile"))),
    new DataFileBuilder(JPEGFile.FILE_FILTER, jpegFileClass != null ? jpegFileClass :
     (jpegFileClass = classForName("edu.sydario.myworld.layer.io.jpeg.JPEGFile"))),
    new DataFileBuilder(NetCDFFile.FILE_FILTER, netCDFFileClass != null ? netCDFFileClass :
     (netCDFFileClass = classForName("edu.sydario.myworld.layer.io.thredds.NetCDFFile"))),
    new DataFileBuilder(Shapefile.FILE_FILTER, shapefileClass != null ? shapefileClass :
     (shapefileClass = classForName("edu.sydario.myworld.layer.io.shapefile.Shapefile"))),
    new DataFileBuilder(TextDataFile.CSV_FILE_FILTER, textDataFileCsvClass != null ? textDataFileCsvClass :
     (textDataFileCsvClass = classForName("edu.sydario.myworld.layer.io.text.TextDataFile$CSV"))),
    new DataFileBuilder(TextDataFile.TSV_FILE_FILTER, textDataFileTsvClass != null ? textDataFileTsvClass :
     (textDataFileTsvClass = classForName("edu.sydario.myworld.layer.io.text.TextDataFile$TSV"))),
    new DataFileBuilder(ThreddsLinkFile.FILE_FILTER, threddsLinkFileClass != null ? threddsLinkFileClass :
     (threddsLinkFileClass = classForName("edu.sydario.myworld.layer.io.thredds.ThreddsLinkFile"))),
    new DataFileBuilder(TIFFFile.FILE_FILTER, tiffFileClass != null ? tiffFileClass :
     (tiffFileClass = classForName("edu.sydario.myworld.layer.io.tiff.TIFFFile"))),
    new DataFileBuilder(WMSLinkFile.FILE_FILTER, wmsLinkFileClass != null ? wmsLinkFileClass :
     (wmsLinkFileClass = classForName("edu.sydario.myworld.layer.io.wms.WMSLinkFile"))),
    new DataFileBuilder(WorldWatcherFile.FILE_FILTER, worldWatcherFileClass != null ? worldWatcherFileClass :
     (worldWatcherFileClass = classForName("edu.sydario.myworld.layer.io.worldwatcher.WorldWatcherFile"))),
    new DataFileBuilder(WorldWatcherFile.FOLDER_FILTER, worldWatcherFileClass != null ? worldWatcherFileClass :
     (worldWatcherFileClass = classForName("edu.sydario.myworld.layer.io.worldwatcher.WorldWatcherFile"))),
    new DataFileBuilder(MapviewFolder.FOLDER_FILTER, mapviewFolderClass != null ? mapviewFolderClass :
     (mapviewFolderClass = classForName("edu.sydario.myworld.file.mapview.MapviewFolder"))),
    new DataFileBuilder(MapviewFolderZip.FILE_FILTER, mapviewFolderZipClass != null ? mapviewFolderZipClass :
     (mapviewFolderZipClass = classForName("edu.sydario.myworld.file.mapview.MapviewFolderZip"))),
    new DataFileBuilder(MapviewXmlFile.FILE_FILTER, mapviewXmlFileClass != null ? mapviewXmlFileClass :
     (mapviewXmlFileClass = classForName("edu.sydario.myworld.file.mapview.MapviewXmlFile"))),
    new DataFileBuilder(MapviewZipFile.FILE_FILTER, mapviewZipFileClass != null ? mapviewZipFileClass :
     (mapviewZipFileClass = classForName("edu.sydario.myworld.file.mapview.MapviewZipFile"))),
   };
  /**
   * Returns null when no filter accepts f. A builder failure propagates as
   * IllegalArgumentException rather than falling through to the next builder.
   */
  public static DataFile getDataFile(File f)
   {
    for (int i = 0 ; i < BUILDERS.length ; i++)
    {
     if (BUILDERS[i].accept(f))
      return BUILDERS[i].build(f);
    }
    return null;
   }

  /**
   * Keys are lower-cased names from getName with any trailing slash removed, so lookups ignore
   * case and each name holds at most one file.
   */
  private Map _nameFileMappings = new HashMap();
  /**
   * Handed to each LayerDataFile as it is added; calling setMapview later does not update files
   * already stored.
   */
  private MapviewDataFile _mapview;
  /**
   * Copied onto each file as it is added; changing it later leaves files already stored as they
   * were.
   */
  private boolean _isTemporary;
  public DataFileIndex()
   { this(null); }
  public DataFileIndex(MapviewDataFile mapview)
   {
    _mapview = mapview;
    _isTemporary = false;
   }
  public boolean isTemporary()
   { return _isTemporary; }
  public void setTemporary(boolean value)
   { _isTemporary = value; }
  public MapviewDataFile getMapview()
   { return _mapview; }
  public void setMapview(MapviewDataFile mapview)
   { _mapview = mapview; }
  public void index(File path) throws UserCancelledException
   { index(path,true); }
  /**
   * A recognized path is added whole and never descended into, so a folder that matches a folder
   * filter is indexed as one data file. Otherwise a directory's children are indexed recursively,
   * but only when indexSubfolders is true; with false, a directory that is not itself a data file
   * adds nothing.
   */
  public void index(File path, boolean indexSubfolders) throws UserCancelledException
   {
    if (!indexFile(path) && path.isDirectory() && indexSubfolders)
    {
     File[] files = path.listFiles();
     // listFiles returns null when the listing fails, and that directory is then skipped without
     // notice.
     if (files != null)
     {
      for (int i = 0 ; i < files.length ; i++)
       index(files[i],indexSubfolders);
     }
    }
   }
  /**
   * Returns true only when the path was recognized and added; a UserCancelledException from a name
   * conflict propagates to the caller.
   */
  public boolean indexFile(File path) throws UserCancelledException
   {
    DataFile f = getDataFile(path);
    if (f != null)
    {
     add(f);
     return true;
    }

    return false;
   }
  /**
   * Copies each file through add, so each can raise its own conflict dialog; a cancel stops the
   * copy partway and leaves earlier files added.
   */
  public void add(DataFileIndex index) throws UserCancelledException
   {
    DataFile[] files = index.getAllFiles();
    for (int i = 0 ; i < files.length ; i++)
     add(files[i]);
   }
  /**
   * A file equal to the one already stored under its name replaces it without a dialog.
   */
  public void add(DataFile file) throws UserCancelledException
   {
    String name = getName(file);
    if (_nameFileMappings.containsKey(name))
    {
     DataFile oldFile = getFile(name);
     if (oldFile != null && !oldFile.equals(file))
      file = resolveNameConflict(oldFile,file);
    }
    // Stores whichever file the resolver kept. When the user renamed one of the two, the resolver
    // has already added that one under its new name before this put.
    _nameFileMappings.put(name,file);
    // After a conflict the stored file may be the old one rather than the argument, and the flags
    // go to the stored file.
    file.setTemporary(_isTemporary);
    if (file instanceof LayerDataFile)
     ((LayerDataFile)file).setMapview(_mapview);
   }
  /**
   * The name is lower-cased to match the keys, so "Roads.SHP" finds a file stored as "roads.shp";
   * a null name throws NullPointerException.
   */
  public DataFile getFile(String name)
   { return (DataFile)_nameFileMappings.get(name.toLowerCase()); }
  /**
   * The array order follows HashMap iteration and is unspecified.
   */
  public DataFile[] getAllFiles()
   {
    Collection files = _nameFileMappings.values();
    DataFile[] rc = new DataFile[files.size()];
    int i = 0;
    // The loop body is empty; each step copies the next value into rc.
    for (Iterator it = files.iterator() ; it.hasNext() ; rc[i++] = (DataFile)it.next());
    return rc;
   }
  public String[] getAllNames()
   {
    Set names = _nameFileMappings.keySet();
    String[] rc = new String[names.size()];
    int i = 0;
    for (Iterator it = names.iterator() ; it.hasNext() ; rc[i++] = (String)it.next());
    return rc;
   }
  public boolean contains(String name)
   { return _nameFileMappings.containsKey(name.toLowerCase()); }
  /**
   * Matches with equals across all stored values, a scan of the whole map rather than a key
   * lookup.
   */
  public boolean contains(DataFile file)
   { return _nameFileMappings.containsValue(file); }
  /**
   * For example "Roads/" becomes "roads", so a folder path and the same name without the slash
   * share one key.
   */
  public String getName(DataFile file)
   {
    String rc = file.getName();
    if (rc.endsWith("/"))
     rc = rc.substring(0,rc.length() - 1);
    return rc.toLowerCase();
   }
  /**
   * Runs the dialog on the Swing event thread, directly if already there, otherwise blocking until
   * it finishes. If invokeAndWait fails, the trace is printed and the result stays unset, so
   * getResolvedFile throws UserCancelledException.
   */
  private DataFile resolveNameConflict(DataFile oldFile, DataFile newFile) throws UserCancelledException
   {
    NameConflictResolver resolver = new NameConflictResolver(oldFile,newFile);
    if (SwingUtilities.isEventDispatchThread())
     resolver.run();
    else
    {
     try
      { SwingUtilities.invokeAndWait(resolver); }
     catch (Exception e)
      { e.printStackTrace(); }
    }
    return resolver.getResolvedFile();
   }

  // loads a class by name; a missing class is a fatal error
  static Class classForName(String name)
   {
    // Wrapped as NoClassDefFoundError, an unchecked Error carrying the ClassNotFoundException as
    // its cause, which lets the static initializers above call this with no try block.
    try
     { return Class.forName(name); }
    catch (ClassNotFoundException e)
     { throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e)); }
   }

  /**
   * Asks which of two same-named files to keep and leaves the choice in _resultFile; null there
   * means the user cancelled.
   */
  private final class NameConflictResolver implements Runnable
   {
    private final DataFile _oldFile;
    private final DataFile _newFile;
    private DataFile _resultFile;
    public NameConflictResolver(DataFile oldFile, DataFile newFile)
     {
      _oldFile = oldFile;
      _newFile = newFile;
      _resultFile = null;
     }
    public void run()
     {
      outer:
      while (true)
      {
       // The two ignore options are always present. Rename options appear only for files that
       // allow renaming, so "rename new" sits at index 2 when the old file cannot be renamed and
       // at index 3 when both can.
       List optionList = new MyArrayList(4);
       optionList.add(I18n.getString("datafileindex.dialog.duplicatenames.option.ignoreold"));
       optionList.add(I18n.getString("datafileindex.dialog.duplicatenames.option.ignorenew"));
       if (_oldFile.canSetName())
        optionList.add(I18n.getString("datafileindex.dialog.duplicatenames.option.renameold"));
       if (_newFile.canSetName())
        optionList.add(I18n.getString("datafileindex.dialog.duplicatenames.option.renamenew"));

       String[] options = (String[])optionList.toArray(new String[optionList.size()]);
       String message = null;
       // More than two options means at least one rename choice is offered, which selects the
       // message text.
       if (options.length > 2)
        message = I18n.getString("datafileindex.dialog.duplicatenames.message.withrename",_oldFile.getName(),_oldFile.getPath(),_newFile.getPath());
       else
        message = I18n.getString("datafileindex.dialog.duplicatenames.message.norename",_oldFile.getName(),_oldFile.getPath(),_newFile.getPath());

       Box panel = new Box(BoxLayout.Y_AXIS);
       panel.add(new HTMLLabel(message));
       panel.add(Box.createRigidArea(new Dimension(0,10)));
       // The last option is the default, so a rename choice is preselected whenever one exists.
       int result = WindowManager.getInstance().showOptionDialog(
         panel, I18n.getString("datafileindex.dialog.duplicatenames.title"),
         JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
         options, options[options.length - 1]);

       // Index 0 is the ignore-old option, so the new file is kept; index 1 keeps the old one.
       if (result == 0)
       {
        _resultFile = _newFile;
        return;
       }
       else if (result == 1)
       {
        _resultFile = _oldFile;
        return;
       }
       else if (result == 2 || result == 3)
       {
        DataFile toRename = null;
        DataFile toKeep = null;
        // The index alone cannot tell which rename was picked, because index 2 may be either, so
        // the chosen label is compared with the rename-old text.
        if (options[result].equals(I18n.getString("datafileindex.dialog.duplicatenames.option.renameold")))
        {
         toRename = _oldFile;
         toKeep = _newFile;
        }
        else
        {
         toRename = _newFile;
         toKeep = _oldFile;
        }
        // The extension is read before renaming so it can be re-appended: typing "roads" for a
        // file with extension "shp" yields "roads.shp".
        String extension = toRename.getExtension();
        while (true)
        {
         String newName = (String)WindowManager.getInstance().showInputDialog(
           I18n.getString("datafileindex.dialog.rename.message"),
           I18n.getString("datafileindex.dialog.rename.title"),
           JOptionPane.PLAIN_MESSAGE, null, null, toRename.getName());

         // A null reply ends renaming and keeps toKeep, so the other file is dropped from the
         // index.
         if (newName == null)
          break;
         if (!FileUtils.hasFileExtension(newName,extension))
          newName += "." + extension;
         // getFile lower-cases, so this check ignores case. Re-entering the current name finds the
         // file already stored there, and the prompt repeats after the error.
         if (getFile(newName) != null)
         {
          WindowManager.getInstance().showMessageDialog(
            I18n.getString("datafileindex.dialog.nameused.message"),
            I18n.getString("datafileindex.dialog.nameused.title"), JOptionPane.ERROR_MESSAGE);
         }
         else
         {
          // On success the renamed file is added under its new name through the outer add, which
          // may open a further conflict dialog; a cancel there is swallowed.
          if (toRename.setName(newName))
          {
           try
            { DataFileIndex.this.add(toRename); }
           catch (UserCancelledException e)
            { toRename = null; }
           break;
          }
          // renaming failed: keep the other file
          break;
         }
        }
        // Whatever happened with the rename, toKeep is the file stored under the original name.
        _resultFile = toKeep;
        return;
       }
       else
       {
        // Any other result leaves no file, which getResolvedFile turns into a cancel.
        _resultFile = null;
        return;
       }
      } // end while loop
     }
    /**
     * An unset result becomes UserCancelledException, so the caller's add stops without storing
     * anything.
     */
    public DataFile getResolvedFile() throws UserCancelledException
     {
      if (_resultFile != null)
       return _resultFile;
      throw new UserCancelledException();
     }
   }

  /**
   * Pairs a filter with the public constructor that takes a single File, looked up once when the
   * builder is made.
   */
  private static final class DataFileBuilder
   {
    private AbstractFileFilter _filter;
    private Constructor _constructor;
    public DataFileBuilder(AbstractFileFilter filter, Class classToBuild)
     {
      _filter = filter;
      // fileClass is cached the same way as the class fields above.
      try
      { _constructor = classToBuild.getConstructor(fileClass != null ? fileClass : (fileClass = classForName("java.io.File"))); }
      catch (Exception e)
      {
       IllegalArgumentException toss = new IllegalArgumentException("class " + classToBuild.getName() + " has no (File) constructor");
       toss.initCause(e);
       throw toss;
      }
     }
    /**
     * Delegates to the filter's strict test; for ExtensionFileFilter that checks the path's kind
     * and extension.
     */
    public boolean accept(File f)
     { return _filter.acceptStrict(f); }
    /**
     * Any failure, including an exception thrown inside the data-file constructor, comes back as
     * IllegalArgumentException with the original as its cause.
     */
    public DataFile build(File f)
     {
      try
      { return (DataFile)_constructor.newInstance(new Object[] {f}); }
      catch (Exception e)
      {
       IllegalArgumentException toss = new IllegalArgumentException("unable to build data file for " + f);
       toss.initCause(e);
       throw toss;
      }
     }
   }
 }
