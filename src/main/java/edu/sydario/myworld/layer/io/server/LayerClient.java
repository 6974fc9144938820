package edu.sydario.myworld.layer.io.server;

import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.grid.GridLayerInputMethod;
import edu.sydario.myworld.layer.grid.GridLayerInputMethodWrapper;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.asciigrid.AsciiGridFile;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.HttpClientManager;
import edu.sydario.myworld.util.MyArrayList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Client of the layer server. The server offers layer templates; each template has datasets, and
 * one or more datasets of a template are fetched together as one layer. Requests are plain HTTP
 * GETs below the server address (system property <code>sciviz.layerserver.url</code>):
 * <code>templates</code> and <code>datasets?template=T</code> answer with one name a line, and
 * <code>layer?template=T&amp;dataset=D&amp;dataset=...</code> with a zip archive of the datasets'
 * files, which are opened like files from disk.
 */
public final class LayerClient {

    public static final String SERVER_URL_PROPERTY = "sciviz.layerserver.url";

    private static final String DEFAULT_SERVER_URL = "http://localhost:8080/layers/";

    private static LayerClient _instance = null;

    /**
     * A layer template of the server.
     */
    public static class Template {
        private final String _name;

        private Template(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }

        public String toString() {
            return _name;
        }
    }

    /**
     * A dataset of a template.
     */
    public static class Dataset {
        private final String _name;

        private Dataset(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }

        public String toString() {
            return _name;
        }
    }

    public static synchronized LayerClient getInstance() {
        if (_instance == null)
            _instance = new LayerClient();
        return _instance;
    }

    private LayerClient() {
    }

    /**
     * The server address, ending in '/', read on each request so a changed setting takes effect.
     */
    private static String getServerURL() {
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Sends the request and returns the method with its body unread; the caller releases it.
     */
    private static GetMethod get(String url) throws IOException {
        GetMethod method = new GetMethod(url);
        int statusCode = HttpClientManager.getInstance().execute(method);
        if (statusCode != HttpStatus.SC_OK) {
            method.releaseConnection();
            throw new IOException(HttpClientManager.errorMsg(statusCode, url));
        }
        return method;
    }

    /**
     * The non-empty lines of the answer.
     */
    private static List getLines(String url) throws IOException {
        GetMethod method = get(url);
        try {
            LineNumberReader reader =
                new LineNumberReader(FileUtils.createReader(method.getResponseBodyAsStream()));
            List lines = new MyArrayList();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0)
                    lines.add(line.trim());
            }
            return lines;
        } finally {
            method.releaseConnection();
        }
    }

    public Template[] getLayerTemplates() throws IOException {
        List names = getLines(getServerURL() + "templates");
        Template[] templates = new Template[names.size()];
        for (int i = 0; i < templates.length; i++)
            templates[i] = new Template((String) names.get(i));
        return templates;
    }

    public Dataset[] getDatasets(Template template) throws IOException {
        List names = getLines(getServerURL() + "datasets?template=" + encode(template.getName()));
        Dataset[] datasets = new Dataset[names.size()];
        for (int i = 0; i < datasets.length; i++)
            datasets[i] = new Dataset((String) names.get(i));
        return datasets;
    }

    /**
     * Fetches the datasets into a new temporary folder, named like a folder of ASCII grids, and
     * opens them: a single dataset as its data file, several as the folder that holds them all (a
     * folder of grids is one layer, named after the template) or, when the folder holds no grid
     * (a point template), as one layer of all their records.
     */
    public LayerInputMethod getLayer(Template template, Dataset[] datasets) throws IOException {
        if (datasets.length == 0)
            throw new IOException("no dataset chosen");
        StringBuffer url = new StringBuffer(getServerURL());
        url.append("layer?template=").append(encode(template.getName()));
        for (int i = 0; i < datasets.length; i++)
            url.append("&dataset=").append(encode(datasets[i].getName()));

        File folder = new File(FileUtils.createTempDirectory("layerserver"),
                               new File(template.getName()).getName() + "." + AsciiGridFile.ASC_FILE_EXTENSION);
        folder.mkdir();
        List files = new MyArrayList();
        GetMethod method = get(url.toString());
        try {
            ZipInputStream zin = new ZipInputStream(method.getResponseBodyAsStream());
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File f = new File(folder, new File(entry.getName()).getName());
                OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                try {
                    FileUtils.write(zin, out);
                } finally {
                    out.close();
                }
                files.add(f);
            }
        } finally {
            method.releaseConnection();
        }

        DataFile dataFile = null;
        if (datasets.length == 1) {
            // the dataset's own data file among its files (the others are .myl, .dbf and the like)
            for (int i = 0; i < files.size() && dataFile == null; i++) {
                DataFile candidate = DataFileIndex.getDataFile((File) files.get(i));
                if (candidate instanceof LayerDataFile)
                    dataFile = candidate;
            }
        } else {
            dataFile = DataFileIndex.getDataFile(folder);
            if (dataFile == null)
                return getPointLayer(template, files);
        }
        if (!(dataFile instanceof LayerDataFile) || !((LayerDataFile) dataFile).hasInputMethod())
            throw new IOException("the server's answer for " + url + " is no layer");
        if (datasets.length == 1)
            return ((LayerDataFile) dataFile).getInputMethod();
        // the grids are named after their template, as the points are, not after their folder
        return new GridLayerInputMethodWrapper((GridLayerInputMethod) ((LayerDataFile) dataFile).getInputMethod()) {
            public String getLayerName() {
                return template.getName();
            }
        };
    }

    /**
     * The records of the point data files among the files in one layer, whose fields are those of
     * all the files, matched by name; a record has no value in the fields its file lacks.
     */
    private static LayerInputMethod getPointLayer(Template template, List files) throws IOException {
        MemoryShapeLayerInputMethod layer = new MemoryShapeLayerInputMethod(template.getName(), ShapeType.POINT);
        List names = new MyArrayList();
        for (int i = 0; i < files.size(); i++) {
            DataFile dataFile = DataFileIndex.getDataFile((File) files.get(i));
            if (!(dataFile instanceof LayerDataFile))
                continue;
            LayerInputMethod method = ((LayerDataFile) dataFile).getInputMethod();
            if (!(method instanceof ShapeLayerInputMethod)) {
                if (method != null)
                    method.close();
                throw new IOException("the server's answer for " + template + " is no layer");
            }
            ShapeLayerInputMethod input = (ShapeLayerInputMethod) method;
            int[] index = new int[input.getFieldCount()];
            for (int j = 0; j < index.length; j++) {
                if (!names.contains(input.getFieldInformation(j).getName())) {
                    names.add(input.getFieldInformation(j).getName());
                    layer.addField(input.getFieldInformation(j));
                }
                index[j] = names.indexOf(input.getFieldInformation(j).getName());
            }
            try {
                while (input.hasMoreRecords()) {
                    ShapeRecord record = input.nextRecord();
                    Object[] values = new Object[names.size()];
                    for (int j = 0; j < index.length; j++)
                        values[index[j]] = record.data.get(j);
                    layer.addShape(record.feature, new MyArrayList(values));
                }
            } finally {
                input.close();
            }
        }
        return layer;
    }
}
