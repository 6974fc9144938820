package edu.sydario.myworld.util.math;

import edu.sydario.myworld.util.FloatList;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Traces contour lines of a gridded function at one level. Each cell is split into four triangles
 * that meet at the cell centre. Level crossings are found by linear interpolation along triangle
 * edges and are joined into polylines.
 */
public class ContourGenerator
{
    /**
     * One contour piece inside one triangle. Endpoints are matched with exact float equality, so
     * triangles sharing an edge must produce bit-identical points on it.
     */
    private class LineSegment
    {
	public final float x1;
	public final float y1;
	public final float x2;
	public final float y2;
	private boolean _visited;

	public LineSegment(float x1, float y1,
			   float x2, float y2)
	{
	    this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
	    _visited = false;
	}

	public boolean connectsTo(float px, float py)
	{
	    return equalsP1(px, py) || equalsP2(px, py);
	}

	public boolean equalsP1(float px, float py)
	{
	    return (x1 == px) && (y1 == py);
	}

	public boolean equalsP2(float px, float py)
	{
	    return (x2 == px) && (y2 == py);
	}

	public void markVisited()
	{
	    _visited = true;
	}

	public boolean wasVisited()
	{
	    return _visited;
	}
    }

    public interface GridProvider
    {
	/**
	 * The row index comes first, then the column.
	 */
	float getValueAt(int iy, int ix);
    }

    // Neighbour cell offsets (column, row) searched for each triangle
    // index, starting with the cell itself.
    private static final int[][][] SEARCHPAT = new int[][][]{
	{
	    {0, 0},
	    {1, 0},
	    {1, -1},
	    {0, -1},
	    {-1, -1},
	    {-1, 0}
	},
	{
	    {0, 0},
	    {0, -1},
	    {-1, -1},
	    {-1, 0},
	    {-1, 1},
	    {0, 1}
	},
	{
	    {0, 0},
	    {-1, 0},
	    {-1, 1},
	    {0, 1},
	    {1, 1},
	    {1, 0}
	},
	{
	    {0, 0},
	    {0, 1},
	    {1, 1},
	    {1, 0},
	    {1, -1},
	    {0, -1}
	}
    };


    private int _rows;
    private int _columns;
    private GridProvider _grid;
    private float[][] _cellCenters;

    public ContourGenerator(GridProvider grid,
			    int rows, int columns)
    {
	_rows = rows;
	_columns = columns;
	_grid = grid;

	// Precompute cell centers.
	_cellCenters = new float[rows-1][columns-1];
	// Each centre value is the mean of the cell's four corners; corners 1, 2, 3 and 6 give 3. A
	// rows or columns value below 1 throws when the array is allocated.
	for(int iy=1; iy<rows; iy++)
	    {
		for(int ix=1; ix<columns; ix++)
		    {
			_cellCenters[iy-1][ix-1] =
			    (grid.getValueAt(iy-1, ix-1) +
			     grid.getValueAt(iy, ix-1) +
			     grid.getValueAt(iy, ix) +
			     grid.getValueAt(iy-1, ix))*0.25f;
		    }
	    }
    }

