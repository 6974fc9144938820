package edu.sydario.myworld.file;

import edu.sydario.myworld.util.MyArrayList;

import java.io.File;
import java.util.List;

public class FoldersOnlyFilter extends AbstractFileFilter
{
	private AbstractFileFilter[] _filters;

	public FoldersOnlyFilter(String lbl, AbstractFileFilter[] filters)
	{
		super(lbl, DIRECTORIES_ONLY);
		
		// Keeps only the filters whose selection mode is DIRECTORIES_ONLY, the same mode this
		// filter passes to super. Filters with any other mode are dropped.
		List list = new MyArrayList(filters.length);
		for (int i = 0; i < filters.length; i++) {
			if (filters[i].selectionMode == DIRECTORIES_ONLY)
				list.add(filters[i]);
		}
		_filters = (AbstractFileFilter[])list.toArray(new AbstractFileFilter[list.size()]);
	}
	
	public boolean acceptStrict(File file)
	{
		// Anything that is not a directory is rejected before any wrapped filter is asked. With no
		// matching filters, every folder is rejected too.
		if (!file.isDirectory()) {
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
