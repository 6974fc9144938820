package edu.sydario.myworld.layer.io.asciigrid;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.util.ErrorReporter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * Writes one grid in the ASCII grid format, top row first. Empty and NaN cells are written as
 * the NODATA value.
 *
 * @see AsciiGridFileReader
 */
public class AsciiGridFileWriter {

    /**
     * The NODATA value used when the field names none.
     */
    public static final double DEFAULT_NODATA_VALUE = -9999;

    private BufferedWriter _out;

    public AsciiGridFileWriter(Writer writer) {
        _out = new BufferedWriter(writer);
    }

    /**
     * @param data the cells, row 0 at the bottom
     * @param noData the value written for empty cells
     */
    public void writeGrid(GridDimensions dimensions, Object[][] data, double noData) throws IOException {
        writeLine("ncols", String.valueOf(dimensions.getColumnCount()));
        writeLine("nrows", String.valueOf(dimensions.getRowCount()));
        writeLine("xllcorner", format(dimensions.getLeftX()));
        writeLine("yllcorner", format(dimensions.getBottomY()));
        if (dimensions.getCellWidth() == dimensions.getCellHeight()) {
            writeLine("cellsize", format(dimensions.getCellWidth()));
        } else {
            writeLine("dx", format(dimensions.getCellWidth()));
            writeLine("dy", format(dimensions.getCellHeight()));
        }
        String noDataText = format(noData);
        writeLine("NODATA_value", noDataText);
        for (int row = data.length - 1; row >= 0; row--) {
            for (int column = 0; column < data[row].length; column++) {
                if (column > 0) {
                    _out.write(' ');
                }
                Object value = data[row][column];
                if (value instanceof Number && !Double.isNaN(((Number) value).doubleValue())
                    && !Double.isInfinite(((Number) value).doubleValue())) {
                    _out.write(format(((Number) value).floatValue()));
                } else {
                    _out.write(noDataText);
                }
            }
            _out.newLine();
        }
        _out.flush();
    }

    public void close() {
        try { _out.close(); }
        catch (IOException e) { ErrorReporter.getInstance().reportMinorException("closing an ascii grid file", e); }
        _out = null;
    }

    private void writeLine(String key, String value) throws IOException {
        _out.write(key);
        _out.write(' ');
        _out.write(value);
        _out.newLine();
    }

    /**
     * The shortest plain text of a float, such as 0.1 or 250.
     */
    private static String format(float value) {
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    private static String format(double value) {
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }
}
