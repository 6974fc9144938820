/*
 * Exercises LayerClient against a local server started with two template directories, one of point
 * CSV files and one of ASCII grids, reached through the URL in LayerClient.SERVER_URL_PROPERTY.
 * Templates are listed, then the datasets of a template, and the chosen datasets are passed to
 * getLayer, whose result LayerFactory turns into a shape or grid layer. All tests share one server
 * and one property value, so a test that points the property elsewhere must set it back.
 */
package edu.sydario.myworld.layer.io.server;

import static org.junit.Assert.*;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sciviz.standin.NetworkStandIn;

/** The layer server: templates, their datasets, and one or more datasets opened as a layer. */
public class LayerClientTest {

    private static NetworkStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        File templates = Files.createTempDirectory("layers").toFile();
        File stations = new File(templates, "Stations");
        stations.mkdir();
        // Rain has three stations and wind one, so opening both datasets together gives four
        // records.
        Files.write(new File(stations, "rain.csv").toPath(), "Lat,Lon,Name,Rain\n40,-90,a,12\n41,-91,b,3\n42,-92,c,7\n".getBytes("UTF-8"));
        Files.write(new File(stations, "wind.csv").toPath(), "Lat,Lon,Name,Wind\n40,-90,a,5\n".getBytes("UTF-8"));
        File rain = new File(templates, "Rain");
        rain.mkdir();
        // Both grids share this header of two columns and one row, so jan holds 1 and 2 and feb
        // holds 3 and 4.
        String grid = "ncols 2\nnrows 1\nxllcorner 10\nyllcorner 40\ncellsize 1\nNODATA_value -9999\n";
        Files.write(new File(rain, "jan.asc").toPath(), (grid + "1 2\n").getBytes("UTF-8"));
        Files.write(new File(rain, "feb.asc").toPath(), (grid + "3 4\n").getBytes("UTF-8"));
        for (File f : stations.listFiles())
            f.deleteOnExit();
        for (File f : rain.listFiles())
            f.deleteOnExit();
        stations.deleteOnExit();
        rain.deleteOnExit();
        templates.deleteOnExit();
        // Each --layers directory becomes a template named after it, listed in the order given:
        // Stations, then Rain.
        server = NetworkStandIn.start("--port", "0", "--layers", stations.getPath(), "--layers", rain.getPath());
        System.setProperty(LayerClient.SERVER_URL_PROPERTY, server.getURL("/layers/"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(LayerClient.SERVER_URL_PROPERTY);
    }

    @Test
    public void datasetOfATemplateOpensAsALayer() throws Exception {
        LayerClient client = LayerClient.getInstance();
        LayerClient.Template[] templates = client.getLayerTemplates();
        assertEquals("[Stations, Rain]", Arrays.toString(templates));
        LayerClient.Dataset[] datasets = client.getDatasets(templates[0]);
        // Datasets are named after their files without the extension, and the assertions expect
        // them in name order.
        assertEquals("[rain, wind]", Arrays.toString(datasets));

        Layer layer = LayerFactory.getLayer(client.getLayer(templates[0], new LayerClient.Dataset[] {datasets[0]}));

        assertTrue(layer instanceof ShapeLayer);
        assertEquals(3, ((ShapeLayer) layer).getRecordCount());
    }

    /** Several point datasets of a template chosen together, as the importer passes them. */
    @Test
    public void pointDatasetsTogetherOpenAsOneLayer() throws Exception {
        LayerClient client = LayerClient.getInstance();
        LayerClient.Template template = client.getLayerTemplates()[0];

        ShapeLayer layer = (ShapeLayer) LayerFactory.getLayer(client.getLayer(template, client.getDatasets(template)));

        assertEquals(4, layer.getRecordCount());
        // fields Name, Rain, Wind; rain's three records, then wind's one
        assertEquals("Wind", layer.getFieldInformation(2).getName());
        // getValue takes the field first: field 1 of record 0 is station a's rain, 12, and field 2
        // of record 3 is the wind record's 5.
        assertEquals(12, ((Number) layer.getValue(1, 0)).doubleValue(), 0);
        assertEquals(5, ((Number) layer.getValue(2, 3)).doubleValue(), 0);
    }

    /** Several grid datasets of a template chosen together open as one grid layer named after it, a field each. */
    @Test
    public void gridDatasetsTogetherOpenAsOneGridLayer() throws Exception {
        LayerClient client = LayerClient.getInstance();
        LayerClient.Template template = client.getLayerTemplates()[1];

        GridLayer layer = (GridLayer) LayerFactory.getLayer(client.getLayer(template, client.getDatasets(template)));

        // The grid layer takes the template's name, not the name of either dataset.
        assertEquals("Rain", layer.getName());
        // fields feb and jan, then latitude, longitude and area; jan holds 1 2
        assertEquals(5, layer.getFieldCount());
        // With a single row, getRecordIndex(0, 1) can only mean row 0 and column 1, the cell of
        // jan, field 1, that holds 2.
        assertEquals(2, ((Number) layer.getValue(1, layer.getRecordIndex(0, 1))).doubleValue(), 0);
    }

    @Test
    public void refusedRequestIsAnIOException() throws Exception {
        // The address is changed for this test only; the finally block restores it so tests that
        // run afterwards reach the working listing.
        System.setProperty(LayerClient.SERVER_URL_PROPERTY, server.getURL("/layers/nosuch/"));
        try {
            LayerClient.getInstance().getLayerTemplates();
            fail("no templates expected at a wrong address");
        } catch (IOException e) {
            // the importer shows this in its error dialog
            assertTrue(e.getMessage(), e.getMessage().contains("/layers/nosuch/templates"));
        } finally {
            System.setProperty(LayerClient.SERVER_URL_PROPERTY, server.getURL("/layers/"));
        }
    }
}
