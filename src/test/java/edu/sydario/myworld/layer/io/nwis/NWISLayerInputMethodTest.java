/*
 * Runs NWISLayerInputMethod against a local server that serves a small RDB site table, with the
 * sciviz.nwis.url property pointing the input method at that server for the whole class. One test
 * reads records straight from the input method, and the other builds a layer through LayerFactory
 * and checks its extents. After the last test the server is stopped and the property cleared.
 */
package edu.sydario.myworld.layer.io.nwis;

import static org.junit.Assert.*;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sciviz.standin.NetworkStandIn;

/** The NWIS import against the stand-in inventory, pointed at it by sciviz.nwis.url. */
public class NWISLayerInputMethodTest {

    private static NetworkStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        File sites = File.createTempFile("sites", ".rdb");
        sites.deleteOnExit();
        // Of the five sites only the first two should be kept: 05500002 has a zero discharge count
        // and no other count, 05500003 lies north of the box at 44.0, and 05500004 lies east of it
        // at -87.0.
        Files.write(sites.toPath(), ("# sites\n"
            + "site_no\tstation_nm\tdec_lat_va\tdec_long_va\tdischarge_count_nu\tpeak_count_nu\tgw_count_nu\tdischarge_begin_date\n"
            + "15s\t50s\t10n\t10n\t5n\t5n\t5n\t10d\n"
            + "05500000\tInside River\t40.5\t-90.5\t12\t\t\t1950-10-01\n"
            + "05500001\tInside Well\t40.8\t-89.2\t\t\t4\t\n"
            + "05500002\tUnmeasured Creek\t40.2\t-89.9\t0\t\t\t\n"
            + "05500003\tFar River\t44.0\t-90.5\t7\t\t\t\n"
            + "05500004\tEast River\t40.5\t-87.0\t7\t\t\t\n").getBytes("UTF-8"));
        // Port 0 asks for any free port, and getURL then reports the address actually taken.
        server = NetworkStandIn.start("--port", "0", "--nwis", sites.getPath());
        System.setProperty("sciviz.nwis.url", server.getURL("/nwis/inventory?"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("sciviz.nwis.url");
    }

    @Test
    public void importGivesTheMeasuredSitesInsideTheBox() throws Exception {
        // 40..41 N, 91..89 W
        LatLonRect box = new LatLonRect.Float(40f, -91f, 1f, 2f, AngularUnit.DEGREE);
        NWISLayerInputMethod nwis = new NWISLayerInputMethod("sites", box);

        assertEquals(2, nwis.getRecordCount());
        assertEquals(15, nwis.getFieldCount());
        int siteNoField = -1;
        // The position of site_no among the fields is looked up rather than assumed.
        for (int i = 0; i < nwis.getFieldCount(); i++)
            if (nwis.getFieldInformation(i).getName().equals("site_no"))
                siteNoField = i;
        List sites = new ArrayList();
        while (nwis.hasMoreRecords()) {
            ShapeRecord record = nwis.nextRecord();
            // Records arrive in table order, and record.data holds each record's values by field
            // index.
            sites.add(record.data.get(siteNoField));
        }
        // the site without any count is left out, as are the ones outside the box
        assertEquals("[05500000, 05500001]", sites.toString());
    }

    /** The layer's extents frame the sites it keeps, so it shows alone on a map. */
    @Test
    public void keptSitesSetTheExtents() throws Exception {
        LatLonRect box = new LatLonRect.Float(40f, -91f, 1f, 2f, AngularUnit.DEGREE);

        LatLonRect extents = LayerFactory.getLayer(new NWISLayerInputMethod("sites", box)).getExtents();

        // The extents frame the two kept sites, not the requested box: latitudes 40.5 to 40.8 and
        // longitudes -90.5 to -89.2.
        assertEquals(40.5, extents.getBottom(AngularUnit.DEGREE), 1e-4);
        assertEquals(-90.5, extents.getLeft(AngularUnit.DEGREE), 1e-4);
        assertEquals(40.8, extents.getTop(AngularUnit.DEGREE), 1e-4);
        assertEquals(-89.2, extents.getRight(AngularUnit.DEGREE), 1e-4);
    }
}
