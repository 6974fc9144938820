/*
 * Shows a shape layer on the map. It picks one of three shared appearance managers by the layer's
 * shape type, builds and caches one graphic per record, paints link markers and answers selection
 * queries. Drawing takes each record's map feature through the view's projection and then its
 * transform to pixels. The selection methods run the other way, turning pixel input into
 * latitude/longitude before testing every record. The _graphics cache is filled on the first
 * getGraphics call and reused for as long as it stays non-null.
 */
package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.LinkMarker;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerEditor;
import edu.sydario.myworld.layer.shape.editor.ShapeLayerEditor;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionHighlightMode;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.Icon;

public class ShapeLayerView extends DatabaseLayerView {
    /**
     * Every view shares one manager instance per geometry kind, chosen in
     * getShapeAppearanceManager.
     */
    private static final ShapeAppearanceManager POINT_APPEARANCE_MANAGER =
       new PointShapeAppearanceManager();
    private static final ShapeAppearanceManager LINE_APPEARANCE_MANAGER =
        new LineShapeAppearanceManager();
    private static final ShapeAppearanceManager POLYGON_APPEARANCE_MANAGER =
        new PolygonShapeAppearanceManager();

    /**
     * Any type whose isPoint is true maps to the point manager, POLYLINE to the line manager and
     * POLYGON to the polygon manager. Any other type throws IllegalArgumentException, so a layer
     * of such a type cannot get a view.
     */
    protected static ShapeAppearanceManager getShapeAppearanceManager(
        ShapeType shapeType
    ){
        if(shapeType.isPoint()){
            return POINT_APPEARANCE_MANAGER;
        }else if(shapeType == ShapeType.POLYLINE){
            return LINE_APPEARANCE_MANAGER;
        }else if(shapeType == ShapeType.POLYGON){
            return POLYGON_APPEARANCE_MANAGER;
        }else{
            throw new IllegalArgumentException(
                "invalid shape type " + shapeType
            );
        }
    }

    private ShapeLayerImpl _layer;
    private ShapeAppearanceManager _appearanceManager;

    public ShapeLayerView(ShapeLayerImpl layer){
        // The manager is looked up here as well as below because the superclass constructor needs
        // its result types before the field can be set.
        super(layer, getShapeAppearanceManager(layer.getShapeType())
        .getResultTypes());
        _layer = layer;
        _appearanceManager = getShapeAppearanceManager(layer.getShapeType());
    }

    public ShapeLayer getShapeLayer(){ return _layer; }

    public ShapeAppearanceManager getAppearanceManager(){
        return _appearanceManager;
    }

    public Icon getIcon(){
        return _appearanceManager.getIcon(getAppearanceMap(), ICON_SIZE);
    }

    public Rectangle2D getProjectedBounds(Selection selection){
        return _layer.getProjectedBounds(selection.getRecords(),
        getProjection());
    }

    //<editor-fold defaultstate="collapsed" desc="Editing Methods">
    public boolean canEdit(){ return true; }

    public LayerEditor createEditor(LayerContainer map){
        return new ShapeLayerEditor(map, _layer);
    }
    //</editor-fold>

