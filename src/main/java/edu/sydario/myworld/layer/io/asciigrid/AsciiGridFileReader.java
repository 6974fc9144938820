/*
 * Reads one grid of an AsciiGridFile in two passes over the same source. The constructor parses
 * the header into grid dimensions and an optional NODATA value, and counts the lines it took.
 * getData then opens the grid again, skips that many lines and reads the cells. getData needs the
 * constructor to have succeeded, because it relies on _dimensions, _noData and _headerLines. No
 * stream is held between calls, so each pass opens and closes its own reader.
 */
package edu.sydario.myworld.layer.io.asciigrid;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.grid.AbstractGridLayerInputMethod;
import edu.sydario.myworld.layer.io.FileFormatException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads one grid in the ASCII grid format: header lines of keyword and value (ncols, nrows,
 * xllcorner or xllcenter, yllcorner or yllcenter, cellsize or dx and dy, and optionally
 * NODATA_value), then the cell values, top row first. NODATA cells are read as NaN.
 */
public class AsciiGridFileReader implements AbstractGridLayerInputMethod.GridInputMethod {

    private String _name;
    private AsciiGridFile _file;
    private int _index;
    private GridDimensions _dimensions;
    /**
     * Null when the header has no NODATA_value line; then no cell is turned into NaN.
     */
    private Double _noData;
    /**
     * Lines before the first cell line, blank ones included; getData skips exactly this many.
     */
    private int _headerLines;

    /**
     * Reads the header of the indexed grid of the file; the cells are read by getData.
     */
    public AsciiGridFileReader(String name, AsciiGridFile file, int index) throws IOException {
        _name = name;
        _file = file;
        _index = index;
        // -1 and NaN mark header values not yet seen, and the check after the loop tests for them.
        int columns = -1, rows = -1;
        double x = Double.NaN, y = Double.NaN, cellWidth = Double.NaN, cellHeight = Double.NaN;
        boolean xCenter = false, yCenter = false;
        BufferedReader in = new BufferedReader(_file.getGridReader(_index));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                StringTokenizer tokens = new StringTokenizer(line);
                if (!tokens.hasMoreTokens()) {
                    // Blank lines still count, so the skip in getData stays in step with this
                    // loop.
                    _headerLines++;
                    continue;
                }
                // Keys are lowercased, so NCOLS and ncols match alike; unknown keys are ignored
                // but still counted as header lines.
                String key = tokens.nextToken().toLowerCase();
                // The first line that opens with a number starts the cells.
                if (key.length() > 0 && !Character.isLetter(key.charAt(0))) {
                    // This line is not counted, so it is the first line getData reads after its
                    // skip; a line such as "-9999 3.5" ends the header because '-' is no letter.
                    break;
                }
                if (!tokens.hasMoreTokens()) {
                    throw new FileFormatException("no value for " + key + " in ASCII grid header");
                }
                String value = tokens.nextToken();
                try {
                    if (key.equals("ncols")) columns = Integer.parseInt(value);
                    else if (key.equals("nrows")) rows = Integer.parseInt(value);
                    else if (key.equals("xllcorner")) x = Double.parseDouble(value);
                    else if (key.equals("yllcorner")) y = Double.parseDouble(value);
                    else if (key.equals("xllcenter")) { x = Double.parseDouble(value); xCenter = true; }
                    else if (key.equals("yllcenter")) { y = Double.parseDouble(value); yCenter = true; }
                    else if (key.equals("cellsize")) cellWidth = cellHeight = Double.parseDouble(value);
                    else if (key.equals("dx")) cellWidth = Double.parseDouble(value);
                    else if (key.equals("dy")) cellHeight = Double.parseDouble(value);
                    else if (key.equals("nodata_value")) _noData = new Double(value);
                } catch (NumberFormatException e) {
                    throw new FileFormatException("bad value for " + key + " in ASCII grid header");
                }
                _headerLines++;
            }
        } finally {
            in.close();
        }
        // ncols and nrows of 0 pass this check; a header without cellsize must give both dx and
        // dy.
        if (columns < 0 || rows < 0 || Double.isNaN(x) || Double.isNaN(y)
            || Double.isNaN(cellWidth) || Double.isNaN(cellHeight)) {
            throw new FileFormatException("incomplete ASCII grid header");
        }
        // Centre coordinates name the middle of the lower-left cell.
        if (xCenter) x -= cellWidth / 2.0;
        // For example, yllcenter 50.5 with cellsize 1 gives a bottom edge of 50; x is shifted the
        // same way by half a cell width.
        if (yCenter) y -= cellHeight / 2.0;
        // The arguments go in the order bottom y, left x, cell height, cell width, rows, columns.
        _dimensions = new GridDimensions((float) y, (float) x, (float) cellHeight, (float) cellWidth,
                                         rows, columns);
    }

    public GridDimensions getDimensions() {
        return _dimensions;
    }

    public FieldInformation getInformation() {
        return new FieldInformationImpl(_name, FieldType.NUMBER);
    }

    /**
     * Row 0 of the result is the bottom row, so the first row of the file fills the last row.
     */
    public Object[][] getData() throws IOException {
        int rows = _dimensions.getRowCount();
        int columns = _dimensions.getColumnCount();
        Object[][] data = new Object[rows][columns];
        BufferedReader in = new BufferedReader(_file.getGridReader(_index));
        try {
            for (int i = 0; i < _headerLines; i++) {
                in.readLine();
            }
            // An empty tokenizer makes the first pass of the loop below read a line.
            StringTokenizer tokens = new StringTokenizer("");
            for (int row = rows - 1; row >= 0; row--) {
                for (int column = 0; column < columns; column++) {
                    // Cells run on across line breaks and blank lines, so a row need not match a
                    // line; cells beyond rows times columns are never read.
                    while (!tokens.hasMoreTokens()) {
                        String line = in.readLine();
                        if (line == null) {
                            throw new FileFormatException("ASCII grid has too few cells");
                        }
                        tokens = new StringTokenizer(line);
                    }
                    String token = tokens.nextToken();
                    try {
                        float value = Float.parseFloat(token);
                        // The match is made in float, after both the cell and the NODATA value
                        // have been cut to float precision.
                        if (_noData != null && value == _noData.floatValue()) {
                            value = Float.NaN;
                        }
                        data[row][column] = new Float(value);
                    } catch (NumberFormatException e) {
                        throw new FileFormatException("bad ASCII grid cell \"" + token + "\"");
                    }
                }
            }
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * Nothing stays open between calls.
     */
    public void close() {
    }
}
