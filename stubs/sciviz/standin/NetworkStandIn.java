/*
 * Stand-in for the network servers that SciViz's layer importers talk to and that cannot be
 * reached from here: an OGC Web Map Service (1.1.1), the USGS NWIS site inventory, a THREDDS
 * catalog with HTTP file access, the layer server of LayerClient, and the pages that list the
 * default WMS and ArcIMS servers. One JDK HTTP server on 127.0.0.1 answers all of them, and every
 * answer is made from the files and folders named on the command line:
 *
 *   --port N         port to listen on (default 8080, 0 picks a free one)
 *   --wms PATH       WMS layer data, repeatable: CSV/TSV point files (a header row with lat/lon
 *                    columns) and PNG/JPEG/GIF images with a world file in degrees; a folder
 *                    stands for the files in it
 *   --nwis FILE      NWIS sites, an RDB file (tab-separated: header row, format row, rows)
 *   --thredds DIR    folder whose .nc files the THREDDS catalog lists and serves
 *   --layers DIR     layer-server template, repeatable: the folder is the template, the files
 *                    in it, grouped by base name, are its datasets
 *   --arcims DATA    ArcIMS data: starts the ArcIMS stand-in (ArcIMSStandIn) on --arcims-port
 *                    (default 8399) and gives its address in the ArcIMS server list; an http
 *                    address instead names an ArcIMS server already running
 *   --arcims-port N  port of the ArcIMS stand-in started by --arcims (0 picks a free one)
 *
 * Example data for each option lies in stubs/sciviz/standin/network/ (and arcims/world/).
 *
 * Addresses: /wms, /nwis/inventory, /thredds/catalog.xml, /thredds/fileServer/NAME,
 * /layers/{templates, datasets?template=T, layer?template=T&dataset=D...},
 * /preferences/wms/, /preferences/arcims/.
 */