    public void paintLinkMarkers(Graphics2D g, Rectangle2D clip){
        List locations = _layer.getLinkMarkerLocations();

        Projection proj = getProjection();
        ModelToPixelTransform trans = getTransform();

        // A marker cannot be placed without both a projection and a transform, so in that case
        // nothing is painted.
        if(trans == null || proj == null) return;

        // One point object is reused as the output of both conversions for every marker: each
        // location is projected to model space and then transformed to pixels in the same object.
        Point2D modelPoint = new Point2D.Float();

        for(int i = 0; i < locations.size(); ++i){
            modelPoint = trans.forwardPoint(
                proj.forwardPoint(
                (LatLonPoint) locations.get(i),
                modelPoint
                ),
                modelPoint
            );

            LinkMarker.getInstance().paintMarker(g, modelPoint);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Selection Methods">
    public IntegerCollection getHitRecords(Point2D pixelPoint,
    ModelToPixelTransform trans, Projection proj){
        //attempt to compute the appropriate tolerance for selecting
        //map features from their bounding boxes
        Point2D.Double upperLeft = new Point2D.Double(
            pixelPoint.getX() - 2.5, pixelPoint.getY() + 2.5
        ), lowerRight = new Point2D.Double(
            pixelPoint.getX() + 2.5, pixelPoint.getY() - 2.5
        );

        // The click point and two corners 2.5 pixels away on each axis are mapped back to
        // latitude/longitude, turning a 5-pixel square into a tolerance in map units.
        LatLonPoint mouseLoc = proj.inversePoint(trans.inversePoint(pixelPoint));
        LatLonPoint upperSquare =  proj.inversePoint(trans.inversePoint(upperLeft)),
            lowerSquare = proj.inversePoint(trans.inversePoint(lowerRight));

        // The tolerance is the larger of the square's latitude and longitude spans, but a
        // longitude span of π or more is ignored. For example, spans of 0.001 and 6.28 give a
        // tolerance of 0.001.
        float tolerance = (float) Math.abs(upperSquare.getLatitude() - lowerSquare.getLatitude());
        float tolerance2 = (float) Math.abs(upperSquare.getLongitude() - lowerSquare.getLongitude());
        if(tolerance2 < Math.PI){
            tolerance = Math.max(tolerance, tolerance2);
        }

        IntegerList hits = new IntegerList();

        for(int recordNum = 0; recordNum < _layer.getRecordCount(); ++recordNum){
            MapFeature feature = _layer.getMapFeature(recordNum);

            // In this mode only selected records can be hit, so an unselected record under the
            // click is never returned.
            if(getHighlightMode() == SelectionHighlightMode.HIDE_UNSELECTED_HIGHLIGHT &&
                    !isRecordSelected(recordNum)){
                continue;
            }

            // Records are tested in order, so the hit list holds record numbers in ascending
            // order.
            if(feature.isHitBy(mouseLoc, tolerance)){
                hits.add(recordNum);
            }
        }

        return hits;
    }

    public IntegerCollection getContainedRecords(Polygon pixelSelection,
            ModelToPixelTransform trans, Projection proj, WorkerStatus status)
            throws InterruptedException {
        // A lasso with fewer than three vertices encloses no area, so the shared empty collection
        // is returned before any progress is reported.
        if (pixelSelection.npoints < 3) {
            return IntegerCollection.EMPTY_COLLECTION;
        }

        // Progress runs from zero to the record count, advancing one step per record in the loop
        // below.
        status.setTotalTaskLength(_layer.getRecordCount());
        status.logMessage(
                I18n.getString("layer.message.selecting",
                new Integer(_layer.getRecordCount())));

        MapPolyBuilder builder = new MapPolyBuilder();
        Point2D pixelPoint = new Point2D.Float();
        LatLonPoint.Float latlon = new LatLonPoint.Float(0.0F, 0.0F);

        builder.beginPoly();
        // The ring gets room for one more point than the lasso has because it is closed by
        // repeating the first vertex; a 4-vertex lasso makes a 5-point ring.
        builder.beginRing(pixelSelection.npoints + 1);

        for(int i = 0; i < pixelSelection.npoints; ++i){
            pixelPoint.setLocation(
                    pixelSelection.xpoints[i],
                    pixelSelection.ypoints[i]
            );

            // Each pixel vertex goes back through the transform and then the projection into
            // latitude/longitude, with latlon passed as the output point.
            builder.add(proj.inversePoint(trans.inversePoint(pixelPoint), latlon));
        }

        //close the polygon ring
        pixelPoint.setLocation(
                pixelSelection.xpoints[0],
                pixelSelection.ypoints[0]
        );

        builder.add(proj.inversePoint(trans.inversePoint(pixelPoint), latlon));

        builder.finishRing();
        MapPolygon modelPolygon = builder.finishPolygon();

        IntegerList records = new IntegerList();

        for(int record = 0; record < _layer.getRecordCount(); ++record){
            MapFeature feature = _layer.getMapFeature(record);

            // A record is chosen when its feature intersects the lasso polygon, not only when it
            // lies wholly inside it.
            if(modelPolygon.intersects(feature)){
                records.add(record);
            }

            status.incrementCompletedLength();
        }

        return records;
    }
    //</editor-fold>

    public Graphic[] getGraphics(Rectangle2D clipBounds) throws InterruptedException {
        //Note: this implementation does not make use of the clipBounds

        if (_graphics == null) {
            // The list is sized for one graphic per record, which is the most the loop can add.
            List result = new MyArrayList(_layer.getRecordCount());

            Projection proj = this.getProjection();
            AppearanceMap appearance = getAppearanceMap();
            SelectionHighlightMode highlightMode = getHighlightMode();
            // One symbol array, sized to the appearance map's result types, is passed to
            // mapRecordDatum for every record.
            Object[] symbols = new Object[appearance.getResultTypeCount()];

            ShapeAppearanceManager manager = getAppearanceManager();

            for(int i = 0; i < _layer.getRecordCount(); ++i){
                Graphic graphic = manager.getGrahic(
                        _layer.getMapFeature(i), proj,
                        appearance.mapRecordDatum(i, symbols),
                        isRecordSelected(i), highlightMode);

                // Records for which the manager returns no graphic are left out, so an array index
                // need not equal a record number.
                if(graphic != null) result.add(graphic);

                // Checking the interrupt flag after each record lets a long build be cancelled.
                // Throwing here leaves _graphics null, so the next call starts again from the
                // first record.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }

            _graphics = (Graphic[]) result.toArray(
                    new Graphic[result.size()]);
        }

        return _graphics;
    }
}
