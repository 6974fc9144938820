/*
 * Holds per-operating-system settings as a singleton, which initialize builds and getInstance
 * returns; getInstance gives null until initialize has run. The constructor picks Mac OS X,
 * Windows or otherwise Unix from os.name. It then loads that system's resource bundle for font and
 * keystroke lookups, sets its system properties, starts an optional helper by reflection, fills
 * the memory size menu and creates the shared license folder. The maximum heap is read and written
 * in the launcher's configuration: a .vmoptions file beside the launcher, or the bundle's
 * Info.plist on Mac OS X, both located through system properties.
 */
package edu.sydario.myworld.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

import org.jdom.Element;
import org.jdom.Text;

public final class Platform {
	private static final long DEFAULT_INITIAL_SIZE = 84 * 1024 * 1024L;

	private static final long DEFAULT_MAXIMUM_SIZE = 512 * 1024 * 1024L;

	private static final String SIZE_NAME_PROPERTY = "name";

	private static final String HEAP_SIZE_PROPERTY = "heapSize";

	/**
	 * A memory menu entry: a display label and the maximum heap it stands for in megabytes, which
	 * getMemorySize and setMemorySize convert with 1024 * 1024.
	 */
	public static class MemorySize {
		private final String _name;

		private final int _heapSize;

		protected MemorySize(String name, int heapSize) {
			_name = name;
			_heapSize = heapSize;
		}

		public MemorySize(Element element) {
			_name = JDOMUtils.getChildContentAsString(element, SIZE_NAME_PROPERTY,
					"Unknown");
			// Unknown and 512 are passed as the defaults.
			_heapSize = JDOMUtils.getChildContentAsint(element, HEAP_SIZE_PROPERTY, 512);
		}

		public String toString() {
			return _name;
		}

		public int getHeapSize() {
			return _heapSize;
		}

		public Element marshal(Element element) {
			element.addContent(JDOMUtils.createElement(SIZE_NAME_PROPERTY, _name));
			element.addContent(JDOMUtils.createElement(HEAP_SIZE_PROPERTY, _heapSize));

			return element;
		}

		/**
		 * Only the heap size is compared, so entries with different labels but equal heaps are
		 * equal.
		 */
		public boolean equals(Object object) {
			return object != null && object instanceof MemorySize
					&& ((MemorySize) object)._heapSize == _heapSize;
		}
	}

	private static Platform _instance = null;

	/**
	 * The field is assigned only after the constructor succeeds, so a MissingResourceException for
	 * the bundle leaves any earlier instance in place.
	 */
	public static void initialize(String appHome, String userHome)
			throws MissingResourceException {
		_instance = new Platform(appHome, userHome);
	}

	public static Platform getInstance() {
		return _instance;
	}

	private String _appFolderPath;

	private URI _appFolderURI;

	private String _homeDirectoryPath;

	private ResourceBundle _resources;

	private boolean _isMacOSX = false;

	private boolean _isWindows = false;

	private boolean _isUnix = false;

	private MemorySize[] _memorySizes;

	private File _sharedLicenseFolder;

