/*
 * Checks that when preferences are read back at start-up, the server lists fetched from the URLs
 * in SciVizPreferences are put first in their combo models, and that the built-in WMS defaults are
 * dropped. A pair of local servers is started once for the class, the default list URLs are
 * pointed at it, and both servers are stopped afterwards.
 */
package edu.sydario.myworld.app;

import static org.junit.Assert.*;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sciviz.standin.ArcIMSStandIn;
import sciviz.standin.NetworkStandIn;

/** The default WMS and ArcIMS server lists read when the preferences file is read at start-up. */
public class DefaultServerListsTest {

    private static NetworkStandIn server;
    private static ArcIMSStandIn arcIMS;

    @BeforeClass
    public static void startServer() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        // The servers are given a one-row CSV of points, which is deleted when the JVM exits.
        File points = File.createTempFile("towns", ".csv");
        points.deleteOnExit();
        Files.write(points.toPath(), "Lat,Lon,Name\n20,10,a\n".getBytes("UTF-8"));
        arcIMS = ArcIMSStandIn.start(points, 0);
        // Port 0 lets the system choose a free port, and each address is then read back with
        // getURL.
        server = NetworkStandIn.start("--port", "0", "--wms", points.getPath(), "--arcims", arcIMS.getURL());
        // what the settings sciviz.wms.servers.url and sciviz.arcims.servers.url give at class loading
        SciVizPreferences.DEFAULT_WMS_SERVERS_URL = server.getURL("/preferences/wms/");
        SciVizPreferences.DEFAULT_ARCIMS_SERVERS_URL = server.getURL("/preferences/arcims/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        arcIMS.stop();
    }

    @Test
    public void listsReadAtStartUpLeadTheComboModels() throws Exception {
        StringWriter saved = new StringWriter();
        // A default preferences object is written out and read back through the reader
        // constructor, the start-up path under test.
        new SciVizPreferences().write(saved);

        SciVizPreferences preferences = new SciVizPreferences(new StringReader(saved.toString()));

        DefaultComboBoxModel wms = preferences.getWMSServers();
        DefaultComboBoxModel arcIMSServers = preferences.getArcIMSServers();
        // The WMS list may arrive later, so the loop waits up to 100 × 50 ms = 5 s. Each empty
        // invokeAndWait lets the events already queued for the Swing thread run first, so a model
        // update posted there is applied before the next check.
        for (int i = 0; i < 100 && !server.getURL("/wms").equals(wms.getElementAt(0)); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        }
        assertEquals(server.getURL("/wms"), wms.getElementAt(0));
        // The second list is checked without a wait of its own, once the WMS wait has passed.
        assertEquals(arcIMS.getURL(), arcIMSServers.getElementAt(0));
        // the built-in defaults make room for the fetched lists
        for (int i = 0; i < SciVizPreferences.DEFAULT_WMS_SERVERS.length; i++)
            assertEquals(-1, wms.getIndexOf(SciVizPreferences.DEFAULT_WMS_SERVERS[i]));
    }
}
