package edu.sydario.myworld.file;

import edu.sydario.myworld.util.MyArrayList;

import java.io.File;
import java.util.List;

public class FilesOnlyFilter extends AbstractFileFilter
{
	private AbstractFileFilter[] _filters;

	public FilesOnlyFilter(String lbl, AbstractFileFilter[] filters)
	{
		super(lbl, FILES_ONLY);
		
		// Keeps only the filters whose selection mode is FILES_ONLY, the same mode this filter
		// passes to super. Filters with any other mode are dropped.
		List list = new MyArrayList(filters.length);
		for (int i = 0; i < filters.length; i++) {
			if (filters[i].selectionMode == FILES_ONLY)
				list.add(filters[i]);
		}
		_filters = (AbstractFileFilter[])list.toArray(new AbstractFileFilter[list.size()]);
	}
	
	public boolean acceptStrict(File file)
	{
		// Directories are rejected before any wrapped filter is asked. With no matching filters,
		// every file is rejected too.
		if (file.isDirectory()) {
			return false;
		}
		for (int i=0; i < _filters.length; i++) {
			if (_filters[i].acceptStrict(file)) {
				return true;
			}
		}
		return false;
	}
}
