package edu.sydario.myworld.util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Places labels so that they do not overlap. The area is divided into square cells of the given
 * resolution; every placed label, and every point marked with markCell, takes the cells it
 * covers. A label goes where it asks to be, or else to the nearest shift of it, in whole cells,
 * whose cells are all free and inside the area. Only taken cells are stored, so a fine resolution
 * over a large area costs nothing.
 */
public class DeclutterMatrix {

  /** How far, in cells, a label is moved at most in each direction. */
  private static final int MAX_SHIFT = 100;

  /** The cell shifts (dx, dy) within MAX_SHIFT, nearest first. */
  private static int[][] _shifts;

  private final double _x;
  private final double _y;
  private final double _resolution;
  private final long _columns;
  private final long _rows;
  private final Set _taken = new HashSet();


  /**
   * @param bounds the area in which labels may be placed, in model coordinates.
   * @param resolution the side of a cell, in model units; half the text height suits.
   */
  public DeclutterMatrix(Rectangle2D bounds, double resolution) {
    _x = bounds.getX();
    _y = bounds.getY();
    _resolution = resolution;
    _columns = Math.max(1, (long) Math.ceil(bounds.getWidth() / resolution));
    _rows = Math.max(1, (long) Math.ceil(bounds.getHeight() / resolution));
  }


  /**
   * Takes the cell holding the point, so that no label covers it.
   */
  public void markCell(Point2D point) {
    long column = (long) Math.floor((point.getX() - _x) / _resolution);
    long row = (long) Math.floor((point.getY() - _y) / _resolution);
    if (column >= 0 && column < _columns && row >= 0 && row < _rows) {
      _taken.add(Long.valueOf(row * _columns + column));
    }
  }


  /**
   * Finds the place for a label and takes its cells.
   *
   * @param requestedBounds where the label would be, in model coordinates.
   * @return the lower left corner of the label's new place: the requested corner if it is free,
   * else the nearest free shift of it; the requested corner if no shift is free.
   */
  public Point2D placeElement(Rectangle2D requestedBounds) {
    int[][] shifts = getShifts();
    for (int i = 0; i < shifts.length; i++) {
      double x = requestedBounds.getX() + shifts[i][0] * _resolution;
      double y = requestedBounds.getY() + shifts[i][1] * _resolution;
      if (take(x, y, requestedBounds.getWidth(), requestedBounds.getHeight(), false)) {
        take(x, y, requestedBounds.getWidth(), requestedBounds.getHeight(), true);
        return new Point2D.Double(x, y);
      }
    }
    return new Point2D.Double(requestedBounds.getX(), requestedBounds.getY());
  }


  /**
   * Tests whether the cells of the rectangle are all free and inside the area, and takes them if
   * asked to.
   */
  private boolean take(double x, double y, double width, double height, boolean mark) {
    long column0 = (long) Math.floor((x - _x) / _resolution);
    long row0 = (long) Math.floor((y - _y) / _resolution);
    // A rectangle ending on a cell edge does not reach into the next cell.
    long column1 = Math.max(column0, (long) Math.ceil((x + width - _x) / _resolution) - 1);
    long row1 = Math.max(row0, (long) Math.ceil((y + height - _y) / _resolution) - 1);
    if (column0 < 0 || row0 < 0 || column1 >= _columns || row1 >= _rows) {
      return false;
    }
    for (long row = row0; row <= row1; row++) {
      for (long column = column0; column <= column1; column++) {
        Long cell = Long.valueOf(row * _columns + column);
        if (mark) {
          _taken.add(cell);
        } else if (_taken.contains(cell)) {
          return false;
        }
      }
    }
    return true;
  }


  private static synchronized int[][] getShifts() {
    if (_shifts == null) {
      int side = 2 * MAX_SHIFT + 1;
      int[][] shifts = new int[side * side][];
      for (int i = 0; i < shifts.length; i++) {
        shifts[i] = new int[] {i % side - MAX_SHIFT, i / side - MAX_SHIFT};
      }
      Arrays.sort(shifts, new Comparator() {
        public int compare(Object o1, Object o2) {
          int[] s1 = (int[]) o1;
          int[] s2 = (int[]) o2;
          return (s1[0] * s1[0] + s1[1] * s1[1]) - (s2[0] * s2[0] + s2[1] * s2[1]);
        }
      });
      _shifts = shifts;
    }
    return _shifts;
  }
}
