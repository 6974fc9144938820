package edu.sydario.myworld.app;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Miller;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jdom.Element;

import ucar.util.prefs.XMLStore;

/**
 * Contains various preferences for the SciViz application.
 *
 * <p>
 * XML schema:
 * 
 * <pre>
 * 
 *       &lt;Preferences&gt;
 *       
 *         &lt;lookAndFeelClass&gt;javax.swing.plaf.metal.MetalLookAndFeel&lt;/lookAndFeelClass&gt;
 * 
 *         &lt;defaultProjection&gt;
 *           &lt;!-- projection marshaling --&gt;
 *         &lt;/defaultProjection&gt;
 *         
 *         &lt;mapBackgroundColor&gt;#bfefff&lt;/mapBackgroundColor&gt;
 *         
 *         &lt;measurementUnits&gt;
 *           &lt;!-- unit marshaling --&gt;
 *         &lt;/measurementUnits&gt;
 *         
 *         &lt;threddsEnabled&gt;false&lt;/threddsEnabled&gt;
 *         
 *         &lt;threddsPrefs&gt;
 *         
 *         &lt;/threddsPrefs&gt;
 *         
 *         &lt;additionalDataFolders&gt;
 *           &lt;folder&gt;<em>folder path</em>&lt;/folder&gt; <em>0 or more times</em>
 *         &lt;/additionalDataFolders&gt;
 * 
 *         &lt;arcIMSEnabled&gt;true&lt;/arcIMSEnabled&gt;
 *         
 *         &lt;heapSize&gt;
 *           &lt;!-- MemorySize marshaling --&gt;
 *         &lt;/heapSize&gt;
 * 
 *         &lt;arcIMSServers&gt;
 *           &lt;url&gt;<em>server URL</em>&lt;/url&gt; <em>0 or more times</em>
 *         &lt;/arcIMSServers&gt;
 *         
 *         &lt;wmsServers&gt;
 *           &lt;url&gt;<em>server URL</em>&lt;/url&gt; <em>0 or more times</em>
 *         &lt;/wmsServers&gt;
 * 
 *         &lt;displayWelcomeWindow&gt;true&lt;/displayWelcomeWindow&gt;
 * 
 *         &lt;bpDownloadEnabled&gt;false&lt;/bpDownloadEnabled&gt;
 *         
 *         &lt;httpProxy&gt;
 *           &lt;host&gt;<em>host name</em>&lt;/host&gt;
 *           &lt;port&gt;<em>port number</em>&lt;/port&gt;
 *         &lt;/httpProxy&gt;
 *         
 *         &lt;readDefaultServers&gt;true&lt;/readDefaultServers&gt;
 * 
 *       &lt;/Preferences&gt;
 * 
 * </pre>
 */
public class SciVizPreferences implements Cloneable {

	/**
	 * Document type of preferences files.
	 */
	public static final String PREFS_FILE_DOCTYPE = "Preferences";

	/**
	 * The name of the look-and-feel class property.
	 */
	public static final String LOOK_AND_FEEL_CLASS_PROPERTY = "lookAndFeelClass";

	/**
	 * The name of the default projection property.
	 */
	public static final String DEFAULT_PROJECTION_PROPERTY = "defaultProjection";

	/**
	 * The name of the map background color property.
	 */
	public static final String MAP_COLOR_PROPERTY = "mapBackgroundColor";

	/**
	 * The name of the measurement units property.
	 */
	public static final String MEASUREMENT_UNITS_PROPERTY = "measurementUnits";

	/**
	 * The name of the THREDDS enabled property.
	 */
	public static final String ENABLE_THREDDS_PROPERTY = "threddsEnabled";

	/**
	 * The name of the THREDDS preferences property.
	 */
	public static final String THREDDS_PREFERENCES_PROPERTY = "threddsPrefs";

	/**
	 * The name of the index folders property.
	 */
	public static final String INDEX_FOLDERS_PROPERTY = "additionalDataFolders";

	/**
	 * The name of the ArcIMS enabled property.
	 */
	public static final String ENABLE_ARCIMS_PROPERTY = "arcIMSEnabled";

