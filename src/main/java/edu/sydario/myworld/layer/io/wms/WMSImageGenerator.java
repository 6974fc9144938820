package edu.sydario.myworld.layer.io.wms;

import com.sun.media.jai.codec.ImageCodec;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.layer.image.ImageGenerator;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.PushbackInputStream;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Holds either a service together with its record, or a record alone. _service is null in the
 * record-only case.
 */
public class WMSImageGenerator extends ImageGenerator {
    private WMSService _service;
    private WMSRecord _record;


    // -- Constructors ---------------------------------------------------------

    public WMSImageGenerator(WMSService service) {
        _service = service;
        // The record is taken from the service here, and setService takes it again.
        _record = _service.getRecord();
    }

    public WMSImageGenerator(WMSRecord record) {
        _service = null;
        _record = record;
    }

    public WMSService getService() {
        return _service;
    }

    public void setService(WMSService service) {
        _service = service;
        // Goes through setRecord so listeners hear of projection and image changes.
        setRecord(_service.getRecord());
    }

    public WMSRecord getRecord() {
        return _record;
    }

    public void setRecord(WMSRecord record) {
        WMSRecord oldRecord = _record;
        _record = record;

        // The projection event fires before the image event, so listeners already see the new
        // projection when the image changes.
        if (!oldRecord.getProjection().equals(record.getProjection())) {
            _propertySupport.firePropertyChange("projection",
                    oldRecord.getProjection(), record.getProjection());
        }

        if (!oldRecord.equals(record)) {
            _propertySupport.firePropertyChange("image",
                    oldRecord, record);
        }
    }




    // -- ImageGenerator Interface ---------------------------------------------

    public boolean isDynamic() {
        // A record with no fixed size is dynamic: its image is requested for each view.
        return _record.getFixedSize() == null;
    }

    public Projection getProjection() {
        return _record.getProjection();
    }

    /**
     *  Gets the image from the WMS server.  For a dynamic record with a
     *  region given, the request covers the part of the region inside the
     *  record's bounds; otherwise it covers the record's bounds.  The image
     *  size is the record's fixed size if it has one, else it is computed
     *  from the transform's scale, else the longest axis is 1024 pixels.
     *
     *  @param  transform           the model to pixel transform of the Canvas
     *                              the image will be drawn into, or null.
     *  @param  region              the region, or null.
     *  @return                     the image.  The image's upper left hand
     *                              corner will be at the minimum x / maximum
     *                              y point, with the x axis increasing and
     *                              y axis decreasing in the right and down
     *                              directions respectively.
     *  @throws IOException         if the request fails or the server does
     *                              not return a JPEG or PNG image.
     */
    public ImageGraphic getImage(ModelToPixelTransform transform,
                                 Rectangle2D region) throws IOException {
        // -- Determine area to make request on

        // Make sure area requested does not exceed bounds of what's on WMS
        // server.
        Rectangle2D area;
        if (isDynamic() && region != null) {
            area = new Rectangle2D.Float();
            Rectangle2D.intersect(_record.getBounds(), region, area);

            // When the region misses the record's bounds, the intersection has zero or negative
            // size and the full bounds are requested instead.
            if (area.getWidth() <= 0.0 || area.getHeight() <= 0.0) {
                area = _record.getBounds();
            }
        } else {
            area = _record.getBounds();
        }


        // -- Determine image size for WMS request

        Dimension size;

        // Size priority is the fixed size, then the transform's scale, then the 1024 default. With
        // a transform, each side is model size times scale, truncated: 2.5 units at scale 100
        // gives 250 pixels.
        if (_record.getFixedSize() != null) {
            // -- A fixed size image

            size = _record.getFixedSize();
        } else if (transform != null) {
            // -- A variable zoom level dependent image, use the transform to
            //    determine size

            size = new Dimension(
                    (int)(area.getWidth() * transform.getScale()),
                    (int)(area.getHeight() * transform.getScale()));
        } else {
            // -- A variable zoom level independent image, arbitrarily define
            //    image size

            final double MAX_SIZE = 1024.0;

            // The longer side becomes 1024 pixels and the other keeps the ratio: a 20 by 10 area
            // gives s = 51.2 and a 1024 by 512 image.
            double s = MAX_SIZE / Math.max(area.getWidth(), area.getHeight());
            size = new Dimension((int)(area.getWidth() * s),
                                 (int)(area.getHeight() * s));
        }


        // -- Make request to WMS

        ImageFormat imageFormat = ImageFormat.PNG;

        // Record-only generators always request PNG. A service supplies its preferred format
        // instead.
        if (_service != null) {
            imageFormat = _service.getPreferredFormat();
        }

        String requestURL = WMSUtils.makeGetMapURL(_record, area, size,
                imageFormat);

        GetMethod method = new GetMethod(requestURL);

        try {
            int returnCode = HttpClientManager.getInstance()
                    .execute(method);

            if (returnCode != HttpStatus.SC_OK) {
                throw new IOException(HttpClientManager.errorMsg(returnCode,
                        requestURL));
            }


            // -- Create stream for image data

            PushbackInputStream imageIn = new PushbackInputStream(
                    method.getResponseBodyAsStream(), 12);


            // -- Peek at header of stream and see if it's an image

            byte[] imageHeader = new byte[12];
            // Peeks at up to 12 bytes and pushes them back, so the decoder sees the stream from
            // its first byte. 12 is also the pushback capacity.
            int read = imageIn.read(imageHeader, 0, imageHeader.length);
            // read is -1 on an empty body, in which case nothing is pushed back.
            if (read > 0) {
                imageIn.unread(imageHeader, 0, read);
            }

            RenderedImage image = null;

            // Fewer than 12 bytes cannot be an image, so the body text is thrown as the exception
            // message.
            if (read < imageHeader.length) {
                // -- Read in the rest of server stream and throw as exception

                throw new IOException(FileUtils.readAll(
                        FileUtils.createReader(imageIn)));
            } else if ("JFIF".equals(new String(imageHeader, 6, 4))) {
                // JFIF files carry "JFIF" at bytes 6 to 9. JPEGs without it fall through to the
                // error branch.
                image = ImageCodec.createImageDecoder("JPEG", imageIn, null)
                        .decodeAsRenderedImage();
            } else if ("PNG".equals(new String(imageHeader, 1, 3))) {
                // The PNG signature holds "PNG" at bytes 1 to 3.
                image = ImageCodec.createImageDecoder("PNG", imageIn, null)
                    .decodeAsRenderedImage();
            } else {
                // -- Read in the rest of server stream and throw as exception

                throw new IOException(FileUtils.readAll(
                        FileUtils.createReader(imageIn)));
            }

            // Maps pixels to model space: x = minX + col * width / size.width and y = maxY - row *
            // height / size.height. Pixel (0,0) is the upper left. For example, 10 units over 500
            // pixels is 0.02 units per pixel.
            ImageGraphic g = new ImageGraphic(image,
                    new AffineTransform(
                            area.getWidth() / size.width, 0, 0,
                            -area.getHeight() / size.height,
                            area.getMinX(), area.getMaxY()));

            // -- Set scale factor relative to parameter transform

            if (transform != null) {
                // Records the zoom the image was fetched at. 1.0 marks a zoom-independent image.
                g.setScale(new Double(transform.getScale()));
            } else {
                g.setScale(new Double(1.0));
            }

            return g;
        } finally {
            // Runs on every path, including a bad status or a failed decode, so the HTTP
            // connection is always released.
            method.releaseConnection();
        }
    }

    public EditorPanel getEditor(ImageLayerView layerView) {
        return new WMSImageInformationEditorPanel(layerView, this);
    }
}