	private Platform(String appFolderPath, String homeDirectoryPath)
			throws MissingResourceException {
		_appFolderPath = appFolderPath;
		_appFolderURI = new File(_appFolderPath).toURI();
		_homeDirectoryPath = homeDirectoryPath;

		String osname = System.getProperty("os.name", "");
		if (osname.equalsIgnoreCase("Mac OS X")) {
			_isMacOSX = true;
			_resources = ResourceBundle.getBundle("edu.sydario.myworld.app.MacOSX");

			// Swing and AWT read these properties when the toolkit starts, so they take effect
			// only if set before any window exists.
			System.setProperty("apple.awt.showGrowBox", "true");
			System.setProperty("apple.awt.antialiasing", "false");
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.interpolation", "nearestneighbor");
			System.setProperty("apple.awt.rendering", "speed");
			// instantiate the Mac application adapter reflectively, since it may not
			// be on the classpath
			try {
				Class clazz = Class.forName("edu.sydario.myworld.app.MacAppAdapter");
				// Any failure, including the class being absent, is only printed, and startup
				// continues without the adapter.
				clazz.newInstance();
			} catch (Exception e) {
				System.err.println("MacAppAdapter not installed");
			}

			// Keep these in ascending heap order, because getMemorySize returns the first entry
			// whose heap is at least the configured one.
			_memorySizes = new MemorySize[] { new MemorySize("128 MB", 48),
					new MemorySize("256 MB", 144), new MemorySize("384 MB", 236),
					new MemorySize("512 MB", 327), new MemorySize("640 MB", 444),
					new MemorySize("> 640 MB", 512) };

			_sharedLicenseFolder = new File(
					"/Library/Application Support/Northwestern/My World GIS/");
		} else if (StringUtils.hasSubstring(osname, "Windows", true)) {
			_isWindows = true;
			_resources = ResourceBundle.getBundle("edu.sydario.myworld.app.MSWindows");

			System.setProperty("sun.java2d.forceddvram", "true");
			try {
				// Calls the static getFileOpenListener() reflectively and runs the returned
				// Runnable on a daemon thread, which does not hold the JVM open at exit.
				Thread thread = new Thread((Runnable) Class.forName(
						"edu.sydario.myworld.app.MSWindowsFileOpener").getMethod(
						"getFileOpenListener", (Class[]) null).invoke(null,
						(Object[]) null));
				thread.setDaemon(true);
				thread.start();
			} catch (Exception e) {
				System.err.println("MSWindowsFileOpener not installed");
			}
			_memorySizes = new MemorySize[] { new MemorySize("128 MB", 66),
					new MemorySize("256 MB", 162), new MemorySize("384 MB", 252),
					new MemorySize("512 MB", 343), new MemorySize("640 MB", 453),
					new MemorySize("> 640 MB", 512) };
			// Resolved against the parent of the home directory, so its top folder is a sibling of
			// the home directory.
			_sharedLicenseFolder = new File(new File(_homeDirectoryPath).getParentFile(),
					"All Users/Application Data/Northwestern/My World GIS/");
		} else {
			_isUnix = true;
			_resources = ResourceBundle.getBundle("edu.sydario.myworld.app.Unix");

			_memorySizes = new MemorySize[] { new MemorySize("> 128 MB", 512) };
			_sharedLicenseFolder = new File("/usr/share/myworld/");
		}

		_sharedLicenseFolder.mkdirs();
	}

	public String getApplicationFolderPath() {
		return _appFolderPath;
	}

	public URI getApplicationFolderURI() {
		return _appFolderURI;
	}

	public String getHomeDirectoryPath() {
		return _homeDirectoryPath;
	}

	public File getSharedLicenseFolder() {
		return _sharedLicenseFolder;
	}

	public String getDefaultFontName() {
		return _resources.getString("font.default.name");
	}

	/**
	 * reference is a bundle key whose value uses KeyStroke.getKeyStroke text syntax; an absent key
	 * makes getString throw MissingResourceException.
	 */
	public KeyStroke getKeyStroke(String reference) {
		return KeyStroke.getKeyStroke(_resources.getString(reference));
	}

	/**
	 * Returns both the old-style and the extended mask bit of a modifier key. The two bits are
	 * distinct, so their sum equals their OR. Key codes that are not modifiers give 0.
	 */
	public int getModifierMask(int keycode) {
		switch (keycode) {
		case KeyEvent.VK_SHIFT:
			return InputEvent.SHIFT_MASK + InputEvent.SHIFT_DOWN_MASK;
		case KeyEvent.VK_CONTROL:
			return InputEvent.CTRL_MASK + InputEvent.CTRL_DOWN_MASK;
		case KeyEvent.VK_ALT:
			return InputEvent.ALT_MASK + InputEvent.ALT_DOWN_MASK;
		case KeyEvent.VK_META:
			return InputEvent.META_MASK + InputEvent.META_DOWN_MASK;
		case KeyEvent.VK_ALT_GRAPH:
			return InputEvent.ALT_GRAPH_MASK + InputEvent.ALT_GRAPH_DOWN_MASK;
		default:
			return 0;
		}
	}

	public boolean isMacOSX() {
		return _isMacOSX;
	}

	public boolean isWindows() {
		return _isWindows;
	}

	public boolean isUnix() {
		return _isUnix;
	}