	/**
	 * The name of the memory size property (Java heap size).
	 */
	public static final String MEMORY_SIZE_PROPERTY = "heapSize";

	/**
	 * Old name of the memory size property.
	 */
	public static final String OLD_MEMORY_SIZE_PROPERTY = "memorySize";

	/**
	 * Name of the ArcIMS server list property.
	 */
	public static final String ARCIMS_SERVERS_PROPERTY = "arcIMSServers";

	/**
	 * Name of the WMS server list property.
	 */
	public static final String WMS_SERVERS_PROPERTY = "wmsServers";

	/**
	 * Name of the server list server property.
	 */
	public static final String SERVER_URL_PROPERTY = "url";

	/**
	 * Property for welcome window.
	 */
	public static final String WELCOME_WINDOW_PROPERTY = "displayWelcomeWindow";

	/**
	 * Property for bit precision download.
	 */
	public static final String ENABLE_BP_PROPERTY = "bpDownloadEnabled";

	/**
	 * Http proxy property
	 */
	public static final String PROXY_PROPERTY = "httpProxy";

	/**
	 * Http proxy host property
	 */
	public static final String PROXY_HOST_PROPERTY = "host";

	/**
	 * Http proxy port property
	 */
	public static final String PROXY_PORT_PROPERTY = "port";

	/**
	 * Whether default servers should be retrieved from the server
	 */
	public static final String READ_DEFAULT_SERVERS_PROPERTY = "readDefaultServers";

	/**
	 * Default background color of the map pane.
	 */
	public static final Color DEFAULT_MAP_BACKGROUND = new Color(0xbfefff);

	/**
	 * Default for THREDDS enabled preference.
	 */
	public static final boolean DEFAULT_THREDDS_ENABLED = false;

	/**
	 * Default ArcIMS servers
	 */
	public static final String[] DEFAULT_ARCIMS_SERVERS = { "http://seamless.usgs.gov",
			"http://map.ngdc.noaa.gov",
			"http://inmap.indiana.edu",
			"http://maps.epa.state.il.us" };

	/**
	 * URL of default ArcIMS servers list
	 */
	public static String DEFAULT_ARCIMS_SERVERS_URL = System.getProperty("sciviz.arcims.servers.url", "http://prefs.example/preferences/arcims/");

	/**
	 * Default WMS servers
	 */
	public static final String[] DEFAULT_WMS_SERVERS = {
			"http://terraserver-usa.com/ogccapabilities.ashx",
			"http://nmcatalog.usgs.gov/catalogwms/base",
			"http://wms.jpl.nasa.gov/wms.cgi",
			"http://columbo.nrlssc.navy.mil/ogcwms/servlet/WMSServlet/FEMA_Maps.wms" };

	/**
	 * URL of default WMS servers list
	 */
	public static String DEFAULT_WMS_SERVERS_URL = System.getProperty("sciviz.wms.servers.url", "http://prefs.example/preferences/wms/");

	/**
	 * Default for ArcIMS enabled preference.
	 */
	public static final boolean DEFAULT_ARCIMS_ENABLED = true;

	/**
	 * Default display of welcome window.
	 */
	public static final boolean DEFAULT_WELCOME_WINDOW_ENABLED = true;

	/**
	 * Default for bit precision download enabling.
	 */
	public static final boolean DEFAULT_BP_DOWNLOAD_ENABLED = false;

	/**
	 * Thread to read list of WMS and ArcIMS servers from the Internet.
	 */
	private class ReadServersThread extends Thread {

