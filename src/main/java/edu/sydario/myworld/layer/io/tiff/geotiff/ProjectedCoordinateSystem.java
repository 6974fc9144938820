/*
 * Resolves GeoTIFF projected coordinate system codes into Projection objects. A code is looked up
 * in a CSV resource, or a caller supplies a geographic coordinate system and GeoTIFF projection
 * directly. getPredefined checks a static cache keyed by code; on a miss it builds a Predefined
 * instance, whose constructor scans the CSV for the matching row and resolves its geographic and
 * projection codes through their own getPredefined lookups. Both subclasses hand that pair to
 * GeoTIFFProjection.getProjection, and the predefined one also tags the result with its name and
 * code. The private constructor means only the nested classes can extend this type.
 */
package edu.sydario.myworld.layer.io.tiff.geotiff;

import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.projection.Projection;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *  Makes distinction between a known projection (from geotiff codes)
 *  and user-defined projections.
 */
abstract class ProjectedCoordinateSystem {
    // -------------------------------------------------------------------------
    // User Properties
    // -------------------------------------------------------------------------
    public static final String GEOTIFF_PCS_CODE =
            "geoTIFFProjectedCoordinateSystemCode";


    // -------------------------------------------------------------------------
    // Member Variables
    // -------------------------------------------------------------------------
    private static final String SYSTEM_DATA_FILE =
            "ProjectedCoordinateSystems.csv";

    /**
     * Maps an Integer code to its ProjectedCoordinateSystem. Only getPredefined adds entries, and
     * none are ever removed.
     */
    private static final Map SYSTEM_CACHE = new HashMap();


    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------

    /**
     *  Returns the predefined projected coordinate system with the given
     *  Geotiff projected coordinates system code (see the file
     *  <code>ProjectedCoordinateSystems.csv</code>).
     *  If code not found an exception will be thrown.
     *
     *  @param  systemCode              the geotiff projection code.
     *  @return                         the projected coordinate system.
     *  @throws  IOException            if code not found or whenever an
     *                                  I/O error occurs.
     */
    public static ProjectedCoordinateSystem getPredefined(int systemCode)
            throws IOException {
        // -- Check cache
        Integer systemCodeKey = new Integer(systemCode);
        // A hit returns the same shared instance that earlier callers received.
        ProjectedCoordinateSystem system = (ProjectedCoordinateSystem)
                SYSTEM_CACHE.get(systemCodeKey);
        if (system != null) {
            return system;
        }

        // -- Create and cache
        system = new ProjectedCoordinateSystem.Predefined(systemCode);
        // This line is reached only after the constructor succeeds. An unknown code throws first,
        // so it is never cached, and each later request for it scans the file again.
        SYSTEM_CACHE.put(systemCodeKey, system);
        return system;
    }


    // -------------------------------------------------------------------------
    // Abstract Public Methods
    // -------------------------------------------------------------------------

    /**
     *  Gets the projection this projected coordinate system code represents.
     *
     *  @throws  IOException            whenever an I/O error occurs.
     */
    public abstract Projection getProjection() throws IOException;


    // -------------------------------------------------------------------------
    // Private Constructor
    // -------------------------------------------------------------------------
    private ProjectedCoordinateSystem() {
        super();
    }


    // -------------------------------------------------------------------------
    // Predefined Projected Coordinate System
    // -------------------------------------------------------------------------
    public static final class Predefined extends ProjectedCoordinateSystem {
        /**
         * Kept so that getProjection can tag its result with the code.
         */
        private final int _systemCode;

        /**
         * Also acts as the found flag: it stays null unless a matching row was read.
         */
        private GeographicCoordinateSystem _gcs;
        private GeoTIFFProjection _gtp;

        private String _name;

        /**
         * Reads the CSV eagerly, so any lookup failure surfaces here rather than in getProjection.
         */
        public Predefined(int systemCode) throws IOException {
            super();

            _systemCode = systemCode;

            // read table
            LineNumberReader reader = null;
            try {
                // The resource name is resolved relative to this class's package.
                reader = new LineNumberReader(new InputStreamReader(
                        ProjectedCoordinateSystem.class.getResourceAsStream(
                                SYSTEM_DATA_FILE)));

                // -- skip header
                reader.readLine();

                // Rows are read as code, geographic code, projection code, name. The scan stops at
                // the first row with a matching code, so later duplicates are ignored.
                for (String line = reader.readLine(); line != null;
                     line = reader.readLine())
                {
                    // For a row such as "5000,100,200, Some Name", the tokens give code 5000,
                    // geographic code 100, projection code 200 and the name " Some Name", which is
                    // trimmed. A name containing a comma keeps only the text before that comma.
                    StringTokenizer tokenizer = new StringTokenizer(line, ",");
                    // Every line's first column is parsed, so a malformed code on any line before
                    // the match ends the search with a FileFormatException.
                    int systemCodeToken = Integer.parseInt(tokenizer.nextToken());
                    if (systemCodeToken == systemCode) {
                        int gcsToken = Integer.parseInt(tokenizer.nextToken());
                        _gcs = GeographicCoordinateSystem.getPredefined(gcsToken);
                        int gtpToken = Integer.parseInt(tokenizer.nextToken());
                        _gtp = GeoTIFFProjection.getPredefined(gtpToken);
                        _name = tokenizer.nextToken().trim();
                        break;
                    }
                }

                // No matching row was found.
                if (_gcs == null) {
                    throw new IOException("projection code " + systemCode +
                                          " not found");
                }
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
                // After a line is read, getLineNumber equals that line's 1-based position,
                // counting the header, so this points at the offending line.
                throw new FileFormatException("bad format on line " +
                                              reader.getLineNumber() + " of " +
                                              SYSTEM_DATA_FILE);
            }
            finally {
                // Closes the reader on every path and swallows close errors, so they never replace
                // an exception from the body. If the reader is still null, the resulting exception
                // is swallowed the same way.
                try {
                    reader.close();
                }
                catch (Exception e) {}
            }
        }

        /**
         * SRS.toString reads the "geoTIFFProjectionName" property set here; the code is stored as
         * an Integer under GEOTIFF_PCS_CODE.
         */
        public Projection getProjection() throws IOException {
            Projection projection = _gtp.getProjection(_gcs);
            projection.setProperty("geoTIFFProjectionName", _name);
            projection.setProperty(GEOTIFF_PCS_CODE, new Integer(_systemCode));
            return projection;
        }

        public String toString() {
            return _name;
        }
    }


    // -------------------------------------------------------------------------
    // User-Defined Projected Coordinate System
    // -------------------------------------------------------------------------
    public static final class UserDefined extends ProjectedCoordinateSystem {
        private GeographicCoordinateSystem _gcs;
        private GeoTIFFProjection _gtp;

        public UserDefined(GeographicCoordinateSystem gcs, GeoTIFFProjection gtp) {
            super();
            _gcs = gcs;
            _gtp = gtp;
        }

        /**
         * Unlike Predefined, this sets no name or code properties on the projection.
         */
        public Projection getProjection() throws IOException {
            return _gtp.getProjection(_gcs);
        }

        public String toString() {
            return "User-Defined";
        }
    }
}
