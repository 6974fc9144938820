package edu.sydario.myworld.util;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Provides functions for reading and writing <i>world files</i>.
 *
 */
public final class WorldFile
{
    /**
     * Numbers are written as plain decimals with no grouping, at least one integer digit and 6 to
     * 20 fraction digits. For example, 1.5 is written as "1.500000". The symbols are fixed to
     * Locale.US, so the decimal separator is always a dot.
     */
    private static final NumberFormat NUMBER_FORMAT =
        new DecimalFormat("###################0.000000##############",
            new DecimalFormatSymbols(Locale.US));

    /**
     * Reads an affine transform from a world file.
     *
     * @param reader the reader to read the file from
     */
    public static AffineTransform readTransform(Reader reader)
        throws IOException
    {
        try
        {
            // Tokens are split on any whitespace, so line breaks are not checked and tokens after
            // the sixth are ignored.
            StringTokenizer _tok = new StringTokenizer(FileUtils.readAll(reader));
            if (!_tok.hasMoreTokens())
                throw new IOException("line 1 missing from world file");
            // NumberFormat.parse reads the longest leading number, so trailing garbage in a token
            // does not raise ParseException. For example, "1.5x" gives 1.5.
            double _m00 = NUMBER_FORMAT.parse(_tok.nextToken()).doubleValue();
            if (!_tok.hasMoreTokens())
                throw new IOException("line 2 missing from world file");
            double _m10 = NUMBER_FORMAT.parse(_tok.nextToken()).doubleValue();
            if (!_tok.hasMoreTokens())
                throw new IOException("line 3 missing from world file");
            double _m01 = NUMBER_FORMAT.parse(_tok.nextToken()).doubleValue();
            if (!_tok.hasMoreTokens())
                throw new IOException("line 4 missing from world file");
            double _m11 = NUMBER_FORMAT.parse(_tok.nextToken()).doubleValue();
            if (!_tok.hasMoreTokens())
                throw new IOException("line 5 missing from world file");
            double _m02 = NUMBER_FORMAT.parse(_tok.nextToken()).doubleValue();
            if (!_tok.hasMoreTokens())
                throw new IOException("line 6 missing from world file");
            double _m12 = NUMBER_FORMAT.parse(_tok.nextToken()).doubleValue();
            // The fifth and sixth values become the translation terms.
            return new AffineTransform(_m00, _m10, _m01, _m11, _m02, _m12);
        }
        catch (ParseException _e)
        {
            throw new IOException("error parsing values in world file " + _e);
        }
        finally
        {
            // The reader is closed on every path, including errors, so the caller must not reuse
            // it.
            reader.close();
        }
    }

    /**
     * Writes an affine transform to a world file.
     *
     * @param tx the transform to be written
     * @param writer the writer to write the file with
     */
    public static void writeTransform(AffineTransform tx, Writer writer)
        throws IOException
    {
        PrintWriter _out = new PrintWriter(writer);
        try
        {
            double[] _m = new double[6];
            tx.getMatrix(_m);
            _out.println(NUMBER_FORMAT.format(_m[0]));
            _out.println(NUMBER_FORMAT.format(_m[1]));
            _out.println(NUMBER_FORMAT.format(_m[2]));
            _out.println(NUMBER_FORMAT.format(_m[3]));
            _out.println(NUMBER_FORMAT.format(_m[4]));
            _out.println(NUMBER_FORMAT.format(_m[5]));
            if (_out.checkError())
                throw new IOException("error writing world file");
        }
        finally
        {
            // Closing the PrintWriter also closes the supplied writer.
            _out.close();
        }
    }
}
