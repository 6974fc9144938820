package edu.sydario.myworld.file;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;

import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

public abstract class AbstractFileManager {
   public static abstract class Accessory extends Box {
      public Accessory() {
         super(BoxLayout.Y_AXIS);
      }

      public Accessory(int direction) {
         super(direction);
      }

      /**
       * Extension should NOT include leading period.
       */
      public abstract String getFileExtension();
   }

   /**
    * Accepts every entry, so collect returns only the root's direct children and never descends.
    */
   public static final AbstractFileFilter ACCEPT_ALL = new AbstractFileFilter("",
                                                                               AbstractFileFilter.FILES_AND_DIRECTORIES) {
      public boolean acceptStrict(File file) { return true; }
   };
   /**
    * With collect, files are rejected and accepted directories are not entered, so only the root's
    * direct subdirectories come back.
    */
   public static final AbstractFileFilter ACCEPT_DIRECTORIES = new AbstractFileFilter(I18n.getString("dialog.open.folder"),
                                                                                       AbstractFileFilter.DIRECTORIES_ONLY) {
      public boolean acceptStrict(File file) { return file.isDirectory(); }
   };

   private static AbstractFileManager _instance = null;

   /**
    * The instance can be set only once; a second call throws even with the same object.
    */
   public static final void initialize(AbstractFileManager instance) {
      if (_instance != null)
         throw new IllegalStateException("file manager is already initialized");
      _instance = instance;
   }

   public static final boolean isInitialized() {
      return (_instance != null);
   }

   public static final AbstractFileManager getInstance() {
      // Callers must call initialize first; there is no lazy default.
      if (_instance == null)
         throw new NullPointerException("file manager not initialized");
      return _instance;
   }

   /**
    * Create a list of all files accepted by the given filter in the directory tree searching from
    * the given root directory. The list excludes the root directory itself.
    */
   public static final File[] collect(File root,
                                      AbstractFileFilter filter) 
   {
      // Accepted entries are kept. Rejected directories are queued for searching.
      List collection = new MyArrayList();
      List directories = new MyArrayList();

      // A root that is not a directory gives an empty array. The root is only queued, never
      // tested, so it is never in the result.
      if (root.isDirectory())
         directories.add(root);

      // Taking from the front of the list makes the search breadth-first.
      while (! directories.isEmpty()) {
         File[] files = ((File) directories.remove(0)).listFiles();
         // unreadable directories yield no listing
         if (files == null)
            continue;
         // An accepted directory is collected but not descended into, so nothing beneath it is
         // returned.
         for (int i = 0; i < files.length; i++) 
            if (filter.acceptStrict(files[i]))
               collection.add(files[i]);
            else if (files[i].isDirectory())
               directories.add(files[i]);
      }

      return (File[]) collection.toArray(new File[collection.size()]);
   }

   // abstract interface

   public abstract File getApplicationDataDirectory();
   public abstract File getUserDataDirectory();
   public abstract File getReadPreferencesDirectory();
   public abstract File getWritePreferencesDirectory();

   public abstract boolean allowGetFile();
   public abstract File getFile(String instructions,
                                AbstractFileFilter[] filters,
                                boolean returnFirstOfMany);
   public abstract boolean allowGetNewFile();
   public abstract File getNewFile(String instructions,
                                   String initialName,
                                   Accessory accessory);

   // convenience methods

   /**
    * Open a file-picker dialog for all non-directory files accepted by the given
    * filter; return null if user cancels. The initial/current directory is
    * given by the default value, or the most recently set value, otherwise.
    * @see #getFile(String, AbstractFileFilter[], boolean)
    */
   public File getFile(String instructions, AbstractFileFilter filter) {
      return getFile(instructions, new AbstractFileFilter[]{filter});
   }

   /**
    * Open a file-picker dialog for all non-directory files accepted by any of
    * the given filters; return null if user cancels. The initial/current
    * directory is given by the default value, or the most recently set value,
    * otherwise.
    * @see #getFile(String, AbstractFileFilter[], boolean)
    */
   public File getFile(String instructions, AbstractFileFilter[] filters) {
      return getFile(instructions, filters, false);
   }

   /**
    * Open a file-save dialog; return null if the user cancels. The initial/current directory is given by
    * the default value, or the most recently set value, otherwise.
    */
   public File getNewFile(String instructions,
                          String initialName) {
      // The cast picks the Accessory overload; a bare null would match both the Accessory and
      // String overloads.
      return getNewFile(instructions, initialName, (Accessory) null);
   }

   /**
    * Open a file-save dialog; return null if the user cancels.
    * The initial/current directory is given by the default value,
    * or the most recently set value, otherwise.
    *
    * @param  fileExtension  The extension to be appended to the filename;
    *                        should NOT include the leading period.
    */
   public File getNewFile(String instructions,
                          String initialName,
                          String fileExtension) {
      // The anonymous Accessory only supplies the extension; it adds no components.
      return getNewFile(instructions, initialName, new Accessory(){
            public String getFileExtension () { return fileExtension; }
            });
   }

}
