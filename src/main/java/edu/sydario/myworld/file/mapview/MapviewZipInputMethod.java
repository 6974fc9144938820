package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.UserCancelledException;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapviewZipInputMethod extends AbstractMapviewInputMethod {

	// name of the ZIP file group containing the marshalled MapViewModel
	public static final transient String XML_DATA_GROUP_NAME = "mapData";

	// name of the ZIP file entry containing the marshalled MapViewModel
	public static final transient String XML_DATA_FILE_NAME = "data.xml";

	private MapviewZipFile _file;


	/**
	 * Entries are named group/file, and the group is the part before the first slash.
	 */
	private static String getGroupName(ZipEntry entry) {
		String path = entry.getName();
		return path.substring(0, path.indexOf("/"));
	}


	/**
	 * Returns everything after the first slash. A name with no slash is returned whole, since
	 * indexOf gives -1 and the start becomes 0.
	 */
	private static String getEntryName(ZipEntry entry) {
		String path = entry.getName();
		return path.substring(path.indexOf("/") + 1, path.length());
	}

	/**
	 * Throws if the file does not lie within the given directory.
	 */
	private static void checkInside(File f, File dir) throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base + File.separator)) {
			throw new IOException("archive entry outside of target directory: " + f.getPath());
		}
	}

	/**
	 * Attempts to decode a data file stored in a zip archive.  
	 * @param archiveIn the <code>ZipInputStream</code> to read from.
	 * @param entry the entry in the archive to be decoded.
	 * @param tempDir a directory in which the archived file will be written.
	 * @throws IOException if there is a problem writing the file
	 */
	private static File decodeFile(ZipInputStream archiveIn, 
								   ZipEntry entry,
								   File tempDir) throws IOException {

		String entryName = getEntryName(entry);
		if (entry.isDirectory()) {
			if (!entryName.endsWith("/")) {
				entryName = entryName + "/";
			}
			File dir = new File(tempDir, entryName);
			checkInside(dir, tempDir);
			dir.mkdirs();
			return dir;
		}

		File f = new File(tempDir, entryName);
		checkInside(f, tempDir);
		// The zip stream is positioned at this entry, so the copy stops at the end of the entry's
		// data.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
		try {
			FileUtils.write(archiveIn, out);
		} finally {
			out.close();
		}
		return f;
	}


	public MapviewZipInputMethod(MapviewZipFile file) {
		super(file);
		_file = file;
	}

	/**
	 * {@inheritDoc}.
	 */
	public MapviewContents read(WorkerStatus status) throws InterruptedException, IOException {
		MapviewContents contents = new MapviewContents(this);
		contents.setFileIndex(new DataFileIndex(_file));

		ZipInputStream zin = _file.getZipInputStream();
		try {
			ZipEntry entry = zin.getNextEntry();
			while (entry != null) {
				// what kind of a file are we dealing with?
				String groupName = getGroupName(entry);
				// marshalled MapView data
				if (groupName.equals(XML_DATA_GROUP_NAME)) {
					String entryName = getEntryName(entry);
					if (entryName.equals(XML_DATA_FILE_NAME)) {
						contents.setMarshalledData(JDOMUtils.read(new InputStreamReader(zin) {
							public void close() throws IOException {} // don't close the zip file until the end
						}));
						// Keeps the current name when mapName is absent.
						setName(JDOMUtils.getChildContentAsString(contents.getMarshalledData(), "mapName", getName()));
					}
					entry = zin.getNextEntry();
				} else { // data file ... need to read all the files in the group first
					// One temp directory per group keeps the files of that group side by side.
					File tempDir = FileUtils.createTempDirectory(I18n.getString("application.name"));
					// extract all entries of this group; only the first one is indexed
					File indexed = null;
					String entryGroup = groupName;
					// Consumes entries until the group name changes, leaving the next group's
					// first entry in entry for the outer loop. At the end of the archive the empty
					// string ends this loop.
					while (entryGroup.equals(groupName)) {
						File group = decodeFile(zin, entry, tempDir);
						// Only the first entry of each group is indexed, and the rest are just
						// extracted next to it.
						if (indexed == null) {
							try {
								contents.getFileIndex().index(group);
							} catch (UserCancelledException e) {
								IllegalStateException cause = new IllegalStateException("this should never happen");
								cause.initCause(e);
								throw cause;
							}
							indexed = group;
						}
						entry = zin.getNextEntry();
						entryGroup = entry != null ? getGroupName(entry) : "";
					}
				}
			}
		} finally {
			// The stream is closed only here, because the XML reader's close was suppressed so
			// later entries stay readable.
			zin.close();
		}

		// build the LayerViewList from the marshalled layer list and the data file index
		contents.setMapModel(new LayerViewList(contents.getMarshalledData().getChild("layerList"), contents.getFileIndex(), status));
		contents.setIncludesData(true);
		return contents;
	}
}