	public MemorySize[] getAvailableMemorySizes() {
		return _memorySizes;
	}

	/**
	 * Converts the configured maximum heap from bytes to whole megabytes and returns the first
	 * menu entry covering it. For example, -Xmx300000000 is 286 MB, which on Windows selects the
	 * 343 entry; with no launcher file, the 512 MB default selects the last entry.
	 */
	public MemorySize getMemorySize() throws IOException {
		int currentSize = 512;
		if (isMacOSX()) {
			currentSize = (int) (getPlistMaxHeapSizeBytes() / 1024 / 1024);
		} else {
			currentSize = (int) (getVMOptionsMaxHeapSizeBytes() / 1024 / 1024);
		}

		for (int i = 0; i < _memorySizes.length; ++i) {
			if (_memorySizes[i].getHeapSize() >= currentSize) {
				return _memorySizes[i];
			}
		}
		return _memorySizes[_memorySizes.length - 1];
	}

	public void setMemorySize(MemorySize memorySize) throws IOException {
		if (isMacOSX()) {
			// Megabytes go back to bytes, so 343 becomes 359661568.
			setPlistMaxHeapSizeBytes(memorySize.getHeapSize() * 1024 * 1024);
		} else {
			setVMOptionsMaxHeapSizeBytes(memorySize.getHeapSize() * 1024 * 1024);
		}
	}

	/**
	 * Returns null when the launch name property is unset; readers then fall back to
	 * DEFAULT_MAXIMUM_SIZE and writers do nothing. A missing file is first created holding
	 * -Xms88080384 and -Xmx536870912, the defaults in bytes.
	 */
	private File getVMOptionsFile() throws IOException {
		String launchName = System.getProperty("exe4j.launchName");
		if (launchName != null) {
			File vmOptionsFile = FileUtils.changeExtension(new File(launchName),
					"vmoptions");
			if (!vmOptionsFile.exists()) {
				// initializing the .vmoptions file with default heap sizes
				BufferedWriter writer = new BufferedWriter(new FileWriter(vmOptionsFile));
				try {
					writer.write("-Xms" + DEFAULT_INITIAL_SIZE);
					writer.newLine();
					writer.write("-Xmx" + DEFAULT_MAXIMUM_SIZE);
					writer.newLine();
				} finally {
					writer.close();
				}
			}
			return vmOptionsFile;
		}
		return null;
	}

