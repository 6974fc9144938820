/*
 * Stand-in for org.freehep.graphicsio.cgm.CGMGraphics2D of FreeHEP, which no registry serves. A
 * plain writer of a binary Computer Graphics Metafile (ISO 8632-3, version 1) built on the served
 * FreeHEP AbstractVectorGraphicsIO: it writes the lines, filled shapes, text and images drawn on it
 * as polylines, polygons, text and cell arrays in device (pixel) coordinates, with direct colour and
 * the clip rectangle. Gradients, fonts and rendering hints are not kept.
 */
package org.freehep.graphicsio.cgm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.freehep.graphicsio.AbstractVectorGraphicsIO;

/** Graphics that write what is drawn on them to an OutputStream as a binary CGM. */
public class CGMGraphics2D extends AbstractVectorGraphicsIO {

    /** The output and the attributes last written, shared by all graphics made by create(). */
    private static final class Sink {
        final OutputStream out;
        int height;
        Rectangle clip;
        Color lineColour, fillColour, textColour;
        int lineWidth = -1, textHeight = -1;
        boolean fillStyleSet;

        Sink(OutputStream out) {
            this.out = out;
        }
    }

    private final Sink _sink;

    /** Graphics for drawing the component, written to the stream as a CGM file. */
    public CGMGraphics2D(OutputStream os, Component component) {
        super(component, false);
        _sink = new Sink(os);
    }

    private CGMGraphics2D(CGMGraphics2D graphics, boolean doRestoreOnDispose) {
        super(graphics, doRestoreOnDispose);
        _sink = graphics._sink;
    }

    public Graphics create() {
        return new CGMGraphics2D(this, true);
    }

    public Graphics create(double x, double y, double width, double height) {
        CGMGraphics2D graphics = new CGMGraphics2D(this, true);
        graphics.translate(x, y);
        graphics.clipRect(0, 0, width, height);
        return graphics;
    }

    // - METAFILE STRUCTURE -------------------------------------------------------------------

    public void writeHeader() throws IOException {
        Rectangle size = new Rectangle(getSize());
        _sink.height = size.height;
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        putString(p, "SciViz map layout");
        element(0, 1, p);                                  // BEGIN METAFILE
        p = new ByteArrayOutputStream();
        putInt(p, 1);
        element(1, 1, p);                                  // METAFILE VERSION
        p = new ByteArrayOutputStream();
        putInt(p, 1);
        putInt(p, -1);
        putInt(p, 1);
        element(1, 11, p);                                 // METAFILE ELEMENT LIST: drawing set
        p = new ByteArrayOutputStream();
        putString(p, "layout");
        element(0, 3, p);                                  // BEGIN PICTURE
        p = new ByteArrayOutputStream();
        putInt(p, 1);
        element(2, 2, p);                                  // COLOUR SELECTION MODE: direct
        p = new ByteArrayOutputStream();
        putInt(p, 0);
        element(2, 3, p);                                  // LINE WIDTH SPECIFICATION MODE: absolute
        p = new ByteArrayOutputStream();
        putInt(p, 0);
        putInt(p, 0);
        putInt(p, Math.min(size.width, Short.MAX_VALUE));
        putInt(p, Math.min(size.height, Short.MAX_VALUE));
        element(2, 6, p);                                  // VDC EXTENT
        element(0, 4, new ByteArrayOutputStream());        // BEGIN PICTURE BODY
    }

    public void writeBackground() throws IOException {
        // the component paints its own background
    }

    public void writeTrailer() throws IOException {
        element(0, 5, new ByteArrayOutputStream());        // END PICTURE
        element(0, 2, new ByteArrayOutputStream());        // END METAFILE
    }

    public void closeStream() throws IOException {
        _sink.out.flush();
    }

    // - DRAWING ------------------------------------------------------------------------------

