/*
 * Turns geometries from the imported geometry and coordinate-system library into this package's
 * features and rectangles. Each vertex is copied into one reused Point3D, converted in place by
 * the coordinate system's toGeographic, and fed to a points or poly builder as longitude x and
 * latitude y in radians. The two builders are fields reused across calls, each call running a
 * begin, add, finish sequence, so one instance builds one feature at a time. CalculationException
 * from the conversion is rethrown as IOException carrying that exception's text.
 */
package edu.sydario.myworld.geom;

import com.esri.mo2.cs.geod.CalculationException;
import com.esri.mo2.cs.geod.CoordinateSystem;
import com.esri.mo2.cs.geod.Point3D;
import com.esri.mo2.cs.geom.Envelope;
import com.esri.mo2.cs.geom.FeatureGeometry;
import com.esri.mo2.cs.geom.MultiPoint;
import com.esri.mo2.cs.geom.Path;
import com.esri.mo2.cs.geom.Point;
import com.esri.mo2.cs.geom.PointCollection;
import com.esri.mo2.cs.geom.Polygon;
import com.esri.mo2.cs.geom.Polyline;
import com.esri.mo2.cs.geom.Ring;

import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.IOException;

public class MapObjectsFeatureBuilder {

	private CoordinateSystem _coordSys;
	private MapPointsBuilder _pointsBuilder = new MapPointsBuilder();
	private MapPolyBuilder _polyBuilder = new MapPolyBuilder();
	
	public MapObjectsFeatureBuilder(CoordinateSystem coordSys) {
		_coordSys = coordSys;
	}
	
	/**
	 * Converts only the envelope's two opposite corners, (x, y) and (x + width, y + height),
	 * adding each to an empty rectangle as latitude y and longitude x in radians.
	 */
	public LatLonRect buildRect(Envelope rect) throws IOException {
		
		try {
			LatLonRect mRect = new LatLonRect.Float();
			Point3D mPoint = new Point3D();
			
			mPoint.x = rect.x; mPoint.y = rect.y; mPoint.z = 0;
			_coordSys.toGeographic(mPoint);
			mRect.add(mPoint.y, mPoint.x, AngularUnit.RADIAN);
			
			mPoint.x = rect.x + rect.width;
			mPoint.y = rect.y + rect.height;
			// z is reset before each conversion because toGeographic writes into the same Point3D
			// that the previous call changed.
			mPoint.z = 0;
			_coordSys.toGeographic(mPoint);
			mRect.add(mPoint.y, mPoint.x, AngularUnit.RADIAN);
			
			return mRect;
			
		} catch (CalculationException e) {
			throw new IOException(e.toString());
		}
		
	}
		
	public MapFeature buildMapFeature(FeatureGeometry geometry) throws IOException {
		
		try {
			Point3D mpoint = new Point3D();
			
			// A single point and a multipoint both become MapPoints; each polyline path or polygon
			// ring becomes one ring, and the feature is closed with finishPolyLine or
			// finishPolygon to match the source type.
			if (geometry instanceof Point) {
				
				_pointsBuilder.beginPoints();
				Point point = (Point) geometry;
				mpoint.x = point.getX();
				mpoint.y = point.getY();
				mpoint.z = 0;
				_coordSys.toGeographic(mpoint);
				_pointsBuilder.add(mpoint.x, mpoint.y, AngularUnit.RADIAN);
				return _pointsBuilder.finishPoints();
				
			} else if (geometry instanceof MultiPoint) {
				
				_pointsBuilder.beginPoints();
				MultiPoint points = (MultiPoint) geometry;
				for (int i = 0; i < points.size(); ++i) {
					mpoint.x = points.getPoint(i).getX();
					mpoint.y = points.getPoint(i).getY();
					mpoint.z = 0;
					_coordSys.toGeographic(mpoint);
					_pointsBuilder.add(mpoint.x, mpoint.y, AngularUnit.RADIAN);
				}
				return _pointsBuilder.finishPoints();
				
			} else if (geometry instanceof Polyline) {
				
				_polyBuilder.beginPoly();
				Polyline polyline = (Polyline) geometry;
				Path[] paths = polyline.getPaths();
				for (int i = 0; i < paths.length; ++i) {
					_polyBuilder.beginRing();
					PointCollection points = paths[i].getPoints();
					for (int j = 0; j < points.size(); ++j) {
						mpoint.x = points.getXAt(j);
						mpoint.y = points.getYAt(j);
						mpoint.z = 0;
						_coordSys.toGeographic(mpoint);
						_polyBuilder.add(mpoint.x, mpoint.y, AngularUnit.RADIAN);
					}
					_polyBuilder.finishRing();
				}
				return _polyBuilder.finishPolyLine();
				
			} else if (geometry instanceof Polygon) {
				
				_polyBuilder.beginPoly();
				Polygon polygon = (Polygon) geometry;
				Ring[] rings = polygon.getRings();
				for (int i = 0; i < rings.length; ++i) {
					_polyBuilder.beginRing();
					PointCollection points = rings[i].getPoints();
					for (int j = 0; j < points.size(); ++j) {
						mpoint.x = points.getXAt(j);
						mpoint.y = points.getYAt(j);
						mpoint.z = 0;
						_coordSys.toGeographic(mpoint);
						_polyBuilder.add(mpoint.x, mpoint.y, AngularUnit.RADIAN);
					}
					_polyBuilder.finishRing();
				}
				return _polyBuilder.finishPolygon();
					
			} else {
				throw new IOException("unrecognized feature class " + geometry.getClass().getName());
			}
		
		} catch (CalculationException e) {
			throw new IOException(e.toString());
		}
		
	}
		 
	
}