	private String[] readVMOptions(File options) throws IOException {
		List optionsList = new LinkedList();
		BufferedReader reader = new BufferedReader(new FileReader(options));
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				optionsList.add(line);
			}
		} finally {
			reader.close();
		}
		String[] optionsArray = new String[optionsList.size()];
		optionsArray = (String[]) optionsList.toArray(optionsArray);
		return optionsArray;
	}

	/**
	 * Uses the first -Xmx line, and the rest of that line must be a plain byte count, because
	 * Long.parseLong throws NumberFormatException on a suffix such as 512m.
	 */
	private long getVMOptionsMaxHeapSizeBytes() throws IOException {
		File options = getVMOptionsFile();
		if (options != null) {
			String[] optionsArray = readVMOptions(options);
			for (int i = 0; i < optionsArray.length; ++i) {
				if (optionsArray[i].startsWith("-Xmx")) {
					return Long.parseLong(optionsArray[i].substring(4));
				}
			}
		}
		return DEFAULT_MAXIMUM_SIZE;
	}

	/**
	 * Rewrites the file line by line, replacing -Xmx with size and -Xms with the smaller of size
	 * and the default; for 48 MB (50331648 bytes) it writes -Xms50331648. A file without an -Xmx
	 * line gets none added.
	 */
	private void setVMOptionsMaxHeapSizeBytes(long size) throws IOException {
		File options = getVMOptionsFile();
		if (options != null) {
			String[] optionsArray = readVMOptions(options);
			// All lines were read above because opening the FileWriter truncates the file.
			BufferedWriter writer = new BufferedWriter(new FileWriter(getVMOptionsFile()));
			try {
				for (int i = 0; i < optionsArray.length; ++i) {
					if (optionsArray[i].startsWith("-Xmx")) {
						writer.write("-Xmx");
						writer.write(Long.toString(size));
					} else if (optionsArray[i].startsWith("-Xms")) {
						writer.write("-Xms");
						writer.write(Long
								.toString(Math.min(DEFAULT_INITIAL_SIZE, size)));
					} else {
						writer.write(optionsArray[i]);
					}

					writer.newLine();
				}
			} finally {
				writer.close();
			}
		}
	}

	/**
	 * The module name property holds the application bundle path; without it there is no plist.
	 */
	private File getPlistFile() {
		String launchName = System.getProperty("exe4j.moduleName");
		if (launchName != null) {
			return new File(launchName + "/Contents/Info.plist");
		}
		return null;
	}

	/**
	 * Follows the root dict, the Java entry and its VMOptions string, splits that string on
	 * whitespace and parses the first -Xmx token. Any missing piece gives DEFAULT_MAXIMUM_SIZE.
	 */
	private long getPlistMaxHeapSizeBytes() throws IOException {
		File plistFile = getPlistFile();
		if (plistFile != null) {
			Reader reader = FileUtils.createReader(plistFile, Charset.forName("UTF-8"));
			Element rootElement;
			try {
				rootElement = JDOMUtils.read(reader);
			} finally {
				reader.close();
			}

			Element rootDict = rootElement.getChild("dict");
			Element javaDict = JDOMUtils.getDictionaryValue(rootDict, "Java");
			if (javaDict != null) {
				Element optionsElement = JDOMUtils.getDictionaryValue(javaDict,
						"VMOptions");
				if (optionsElement != null) {
					StringTokenizer tokens = new StringTokenizer(optionsElement.getText());
					String token = null;
					while (tokens.hasMoreTokens()) {
						token = tokens.nextToken();
						if (StringUtils.startsWithIgnoreCase(token, "-Xmx")) {
							return Long.parseLong(token.substring(4));
						}
					}
				}
			}
		}
		return DEFAULT_MAXIMUM_SIZE;
	}

	private void setPlistMaxHeapSizeBytes(long size) throws IOException {
		File plistFile = getPlistFile();
		if (plistFile != null) {
			Reader reader = FileUtils.createReader(plistFile, Charset.forName("UTF-8"));
			Element rootElement;
			try {
				rootElement = JDOMUtils.read(reader);
			} finally {
				reader.close();
			}

			Element dictElement = rootElement.getChild("dict");
			Element javaDict = JDOMUtils.getDictionaryValue(dictElement, "Java");
			if (javaDict != null) {
				Element optionsElement = JDOMUtils.getDictionaryValue(javaDict,
						"VMOptions");
				if (optionsElement != null) {
					// Replaces the whole VMOptions text with just the -Xms and -Xmx pair, so other
					// options stored there are dropped.
					List contentList = new ArrayList(2);
					contentList.add(new Text("-Xms"
							+ Long.toString(Math.min(DEFAULT_INITIAL_SIZE, size)) + " "
							+ "-Xmx" + Long.toString(size)));
					optionsElement.setContent(contentList);
				}
			}
			// The reader was closed above before the same file is rewritten, and the rewrite
			// happens even when no Java or VMOptions entry was found.
			JDOMUtils.write(rootElement, FileUtils.createUTFWriter(plistFile));
		}
	}

	public boolean isGPSSlurperSupported() {
		return isMacOSX() || isWindows();
	}

	/**
	 * Starts the GPS import tool from the lib folder under the application folder: the executable
	 * directly on Windows, or through the open command on Mac OS X. Elsewhere nothing runs,
	 * matching isGPSSlurperSupported.
	 */
	public void launchGPSSlurper() {
		try {
			if (isWindows()) {
				Runtime.getRuntime().exec(
						new String[] { _appFolderPath + "\\lib\\MyWorld_GPS_Import.exe" });
			} else if (isMacOSX()) {
				Runtime.getRuntime().exec(
						new String[] { "open",
								_appFolderPath + "/lib/MyWorld_GPS_Import.app" });
			}
		} catch (IOException e) {
			// Launch failures are reported here, not thrown to the caller.
			ErrorReporter.getInstance().reportSeriousException("launching GPS import tool",
					e);
		}
	}
}
