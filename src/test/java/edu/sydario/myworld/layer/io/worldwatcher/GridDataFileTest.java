/*
 * Round-trips grids through GridDataFileWriter and GridDataFileReader on temporary files. The
 * cases are a float grid with field metadata, a string grid whose cells come back as labels, and a
 * string grid with too many distinct labels, which must end in an IOException. writeAndRead fixes
 * the order the writer is used in (grid info, then data, then close) before it opens the same file
 * for reading; callers close the reader.
 */
package edu.sydario.myworld.layer.io.worldwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.ValueType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GridDataFileTest {

  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * Set once for all tests, before any writer or reader is created.
   */
  @BeforeClass
  public static void initialize() {
    Platform.initialize(System.getProperty("user.dir"), System.getProperty("user.home"));
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
  }

  /**
   * Writes one grid to a new temporary file, then opens it for reading. The writer is closed
   * before the reader opens the file, so the reader sees a finished file. The returned reader
   * holds an open file that the caller must close. The last argument goes straight to the writer.
   */
  private GridDataFileReader writeAndRead(FieldInformation info, GridDimensions dim,
                                          Object[][] data, long bom) throws Exception {
    File file = _folder.newFile();
    GridDataFileWriter writer = new GridDataFileWriter(new RandomAccessFile(file, "rw"), "test", bom);
    writer.writeGridInfo(info, dim);
    writer.writeGridData(data);
    writer.close();
    return new GridDataFileReader("grid", new RandomAccessFile(file, "r"));
  }

  /** A float grid in little-endian order reads back its place, values (empty cells as NaN) and cell type. */
  @Test
  public void littleEndianFloatGridReadsBack() throws Exception {
    FieldInformationImpl info = new FieldInformationImpl("rain", FieldType.NUMBER,
        null, "weather");
    info.setValueType(ValueType.SUM);
    // The last two arguments are the row and column counts, 2 and 3, matching the 2x3 data array.
    GridDimensions dim = new GridDimensions(-10f, 100f, 0.5f, 2f, 2, 3);
    // The null cell should read back as Float NaN. 1e6f checks that a value far above the others
    // comes back unchanged.
    Object[][] data = { { new Float(1), new Float(-2.5f), null },
                        { new Float(3), new Float(4), new Float(1e6f) } };

    GridDataFileReader reader = writeAndRead(info, dim, data, 4369L);
    GridDimensions readDim = reader.getDimensions();
    FieldInformation readInfo = reader.getInformation();
    Object[][] readData = reader.getData();
    reader.close();

    assertEquals(dim.getBounds(), readDim.getBounds());
    assertEquals(2, readDim.getRowCount());
    assertEquals(3, readDim.getColumnCount());
    assertEquals(FieldType.NUMBER, readInfo.getType());
    assertEquals(ValueType.SUM, readInfo.getValueType());
    assertEquals("weather", readInfo.getCategory());
    assertEquals(new Float(-2.5f), readData[0][1]);
    // Float.equals compares bit patterns, so NaN equals NaN here, where == on two float NaNs would
    // be false.
    assertEquals(new Float(Float.NaN), readData[0][2]);
    assertEquals(new Float(1e6f), readData[1][2]);
  }

  /** A category grid reads back its cells as labels, empty cells as "". */
  @Test
  public void categoryGridReadsBackLabels() throws Exception {
    FieldInformationImpl info = new FieldInformationImpl("soil", FieldType.STRING);
    GridDimensions dim = new GridDimensions(0f, 0f, 1f, 1f, 2, 2);
    // Two distinct labels: 'clay' appears twice but counts as one label, and the null cell reads
    // back as the empty string.
    Object[][] data = { { "clay", "sand" }, { null, "clay" } };

    GridDataFileReader reader = writeAndRead(info, dim, data, 0L);
    FieldType readType = reader.getInformation().getType();
    Object[][] readData = reader.getData();
    reader.close();

    assertEquals(FieldType.STRING, readType);
    assertEquals("clay", readData[0][0]);
    assertEquals("sand", readData[0][1]);
    assertEquals("", readData[1][0]);
    assertEquals("clay", readData[1][1]);
  }

  /** A category grid of 256 distinct values, more than a one-byte cell can name, is not written. */
  @Test(expected = IOException.class)
  public void categoryGridOfTooManyLabelsIsRefused() throws Exception {
    FieldInformationImpl info = new FieldInformationImpl("parcel", FieldType.STRING);
    // 16 x 16 = 256 cells, each given a distinct label 'p0'..'p255'. i / 16 is the row and i % 16
    // the column, so i = 37 goes to row 2, column 5.
    Object[][] data = new Object[16][16];
    for (int i = 0; i < 256; i++) {
      data[i / 16][i % 16] = "p" + i;
    }
    // An IOException from anywhere in writeAndRead passes the test. close only runs when none is
    // thrown, and the test then fails.
    writeAndRead(info, new GridDimensions(0f, 0f, 1f, 1f, 16, 16), data, 0L).close();
  }

}
