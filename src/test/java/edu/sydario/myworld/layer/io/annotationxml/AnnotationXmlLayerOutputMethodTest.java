/*
 * Builds three points in memory with a string field, labels them through
 * FeatureDatabaseAnnotationInputMethod from field 0, and saves the labels as annotation XML. The
 * test picks the output method whose extension is mwa and saves into a temporary file. It then
 * opens the layer again through that output method's input method and compares every record, plus
 * the text, place and colour of one.
 */
package edu.sydario.myworld.layer.io.annotationxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.annotation.AnnotationLayer;
import edu.sydario.myworld.layer.annotation.AnnotationRecord;
import edu.sydario.myworld.layer.annotation.FeatureDatabaseAnnotationInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerImpl;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Labels made from a point layer's field, saved as annotation XML (.mwa) and read back. */
public class AnnotationXmlLayerOutputMethodTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() throws Exception {
        Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
        I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        UnitLoader.loadUnits();
    }

    @Test
    public void labelsReadBackFromTheSavedFile() throws Exception {
        MemoryShapeLayerInputMethod points = new MemoryShapeLayerInputMethod("cities", ShapeType.POINT);
        points.addField(new FieldInformationImpl("name", FieldType.STRING));
        // The null name makes the middle point yield no label, so three points give two
        // annotations.
        String[] names = {"Lyon", null, "Oslo"};
        for (int i = 0; i < names.length; i++) {
            MapPointsBuilder builder = new MapPointsBuilder();
            builder.beginPoints();
            // Longitude comes first. Point i lies at 5*i degrees east and 45+i degrees north, so
            // Oslo (i = 2) sits at 10 east, 47 north.
            builder.add(5 * i, 45 + i, AngularUnit.DEGREE);
            // Each shape's value list holds one value per field, here only the name.
            List values = new MyArrayList();
            values.add(names[i]);
            points.addShape(builder.finishPoints(), values);
        }
        ShapeLayerImpl source = (ShapeLayerImpl) LayerFactory.getLayer(points);
        // Field index 0 selects the name field. Every label gets the blue colour and the bold 14
        // point font given here.
        AnnotationLayer labels = (AnnotationLayer) LayerFactory.getLayer(new FeatureDatabaseAnnotationInputMethod(
                "labels", source, 0, Color.BLUE, new Font("SansSerif", Font.BOLD, 14), 1));
        // a record without a value gets no label
        assertEquals(2, labels.getAnnotations().length);

        LayerView view = labels.createView();
        LayerOutputMethod output = null;
        // Scans the offered output methods for the one whose file extension is mwa.
        LayerOutputMethod[] methods = LayerFactory.getOutputMethods(view);
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getFileExtension().equals("mwa")) {
                output = methods[i];
            }
        }
        output.setOutputFile((LayerDataFile) DataFileIndex.getDataFile(new File(_folder.getRoot(), "labels.mwa")));
        // After this save the output method's input method reads from the file just written.
        output.saveLayer(view, true);

        AnnotationLayer saved = (AnnotationLayer) LayerFactory.getLayer(output.getInputMethod());
        // assertArrayEquals compares the records element by element with equals, so every stored
        // attribute must round-trip.
        assertArrayEquals(labels.getAnnotations(), saved.getAnnotations());
        // Index 1 is Oslo, because Lyon is index 0 and the unnamed point was skipped.
        AnnotationRecord oslo = saved.getAnnotations()[1];
        assertEquals("Oslo", oslo.getText());
        // Latitudes come back in radians: 45 + 2 = 47 degrees.
        assertEquals(Math.toRadians(47), oslo.getTargetLocation().getLatitude(), 1e-6);
        assertEquals(Color.BLUE, oslo.getForeground());
        // The saved layer must still ask for labels to be kept off their targets.
        assertTrue(saved.excludeTargets());
    }
}
