/*
 * Joins several filters into one that accepts a file when any member's acceptStrict does. Its
 * selection mode comes from the members. A shared FILES_ONLY or DIRECTORIES_ONLY stays as it is,
 * while a mix of the two, or any FILES_AND_DIRECTORIES member, widens it to FILES_AND_DIRECTORIES.
 */
package edu.sydario.myworld.file;

import java.io.File;

public class CompoundFileFilter extends AbstractFileFilter {
   private AbstractFileFilter[] _filters;

   private static int getSelectionMode(AbstractFileFilter[] filters) {
      // Reads filters[0] with no length check, so an empty array throws here and the constructor
      // fails.
      int mode = filters[0].selectionMode;
      if (mode == AbstractFileFilter.FILES_AND_DIRECTORIES)
         return mode;

      // Example: modes {FILES_ONLY, FILES_ONLY, DIRECTORIES_ONLY} match until i=2, where the mix
      // widens mode to FILES_AND_DIRECTORIES and the loop stops.
      for (int i = 1; i < filters.length; i++) 
         if (filters[i].selectionMode != mode &&
             (filters[i].selectionMode == AbstractFileFilter.FILES_AND_DIRECTORIES ||
              (mode == AbstractFileFilter.FILES_ONLY && filters[i].selectionMode == AbstractFileFilter.DIRECTORIES_ONLY) ||
              (mode == AbstractFileFilter.DIRECTORIES_ONLY && filters[i].selectionMode == AbstractFileFilter.FILES_ONLY))) {
            mode = FILES_AND_DIRECTORIES;
            break;
         }
      return mode;
   }

   public CompoundFileFilter(String description, AbstractFileFilter[] filters) {
      super(description, getSelectionMode(filters));
      this._filters = filters;
   }

   public boolean acceptStrict(File file) {
      for (int i = 0; i < this._filters.length; i++)
         if (_filters[i].acceptStrict(file))
            return true;
      return false;
   }
}
