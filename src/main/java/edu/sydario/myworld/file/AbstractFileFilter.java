/*
 * Swing file filter whose subclasses decide acceptance in acceptStrict, with FILES_ONLY as the
 * default selection mode. accept lets every directory through so the chooser can browse into it.
 * FILE wraps acceptStrict alone as a java.io.FileFilter for directory listings.
 */
package edu.sydario.myworld.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class AbstractFileFilter extends FileFilter {
   // warning: this value must match the JFileChooser.[...]constant
   public static final int FILES_ONLY = 0;
   public static final int DIRECTORIES_ONLY = 1;
   public static final int FILES_AND_DIRECTORIES = 2;

   public final String description;
   public final int selectionMode;
   public final java.io.FileFilter FILE;

   public AbstractFileFilter(String description) {
      this(description, FILES_ONLY);
   }

   public AbstractFileFilter(String description, int selectionMode) {
      this.description = description;
      this.selectionMode = selectionMode;
      // Unlike accept, this wrapper adds no directory pass-through, so a directory is listed only
      // if acceptStrict itself accepts it.
      this.FILE = new java.io.FileFilter() {
         public boolean accept(File file) {
            return acceptStrict(file);
         }
      };
   }

   public abstract boolean acceptStrict(File file);

   public String getDescription() {
      return this.description;
   }

   // override parent
   public boolean accept(File file) {
      if (file.isDirectory())
         return true;
      return acceptStrict(file);
   }
}