    public void draw(Shape shape) {
        try {
            writeClipRectangle();
            Stroke stroke = getStroke();
            if (stroke instanceof BasicStroke) {
                float width = ((BasicStroke) stroke).getLineWidth();
                int w = (int) Math.max(1, Math.round(width * scaleOf(getTransform())));
                if (w != _sink.lineWidth) {
                    _sink.lineWidth = w;
                    ByteArrayOutputStream p = new ByteArrayOutputStream();
                    putInt(p, w);
                    element(5, 3, p);                      // LINE WIDTH
                }
            }
            if (!getColor().equals(_sink.lineColour)) {
                _sink.lineColour = getColor();
                element(5, 4, colour(getColor()));         // LINE COLOUR
            }
            List paths = flatten(shape);
            for (int i = 0; i < paths.size(); i++) {
                element(4, 1, points((List) paths.get(i))); // POLYLINE
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    public void fill(Shape shape) {
        try {
            writeClipRectangle();
            if (!_sink.fillStyleSet) {
                _sink.fillStyleSet = true;
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                putInt(p, 1);
                element(5, 22, p);                         // INTERIOR STYLE: solid
                p = new ByteArrayOutputStream();
                putInt(p, 0);
                element(5, 30, p);                         // EDGE VISIBILITY: off
            }
            if (!getColor().equals(_sink.fillColour)) {
                _sink.fillColour = getColor();
                element(5, 23, colour(getColor()));        // FILL COLOUR
            }
            List paths = flatten(shape);
            for (int i = 0; i < paths.size(); i++) {
                List path = (List) paths.get(i);
                if (path.size() > 2) {
                    element(4, 7, points(path));           // POLYGON
                }
            }
        } catch (IOException e) {
            handleException(e);
        }
    }

    public void drawString(String str, double x, double y) {
        try {
            writeString(str, x, y);
        } catch (IOException e) {
            handleException(e);
        }
    }

    protected void writeString(String str, double x, double y) throws IOException {
        writeClipRectangle();
        int h = (int) Math.max(1, Math.round(getFont().getSize2D() * scaleOf(getTransform())));
        if (h != _sink.textHeight) {
            _sink.textHeight = h;
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            putInt(p, h);
            element(5, 15, p);                             // CHARACTER HEIGHT
        }
        if (!getColor().equals(_sink.textColour)) {
            _sink.textColour = getColor();
            element(5, 14, colour(getColor()));            // TEXT COLOUR
        }
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        putPoint(p, getTransform().transform(new Point2D.Double(x, y), null));
        putInt(p, 1);
        putString(p, str);
        element(4, 4, p);                                  // TEXT, final
    }

    protected void writeImage(RenderedImage image, AffineTransform xform, Color bkg)
            throws IOException {
        writeClipRectangle();
        AffineTransform at = new AffineTransform(getTransform());
        at.concatenate(xform);
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = rgb.createGraphics();
        g.setColor(bkg != null ? bkg : Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.drawRenderedImage(image, AffineTransform.getTranslateInstance(
                -image.getMinX(), -image.getMinY()));
        g.dispose();
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        putPoint(p, at.transform(new Point2D.Double(0, 0), null));
        putPoint(p, at.transform(new Point2D.Double(w, h), null));
        putPoint(p, at.transform(new Point2D.Double(w, 0), null));
        putInt(p, w);
        putInt(p, h);
        putInt(p, 0);                                      // default colour precision
        putInt(p, 1);                                      // packed
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = rgb.getRGB(col, row);
                p.write(c >> 16);
                p.write(c >> 8);
                p.write(c);
            }
            if (w % 2 == 1) {
                p.write(0);                                // rows start on a word boundary
            }
        }
        element(4, 9, p);                                  // CELL ARRAY
    }

    // - STATE THAT IS READ WHEN DRAWING ------------------------------------------------------

    public void writeComment(String comment) throws IOException {
    }

    protected void writeGraphicsSave() throws IOException {
    }

    protected void writeGraphicsRestore() throws IOException {
    }

    protected void writeTransform(AffineTransform transform) throws IOException {
    }

    protected void writeClip(Shape shape) throws IOException {
    }

    protected void writeSetClip(Shape shape) throws IOException {
    }

    protected void writePaint(Color colour) throws IOException {
    }

    protected void writePaint(GradientPaint paint) throws IOException {
    }

    protected void writePaint(TexturePaint paint) throws IOException {
    }

    protected void writePaint(Paint paint) throws IOException {
    }

    protected void writeFont(Font font) throws IOException {
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return null;
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        writeWarning(getClass() + ": copyArea is not supported.");
    }

    public void setPaintMode() {
    }

    public void setXORMode(Color c) {
        writeWarning(getClass() + ": setXORMode is not supported.");
    }

    public String toString() {
        return "CGMGraphics2D";
    }

    // - ENCODING -----------------------------------------------------------------------------

    private void writeClipRectangle() throws IOException {
        Rectangle all = new Rectangle(getSize());
        Shape clip = getClip();
        Rectangle rect = clip == null ? all
                : getTransform().createTransformedShape(clip).getBounds().intersection(all);
        if (!rect.equals(_sink.clip)) {
            _sink.clip = rect;
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            putPoint(p, new Point2D.Double(rect.x, rect.y + rect.height));
            putPoint(p, new Point2D.Double(rect.x + rect.width, rect.y));
            element(3, 5, p);                              // CLIP RECTANGLE
        }
    }

    /** The device-space subpaths of the shape, each a list of points; closed ones end at the start. */
    private List flatten(Shape shape) {
        List paths = new ArrayList();
        List path = null;
        double[] c = new double[6];
        for (PathIterator it = shape.getPathIterator(getTransform(), 0.25); !it.isDone();
                it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO || path == null) {
                path = new ArrayList();
                paths.add(path);
            }
            if (type == PathIterator.SEG_CLOSE) {
                if (!path.isEmpty()) {
                    path.add(path.get(0));
                }
            } else {
                path.add(new Point2D.Double(c[0], c[1]));
            }
        }
        return paths;
    }

    private static double scaleOf(AffineTransform at) {
        return Math.sqrt(Math.abs(at.getDeterminant()));
    }

    private ByteArrayOutputStream points(List path) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        for (int i = 0; i < path.size(); i++) {
            putPoint(p, (Point2D) path.get(i));
        }
        return p;
    }