    /**
     * Returns float arrays of alternating x, y. The grid value at row r, column c is placed at x =
     * c + 0.5, y = r + 0.5. So the cell spanning rows 0..1 and columns 0..1 is centred at (1, 1).
     */
    public List getContours(float level)
    {
	// Break each grid cell into four triangles - list the corresponding
	// line segments to be examined.
	LineSegment[][][] segmentsForCell =
	    new LineSegment[_rows-1][_columns-1][];
	// A null entry means the cell has no segment at this level.
	for(int iy=1; iy<_rows; iy++)
	    {
		for(int ix=1; ix<_columns; ix++)
		    {
			segmentsForCell[iy-1][ix-1] =
			    computeCell(ix, iy, level,
					_grid.getValueAt(iy-1, ix-1),
					_grid.getValueAt(iy, ix-1),
					_grid.getValueAt(iy, ix),
					_grid.getValueAt(iy-1, ix),
					_cellCenters[iy-1][ix-1]);
		    }
	    }

	List list = new ArrayList();

	// Each pass rescans from the first cell for an unvisited segment. getCurve always marks the
	// segment it starts from, so the loop ends once every segment belongs to a returned contour.
	for( ; ; )
	    {
		// Find unvisited line.
		int lineGridY = -1;
		int lineGridX = -1;
		int lineTri = -1;
		for(int iy=1; iy<_rows; iy++)
		    {
			for(int ix=1; ix<_columns; ix++)
			    {
				LineSegment[] lines =
				    segmentsForCell[iy-1][ix-1];
				if(lines != null)
				    {
					for(int i=0; i<lines.length; i++)
					    {
						if((lines[i] != null) &&
						   !lines[i].wasVisited())
						    {
							// Found one.
							lineGridY = iy-1;
							lineGridX = ix-1;
							lineTri = i;
							break;
						    }
					    }
				    }
				// The break above leaves only the triangle loop. These checks carry it out of the
				// column and row loops too.
				if(lineGridX >= 0)
				    {
					break;
				    }
			    }
			if(lineGridY >= 0)
			    {
				break;
			    }
		    }
		if((lineGridY < 0) ||
		   (lineGridX < 0) ||
		   (lineTri < 0))
		    {
			break;
		    }
		float[] contour = getCurve(segmentsForCell, lineGridY,
					   lineGridX, lineTri);
		list.add(contour);
	    }

	return list;
    }

