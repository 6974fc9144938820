/*
 * Serializable file-like item offering renaming (with canSetName and a boolean result), extension,
 * path, a highlight-dependent icon, write and temporary flags, and exists and delete calls.
 */
package edu.sydario.myworld.file;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * Pretend DataFile implements File, although it doesn't.
 */
public interface DataFile extends Serializable {
   public String getName();
   public boolean canSetName();
   public boolean setName(String name);

   public String getExtension();

   public String getPath();

   public Icon getIcon(boolean highlighted);

   public boolean canWrite();
   public boolean isTemporary();
   public void setTemporary(boolean isTemporary);

   // File functionality

   public boolean exists();

   public boolean delete();
}