package sciviz.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class NetworkStandIn {

    private final HttpServer _server;
    private final List<WmsLayer> _wmsLayers = new ArrayList<WmsLayer>();
    private File _nwisFile;
    private File _threddsFolder;
    private final Map<String, File> _templates = new LinkedHashMap<String, File>();
    private String _arcimsURL;
    private ArcIMSStandIn _arcims;

    public static void main(String[] args) throws IOException {
        NetworkStandIn server = start(args);
        String base = server.getURL("");
        System.out.println("SciViz network stand-in listening on " + base);
        System.out.println("  WMS:          " + base + "/wms");
        System.out.println("  NWIS:         " + base + "/nwis/inventory?");
        System.out.println("  THREDDS:      " + base + "/thredds/catalog.xml");
        System.out.println("  layer server: " + base + "/layers/");
        System.out.println("  server lists: " + base + "/preferences/wms/ and " + base + "/preferences/arcims/");
        if (server._arcimsURL != null)
            System.out.println("  ArcIMS:       " + server._arcimsURL);
    }

    /** Reads the options, loads the data and starts answering; stop() ends it. */
    public static NetworkStandIn start(String... args) throws IOException {
        int port = 8080;
        List<File> wmsPaths = new ArrayList<File>();
        Map<String, List<String>> options = new LinkedHashMap<String, List<String>>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--"))
                throw new IllegalArgumentException("option expected: " + args[i]);
            options.computeIfAbsent(args[i].substring(2), k -> new ArrayList<String>()).add(args[i + 1]);
        }
        if (args.length % 2 != 0)
            throw new IllegalArgumentException("option without a value: " + args[args.length - 1]);
        if (options.containsKey("port"))
            port = Integer.parseInt(options.get("port").get(0));
        int arcimsPort = options.containsKey("arcims-port") ? Integer.parseInt(options.get("arcims-port").get(0)) : 8399;
        NetworkStandIn server = new NetworkStandIn(port);
        for (Map.Entry<String, List<String>> option : options.entrySet()) {
            for (String value : option.getValue()) {
                switch (option.getKey()) {
                    case "port": case "arcims-port": break;
                    case "wms": wmsPaths.add(new File(value)); break;
                    case "nwis": server._nwisFile = existing(new File(value)); break;
                    case "thredds": server._threddsFolder = existing(new File(value)); break;
                    case "layers":
                        File folder = existing(new File(value));
                        server._templates.put(folder.getName(), folder);
                        break;
                    case "arcims":
                        if (value.startsWith("http:")) {
                            server._arcimsURL = value;
                        } else {
                            server._arcims = ArcIMSStandIn.start(existing(new File(value)), arcimsPort);
                            server._arcimsURL = server._arcims.getURL();
                        }
                        break;
                    default: throw new IllegalArgumentException("unknown option --" + option.getKey());
                }
            }
        }
        for (File path : wmsPaths)
            server.loadWmsLayers(existing(path));
        server._server.start();
        return server;
    }

    private NetworkStandIn(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/wms", guard(this::handleWms));
        _server.createContext("/nwis/inventory", guard(this::handleNwis));
        _server.createContext("/thredds/catalog.xml", guard(this::handleCatalog));
        _server.createContext("/thredds/fileServer/", guard(this::handleThreddsFile));
        _server.createContext("/layers/", guard(this::handleLayers));
        _server.createContext("/preferences/", guard(this::handleServerLists));
    }

    /** The address of a path on this server, e.g. getURL("/wms"). */
    public String getURL(String path) {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + path;
    }

    public void stop() {
        _server.stop(0);
        if (_arcims != null)
            _arcims.stop();
    }

    private static File existing(File f) throws IOException {
        if (!f.exists())
            throw new IOException("no such file or folder: " + f);
        return f;
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** Answers a failed request with 404 (missing data) or 400 and the reason as text. */
    private static HttpHandler guard(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            }
            catch (IOException | RuntimeException e) {
                if (!(e instanceof NotFound))
                    e.printStackTrace();
                send(exchange, e instanceof NotFound ? 404 : 400, "text/plain", bytes(String.valueOf(e.getMessage())));
            }
            finally {
                exchange.close();
            }
        };
    }

    private static final class NotFound extends IOException {
        NotFound(String message) { super(message); }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** The query parameters in order; names are lower-cased, since WMS names ignore case. */
    private static List<String[]> query(HttpExchange exchange) {
        List<String[]> result = new ArrayList<String[]>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.length() == 0)
                    continue;
                String[] nv = pair.split("=", 2);
                result.add(new String[] {URLDecoder.decode(nv[0], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                                         nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : ""});
            }
        }
        return result;
    }

    private static String param(List<String[]> query, String name) {
        for (String[] nv : query)
            if (nv[0].equals(name))
                return nv[1];
        return null;
    }

    private static List<String> params(List<String[]> query, String name) {
        List<String> values = new ArrayList<String>();
        for (String[] nv : query)
            if (nv[0].equals(name))
                values.add(nv[1]);
        return values;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static List<File> listFiles(File folder) {
        File[] files = folder.listFiles();
        List<File> list = new ArrayList<File>();
        if (files != null)
            list.addAll(Arrays.asList(files));
        list.sort(null);
        return list;
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    // -- WMS -------------------------------------------------------------------------------------

    /** One WMS layer: the points of a text file, or an image placed by its world file. */
    private static final class WmsLayer {
        String name;
        String title;
        Rectangle2D bounds;          // lon/lat degrees
        List<double[]> points;       // lon, lat
        BufferedImage image;
        AffineTransform imageToLonLat;
        Color color;
    }

    private static final List<String> LAYER_EXTENSIONS =
        Arrays.asList("csv", "tsv", "txt", "png", "jpg", "jpeg", "gif");

    private void loadWmsLayers(File path) throws IOException {
        if (path.isDirectory()) {
            for (File f : listFiles(path))
                if (f.isFile() && LAYER_EXTENSIONS.contains(extension(f.getName())))
                    loadWmsLayers(f);
            return;
        }
        WmsLayer layer = new WmsLayer();
        layer.name = baseName(path.getName());
        layer.title = path.getName();
        layer.color = Color.getHSBColor((_wmsLayers.size() * 0.17f) % 1f, 0.85f, 0.8f);
        String ext = extension(path.getName());
        if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")) {
            layer.image = ImageIO.read(path);
            if (layer.image == null)
                throw new IOException("not an image: " + path);
            layer.imageToLonLat = readWorldFile(path);
            layer.bounds = layer.imageToLonLat.createTransformedShape(
                new Rectangle2D.Double(0, 0, layer.image.getWidth(), layer.image.getHeight())).getBounds2D();
        }
        else {
            layer.points = readPoints(path);
            if (layer.points.isEmpty())
                throw new IOException("no points in " + path);
            for (double[] p : layer.points) {
                if (layer.bounds == null)
                    layer.bounds = new Rectangle2D.Double(p[0], p[1], 0, 0);
                else
                    layer.bounds.add(p[0], p[1]);
            }
            // a lone point, or points on one line, still get a box to draw in
            layer.bounds.add(layer.bounds.getMinX() - 0.01, layer.bounds.getMinY() - 0.01);
            layer.bounds.add(layer.bounds.getMaxX() + 0.01, layer.bounds.getMaxY() + 0.01);
        }
        _wmsLayers.add(layer);
    }

    /** The six lines of a world file (.pgw/.jgw/.gfw, or .wld): pixel to lon/lat of the pixel centre. */
    private static AffineTransform readWorldFile(File image) throws IOException {
        String ext = extension(image.getName());
        String base = image.getPath().substring(0, image.getPath().length() - ext.length());
        File world = new File(base + ext.charAt(0) + ext.charAt(ext.length() - 1) + "w");
        if (!world.exists())
            world = new File(base + "wld");
        if (!world.exists())
            throw new IOException("no world file for " + image);
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(world.toPath()))
            if (line.trim().length() > 0)
                lines.add(line.trim());
        double[] v = new double[6];
        for (int i = 0; i < 6; i++)
            v[i] = Double.parseDouble(lines.get(i));
        // the world file places pixel centres; shift by half a pixel to place pixel corners
        AffineTransform t = new AffineTransform(v[0], v[1], v[2], v[3], v[4], v[5]);
        t.translate(-0.5, -0.5);
        return t;
    }

    /** The lon/lat pairs of a delimited text file whose header names its latitude and longitude columns. */
    private static List<double[]> readPoints(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List<double[]> points = new ArrayList<double[]>();
        if (lines.isEmpty())
            return points;
        String delimiter = lines.get(0).indexOf('\t') >= 0 ? "\t" : ",";
        String[] header = lines.get(0).split(delimiter, -1);
        int latColumn = -1, lonColumn = -1;
        for (int i = 0; i < header.length; i++) {
            String h = header[i].trim().replace("\"", "").toLowerCase(Locale.ROOT);
            if (h.equals("lat") || h.equals("latitude") || h.equals("dec_lat_va") || h.equals("y"))
                latColumn = i;
            else if (h.equals("lon") || h.equals("long") || h.equals("lng") || h.equals("longitude")
                     || h.equals("dec_long_va") || h.equals("x"))
                lonColumn = i;
        }
        if (latColumn < 0 || lonColumn < 0)
            throw new IOException("no latitude and longitude columns in " + file);
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(delimiter, -1);
            try {
                points.add(new double[] {Double.parseDouble(values[lonColumn].trim()),
                                         Double.parseDouble(values[latColumn].trim())});
            }
            catch (RuntimeException e) {
                // a row without a position is not drawn
            }
        }
        return points;
    }

    private static String bbox(String element, Rectangle2D r, String srsAttribute) {
        return "<" + element + srsAttribute + " minx=\"" + r.getMinX() + "\" miny=\"" + r.getMinY()
            + "\" maxx=\"" + r.getMaxX() + "\" maxy=\"" + r.getMaxY() + "\"/>";
    }

    private void handleWms(HttpExchange exchange) throws IOException {
        List<String[]> query = query(exchange);
        String request = String.valueOf(param(query, "request"));
        if (request.equalsIgnoreCase("GetCapabilities"))
            send(exchange, 200, "application/vnd.ogc.wms_xml", bytes(capabilities()));
        else if (request.equalsIgnoreCase("GetMap"))
            getMap(exchange, query);
        else
            serviceException(exchange, "OperationNotSupported", "request " + request + " is not supported");
    }

    /**
     * Errors always come back as an XML service exception report; the EXCEPTIONS parameter is
     * never read. WMS 1.1.1 also lets a client ask for an error drawn into the map image
     * (application/vnd.ogc.se_inimage) or for a blank image (application/vnd.ogc.se_blank).
     */
    private void serviceException(HttpExchange exchange, String code, String message) throws IOException {
        send(exchange, 200, "application/vnd.ogc.se_xml", bytes(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ServiceExceptionReport version=\"1.1.1\">"
            + "<ServiceException code=\"" + code + "\">" + xml(message) + "</ServiceException></ServiceExceptionReport>\n"));
    }

    private String capabilities() {
        String url = xml(getURL("/wms") + "?");
        String resource = "<DCPType><HTTP><Get><OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\""
            + " xlink:type=\"simple\" xlink:href=\"" + url + "\"/></Get></HTTP></DCPType>";
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WMT_MS_Capabilities version=\"1.1.1\">\n");
        sb.append("<Service><Name>OGC:WMS</Name><Title>SciViz stand-in WMS</Title>")
          .append("<OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\" xlink:href=\"").append(url).append("\"/></Service>\n");
        sb.append("<Capability><Request>\n<GetCapabilities><Format>application/vnd.ogc.wms_xml</Format>")
          .append(resource).append("</GetCapabilities>\n");
        sb.append("<GetMap><Format>image/png</Format><Format>image/jpeg</Format>").append(resource).append("</GetMap>\n");
        sb.append("</Request>\n<Exception><Format>application/vnd.ogc.se_xml</Format></Exception>\n");
        sb.append("<Layer><Title>SciViz stand-in layers</Title><SRS>EPSG:4326</SRS>");
        Rectangle2D all = null;
        for (WmsLayer layer : _wmsLayers) {
            if (all == null)
                all = (Rectangle2D) layer.bounds.clone();
            else
                all.add(layer.bounds);
        }
        sb.append(bbox("LatLonBoundingBox", all != null ? all : new Rectangle2D.Double(-180, -90, 360, 180), "")).append('\n');
        for (WmsLayer layer : _wmsLayers) {
            sb.append("<Layer><Name>").append(xml(layer.name)).append("</Name><Title>").append(xml(layer.title))
              .append("</Title>").append(bbox("LatLonBoundingBox", layer.bounds, ""))
              .append(bbox("BoundingBox", layer.bounds, " SRS=\"EPSG:4326\"")).append("</Layer>\n");
        }
        sb.append("</Layer>\n</Capability>\n</WMT_MS_Capabilities>\n");
        return sb.toString();
    }

    /**
     * STYLES, VERSION and BGCOLOR are not read here. Every layer is drawn in its one built-in
     * look. An opaque map is always filled with white, while in WMS 1.1.1 BGCOLOR picks the
     * background and only defaults to white.
     */
    private void getMap(HttpExchange exchange, List<String[]> query) throws IOException {
        String srs = param(query, "srs");
        if (srs == null || !srs.equalsIgnoreCase("EPSG:4326")) {
            serviceException(exchange, "InvalidSRS", "only EPSG:4326 is served, not " + srs);
            return;
        }
        List<WmsLayer> layers = new ArrayList<WmsLayer>();
        for (String name : String.valueOf(param(query, "layers")).split(",")) {
            WmsLayer found = null;
            for (WmsLayer layer : _wmsLayers)
                if (layer.name.equals(name))
                    found = layer;
            if (found == null) {
                serviceException(exchange, "LayerNotDefined", "no layer named '" + name + "'");
                return;
            }
            layers.add(found);
        }
        // A missing or malformed BBOX, WIDTH or HEIGHT, or a size over 4096, ends in guard() as a
        // plain-text HTTP 400. A WMS 1.1.1 server reports bad GetMap parameters as a service
        // exception report instead.
        String[] box = String.valueOf(param(query, "bbox")).split(",");
        if (box.length != 4)
            throw new IOException("BBOX needs minx,miny,maxx,maxy");
        double minx = Double.parseDouble(box[0]), miny = Double.parseDouble(box[1]);
        double maxx = Double.parseDouble(box[2]), maxy = Double.parseDouble(box[3]);
        int width = Integer.parseInt(param(query, "width"));
        int height = Integer.parseInt(param(query, "height"));
        if (width <= 0 || height <= 0 || width > 4096 || height > 4096 || maxx <= minx || maxy <= miny)
            throw new IOException("bad map size or box");
        // Any FORMAT value without "jpeg" in it, including a missing or unknown one, gets a PNG.
        // WMS 1.1.1 answers an unsupported format with an InvalidFormat service exception.
        String format = param(query, "format");
        boolean jpeg = format != null && format.toLowerCase(Locale.ROOT).contains("jpeg");
        boolean transparent = !jpeg && "true".equalsIgnoreCase(param(query, "transparent"));

        BufferedImage image = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (!transparent) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // lon/lat to pixel: the box fills the image, north up
        AffineTransform lonLatToPixel = new AffineTransform(width / (maxx - minx), 0, 0, -height / (maxy - miny),
                                                            -minx * width / (maxx - minx), maxy * height / (maxy - miny));
        for (WmsLayer layer : layers) {
            if (layer.image != null) {
                AffineTransform t = new AffineTransform(lonLatToPixel);
                t.concatenate(layer.imageToLonLat);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                g.drawImage(layer.image, t, null);
            }
            else {
                g.setColor(layer.color);
                double[] pixel = new double[2];
                for (double[] p : layer.points) {
                    lonLatToPixel.transform(p, 0, pixel, 0, 1);
                    g.fill(new Ellipse2D.Double(pixel[0] - 3, pixel[1] - 3, 6, 6));
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, jpeg ? "jpeg" : "png", out);
        send(exchange, 200, jpeg ? "image/jpeg" : "image/png", out.toByteArray());
    }

    // -- NWIS ------------------------------------------------------------------------------------

    /**
     * The sites of the RDB file inside the box, with the asked-for columns in the asked-for order.
     * As in the inventory's query form, longitudes come without their sign and count west.
     */
    private void handleNwis(HttpExchange exchange) throws IOException {
        if (_nwisFile == null)
            throw new NotFound("no NWIS site file given (--nwis)");
        List<String[]> query = query(exchange);
        // Only the four box corners and column_name are read from the query; any other filter of
        // the inventory query is ignored. A missing corner parameter fails the parse and is
        // answered with a plain-text 400, not an RDB error.
        double north = Double.parseDouble(param(query, "nw_latitude_va"));
        double south = Double.parseDouble(param(query, "se_latitude_va"));
        double westEdge = -Double.parseDouble(param(query, "nw_longitude_va"));
        double eastEdge = -Double.parseDouble(param(query, "se_longitude_va"));

        List<String> rows = new ArrayList<String>();
        for (String line : Files.readAllLines(_nwisFile.toPath(), StandardCharsets.UTF_8))
            if (line.length() > 0 && line.charAt(0) != '#')
                rows.add(line);
        if (rows.size() < 2)
            throw new IOException("the site file needs a header row and a format row");
        List<String> header = Arrays.asList(rows.get(0).split("\t", -1));
        List<String> columns = params(query, "column_name");
        if (columns.isEmpty())
            columns = header;
        int lat = header.indexOf("dec_lat_va"), lon = header.indexOf("dec_long_va");
        if (lat < 0 || lon < 0)
            throw new IOException("the site file has no dec_lat_va and dec_long_va columns");

        StringBuilder sb = new StringBuilder();
        sb.append("#\n# SciViz stand-in NWIS inventory: sites of ").append(_nwisFile.getName())
          .append(" inside ").append(south).append("..").append(north).append(" N, ")
          .append(westEdge).append("..").append(eastEdge).append(" E\n#\n");
        sb.append(String.join("\t", columns)).append('\n');
        // Every column is declared as a 20-character string in the format row, whatever its
        // content. The inventory's own RDB output gives each column its own width and an "s" or
        // "n" type.
        List<String> formats = new ArrayList<String>();
        for (String column : columns)
            formats.add("20s");
        sb.append(String.join("\t", formats)).append('\n');
        for (String row : rows.subList(2, rows.size())) {
            String[] values = row.split("\t", -1);
            double siteLat, siteLon;
            try {
                siteLat = Double.parseDouble(values[lat].trim());
                siteLon = Double.parseDouble(values[lon].trim());
            }
            catch (RuntimeException e) {
                continue;
            }
            if (siteLat < Math.min(south, north) || siteLat > Math.max(south, north)
                || siteLon < Math.min(westEdge, eastEdge) || siteLon > Math.max(westEdge, eastEdge))
                continue;
            List<String> out = new ArrayList<String>();
            for (String column : columns) {
                int i = header.indexOf(column);
                out.add(i >= 0 && i < values.length ? values[i] : "");
            }
            sb.append(String.join("\t", out)).append('\n');
        }
        send(exchange, 200, "text/plain; charset=UTF-8", bytes(sb.toString()));
    }

    // -- THREDDS ---------------------------------------------------------------------------------

    private List<File> netcdfFiles() throws IOException {
        if (_threddsFolder == null)
            throw new NotFound("no THREDDS folder given (--thredds)");
        List<File> files = new ArrayList<File>();
        for (File f : listFiles(_threddsFolder))
            if (f.isFile() && extension(f.getName()).equals("nc"))
                files.add(f);
        return files;
    }

    /** A THREDDS 1.0 catalog: one HTTPServer service, one dataset per .nc file of the folder. */
    private void handleCatalog(HttpExchange exchange) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
          .append("<catalog xmlns=\"http://www.unidata.ucar.edu/namespaces/thredds/InvCatalog/v1.0\"")
          .append(" xmlns:xlink=\"http://www.w3.org/1999/xlink\" name=\"SciViz stand-in THREDDS\" version=\"1.0.1\">\n")
          .append("  <service name=\"fileServer\" serviceType=\"HTTPServer\" base=\"/thredds/fileServer/\"/>\n")
          .append("  <dataset name=\"").append(xml(_threddsFolder == null ? "" : _threddsFolder.getName()))
          .append("\" ID=\"standin\">\n")
          .append("    <metadata inherited=\"true\"><serviceName>fileServer</serviceName><dataFormat>NetCDF</dataFormat></metadata>\n");
        for (File f : netcdfFiles()) {
            String name = xml(f.getName());
            sb.append("    <dataset name=\"").append(name).append("\" ID=\"standin/").append(name)
              .append("\" urlPath=\"").append(name).append("\" dataSize=\"").append(f.length()).append("\"/>\n");
        }
        sb.append("  </dataset>\n</catalog>\n");
        send(exchange, 200, "text/xml; charset=UTF-8", bytes(sb.toString()));
    }

    /** A .nc file of the folder, whole or one byte range (HEAD tells length and range support). */
    private void handleThreddsFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/thredds/fileServer/".length());
        File file = null;
        for (File f : netcdfFiles())
            if (f.getName().equals(name))
                file = f;
        if (file == null)
            throw new NotFound("no dataset " + name);
        long length = file.length();
        exchange.getResponseHeaders().set("Content-Type", "application/x-netcdf");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        long first = 0, last = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring("bytes=".length()).split("-", 2);
            if (ends[0].length() == 0) {
                first = Math.max(0, length - Long.parseLong(ends[1]));
            }
            else {
                first = Long.parseLong(ends[0]);
                if (ends.length > 1 && ends[1].length() > 0)
                    last = Math.min(last, Long.parseLong(ends[1]));
            }
            if (first > last || first >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        }
        byte[] body = new byte[(int) (last - first + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(first);
            in.readFully(body);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // -- layer server ----------------------------------------------------------------------------

    /** The datasets of a template: its files grouped by base name (data file plus .myl, .dbf, ...). */
    private Map<String, List<File>> datasets(String template) throws IOException {
        File folder = template == null ? null : _templates.get(template);
        if (folder == null)
            throw new NotFound("no template " + template);
        Map<String, List<File>> datasets = new TreeMap<String, List<File>>();
        for (File f : listFiles(folder))
            if (f.isFile() && !f.isHidden())
                datasets.computeIfAbsent(baseName(f.getName()), k -> new ArrayList<File>()).add(f);
        return datasets;
    }

    /**
     * templates: one template name a line; datasets?template=T: one dataset name a line;
     * layer?template=T&amp;dataset=D...: a zip archive of the files of the datasets, in order.
     */
    private void handleLayers(HttpExchange exchange) throws IOException {
        String what = exchange.getRequestURI().getPath().substring("/layers/".length());
        List<String[]> query = query(exchange);
        if (what.equals("templates")) {
            if (_templates.isEmpty())
                throw new NotFound("no template folders given (--layers)");
            send(exchange, 200, "text/plain; charset=UTF-8", bytes(lines(_templates.keySet())));
        }
        else if (what.equals("datasets")) {
            send(exchange, 200, "text/plain; charset=UTF-8", bytes(lines(datasets(param(query, "template")).keySet())));
        }
        else if (what.equals("layer")) {
            Map<String, List<File>> datasets = datasets(param(query, "template"));
            List<String> chosen = params(query, "dataset");
            if (chosen.isEmpty())
                throw new IOException("no dataset chosen");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
                for (String name : chosen) {
                    List<File> files = datasets.get(name);
                    if (files == null)
                        throw new NotFound("no dataset " + name);
                    for (File f : files) {
                        zip.putNextEntry(new ZipEntry(f.getName()));
                        Files.copy(f.toPath(), zip);
                        zip.closeEntry();
                    }
                }
            }
            send(exchange, 200, "application/zip", buffer.toByteArray());
        }
        else {
            throw new NotFound("unknown layer-server request " + what);
        }
    }

    private static String lines(Iterable<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values)
            sb.append(v).append('\n');
        return sb.toString();
    }

    // -- server lists ----------------------------------------------------------------------------

    /** /preferences/wms/ lists this server's WMS; /preferences/arcims/ the ArcIMS address given. */
    private void handleServerLists(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/preferences/wms")) {
            if (_wmsLayers.isEmpty())
                throw new NotFound("no WMS layers given (--wms)");
            send(exchange, 200, "text/plain; charset=UTF-8", bytes(getURL("/wms") + "\n"));
        }
        else if (path.startsWith("/preferences/arcims")) {
            if (_arcimsURL == null)
                throw new NotFound("no ArcIMS address given (--arcims)");
            send(exchange, 200, "text/plain; charset=UTF-8", bytes(_arcimsURL + "\n"));
        }
        else {
            throw new NotFound("no list at " + path);
        }
    }
}