    // Compute the four possible line segments in each cell.
    private LineSegment[] computeCell(int ix, int iy, float level,
				      float tl, float bl, float br, float tr,
				      float cc)
    {
	// Do the easy tests.
	if((tl < level) &&
	   (bl < level) &&
	   (br < level) &&
	   (tr < level))
	    {
		// All values below this level.
		return null;
	    }
	// These tests catch only cells lying wholly on one side of the level. Cells with some corners
	// exactly on it go on to the per-triangle work.
	if((tl > level) &&
	   (bl > level) &&
	   (br > level) &&
	   (tr > level))
	    {
		// All values above this level.
		return null;
	    }
	if((tl == level) &&
	   (bl == level) &&
	   (br == level) &&
	   (tr == level))
	    {
		// All values equal to this level - just skip.
		return null;
	    }
	// Otherwise, we need to do real work.

	// There are four triangles in a cell, each sharing the center of the
	// cell.  Each of these can have a line segment on the current level,
	// and we store those segments in ret.
	LineSegment[] ret = new LineSegment[4];

	// Coordinates of the center of the cell, and half a cell past it
	// towards each of the edges (lc = left center, ac = above center, etc.).
	float plc = ix-0.5f;
	float pc = ix;
	float prc = ix+0.5f;
	float pac = iy-0.5f;
	float py = iy;
	float puc = iy+0.5f;
	// Let fs = function value.  Array structure: data[i][0] = x coord
	// for point i in triangular region, data[i][1] = y coord for
	// point i, data[i][2] = fs for point i, data[i][3][c] if >0 means
	// use the segment found for case c.  These are listed in order that
	// a closed curve can be traced around the triangles.
	float[][][] data = new float[][][]{
	    {
		{prc, pac, tr},
		{plc, pac, tl},
		{pc, py, cc},
		{(iy == 1) ? 1 : 0, 1, 0, 1, 1, 1, 1, 1, 1}
	    },
	    {
		{plc, pac, tl},
		{plc, puc, bl},
		{pc, py, cc},
		{(ix == 1) ? 1 : 0, 1, 0, 1, 1, 1, 1, 1, 1}
	    },
	    {
		{plc, puc, bl},
		{prc, puc, br},
		{pc, py, cc},
		{1, 1, 0, 1, 1, 1, 1, 1, 1}
	    },
	    {
		{prc, puc, br},
		{prc, pac, tr},
		{pc, py, cc},
		{1, 1, 0, 1, 1, 1, 1, 1, 1}
	    }
	};

	// Flag 2 is always 0 because the edge from point 0 to the centre is the previous triangle's
	// point-1 edge, which that triangle emits as case 1. Flag 0 is set for the top and left
	// triangles only in the first row and column. Elsewhere the same outer edge comes from the
	// bottom or right triangle of the cell above or to the left.
	for(int i=0; i<data.length; i++)
	    {
		switch(getCase(level,
			       data[i][0][2], data[i][1][2], data[i][2][2]))
		{
		case 0:
		    // fs0 == level && fs1 == level && fs2 != level.
		    if(data[i][3][0] > 0)
			{
			    ret[i] = new LineSegment(data[i][0][0], data[i][0][1],
						     data[i][1][0], data[i][1][1]);
			}
		    break;
		case 1:
		    // fs0 != level && fs1 == level && fs2 == level.
		    if(data[i][3][1] > 0)
			{
			    ret[i] = new LineSegment(data[i][1][0], data[i][1][1],
						     data[i][2][0], data[i][2][1]);
			}
		    break;
		case 2:
		    // fs0 == level && fs1 != level && fs2 == level.
		    if(data[i][3][2] > 0)
			{
			    ret[i] = new LineSegment(data[i][0][0], data[i][0][1],
						     data[i][2][0], data[i][2][1]);
			}
		    break;
		case 3:
		    // fs0 == level && ((fs2 < level && fs1 > level) ||
		    //                  (fs1 < level && fs2 > level).
		    if(data[i][3][3] > 0)
			{
			    Point2D pt = computeIntersect(data[i][1],
							  data[i][2],
							  level);
			    ret[i] = new LineSegment(data[i][0][0], data[i][0][1],
						     (float) pt.getX(), (float) pt.getY());
			}
		    break;
		case 4:
		    // fs1 == level && ((fs2 < level && fs0 > level) ||
		    //                  (fs0 < level && fs2 > level).
		    if(data[i][3][4] > 0)
			{
			    Point2D pt = computeIntersect(data[i][2],
							  data[i][0],
							  level);
			    ret[i] = new LineSegment(data[i][1][0], data[i][1][1],
						     (float) pt.getX(), (float) pt.getY());
			}
		    break;
		case 5:
		    // fs2 == level && ((fs0 < level && fs1 > level) ||
		    //                  (fs1 < level && fs0 > level).
		    if(data[i][3][5] > 0)
			{
			    Point2D pt = computeIntersect(data[i][0],
							  data[i][1],
							  level);
			    ret[i] = new LineSegment(data[i][2][0], data[i][2][1],
						     (float) pt.getX(), (float) pt.getY());
			}
		    break;
		case 6:
		    // (fs0 < level && fs1 > level && fs2 > level) ||
		    // (fs0 > level && fs1 < level && fs2 < level).
		    if(data[i][3][6] > 0)
			{
			    // Cross #1 is between 0 and 1.
			    Point2D pt1 = computeIntersect(data[i][0],
							   data[i][1],
							   level);
			    Point2D pt2 = computeIntersect(data[i][0],
							   data[i][2],
							   level);
			    ret[i] = new LineSegment((float) pt1.getX(), (float) pt1.getY(),
						     (float) pt2.getX(), (float) pt2.getY());
			}
		    break;
		case 7:
		    // (fs1 < level && fs2 > level && fs0 > level) ||
		    // (fs1 > level && fs2 < level && fs0 < level).
		    if(data[i][3][7] > 0)
			{
			    // Cross #1 is between 0 and 1.
			    Point2D pt1 = computeIntersect(data[i][0],
							   data[i][1],
							   level);
			    Point2D pt2 = computeIntersect(data[i][1],
							   data[i][2],
							   level);
			    ret[i] = new LineSegment((float) pt1.getX(), (float) pt1.getY(),
						     (float) pt2.getX(), (float) pt2.getY());
			}
		    break;
		case 8:
		    // (fs2 < level && fs0 > level && fs1 > level) ||
		    // (fs2 > level && fs0 < level && fs1 < level).
		    if(data[i][3][8] > 0)
			{
			    // Cross #1 is between 0 and 2.
			    Point2D pt1 = computeIntersect(data[i][0],
							   data[i][2],
							   level);
			    Point2D pt2 = computeIntersect(data[i][1],
							   data[i][2],
							   level);
			    ret[i] = new LineSegment((float) pt1.getX(), (float) pt1.getY(),
						     (float) pt2.getX(), (float) pt2.getY());
			}
		    break;
		default:
		    ret[i] = null;
		}
	    }

	// If any segments were created, return them.  Otherwise
	// return null.
	for(int i=0; i<ret.length; i++)
	    {
		if(ret[i] != null)
		    {
			return ret;
		    }
	    }
	return null;
    }

