/*
 * Keeps a mapview's included files as an ordered list of IncludedFile entries and shows them as a
 * two-column table of file name and description. It loads from a tab-separated list and a files
 * directory. save writes the list back, copies in any entry stored elsewhere and deletes files no
 * longer listed. Edits set a needs-saving flag that a completed save clears.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

public final class IncludedFileList extends AbstractTableModel implements Cloneable
{
	private List _files;
	private ChangeSupport _changeSupport;
	/**
	 * Set by add, remove and setValueAt through modifiedNotify, and cleared only when save
	 * finishes without a write error.
	 */
	private boolean _needsSaving;

	public IncludedFileList()
	{
		_files = new MyArrayList();
	    _changeSupport = new ChangeSupport(this);
		_needsSaving = false;
	}

	public IncludedFileList(Reader in, File filesDir) throws IOException
	{
		this();
		LineNumberReader lnr = new LineNumberReader(in);
		try {	
			// Each line is a file name, optionally followed by a tab and a description. A line
			// "map.png" gets the description "map.png". A line naming a missing file, or a file
			// outside filesDir, is skipped without error.
			for (String line = null; ((line = lnr.readLine()) != null); ) {
				StringTokenizer st = new StringTokenizer(line, "\t");
				String fileName = st.nextToken();
				String description = (st.hasMoreTokens() ? st.nextToken() : fileName);
				
				File f = new File(filesDir, fileName);
				if (isWithin(filesDir, f) && f.exists()) {
					_files.add(new IncludedFile(f.toURL(), description));
				}
			}
		} finally {
			lnr.close();
		}
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved before the check. A separator is
	 * appended to the base so that a sibling with the same prefix does not match. With base
	 * "/m/files/", "/m/files/a" passes and "/m/files2/a" fails.
	 */
	private static boolean isWithin(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public void save(Writer out, File filesDir) throws IOException
	{
		// The directory's URL form tells entries already stored there from entries that must be
		// copied in.
		String filesDirPath = filesDir.toURL().toString();
		PrintWriter pw = new PrintWriter(out);
		try {	
			for (int i = 0; i < size(); i++) {
				// Entries are stored by file name alone, so the name written here is also the name
				// a copied file gets in filesDir.
				String fileName = FileUtils.getFileName(get(i).getURL());
				
				//Write file name and description
				pw.print(fileName);
				pw.print("\t");
				pw.print(get(i).getDescription());
				pw.println();

				//Copy anything stored outside the files directory over
				if (!get(i).getURL().toString().startsWith(filesDirPath)) {
					// Copying comes before the pruning pass below, so a file just copied already
					// has a matching name in the list and is kept.
					InputStream in = new BufferedInputStream(get(i).getURL().openStream());
					try {
						OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(filesDir, fileName)));
						try {
							FileUtils.write(in, os);
						} finally {
							os.close();
						}
					} finally {
						in.close();
					}
				}
			}
			//Delete any files not found in file list
			File[] list = filesDir.listFiles();
			// A file in filesDir survives only if some entry has the same file name. Any other
			// file is deleted, including one whose entry was removed.
			for (int i=0; i < list.length; i++) {
				String fileName = FileUtils.getFileName(list[i].toURL());
				
				boolean inList = false;
				for (int j=0; j<size(); j++) {
					if (fileName.equals(FileUtils.getFileName(get(j).getURL()))) {
						inList = true;
						break;
					}
				}
				if (!inList) {
					list[i].delete();
				}
			}
			// PrintWriter hides write errors, so checkError is where a failed write of the list
			// shows up. savedNotify is reached only when no error was seen.
			if (pw.checkError()) {
				throw new IOException("Error writing the included file list");
			}
			savedNotify();
		} finally {
			pw.close();
		}
	}

	public void addChangeListener(ChangeListener l)
	{
		_changeSupport.addListener(l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		_changeSupport.removeListener(l);
	}
	
	public int size()
	{
		return _files.size();
	}

	public IncludedFile get(int idx)
	{
		return (IncludedFile)_files.get(idx);
	}

	/**
	 * Duplicates are judged by file name only. When one exists, the user chooses replace or
	 * cancel. Response 0 is the first option, replace, and any other response leaves the list
	 * unchanged. On replace the old row is removed and the new entry is appended at the end, not
	 * put in the old position.
	 */
	public void add(IncludedFile include)
	{
		//Check if name exists in the data model.
		IncludedFile existing = null;
		String name = FileUtils.getFileName(include.getURL());
		for (int i=0; i<size(); i++) {
			if (name.equals(FileUtils.getFileName(get(i).getURL()))) {
				existing = get(i);
				break;
			}
		}
		if (existing != null) {
			String replace = I18n.getString("layerlist.dialog.duplicatefile.option.replace"); //$NON-NLS-1$
			String cancel = I18n.getString("dialog.button.cancel"); //$NON-NLS-1$
			String[] options = new String[] { replace, cancel };
			
			String message = I18n.getString("layerlist.dialog.duplicatefile.message", name); //$NON-NLS-1$
			String title = I18n.getString("layerlist.dialog.duplicatefile.title"); //$NON-NLS-1$
			
			int response = WindowManager.getInstance().showOptionDialog(message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
				null, options, cancel);
			
			if (response != 0) {
				//They chose cancel
				return;				
			}
			int existingIdx = _files.indexOf(existing);
			_files.remove(existingIdx);
			// The delete event fires before the insert, so table listeners see row indices that
			// match the list at each step.
			fireTableRowsDeleted(existingIdx, existingIdx);
		}
		
		int loc = _files.size();
		_files.add(include);
		fireTableRowsInserted(loc, loc);
		modifiedNotify();
		_changeSupport.fireChange();
	}
	
	/**
	 * Updates the flag and the table listeners but fires no ChangeListener event.
	 */
	public void remove(int idx)
	{
		_files.remove(idx);
		modifiedNotify();
		fireTableRowsDeleted(idx, idx);
	}

	public boolean needsSaving()
	{
		return _needsSaving;
	}

	public void modifiedNotify()
	{
		_needsSaving = true;
	}
	
	public void savedNotify()
	{
		_needsSaving = false;
	}

	/**
	 * Compares only the entry lists, and through them each entry's URL and description. Listeners
	 * and the needs-saving flag play no part.
	 */
	public boolean equals(Object obj)
	{
		return (obj != null && 
			(obj instanceof IncludedFileList) &&
			(((IncludedFileList)obj)._files.equals(_files)));
	}

	public Object clone()
	{
		try {
			IncludedFileList o = (IncludedFileList)super.clone();
			// super.clone shares the listener list, the change support and the entry list. Replacing
			// them keeps the clone's table events, change events and entry edits away from the original.
			o.listenerList = new EventListenerList();  //readjust listeners
			o._changeSupport = new ChangeSupport(o);
			//clone elements
			o._files = new MyArrayList();
			for (int i = 0; i < _files.size(); i++) {
				// Each entry is cloned so that editing a description in the copy leaves the
				// original's entry unchanged.
				o._files.add(((IncludedFile)_files.get(i)).clone());
			}
			return o;
		} catch (CloneNotSupportedException ex) {
			throw (InternalError) new InternalError("this should never happen").initCause(ex);
		}
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex)
	{
		return (columnIndex == 0 ? 
				I18n.getString("map.files.label.file") : //$NON-NLS-1$
				I18n.getString("map.files.label.name")); //$NON-NLS-1$
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int columnIndex)
	{
		return String.class;
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return _files.size();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return 2;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		IncludedFile file = (IncludedFile)_files.get(rowIndex);
		return columnIndex == 0 ? 
				FileUtils.getFileName(file.getURL()) : 
				file.getDescription();
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return (columnIndex == 1); //Only descriptions can be changed
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#setValueAt(Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// The description is set whatever columnIndex is. isCellEditable admits only column 1, so
		// table edits arrive only for that column.
		IncludedFile file = (IncludedFile)_files.get(rowIndex);
		file.setDescription((String)aValue);
		modifiedNotify();
		fireTableRowsUpdated(rowIndex, rowIndex);
	}
}
