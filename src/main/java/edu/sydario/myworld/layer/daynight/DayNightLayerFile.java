/*
 * Connects day/night layer files, which use the "dnt" extension, to the layer input and output
 * framework. getInputMethod builds an Input, which swaps a default layer name for a localized one
 * and gives the layer world-wide extents. Input's getOutputMethod returns an Output aimed at the
 * same file, so a loaded layer is saved back to where it came from. Output accepts only day/night
 * views, delegates saving to its superclass, and then makes sure the file exists on disk.
 */
package edu.sydario.myworld.layer.daynight;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

/**
 * Stores the settings of a DayNightLayer.
 *
 */
public final class DayNightLayerFile
		extends AbstractLayerDataFile {

	/**
	 * The file extension for day/night layer files.
	 */
	public static final String DAYNIGHT_FILE_EXTENSION = "dnt";

	/**
	 * A file filter for day/night layer files.
	 */
	public static final AbstractFileFilter FILE_FILTER = 
			new ExtensionFileFilter(I18n.getString("filetype.daynight"), AbstractFileFilter.FILES_ONLY, new String[] {DAYNIGHT_FILE_EXTENSION});

	public static final class Input
			extends AbstractLayerInputMethod {

		public Input(DayNightLayerFile dayNightFile)
				throws IOException {
			super(dayNightFile);
			// When the layer name is just the file's name, a localized generic layer name replaces
			// it.
			if (getLayerName().equals(dayNightFile.getName()))
				setLayerName(I18n.getString("layer.daynight.name"));
			// Extents are fixed to the whole world instead of being taken from file data.
			setExtents(LatLonRect.WORLD_EXTENTS);
		}

		public LayerOutputMethod getOutputMethod() {
			Output output = new Output();
			output.setOutputFile(getFile());
			return output;
		}
	}

	public static final class Output
			extends AbstractLayerOutputMethod {

		public Output() {
			super(I18n.getString("outputmethod.daynight"));
		}

		public String getFileExtension() {
			return DAYNIGHT_FILE_EXTENSION;
		}

		public boolean canSave(LayerView view) {
			return (view instanceof DayNightLayerView);
		}

		public void saveLayer(LayerView layerView, boolean showSaveDetailsDialog)
				throws IOException {
			// The output file is cast to DayNightLayerFile after the superclass save, so an output
			// file of any other type throws ClassCastException here.
			super.saveLayer(layerView, showSaveDetailsDialog);
			((DayNightLayerFile) _outputFile).ensureExists();
		}

	}

	public DayNightLayerFile(File file) {
		super(file);
	}

	public void ensureExists()
			throws IOException {
		// createNewFile makes an empty file and throws IOException when it cannot, for instance if
		// the parent directory is missing.
		if (!_dataFile.exists())
			_dataFile.createNewFile();
	}

	/*
	 * Input Methods
	 */

	public LayerInputMethod getInputMethod()
			throws IOException {
		return new Input(this);
	}

	/*
	 * Icon
	 */

	public Icon getIcon(boolean look) {
		// The look argument is ignored; the same icon is returned in every case.
		return ImageFactory.getImageIcon("files/DayNight18.gif");
	}

}