    /**
     * Cases 0-2 have two vertices on the level, and the segment is that edge. Cases 3-5 have one
     * vertex on the level and the other two on opposite sides. Cases 6-8 have no vertex on the
     * level, and the named vertex sits alone on its side. The result is -1 when nothing crosses,
     * when a single vertex only touches the level, or when all three are on it.
     */
    private int getCase(float level, float fs0, float fs1, float fs2)
    {
	if((fs0 == level) && (fs1 == level) && (fs2 != level))
	    {
		return 0;
	    }
	else if((fs0 != level) && (fs1 == level) && (fs2 == level))
	    {
		return 1;
	    }
	else if((fs0 == level) && (fs1 != level) && (fs2 == level))
	    {
		return 2;
	    }
	else if((fs0 == level) &&
		((fs1 < level && fs2 > level) ||
		 (fs1 > level && fs2 < level)))
	    {
		return 3;
	    }
	else if((fs1 == level) &&
		((fs2 < level && fs0 > level) ||
		 (fs2 > level && fs0 < level)))
	    {
		return 4;
	    }
	else if((fs2 == level) &&
		((fs0 < level && fs1 > level) ||
		 (fs0 > level && fs1 < level)))
	    {
		return 5;
	    }
	else if((fs0 < level && fs1 > level && fs2 > level) ||
		(fs0 > level && fs1 < level && fs2 < level))
	    {
		return 6;
	    }
	else if((fs1 < level && fs2 > level && fs0 > level) ||
		(fs1 > level && fs2 < level && fs0 < level))
	    {
		return 7;
	    }
	else if((fs2 < level && fs0 > level && fs1 > level) ||
		(fs2 > level && fs0 < level && fs1 < level))
	    {
		return 8;
	    }
	else
	    {
		return -1;
	    }
    }

    /**
     * Interpolation always runs from the lower-valued end, so swapping the arguments yields the
     * identical point. This matters because neighbouring cells pass a shared edge in opposite
     * order. For example, values 2 and 6 at x = 1 and x = 2 with level 3 give frac 0.25 and x =
     * 1.25. Callers pass only edges whose ends lie strictly on opposite sides of the level, so the
     * divisor is never zero.
     */
    private Point2D computeIntersect(float[] pt1, float[] pt2, float level)
    {
	float[] lowpt;
	float[] highpt;
	if(pt1[2] < pt2[2])
	    {
		lowpt = pt1;
		highpt = pt2;
	    }
	else
	    {
		lowpt = pt2;
		highpt = pt1;
	    }
	float frac = (level-lowpt[2])/(highpt[2]-lowpt[2]);
	return new Point2D.Float(lowpt[0]+frac*(highpt[0]-lowpt[0]),
				 lowpt[1]+frac*(highpt[1]-lowpt[1]));
    }

