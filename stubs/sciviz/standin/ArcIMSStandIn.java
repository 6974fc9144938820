/*
 * Stand-in for an ArcIMS server (which cannot be had here), for SciViz's ArcIMS importer and link
 * files. A JDK HTTP server on 127.0.0.1 answers ArcXML requests at
 * /servlet/com.esri.esrimap.Esrimap?ServiceName=... from the data it is started with:
 *
 *   java -cp ... sciviz.standin.ArcIMSStandIn DATA [PORT]      (PORT default 8399, 0 picks a free one)
 *
 * DATA is a CSV file, or a folder whose CSV files are read in name order. Each file is one feature
 * layer named after the file: a header row, then one row per feature. The geometry is the
 * well-known text in the column named WKT, GEOMETRY or SHAPE, or else a point from the columns
 * LON/LONGITUDE/X and LAT/LATITUDE/Y; the other columns are the fields, typed by their values
 * (true/false, integer, number, date yyyy-MM-dd[THH:mm[:ss]] in UTC, else string); an empty cell is
 * no value. A file NAME.prj beside NAME.csv may give the coordinate system as well-known text;
 * otherwise the coordinates are WGS 84 longitude and latitude in degrees.
 *
 * The catalog lists two services made from the data, BASE_image (ImageServer) and BASE_features
 * (FeatureServer), BASE being the name of the file or folder. Both answer GET_SERVICE_INFO (layers,
 * fields, extents, coordinate system), GET_IMAGE (a PNG of the visible layers in the requested
 * envelope and size, drawn from the features and fetched from /output/N.png) and GET_FEATURES (the
 * features of a layer intersecting an optional ENVELOPE filter, paged by beginrecord and
 * featurelimit). Coordinates are served in their own system; no reprojection is done.
 */
