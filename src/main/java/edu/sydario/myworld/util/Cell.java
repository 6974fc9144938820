package edu.sydario.myworld.util;

/**
 * The position of a cell in a table. Object instances are immutable.
 */
public final class Cell {

  public final int row;

  public final int column;

  public Cell(int row, int column) {
    this.row = row;
    this.column = column;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public boolean equals(Object o) {
    return (o instanceof Cell) && ((Cell)o).row == row && ((Cell)o).column == column;
  }

  public int hashCode() {
    return row * 31 + column;
  }

}
