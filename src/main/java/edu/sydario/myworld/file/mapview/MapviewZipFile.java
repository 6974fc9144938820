/*
 * Represents a MapView archive with the mpz extension: it opens the stored data file as a buffered
 * zip stream and hands reading to a zip input method built on itself.
 */
package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.util.I18n;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class MapviewZipFile extends AbstractMapviewDataFile {

	public static final transient String FILE_EXTENSION = "mpz";

	public static final AbstractFileFilter FILE_FILTER = new ExtensionFileFilter(I18n.getString("filetype.mapview.mpz"), AbstractFileFilter.FILES_ONLY, new String[]{FILE_EXTENSION});


	public MapviewZipFile(File zipFile) {
		super(zipFile);
	}

	/**
	 * Each call opens a new stream on the file, which the caller must close.
	 */
	public ZipInputStream getZipInputStream() throws IOException {
		return new ZipInputStream(new BufferedInputStream(new FileInputStream(_dataFile)));
	}

	public MapviewInputMethod getInputMethod() {
		return new MapviewZipInputMethod(this);
	}
}