    private static ByteArrayOutputStream colour(Color colour) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(colour.getRed());
        p.write(colour.getGreen());
        p.write(colour.getBlue());
        return p;
    }

    /** A point as two 16-bit VDC integers, y flipped so that the picture's y axis points up. */
    private void putPoint(ByteArrayOutputStream p, Point2D point) {
        putInt(p, (int) Math.round(point.getX()));
        putInt(p, (int) Math.round(_sink.height - point.getY()));
    }

    private static void putInt(ByteArrayOutputStream p, int value) {
        value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        p.write(value >> 8);
        p.write(value);
    }

    private static void putString(ByteArrayOutputStream p, String s) {
        byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        int n = Math.min(bytes.length, Short.MAX_VALUE);
        if (n < 255) {
            p.write(n);
        } else {
            p.write(255);
            putInt(p, n);
        }
        p.write(bytes, 0, n);
    }

    /**
     * Writes one element: the command header (class, id, parameter length; the long form and
     * partitions for long parameter lists), the parameters and a pad byte to an even length.
     */
    private void element(int elementClass, int id, ByteArrayOutputStream params)
            throws IOException {
        byte[] data = params.toByteArray();
        OutputStream out = _sink.out;
        int head = (elementClass << 12) | (id << 5);
        if (data.length < 31) {
            head |= data.length;
            out.write(head >> 8);
            out.write(head);
        } else {
            head |= 31;
            out.write(head >> 8);
            out.write(head);
            int offset = 0;
            do {
                int n = Math.min(data.length - offset, 32766);
                int word = n | (offset + n < data.length ? 0x8000 : 0);
                out.write(word >> 8);
                out.write(word);
                out.write(data, offset, n);
                offset += n;
            } while (offset < data.length);
        }
        if (data.length < 31) {
            out.write(data);
        }
        if (data.length % 2 == 1) {
            out.write(0);
        }
    }
}
