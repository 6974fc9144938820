/*
 * Accepts a path whose extension matches any in a fixed list, ignoring case, provided an existing
 * path also fits the JFileChooser selection mode.
 */
package edu.sydario.myworld.file;

import edu.sydario.myworld.util.FileUtils;

import java.io.File;

import javax.swing.JFileChooser;

public class ExtensionFileFilter extends AbstractFileFilter
 {
  private String[] _extensions;
  public ExtensionFileFilter(String desc, int mode, String[] extensions)
   {
    super(desc,mode);
    _extensions = extensions;
   }
  public boolean acceptStrict(File f)
  {
    // A path that does not exist skips the mode check and is judged by extension alone.
    if (f.exists())
    {
      if (f.isDirectory())
      {
        if (selectionMode == JFileChooser.FILES_ONLY)
          return false;
      }
      else
      {
        if (selectionMode == JFileChooser.DIRECTORIES_ONLY)
          return false;
      }
    }
    
    String ext = FileUtils.getFileExtension(f);
    // An empty list accepts nothing.
    for (int i = 0 ; i < _extensions.length; i++)
    {
      if (_extensions[i].equalsIgnoreCase(ext))
      {
        return true;
      }
    }
    return false;
  }
}