package sciviz.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.vividsolutions.jts.awt.PointShapeFactory;
import com.vividsolutions.jts.awt.PointTransformation;
import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Lineal;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.Polygonal;
import com.vividsolutions.jts.geom.Puntal;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public final class ArcIMSStandIn {

    private static final String SERVLET = "/servlet/com.esri.esrimap.Esrimap";
    private static final String WGS_1984 =
        "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
        + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
    private static final String[] FEATURE_TYPES = {"point", "line", "polygon"};
    private static final Color[] COLORS = {
        new Color(200, 40, 40), new Color(40, 110, 200), new Color(30, 150, 60),
        new Color(210, 140, 20), new Color(130, 60, 170)
    };
    /** Images kept for fetching; older ones are dropped. */
    private static final int KEPT_IMAGES = 50;

    private final HttpServer _server;
    private final String _baseName;
    private final List<Layer> _layers = new ArrayList<Layer>();
    private final Map<String, byte[]> _images = new LinkedHashMap<String, byte[]>();
    private int _imageCount;

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: ArcIMSStandIn DATA.csv|FOLDER [PORT]");
            System.exit(2);
        }
        ArcIMSStandIn server =
            start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8399);
        System.out.println("SciViz ArcIMS stand-in: server URL " + server.getURL()
            + ", services " + server._baseName + "_image and " + server._baseName + "_features");
    }

    /** Reads the data and starts answering on 127.0.0.1; stop() ends it. */
    public static ArcIMSStandIn start(File data, int port) throws IOException {
        ArcIMSStandIn server = new ArcIMSStandIn(data, port);
        server._server.start();
        return server;
    }

    private ArcIMSStandIn(File data, int port) throws IOException {
        File[] files;
        if (data.isDirectory()) {
            files = data.listFiles((dir, name) -> name.toLowerCase().endsWith(".csv"));
            Arrays.sort(files);
        } else if (data.isFile()) {
            files = new File[] {data};
        } else {
            throw new IOException("no such file or folder: " + data);
        }
        _baseName = baseName(data);
        for (File file : files)
            _layers.add(new Layer(Integer.toString(_layers.size()), file));
        if (_layers.isEmpty())
            throw new IOException("no CSV files in " + data);

        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext(SERVLET, this::handleArcXML);
        _server.createContext("/output/", this::handleOutput);
    }

    /** The server URL to give the ArcIMS importer. */
    public String getURL() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private static String baseName(File file) {
        String name = file.getAbsoluteFile().getName();
        int dot = name.lastIndexOf('.');
        return file.isFile() && dot > 0 ? name.substring(0, dot) : name;
    }


    //-- data --------------------------------------------------------------------

    /** One CSV file: its features, fields and coordinate system. */
    private static final class Layer {
        final String id;
        final String name;
        final String coordSys;
        final List<String> fieldNames = new ArrayList<String>();
        final List<Integer> fieldTypes = new ArrayList<Integer>();
        final List<Geometry> geometries = new ArrayList<Geometry>();
        final List<Object[]> values = new ArrayList<Object[]>();
        final Envelope extent = new Envelope();
        int featureType = -1;

        Layer(String id, File file) throws IOException {
            this.id = id;
            this.name = baseName(file);
            File prj = new File(file.getParentFile(), name + ".prj");
            coordSys = prj.isFile()
                ? new String(Files.readAllBytes(prj.toPath()), StandardCharsets.UTF_8).trim() : WGS_1984;

            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            if (lines.isEmpty())
                throw new IOException("empty file " + file);
            List<String> header = splitCSV(lines.get(0));
            int wkt = -1, x = -1, y = -1;
            for (int i = 0; i < header.size(); i++) {
                String h = header.get(i).trim().toLowerCase();
                if (h.equals("wkt") || h.equals("geometry") || h.equals("shape")) wkt = i;
                else if (h.equals("lon") || h.equals("longitude") || h.equals("x")) x = i;
                else if (h.equals("lat") || h.equals("latitude") || h.equals("y")) y = i;
            }
            if (wkt < 0 && (x < 0 || y < 0))
                throw new IOException(file + ": no WKT column and no lon/lat columns");

            List<List<String>> rows = new ArrayList<List<String>>();
            WKTReader reader = new WKTReader();
            GeometryFactory factory = new GeometryFactory();
            for (int r = 1; r < lines.size(); r++) {
                if (lines.get(r).trim().isEmpty()) continue;
                List<String> row = splitCSV(lines.get(r));
                while (row.size() < header.size()) row.add("");
                try {
                    Geometry g = wkt >= 0 ? reader.read(row.get(wkt))
                        : factory.createPoint(new Coordinate(
                            Double.parseDouble(row.get(x).trim()), Double.parseDouble(row.get(y).trim())));
                    geometries.add(g);
                    extent.expandToInclude(g.getEnvelopeInternal());
                    if (featureType < 0)
                        featureType = g instanceof Puntal ? 0 : g instanceof Lineal ? 1 : g instanceof Polygonal ? 2 : -1;
                } catch (ParseException | NumberFormatException ex) {
                    throw new IOException(file + " line " + (r + 1) + ": bad geometry: " + ex.getMessage());
                }
                rows.add(row);
            }
            if (extent.getWidth() == 0) extent.expandBy(1, 0);
            if (extent.getHeight() == 0) extent.expandBy(0, 1);

            List<Integer> columns = new ArrayList<Integer>();
            for (int c = 0; c < header.size(); c++) {
                if (c == wkt) continue;
                columns.add(c);
                fieldNames.add(header.get(c).trim());
                fieldTypes.add(columnType(rows, c));
            }
            for (List<String> row : rows) {
                Object[] v = new Object[columns.size()];
                for (int i = 0; i < v.length; i++)
                    v[i] = parse(row.get(columns.get(i)).trim(), fieldTypes.get(i));
                values.add(v);
            }
        }
    }

    /** JDBC-style code of the values of a column: -7 boolean, 4 integer, 8 number, 91 date, 12 string. */
    private static int columnType(List<List<String>> rows, int column) {
        int[] candidates = {Types.BIT, Types.INTEGER, Types.DOUBLE, Types.DATE};
        for (int type : candidates) {
            boolean all = true, any = false;
            for (List<String> row : rows) {
                String s = row.get(column).trim();
                if (s.isEmpty()) continue;
                any = true;
                try {
                    parse(s, type);
                } catch (RuntimeException ex) {
                    all = false;
                    break;
                }
            }
            if (all && any) return type;
        }
        return Types.VARCHAR;
    }

    /** The value of a cell; null for an empty one. Throws a RuntimeException if it is not of the type. */
    private static Object parse(String s, int type) {
        if (s.isEmpty()) return null;
        switch (type) {
            case Types.BIT:
                if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false"))
                    throw new IllegalArgumentException(s);
                return Boolean.valueOf(s);
            case Types.INTEGER: return Integer.valueOf(s);
            case Types.DOUBLE: return Double.valueOf(s);
            case Types.DATE:
                String pattern = s.length() == 10 ? "yyyy-MM-dd"
                    : s.length() == 16 ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd'T'HH:mm:ss";
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                format.setLenient(false);
                try {
                    return format.parse(s);
                } catch (java.text.ParseException ex) {
                    throw new IllegalArgumentException(s);
                }
            default: return s;
        }
    }

    /** Splits a CSV line; double quotes enclose cells holding commas, "" is a quote in them. */
    private static List<String> splitCSV(String line) {
        List<String> cells = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c != '"') {
                    cell.append(c);
                } else if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append(c);
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString());
        return cells;
    }


    //-- HTTP --------------------------------------------------------------------

    private void handleArcXML(HttpExchange exchange) throws IOException {
        Element response;
        try {
            String service = query(exchange, "ServiceName");
            byte[] body = exchange.getRequestBody().readAllBytes();
            Element root = new SAXBuilder().build(new java.io.ByteArrayInputStream(body)).getRootElement();
            Element request = root;
            if (root.getName().equals("ARCXML")) {
                Element r = root.getChild("REQUEST");
                request = r == null || r.getChildren().isEmpty() ? null : (Element) r.getChildren().get(0);
            }
            response = answer(service, request);
        } catch (JDOMException | RuntimeException ex) {
            response = error("invalid request: " + ex.getMessage());
        }
        Element arcxml = new Element("ARCXML").setAttribute("version", "1.1").addContent(response);
        send(exchange, "text/xml; charset=UTF-8",
            new XMLOutputter().outputString(new Document(arcxml)).getBytes(StandardCharsets.UTF_8));
    }

    private void handleOutput(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/output/".length());
        byte[] png;
        synchronized (_images) {
            png = _images.get(name);
        }
        if (png == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "image/png", png);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null)
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(key))
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        return null;
    }

    private static Element error(String message) {
        return new Element("RESPONSE").addContent(new Element("ERROR").setText(message));
    }


    //-- ArcXML ------------------------------------------------------------------

    private Element answer(String service, Element request) throws IOException {
        if (request == null) return error("no request");
        String kind = request.getName();
        if (kind.equals("GETCLIENTSERVICES") || kind.equals("GET_SERVICES"))
            return services();
        // Either service name is accepted for every request kind here, so GET_IMAGE also works on
        // the FeatureServer service, whereas an ArcIMS FeatureServer service answers no GET_IMAGE
        // request.
        if (service == null || !(service.equals(_baseName + "_image") || service.equals(_baseName + "_features")))
            return error("service '" + service + "' not found");
        switch (kind) {
            case "GET_SERVICE_INFO": return serviceInfo();
            case "GET_IMAGE": return image(request.getChild("PROPERTIES"));
            case "GET_FEATURES": return features(request);
            default: return error("request " + kind + " not supported");
        }
    }

    private Element services() {
        Element services = new Element("SERVICES");
        String[][] list = {{_baseName + "_image", "ImageServer"}, {_baseName + "_features", "FeatureServer"}};
        for (String[] s : list)
            services.addContent(new Element("SERVICE").setAttribute("NAME", s[0]).setAttribute("TYPE", s[1])
                .setAttribute("ACCESS", "PUBLIC").setAttribute("STATUS", "ENABLED"));
        return new Element("RESPONSE").addContent(services);
    }

    private Element serviceInfo() {
        Envelope extent = new Envelope();
        for (Layer layer : _layers)
            extent.expandToInclude(layer.extent);
        String coordSys = _layers.get(0).coordSys;
        Element properties = new Element("PROPERTIES");
        properties.addContent(envelope(extent).setAttribute("name", "Initial_Extent"));
        properties.addContent(new Element("MAPUNITS")
            .setAttribute("units", coordSys.startsWith("GEOGCS") ? "decimal_degrees" : "meters"));
        properties.addContent(new Element("FEATURECOORDSYS").setAttribute("string", coordSys));
        properties.addContent(new Element("FILTERCOORDSYS").setAttribute("string", coordSys));
        Element info = new Element("SERVICEINFO").addContent(properties);
        for (Layer layer : _layers) {
            Element fclass = new Element("FCLASS")
                .setAttribute("type", layer.featureType < 0 ? "point" : FEATURE_TYPES[layer.featureType]);
            fclass.addContent(envelope(layer.extent));
            fclass.addContent(field("#SHAPE#", -98));
            fclass.addContent(field("#ID#", -99));
            for (int i = 0; i < layer.fieldNames.size(); i++)
                fclass.addContent(field(layer.fieldNames.get(i), layer.fieldTypes.get(i)));
            info.addContent(new Element("LAYERINFO").setAttribute("type", "featureclass")
                .setAttribute("name", layer.name).setAttribute("id", layer.id)
                .setAttribute("visible", "true").addContent(fclass));
        }
        return new Element("RESPONSE").addContent(info);
    }

    private static Element field(String name, int type) {
        return new Element("FIELD").setAttribute("name", name).setAttribute("type", Integer.toString(type));
    }

    private static Element envelope(Envelope e) {
        return new Element("ENVELOPE")
            .setAttribute("minx", Double.toString(e.getMinX())).setAttribute("miny", Double.toString(e.getMinY()))
            .setAttribute("maxx", Double.toString(e.getMaxX())).setAttribute("maxy", Double.toString(e.getMaxY()));
    }

    private static Envelope readEnvelope(Element e) {
        return new Envelope(
            Double.parseDouble(e.getAttributeValue("minx")), Double.parseDouble(e.getAttributeValue("maxx")),
            Double.parseDouble(e.getAttributeValue("miny")), Double.parseDouble(e.getAttributeValue("maxy")));
    }

    private Element image(Element properties) throws IOException {
        if (properties == null || properties.getChild("ENVELOPE") == null || properties.getChild("IMAGESIZE") == null)
            return error("GET_IMAGE needs PROPERTIES with ENVELOPE and IMAGESIZE");
        Envelope env = readEnvelope(properties.getChild("ENVELOPE"));
        int width = Integer.parseInt(properties.getChild("IMAGESIZE").getAttributeValue("width"));
        int height = Integer.parseInt(properties.getChild("IMAGESIZE").getAttributeValue("height"));
        if (width <= 0 || height <= 0 || (long) width * height > 25000000L)
            return error("invalid image size " + width + "x" + height);
        if (env.getWidth() <= 0 || env.getHeight() <= 0)
            return error("empty envelope");

        //visible layers: LAYERDEFs override, unlisted layers are drawn unless nodefault="true"
        Map<String, Boolean> visible = new LinkedHashMap<String, Boolean>();
        Element list = properties.getChild("LAYERLIST");
        boolean byDefault = list == null || !"true".equalsIgnoreCase(list.getAttributeValue("nodefault"));
        for (Layer layer : _layers)
            visible.put(layer.id, byDefault);
        if (list != null)
            for (Object o : list.getChildren("LAYERDEF")) {
                Element def = (Element) o;
                visible.put(def.getAttributeValue("id"), !"false".equalsIgnoreCase(def.getAttributeValue("visible")));
            }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The horizontal and vertical scales are set separately, so an envelope whose shape
        // differs from the image's is stretched and then echoed back unchanged in the IMAGE
        // response. ArcIMS instead widens the envelope to the image's aspect ratio and returns the
        // widened one.
        double sx = width / env.getWidth(), sy = height / env.getHeight();
        PointTransformation toPixels = (Coordinate c, Point2D p) ->
            p.setLocation((c.x - env.getMinX()) * sx, (env.getMaxY() - c.y) * sy);
        ShapeWriter writer = new ShapeWriter(toPixels, new PointShapeFactory.Circle(6));
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < _layers.size(); i++) {
            Layer layer = _layers.get(i);
            if (!Boolean.TRUE.equals(visible.get(layer.id))) continue;
            Color color = COLORS[i % COLORS.length];
            for (Geometry geometry : layer.geometries) {
                if (!geometry.getEnvelopeInternal().intersects(env)) continue;
                Shape shape = writer.toShape(geometry);
                if (!(geometry instanceof Lineal)) {
                    g.setColor(geometry instanceof Polygonal
                        ? new Color(color.getRed(), color.getGreen(), color.getBlue(), 110) : color);
                    g.fill(shape);
                }
                g.setColor(color.darker());
                g.draw(shape);
            }
        }
        g.dispose();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String name;
        synchronized (_images) {
            name = (++_imageCount) + ".png";
            _images.put(name, png.toByteArray());
            if (_images.size() > KEPT_IMAGES)
                _images.remove(_images.keySet().iterator().next());
        }
        Element result = new Element("IMAGE").addContent(envelope(env));
        result.addContent(new Element("OUTPUT").setAttribute("url", getURL() + "/output/" + name));
        return new Element("RESPONSE").addContent(result);
    }

    private Element features(Element request) {
        Element layerElement = request.getChild("LAYER");
        Layer layer = null;
        for (Layer l : _layers)
            if (layerElement != null && l.id.equals(layerElement.getAttributeValue("id"))) layer = l;
        if (layer == null)
            return error("GET_FEATURES: unknown layer");
        Element query = request.getChild("SPATIALQUERY");
        if (query == null) query = request.getChild("QUERY");
        if (query != null && query.getAttributeValue("where") != null)
            return error("where clauses are not supported by this stand-in");

        Envelope filter = null;
        Element spatialFilter = query == null ? null : query.getChild("SPATIALFILTER");
        if (spatialFilter != null) {
            if (spatialFilter.getChild("ENVELOPE") == null)
                return error("only ENVELOPE spatial filters are supported by this stand-in");
            filter = readEnvelope(spatialFilter.getChild("ENVELOPE"));
        }
        String subfields = query == null ? "#ALL#" : query.getAttributeValue("subfields", "#ALL#");
        List<String> wanted = Arrays.asList(subfields.trim().split("\\s+"));
        boolean all = wanted.contains("#ALL#");
        boolean withGeometry = !"false".equalsIgnoreCase(request.getAttributeValue("geometry"));
        int begin = Integer.parseInt(request.getAttributeValue("beginrecord", "1"));
        int limit = Integer.parseInt(request.getAttributeValue("featurelimit", "1000"));

        Element features = new Element("FEATURES");
        int matched = 0, count = 0;
        boolean more = false;
        GeometryFactory factory = new GeometryFactory();
        for (int i = 0; i < layer.geometries.size(); i++) {
            Geometry geometry = layer.geometries.get(i);
            if (filter != null && !geometry.intersects(factory.toGeometry(filter))) continue;
            matched++;
            if (matched < begin) continue;
            if (count == limit) {
                more = true;
                break;
            }
            count++;
            Element fields = new Element("FIELDS");
            if (all || wanted.contains("#ID#"))
                fields.addContent(new Element("FIELD").setAttribute("name", "#ID#").setAttribute("value", Integer.toString(i + 1)));
            Object[] values = layer.values.get(i);
            for (int f = 0; f < values.length; f++) {
                if (values[f] == null || !(all || wanted.contains(layer.fieldNames.get(f)))) continue;
                Object v = values[f];
                String text = v instanceof Date ? Long.toString(((Date) v).getTime()) : v.toString();
                fields.addContent(new Element("FIELD").setAttribute("name", layer.fieldNames.get(f)).setAttribute("value", text));
            }
            Element feature = new Element("FEATURE").addContent(fields);
            if (withGeometry && (all || wanted.contains("#SHAPE#")))
                feature.addContent(geometry(geometry));
            features.addContent(feature);
        }
        features.addContent(new Element("FEATURECOUNT")
            .setAttribute("count", Integer.toString(count)).setAttribute("hasmore", Boolean.toString(more)));
        return new Element("RESPONSE").addContent(features);
    }

    private static Element geometry(Geometry g) {
        if (g instanceof Point)
            return new Element("POINT").setAttribute("x", Double.toString(((Point) g).getX()))
                .setAttribute("y", Double.toString(((Point) g).getY()));
        if (g instanceof Puntal)
            return new Element("MULTIPOINT").addContent(coords(g.getCoordinates()));
        if (g instanceof Lineal) {
            Element polyline = new Element("POLYLINE");
            for (int i = 0; i < g.getNumGeometries(); i++)
                polyline.addContent(new Element("PATH").addContent(coords(g.getGeometryN(i).getCoordinates())));
            return polyline;
        }
        Element polygon = new Element("POLYGON");
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Polygon p = (Polygon) g.getGeometryN(i);
            Element ring = new Element("RING").addContent(coords(p.getExteriorRing().getCoordinates()));
            for (int h = 0; h < p.getNumInteriorRing(); h++) {
                LineString hole = p.getInteriorRingN(h);
                ring.addContent(new Element("HOLE").addContent(coords(hole.getCoordinates())));
            }
            polygon.addContent(ring);
        }
        return polygon;
    }

    private static Element coords(Coordinate[] coordinates) {
        StringBuilder s = new StringBuilder();
        for (Coordinate c : coordinates)
            s.append(s.length() == 0 ? "" : ";").append(c.x).append(' ').append(c.y);
        return new Element("COORDS").setText(s.toString());
    }

}