		public void run() {

			// The proxy from these preferences is applied before any request, so both fetches go
			// through it.
			HttpClientManager.getInstance().setProxy(
					SciVizPreferences.this._httpProxy);

			try {

				List wmsServers = new ArrayList();
				GetMethod method =
						new GetMethod(DEFAULT_WMS_SERVERS_URL);
				int returnCode = 0;
				try {
				returnCode =
						HttpClientManager.getInstance().execute(method);
				if (returnCode == HttpStatus.SC_OK) {
					LineNumberReader reader =
							new LineNumberReader(
									FileUtils.createReader(method.getResponseBodyAsStream()));
					String s = null;
					// One server URL per line; blank lines are dropped.
					while ((s = reader.readLine()) != null)
						if (s.length() > 0)
							wmsServers.add(s);
					reader.close();
				} else {
					// On a non-OK status this list stays empty, which also blocks the update of
					// the ArcIMS list below.
					ErrorReporter.getInstance().reportMinorException(
							"reading default WMS servers",
							HttpClientManager.errorMsg(returnCode,
									DEFAULT_WMS_SERVERS_URL));
				}
				} finally {
					method.releaseConnection();
				}

				List arcIMSServers = new ArrayList();
				method = new GetMethod(DEFAULT_ARCIMS_SERVERS_URL);
				try {
				returnCode = HttpClientManager.getInstance().execute(method);
				if (returnCode == HttpStatus.SC_OK) {
					LineNumberReader reader =
							new LineNumberReader(
									FileUtils.createReader(method.getResponseBodyAsStream()));
					String s = null;
					while ((s = reader.readLine()) != null)
						if (s.length() > 0)
							arcIMSServers.add(s);
					reader.close();
				} else {
					ErrorReporter.getInstance().reportMinorException(
							"reading default ArcIMS servers",
							HttpClientManager.errorMsg(returnCode,
									DEFAULT_ARCIMS_SERVERS_URL));
				}
				} finally {
					method.releaseConnection();
				}

				// The models are replaced only when both fetches produced at least one line. A
				// failure or an empty reply for either list leaves both models as they were. The
				// update is posted to the event dispatch thread because the combo box models are
				// Swing state.
				if (wmsServers.size() > 0 && arcIMSServers.size() > 0)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							defaultServersLoaded(wmsServers, arcIMSServers);
						}
					});

			} catch (Throwable t) {
				ErrorReporter.getInstance().reportMinorException(
						"reading default WMS and ArcIMS servers", t);
			}

		}

	}

	private final String _lookAndFeelClassName;
	private Projection _defaultProjection;
	private final Color _mapBackgroundColor;
	private final LinearUnit _measurementUnits;
	private final boolean _threddsEnabled;
	private final XMLStore _threddsPrefs;
	private final File[] _indexFolders;
	private final boolean _arcIMSEnabled;
	private final Platform.MemorySize _memorySize;
	private final DefaultComboBoxModel _arcIMSServers;
	private final DefaultComboBoxModel _wmsServers;
	private final boolean _welcomeWindowEnabled;
	private final boolean _bpDownloadEnabled;
	private final ProxyHost _httpProxy;
	private final boolean _readDefaultServers;

	/**
	 * Constructor. Initializes attributes to defaults appropriate for the
	 * current platform.
	 */
	public SciVizPreferences() {
		// Defaults use the cross-platform look and feel and a Miller projection on WGS 84,
		// measured in meters.
		this._lookAndFeelClassName =
				UIManager.getCrossPlatformLookAndFeelClassName();
		this._defaultProjection =
				new Miller(Ellipsoid.WGS_84, new LatLonPoint.Double(0, 0),
						LinearUnit.METER, 0, 0);
		this._mapBackgroundColor = DEFAULT_MAP_BACKGROUND;
		this._measurementUnits = LinearUnit.METER;
		this._threddsEnabled = DEFAULT_THREDDS_ENABLED;
		this._threddsPrefs = new XMLStore();
		this._indexFolders = new File[0];
		this._arcIMSEnabled = DEFAULT_ARCIMS_ENABLED;
		Platform.MemorySize currentMemorySize = null;
		try {
			currentMemorySize = Platform.getInstance().getMemorySize();
		} catch (IOException ioe) {
			// When the current heap size cannot be determined, the last available size is used.
			Platform.MemorySize[] availableSizes =
					Platform.getInstance().getAvailableMemorySizes();
			currentMemorySize = availableSizes[availableSizes.length - 1];
		}
		this._memorySize = currentMemorySize;
		this._arcIMSServers =
				new DefaultComboBoxModel(DEFAULT_ARCIMS_SERVERS);
		this._wmsServers =
				new DefaultComboBoxModel(DEFAULT_WMS_SERVERS);
		this._welcomeWindowEnabled = DEFAULT_WELCOME_WINDOW_ENABLED;
		this._bpDownloadEnabled = DEFAULT_BP_DOWNLOAD_ENABLED;
		this._httpProxy = null;
		this._readDefaultServers = true;
	}

	/**
	 * Constructor from a character stream.
	 * 
	 * @param input
	 *            the character stream, with the <code>&lt;Preferences&gt;</code>
	 *            element at its root.
	 */
	public SciVizPreferences(Reader input) throws IOException {
		Element root = JDOMUtils.read(input);
		this._lookAndFeelClassName =
				JDOMUtils.getChildContentAsString(root, LOOK_AND_FEEL_CLASS_PROPERTY,
						UIManager.getCrossPlatformLookAndFeelClassName());
		this._defaultProjection =
				ProjectionList.getInstance().getProjection(root.getChild(
						DEFAULT_PROJECTION_PROPERTY));
		this._mapBackgroundColor =
				JDOMUtils.getChildContentAsColor(root, MAP_COLOR_PROPERTY,
						DEFAULT_MAP_BACKGROUND);
		this._measurementUnits =
				(LinearUnit) Unit.unmarshal(root
						.getChild(MEASUREMENT_UNITS_PROPERTY), LinearUnit.METER);
		this._threddsEnabled =
				JDOMUtils.getChildContentAsboolean(root, ENABLE_THREDDS_PROPERTY,
						DEFAULT_THREDDS_ENABLED);
		Element threddsPrefsElement =
				root.getChild(THREDDS_PREFERENCES_PROPERTY);
		if (threddsPrefsElement != null) {
			// Uses the platform default charset, the same one marshal uses to turn the saved bytes
			// into text. Each stream gets its own ByteArrayInputStream over the same bytes, so
			// reading one does not advance the other.
			byte[] prefsBytes = threddsPrefsElement.getText().getBytes();
			this._threddsPrefs =
					XMLStore.createFromInputStream(new ByteArrayInputStream(prefsBytes), new ByteArrayInputStream(prefsBytes), null);
		} else {
			this._threddsPrefs = new XMLStore();
		}
		Element additionalFolders =
				root.getChild(INDEX_FOLDERS_PROPERTY);
		if (additionalFolders != null) {
			List folderElements = additionalFolders.getChildren();
			List foldersBuilder =
					new MyArrayList(folderElements.size());
			for (int i = 0; i < folderElements.size(); i++) {
				File folder =
						JDOMUtils.getContentAsFile((Element) folderElements
								.get(i), null);
				// Folder entries that yield no file are skipped, so the array can be shorter than
				// the element list.
				if (folder != null)
					foldersBuilder.add(folder);
			}
			this._indexFolders =
					(File[]) foldersBuilder
							.toArray(new File[foldersBuilder.size()]);
		} else {
			this._indexFolders = new File[0];
		}
		this._arcIMSEnabled =
				JDOMUtils.getChildContentAsboolean(root, ENABLE_ARCIMS_PROPERTY,
						DEFAULT_ARCIMS_ENABLED);
		// The current element takes precedence. The old element is read only when the current one
		// is absent, and 512 is used when neither is present.
		if (root.getChild(MEMORY_SIZE_PROPERTY)
				== null) {
			// older files store a plain heap size; map it to the largest
			// available size below it
			int oldSize =
					JDOMUtils.getChildContentAsint(root,
							OLD_MEMORY_SIZE_PROPERTY, 512);
			Platform.MemorySize[] availableSizes =
					Platform.getInstance().getAvailableMemorySizes();
			Platform.MemorySize finalSize =
					availableSizes[availableSizes.length - 1];
			// Maps an old plain heap size onto the size just before the first entry whose heap
			// size reaches it. With sizes 128, 256, 512, 1024 and an old value of 512, the match
			// is at index 2, so index 1 (256) is chosen. If no entry reaches the old value, the
			// last entry is kept. The loop starts at 1 so that i - 1 is always a valid index. The
			// array must hold at least one entry.
			for (int i = 1; i < availableSizes.length; i++)
				if (availableSizes[i].getHeapSize() >= oldSize) {
					finalSize = availableSizes[i - 1];
					break;
				}
			this._memorySize = finalSize;
		} else {
			this._memorySize =
					new Platform.MemorySize(root
							.getChild(MEMORY_SIZE_PROPERTY));
		}
		this._welcomeWindowEnabled =
				JDOMUtils.getChildContentAsboolean(root,
						WELCOME_WINDOW_PROPERTY, DEFAULT_WELCOME_WINDOW_ENABLED);
		this._bpDownloadEnabled =
				JDOMUtils.getChildContentAsboolean(root,
						ENABLE_BP_PROPERTY, DEFAULT_BP_DOWNLOAD_ENABLED);
		if (root.getChild(PROXY_PROPERTY) != null) {
			Element httpProxyElement =
					root.getChild(PROXY_PROPERTY);
			String httpProxyHost =
					JDOMUtils.getChildContentAsString(httpProxyElement, PROXY_HOST_PROPERTY, null);
			Integer httpProxyPort =
					JDOMUtils.getChildContentAsInteger(httpProxyElement, PROXY_PORT_PROPERTY, null);
			// A proxy is set only when both host and port are present and parsed. If either is
			// missing, no proxy is used.
			if (httpProxyHost != null && httpProxyPort != null)
				this._httpProxy = new ProxyHost(httpProxyHost, httpProxyPort.intValue());
			else
				this._httpProxy = null;
		} else {
			this._httpProxy = null;
		}
		this._arcIMSServers = new DefaultComboBoxModel();
		this._wmsServers = new DefaultComboBoxModel();
		List arcIMSServerElements =
				JDOMUtils.getChildContentAsList(root, ARCIMS_SERVERS_PROPERTY);
		for (int i = 0; i < arcIMSServerElements.size(); i++)
			this._arcIMSServers.addElement(((Element) arcIMSServerElements.get(i)).getText());
		// When no server URL was stored, the built-in defaults are used. An empty saved list
		// therefore does not stay empty after a reload.
		if (this._arcIMSServers.getSize() == 0)
			for (int i = 0; i < DEFAULT_ARCIMS_SERVERS.length; i++)
				this._arcIMSServers.addElement(DEFAULT_ARCIMS_SERVERS[i]);
		List wmsServerElements =
				JDOMUtils.getChildContentAsList(root, WMS_SERVERS_PROPERTY);
		for (int i = 0; i < wmsServerElements.size(); i++)
			this._wmsServers.addElement(((Element) wmsServerElements.get(i)).getText());
		if (this._wmsServers.getSize() == 0)
			for (int i = 0; i < DEFAULT_WMS_SERVERS.length; i++)
				this._wmsServers.addElement(DEFAULT_WMS_SERVERS[i]);
		this._readDefaultServers =
				JDOMUtils.getChildContentAsboolean(root, READ_DEFAULT_SERVERS_PROPERTY, true);
		// Only this reading constructor starts the fetch. The callback can run after the
		// constructor has returned and change both server models in place. Later calls to equals,
		// marshal or a clone sharing these models may therefore see different lists.
		if (this._readDefaultServers) {
			ReadServersThread thread = new ReadServersThread();
			thread.start();
		}
	}

	/**
	 * Constructor
	 * 
	 * <p>
	 * 
	 * @param lookAndFeelClassName
	 *            look-and-feel class name
	 * @param defaultProjection
	 *            default map projection
	 * @param mapBackgroundColor
	 *            background color of the map pane
	 * @param measurementUnits
	 *            measurement units
	 * @param threddsEnabled
	 *            enabling of THREDDS
	 * @param threddsPrefs
	 *            THREDDS preferences
	 * @param indexFolders
	 *            additional folders for indexing
	 * @param arcIMSEnabled
	 *            enabling of ArcIMS
	 * @param memorySize
	 *            initial heap size to ask for
	 * @param arcIMSServers
	 *            ArcIMS servers
	 * @param wmsServers
	 *            WMS servers
	 * @param welcomeWindowEnabled
	 *            welcome window enabled
	 * @param bpDownloadEnabled
	 *            bit precision download option enabled
	 * @param httpProxy
	 *            HTTP proxy (may be null)
	 * @param readDefaultServers
	 *            whether to read default servers from the Internet
	 */
	public SciVizPreferences(
			String lookAndFeelClassName,
			Projection defaultProjection,
			Color mapBackgroundColor,
			LinearUnit measurementUnits,
			boolean threddsEnabled,
			XMLStore threddsPrefs,
			File[] indexFolders,
			boolean arcIMSEnabled,
			Platform.MemorySize memorySize,
			DefaultComboBoxModel arcIMSServers,
			DefaultComboBoxModel wmsServers,
			boolean welcomeWindowEnabled,
			boolean bpDownloadEnabled,
			ProxyHost httpProxy,
			boolean readDefaultServers) {
		// Arguments are stored by reference without copies. The server models passed in are the
		// ones later changed and marshaled.
		this._lookAndFeelClassName = lookAndFeelClassName;
		this._defaultProjection = defaultProjection;
		this._mapBackgroundColor = mapBackgroundColor;
		this._measurementUnits = measurementUnits;
		this._threddsEnabled = threddsEnabled;
		this._threddsPrefs = threddsPrefs;
		this._indexFolders = indexFolders;
		this._arcIMSEnabled = arcIMSEnabled;
		this._memorySize = memorySize;
		this._arcIMSServers = arcIMSServers;
		this._wmsServers = wmsServers;
		this._welcomeWindowEnabled = welcomeWindowEnabled;
		this._bpDownloadEnabled = bpDownloadEnabled;
		this._httpProxy = httpProxy;
		this._readDefaultServers = readDefaultServers;
	}

	/**
	 * Gets the fully-qualified class name of the look-and-feel to use.
	 * 
	 * @return fully-qualified class name of the look-and-feel to use.
	 */
	public String getLookAndFeelClassName() {
		return this._lookAndFeelClassName;
	}

	/**
	 * Gets the default map projection.
	 */
	public Projection getDefaultProjection() {
		return this._defaultProjection;
	}

	/**
	 * Gets the default color of the map pane.
	 */
	public Color getMapBackgroundColor() {
		return this._mapBackgroundColor;
	}

	/**
	 * Gets the default measurement units.
	 */
	public LinearUnit getMeasurementUnits() {
		return this._measurementUnits;
	}

	/**
	 * Indicates whether to use THREDDS.
	 */
	public boolean isThreddsEnabled() {
		return this._threddsEnabled;
	}

	/**
	 * Indicates whether to use ArcIMS.
	 */
	public boolean isArcIMSEnabled() {
		return this._arcIMSEnabled;
	}

	/**
	 * Get the initial heap size to ask for.
	 */
	public Platform.MemorySize getMemorySize() {
		return this._memorySize;
	}

	/**
	 * Gets THREDDS preferences.
	 */
	public XMLStore getThreddsPrefs() {
		return this._threddsPrefs;
	}

	/**
	 * Gets the list of ArcIMS servers.
	 */
	public DefaultComboBoxModel getArcIMSServers() {
		return this._arcIMSServers;
	}

	/**
	 * Gets the list of WMS servers.
	 */
	public DefaultComboBoxModel getWMSServers() {
		return this._wmsServers;
	}

	/**
	 * Get the location of additional data folders to index.
	 */
	public File[] getFoldersToIndex() {
		// A zero-length array cannot be modified, so it is returned as is. Any other array is
		// copied so callers cannot change the stored folders.
		if (this._indexFolders.length == 0)
			return this._indexFolders;
		File[] copy = new File[this._indexFolders.length];
		System.arraycopy(this._indexFolders, 0, copy, 0,
				this._indexFolders.length);
		return copy;
	}

	/**
	 * Indicates whether the welcome window should be displayed on start-up.
	 */
	public boolean isWelcomeWindowEnabled() {
		return this._welcomeWindowEnabled;
	}

	/**
	 * Indicates whether the bit precision download option should be enabled.
	 */
	public boolean isBPDownloadEnabled() {
		return this._bpDownloadEnabled;
	}

	/**
	 * Indicates the HTTP proxy (may return null).
	 */
	public ProxyHost getHttpProxy() {
		return this._httpProxy;
	}

	/**
	 * Indicates whether default servers should be read from the Internet.
	 */
	public boolean getReadDefaultServers() {
		return this._readDefaultServers;
	}

	/**
	 * Server lists are compared element by element in order, after the size checks keep the loops
	 * in range. The THREDDS preferences are not part of the comparison, and a null proxy equals
	 * only a null proxy.
	 */
	public boolean equals(Object o) {
		if (o instanceof SciVizPreferences) {
			SciVizPreferences other = (SciVizPreferences) o;
			if (!other._lookAndFeelClassName.equals(this._lookAndFeelClassName)
					|| !other._defaultProjection.equals(this._defaultProjection)
					|| !other._mapBackgroundColor.equals(this._mapBackgroundColor)
					|| !other._measurementUnits.equals(this._measurementUnits)
					|| other._threddsEnabled != this._threddsEnabled
					|| other._arcIMSEnabled != this._arcIMSEnabled
					|| !other._memorySize.equals(this._memorySize)
					|| other._welcomeWindowEnabled != this._welcomeWindowEnabled
					|| other._bpDownloadEnabled != this._bpDownloadEnabled
					|| !Arrays.equals(other._indexFolders, this._indexFolders)
					|| other._arcIMSServers.getSize() != this._arcIMSServers.getSize()
					|| other._wmsServers.getSize() != this._wmsServers.getSize()
					|| (other._httpProxy == null ? this._httpProxy != null : !other._httpProxy.equals(this._httpProxy))
					|| other._readDefaultServers != this._readDefaultServers)
				return false;
			for (int i = 0; i < this._arcIMSServers.getSize(); i++)
				if (!other._arcIMSServers.getElementAt(i).equals(this._arcIMSServers.getElementAt(i)))
					return false;
			for (int i = 0; i < this._wmsServers.getSize(); i++)
				if (!other._wmsServers.getElementAt(i).equals(this._wmsServers.getElementAt(i)))
					return false;
			return true;
		}
		return false;
	}

	/**
	 * Writes this object to the specified character stream.
	 * 
	 * @throws IOException
	 *             if a problem occurs.
	 */
	public void write(Writer output) throws IOException {
		// The root element is named Preferences, the layout the reading constructor expects.
		JDOMUtils.write(marshal(new Element(PREFS_FILE_DOCTYPE)), output);
	}

	/**
	 * Marshals these preferences into an XML element.
	 * 
	 * @return reference to <code>target</code>
	 */
	public Element marshal(Element target) {
		target.addContent(JDOMUtils.createElement(LOOK_AND_FEEL_CLASS_PROPERTY,
				this._lookAndFeelClassName));
		target.addContent(this._defaultProjection
				.marshal(new Element(DEFAULT_PROJECTION_PROPERTY)));
		target
				.addContent(JDOMUtils.createElement(MAP_COLOR_PROPERTY,
						this._mapBackgroundColor));
		target.addContent(this._measurementUnits
				.marshal(new Element(MEASUREMENT_UNITS_PROPERTY)));
		target
				.addContent(JDOMUtils.createElement(ENABLE_THREDDS_PROPERTY,
						this._threddsEnabled));
		Element threddsPrefsElement =
				new Element(THREDDS_PREFERENCES_PROPERTY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			this._threddsPrefs.save(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decodes with the platform default charset to match the reading constructor. A save
		// failure is not propagated, and the element gets whatever bytes were written before it.
		threddsPrefsElement.addContent(new String(out.toByteArray()));
		target.addContent(threddsPrefsElement);
		Element additionalFolders =
				new Element(INDEX_FOLDERS_PROPERTY);
		for (int i = 0; i < this._indexFolders.length; i++)
			additionalFolders.addContent(JDOMUtils.createElement("folder",
					this._indexFolders[i]));
		target.addContent(additionalFolders);
		target
				.addContent(JDOMUtils.createElement(ENABLE_ARCIMS_PROPERTY,
						this._arcIMSEnabled));
		target.addContent(this._memorySize
				.marshal(new Element(MEMORY_SIZE_PROPERTY)));
		Element arcIMSServers =
				new Element(ARCIMS_SERVERS_PROPERTY);
		for (int i = 0; i < this._arcIMSServers.getSize(); i++)
			arcIMSServers.addContent(JDOMUtils.createElement(SERVER_URL_PROPERTY,
					this._arcIMSServers.getElementAt(i).toString()));
		target.addContent(arcIMSServers);
		Element wmsServers =
				new Element(WMS_SERVERS_PROPERTY);
		for (int i = 0; i < this._wmsServers.getSize(); i++)
			wmsServers.addContent(JDOMUtils.createElement(SERVER_URL_PROPERTY,
					this._wmsServers.getElementAt(i).toString()));
		target.addContent(wmsServers);
		target
				.addContent(JDOMUtils.createElement(WELCOME_WINDOW_PROPERTY,
						this._welcomeWindowEnabled));
		target.addContent(JDOMUtils.createElement(ENABLE_BP_PROPERTY,
				this._bpDownloadEnabled));
		// The proxy element is written only when a proxy is set. Its absence reads back as no
		// proxy.
		if (this._httpProxy != null) {
			Element httpProxyElement =
					new Element(PROXY_PROPERTY);
			httpProxyElement.addContent(JDOMUtils.createElement(PROXY_HOST_PROPERTY,
					this._httpProxy.getHostName()));
			httpProxyElement.addContent(JDOMUtils.createElement(PROXY_PORT_PROPERTY,
					this._httpProxy.getPort()));
			target.addContent(httpProxyElement);
		}
		target.addContent(JDOMUtils.createElement(READ_DEFAULT_SERVERS_PROPERTY,
				this._readDefaultServers));
		return target;
	}

	/**
	 * Callback to take care of the situation where the default servers have
	 * been read from the Internet.
	 * 
	 * @param wmsServers
	 *            list of default WMS servers
	 * @param arcIMSServers
	 *            List of default ArcIMS servers
	 */
	private void defaultServersLoaded(List wmsServers, List arcIMSServers) {
		// Removes every copy of each built-in default and of each fetched server, then puts the fetched servers in front in
		// their fetched order. User-added entries keep their relative order behind them. With a
		// model of [A, D1, B], where D1 is a default, and fetched [X, Y], the result is [X, Y, A,
		// B].
		for (int i = 0; i < DEFAULT_WMS_SERVERS.length; i++) {
			String defaultServer = DEFAULT_WMS_SERVERS[i];
			// Scans backwards so that removeElementAt does not shift entries that have not been
			// visited yet.
			for (int j = this._wmsServers.getSize() - 1; j >= 0; j--)
				if (this._wmsServers.getElementAt(j).equals(defaultServer))
					this._wmsServers.removeElementAt(j);
		}
		for (int i = 0; i < wmsServers.size(); i++)
			removeAllCopies(this._wmsServers, wmsServers.get(i));
		for (int i = 0; i < wmsServers.size(); i++)
			this._wmsServers.insertElementAt(wmsServers.get(i), i);
		for (int i = 0; i < DEFAULT_ARCIMS_SERVERS.length; i++) {
			String defaultServer = DEFAULT_ARCIMS_SERVERS[i];
			for (int j = this._arcIMSServers.getSize() - 1; j >= 0; j--)
				if (this._arcIMSServers.getElementAt(j).equals(defaultServer))
					this._arcIMSServers.removeElementAt(j);
		}
		for (int i = 0; i < arcIMSServers.size(); i++)
			removeAllCopies(this._arcIMSServers, arcIMSServers.get(i));
		for (int i = 0; i < arcIMSServers.size(); i++)
			this._arcIMSServers.insertElementAt(arcIMSServers.get(i), i);
	}

	private static void removeAllCopies(DefaultComboBoxModel model, Object value) {
		for (int j = model.getSize() - 1; j >= 0; j--)
			if (model.getElementAt(j).equals(value))
				model.removeElementAt(j);
	}

	/**
	 * Clones this object. The clone is identical to this, with the exception
	 * that the default projection is cloned.
	 */
	public Object clone() {
		// The copy shares the server models, THREDDS store and folder array with this object. Only
		// the projection is duplicated, which is why that field is not final.
		try {
			SciVizPreferences copy =
					(SciVizPreferences) super.clone();
			copy._defaultProjection =
					(Projection) copy._defaultProjection.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			InternalError err =
					new InternalError("this should never happen");
			err.initCause(e);
			throw err;
		}
	}

}