    // Start is at (sy, sx, tri) (indexing segmentsForCell).
    private float[] getCurve(LineSegment[][][] segmentsForCell,
			     int sy, int sx, int stri)
    {
	// Grows the polyline from both ends of the first segment. The front end is prepended and the
	// back end appended, until neither end finds an unvisited segment sharing its point.
	FloatList path = new FloatList();

	int cty = sy;
	int ctx = sx;
	int ctri = stri;
	LineSegment first = segmentsForCell[cty][ctx][ctri];
	float fx1 = first.x1;
	float fy1 = first.y1;
	boolean fdone1 = false;
	float lx2 = first.x2;
	float ly2 = first.y2;
	int cly = sy;
	int clx = sx;
	int clri = stri;
	boolean ldone2 = false;
	path.add(fx1);
	path.add(fy1);
	path.add(lx2);
	path.add(ly2);
	first.markVisited();

	while(!fdone1 || !ldone2)
	    {
		if(!fdone1)
		    {
			// Try to find connecting cell.
			boolean found = false;
			// Candidates are tried in SEARCHPAT order, cell by cell and triangle 0 to 3. The first
			// unvisited segment touching the end point wins.
			for(int i=0; !found && i<SEARCHPAT[ctri].length; i++)
			    {
				int curcelly = cty+SEARCHPAT[ctri][i][1];
				int curcellx = ctx+SEARCHPAT[ctri][i][0];

				for(int curtri=0; !found && curtri<4; curtri++)
				    {
					// Can't connect to ourself.
					if((curcelly == cty) &&
					   (curcellx == ctx) &&
					   (curtri == ctri))
					    {
						continue;
					    }
					// Stay inside the grid.
					if((curcelly < 0) ||
					   (curcelly >= _rows-1) ||
					   (curcellx < 0) ||
					   (curcellx >= _columns-1))
					    {
						continue;
					    }
					// Look only at filled cells.
					if(segmentsForCell[curcelly][curcellx] == null)
					    {
						continue;
					    }
					LineSegment curLine = segmentsForCell[curcelly][curcellx][curtri];

					// See whether this is a viable line.
					if((curLine != null) &&
					   !curLine.wasVisited())
					    {
						if(curLine.connectsTo(fx1, fy1))
						    {
							// Found it.  Go joint that line.
							found = true;
							if(curLine.equalsP1(fx1, fy1))
							    {
								fx1 = curLine.x2;
								fy1 = curLine.y2;
							    }
							else
							    {
								fx1 = curLine.x1;
								fy1 = curLine.y1;
							    }
							cty = curcelly;
							ctx = curcellx;
							ctri = curtri;
						    }
					    }
				    }
			    }
			if(!found)
			    {
				fdone1 = true;
			    }
		    }
		if(!ldone2)
		    {
			// Try to find connecting cell.
			boolean found = false;
			for(int i=0; !found && i<SEARCHPAT[clri].length; i++)
			    {
				int curcelly = cly+SEARCHPAT[clri][i][1];
				int curcellx = clx+SEARCHPAT[clri][i][0];

				for(int curtri=0; !found && curtri<4; curtri++)
				    {
					// Can't connect to ourself.
					if((curcelly == cly) &&
					   (curcellx == clx) &&
					   (curtri == clri))
					    {
						continue;
					    }
					// Stay inside the grid.
					if((curcelly < 0) ||
					   (curcelly >= _rows-1) ||
					   (curcellx < 0) ||
					   (curcellx >= _columns-1))
					    {
						continue;
					    }
					// Look only at filled cells.
					if(segmentsForCell[curcelly][curcellx] == null)
					    {
						continue;
					    }
					LineSegment curLine = segmentsForCell[curcelly][curcellx][curtri];

					// See whether this is a viable line.
					if((curLine != null) &&
					   !curLine.wasVisited())
					    {
						if(curLine.connectsTo(lx2, ly2))
						    {
							// Found it.  Go joint that line.
							found = true;
							if(curLine.equalsP1(lx2, ly2))
							    {
								lx2 = curLine.x2;
								ly2 = curLine.y2;
							    }
							else
							    {
								lx2 = curLine.x1;
								ly2 = curLine.y1;
							    }
							cly = curcelly;
							clx = curcellx;
							clri = curtri;
						    }
					    }
				    }
			    }
			if(!found)
			    {
				ldone2 = true;
			    }
		    }
		if(fdone1 && ldone2)
		    {
			break;
		    }
		// Found a path link.  Add coordinates.
		if(!fdone1)
		    {
			// Prepending keeps the path ordered from the front end to the back end.
			path.add(0, fx1);
			path.add(1, fy1);
			segmentsForCell[cty][ctx][ctri].markVisited();
		    }
		if(!ldone2)
		    {
			path.add(lx2);
			path.add(ly2);
			segmentsForCell[cly][clx][clri].markVisited();
		    }
	    }

	return path.toArray();
    }
}
