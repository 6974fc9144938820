package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.UserCancelledException;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 * Reads a map view stored as plain XML. The file is either in the current form or in the older
 * form that carries its data files inline.
 */
public class MapviewXmlInputMethod extends AbstractMapviewInputMethod {

	// XML marshalled group of DataFile
	public static final transient String FILE_GROUP_LIST_PROPERTY = "dataFiles";

	private MapviewXmlFile _file;


	/**
	 * Attempts to extract file data from the old format, in which the data files were embedded in the
	 * XML.  Problems are reported to the error reporter rather than thrown.
	 */
	private DataFileIndex unmarshalFileList(Element xmlFiles) {
		// The index is returned even when nothing could be decoded, so callers always receive an
		// index.
		DataFileIndex index = new DataFileIndex(_file);
		if (xmlFiles != null) {
			try {
				// each group holds the files of one data set; the first decoded file of a group is indexed
				List groupList = xmlFiles.getChildren();
				for (int i=0; i<groupList.size(); ++i) {
					Element xmlFileGroup = (Element)groupList.get(i);
					List fileList = xmlFileGroup.getChildren();
					if (fileList.size() != 0) {
						File[] files = new File[fileList.size()];
						// Each group is decoded into its own new temp directory, so files from
						// different groups never share a folder.
						File tempDir = FileUtils.createTempDirectory(I18n.getString("application.name"));
						for (int j=0; j<fileList.size(); ++j) {
							try {
								files[j] = JDOMUtils.decodeFile(tempDir, (Element)fileList.get(j));
							} catch (IOException e) {
								// A file that fails to decode is reported and skipped. Its slot in
								// files stays null and the loop goes on.
								ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.reading.project"), "unable to unmarshal layer data file", e);
							}
						}
						try {
							for (int j=0; j<files.length; ++j) {
								if (files[j] != null) {
									index.index(files[j]);
									break;
								}
							}
						} catch (UserCancelledException e) {
							// index() may throw UserCancelledException, which this method does not
							// declare, so it is rethrown unchecked.
							IllegalStateException cause = new IllegalStateException("this should never happen");
							cause.initCause(e);
							throw cause;
						}
					}
				}				
			} catch (IOException e) {
				// Reaching here ends processing of the remaining groups, but the groups indexed so
				// far are kept in the returned index.
				ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.reading.project"), "unable to create temp directory for MapView data files");
			}
		}
		return index;
	}

	
	public MapviewXmlInputMethod(MapviewXmlFile file) {
		super(file);
		_file = file;
	}


	/**
	 * {@inheritDoc}.
	 */
	public MapviewContents read(WorkerStatus status) throws InterruptedException, IOException {
		MapviewContents data = new MapviewContents(this);

		Element mapviewXML = JDOMUtils.read(_file.getXmlReader());
		// A root named MapView is the current format, and its data files are resolved through the
		// application-wide index.
		if (mapviewXML.getName().equals("MapView")) {
			data.setFileIndex(SciViz.getInstance().getDataFileIndex());
			data.setMarshalledData(mapviewXML);
		} else { // old file format with embedded data files
			// In the old format the root wraps both the embedded file groups and the MapView
			// element.
			data.setFileIndex(unmarshalFileList(mapviewXML.getChild(FILE_GROUP_LIST_PROPERTY)));
			data.setMarshalledData(mapviewXML.getChild("MapView"));
			data.setIncludesData(true);
		}

		// build the LayerViewList from the marshalled layer list and the data file index
		data.setMapModel(new LayerViewList(data.getMarshalledData().getChild("layerList"), data.getFileIndex(), status));
		return data;
	}
}
