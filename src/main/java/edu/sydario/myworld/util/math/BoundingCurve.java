package edu.sydario.myworld.util.math;

import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.util.Arrays;
import java.util.List;

/**
* This class examins a map of pixels and identifies the areas that are filled.
* The output is contours for each of the filled areas, with the contours
* running around the edge of any holes.
*/
public final class BoundingCurve
{
    /**
     * Step directions for getCurve. UP adds 1 to y and DOWN subtracts 1; RIGHT and LEFT change x
     * the same way.
     */
    private static final int RIGHT = 0;
    private static final int UP = 1;
    private static final int LEFT = 2;
    private static final int DOWN = 3;

    private int _width;
    private int _height;
    private boolean[][] _isFilled;
    private boolean[][] _cellVisited;

    /**
    * Construct a bounding curve generator.
    * @param isFilled two-dimensional array where each pixel denotes
    * whether the region is to be filled in.  True means filled.
    */
    public BoundingCurve(boolean[][] isFilled)
    {
	_isFilled = isFilled;
	_height = _isFilled.length;
	// The array needs at least one row, and every row is taken to be as long as the first.
	_width = _isFilled[0].length;
	_cellVisited = new boolean[_height][_width];
	for(int y=0; y<_height; y++)
	    {
		Arrays.fill(_cellVisited[y], false);
	    }
    }

    /**
    * Get the bounding curves for the filled areas.
    * @param status Status object for the progress of this --
    * will take a while to run, since it scans the entire input array.
    * @return Bounding curves.  Each element is an array of
    * points for the curve, with [0]=x0, [1]=y0, [2]=x1, [3]=y1, and
    * so forth, where (x0, y0) is the start of the edge, (x1, y1) is the
    * second point on the edge, etc.
    */
    public List getCurves(WorkerStatus status) throws InterruptedException
    {
	MyArrayList list = new MyArrayList();
	status.setTotalTaskLength(_height + 1);
	// Both loops run one past the last row and column. isFilled reads those cells as empty, so
	// they never start a curve.
	for(int y=0; y<=_height; y++)
	    {
		for(int x=0; x<=_width; x++)
		    {
			// A curve starts at the left edge of a filled pixel whose left neighbour is empty.
			// getCurve marks the pixels whose left edges it walks, so those edges do not start a
			// second curve.
			if(!cellVisited(x, y) && isFilled(x, y) && !isFilled(x-1, y))
			    {
				list.add(getCurve(x, y));
			    }
		    }
		status.incrementCompletedLength();
	    }
	return list;
    }

    private boolean isFilled(int x, int y)
    {
	// Anything outside the array counts as empty, so regions touching the border still get closed
	// curves.
	return ((x < 0) ||
		(y < 0) ||
		(x >= _width) ||
		(y >= _height)) ? false : _isFilled[y][x];
    }

    private boolean cellVisited(int x, int y)
    {
	return ((x < 0) ||
		(y < 0) ||
		(x >= _width) ||
		(y >= _height)) ? false : _cellVisited[y][x];
    }

    private void markVisited(int x, int y)
    {
	if((x >= 0) &&
	   (x < _width) &&
	   (y >= 0) &&
	   (y < _height))
	    {
		_cellVisited[y][x] = true;
	    }
    }

    // (sx, sy) is the upper left corner of the starting filled pixel.
    private int[] getCurve(int sx, int sy)
    {
	markVisited(sx, sy);
	IntegerList list = new IntegerList();
	list.add(sx);
	list.add(sy);
	int x = sx;
	// Points are pixel corners, with y growing upward. The first step up the start pixel's left
	// edge is taken here, so the loop's exit test does not pass at once.
	int y = sy+1;
	int dir = UP;
	do
	    {
		int lastDir = dir;
		switch(dir)
		{
		case RIGHT:
		    // Continue in same direction, or go up, or go down
		    if(isFilled(x, y) && isFilled(x, y-1))
			{
			    // up
			    dir = UP;
			    markVisited(x, y);
			}
		    else if(isFilled(x, y-1))
			{
			    // right
			    dir = RIGHT;
			    markVisited(x, y-1);
			}
		    else
			{
			    // down
			    dir = DOWN;
			}
		    break;
		case UP:
		    // Continue in same direction, or go left, or go right
		    if(isFilled(x-1, y) && isFilled(x, y))
			{
			    // left
			    dir = LEFT;
			    markVisited(x-1, y);
			}
		    else if(isFilled(x, y))
			{
			    // up
			    dir = UP;
			    markVisited(x, y);
			}
		    else
			{
			    // right
			    dir = RIGHT;
			}
		    break;
		case LEFT:
		    // Continue in same direction, or go down, or go up
		    if(isFilled(x-1, y-1) && isFilled(x-1, y))
			{
			    // down
			    dir = DOWN;
			    // This pixel is marked only if its left neighbour is filled or it lies in column
			    // 0. Otherwise it stays unmarked, and getCurves can still start a curve at its
			    // left edge.
			    if((x < 2) || isFilled(x-2, y-1))
				{
				    markVisited(x-1, y-1);
				}
			}
		    else if(isFilled(x-1, y))
			{
			    // left
			    dir = LEFT;
			    markVisited(x-1, y);
			}
		    else
			{
			    // up
			    dir = UP;
			    markVisited(x, y);
			}
		    break;
		case DOWN:
		    // Continue in same direction, or go right, or go left
		    if(isFilled(x, y-1) && isFilled(x-1, y-1))
			{
			    // right
			    dir = RIGHT;
			    markVisited(x, y-1);
			}
		    else if(isFilled(x-1, y-1))
			{
			    // down
			    dir = DOWN;
			    if((x < 2) || isFilled(x-2, y-1))
				{
				    markVisited(x-1, y-1);
				}
			}
		    else
			{
			    // left
			    dir = LEFT;
			}
		    break;
		default:
		    throw new IllegalStateException("this shouldn't happen");
		}
		// Only corners are stored. Straight runs add no points.
		if(dir != lastDir)
		    {
			list.add(x);
			list.add(y);
		    }
		switch(dir)
		{
		case RIGHT:
		    x += 1;
		    break;
		case UP:
		    y += 1;
		    break;
		case LEFT:
		    x -= 1;
		    break;
		case DOWN:
		    y -= 1;
		    break;
		}
	    }
	while((x != sx) || (y != sy));
	// This closes the curve. For example, a lone pixel at (0,0) gives 0,0 0,1 1,1 1,0 0,0.
	if((list.get(list.size()-2) != sx) ||
	   (list.get(list.size()-1) != sy))
	    {
		list.add(sx);
		list.add(sy);
	    }
	return list.toArray();
    }
}
