package edu.sydario.myworld.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Static helpers shared by the Swing panels of SciViz: font sizes, separators and glue for box
 * layouts, table column widths, drag images and drag highlights.
 */
public final class ComponentUtils {

  /** The amount, in points, by which reduceFontsize(JComponent) shrinks a font. */
  private static final float DEFAULT_FONTSIZE_REDUCTION = 2.0f;

  /** Width of the drag highlight drawn around a component, in pixels. */
  private static final int DRAG_HIGHLIGHT_WIDTH = 3;

  /** Extra pixels each column gets beyond its widest cell or header. */
  private static final int COLUMN_MARGIN = 8;

  /** How many rows, from the top, sizeColumns measures, so that long tables size quickly. */
  private static final int SIZED_ROWS = 200;

  /**
   * Makes the button it is attached to the default button of the root pane the button is added
   * to, so that Return presses it.
   */
  public static final AncestorListener DEFAULT_BUTTON_ANCESTOR_LISTENER = new AncestorListener() {
    public void ancestorAdded(AncestorEvent event) {
      JComponent component = event.getComponent();
      JRootPane rootPane = SwingUtilities.getRootPane(component);
      if (rootPane != null && component instanceof JButton) {
        rootPane.setDefaultButton((JButton) component);
      }
    }

    public void ancestorRemoved(AncestorEvent event) {
    }

    public void ancestorMoved(AncestorEvent event) {
    }
  };


  private ComponentUtils() {
  }


  /**
   * Shrinks the font of the component by two points.
   */
  public static void reduceFontsize(JComponent component) {
    reduceFontsize(component, DEFAULT_FONTSIZE_REDUCTION);
  }


  /**
   * Shrinks the font of the component by the given number of points. A table also gets its
   * header font and its row height shrunk to match.
   */
  public static void reduceFontsize(JComponent component, float amount) {
    changeFontsize(component, -amount);
  }


  /**
   * Enlarges the font of the label by the given number of points.
   */
  public static void increaseFontsize(JLabel label, float amount) {
    changeFontsize(label, amount);
  }


  private static void changeFontsize(JComponent component, float amount) {
    component.setFont(component.getFont().deriveFont(component.getFont().getSize2D() + amount));
    if (component instanceof JTable) {
      JTable table = (JTable) component;
      JTableHeader header = table.getTableHeader();
      if (header != null) {
        header.setFont(header.getFont().deriveFont(header.getFont().getSize2D() + amount));
      }
      table.setRowHeight(Math.max(1, table.getRowHeight() + Math.round(amount)));
    }
  }


  /**
   * Returns a separator that a box layout stretches along its length only.
   * @param orientation SwingConstants.HORIZONTAL or SwingConstants.VERTICAL.
   */
  public static Component createSeparator(int orientation) {
    JSeparator separator = new JSeparator(orientation);
    Dimension size = separator.getPreferredSize();
    if (orientation == SwingConstants.HORIZONTAL) {
      separator.setMaximumSize(new Dimension(Short.MAX_VALUE, size.height));
    } else {
      separator.setMaximumSize(new Dimension(size.width, Short.MAX_VALUE));
    }
    return separator;
  }


  /**
   * Returns vertical glue that takes the spare height of a box layout before any ordinary glue
   * or stretchable component does, because its maximum height is far larger than theirs.
   */
  public static JComponent createVerticalSuperGlue() {
    return new Box.Filler(new Dimension(0, 0), new Dimension(0, 0),
                          new Dimension(0, Integer.MAX_VALUE));
  }


  /**
   * Sizes every column of the table to the widest of its header and its cells (of the first 200
   * rows). The column with the given index then takes whatever width the table's viewport has
   * left over; -1 leaves the rest empty.
   */
  public static void sizeColumns(JTable table, int column) {
    int total = 0;
    for (int c = 0; c < table.getColumnCount(); c++) {
      TableColumn tableColumn = table.getColumnModel().getColumn(c);
      int width = 0;

      TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
      if (headerRenderer == null && table.getTableHeader() != null) {
        headerRenderer = table.getTableHeader().getDefaultRenderer();
      }
      if (headerRenderer != null) {
        width = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(),
                                                             false, false, -1, c)
                              .getPreferredSize().width;
      }
      for (int r = 0; r < Math.min(table.getRowCount(), SIZED_ROWS); r++) {
        Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
        width = Math.max(width, cell.getPreferredSize().width);
      }
      width += COLUMN_MARGIN;
      tableColumn.setPreferredWidth(width);
      tableColumn.setWidth(width);
      total += width;
    }

    if (column >= 0 && column < table.getColumnCount()
        && table.getParent() instanceof JViewport) {
      int spare = table.getParent().getWidth() - total;
      if (spare > 0) {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        tableColumn.setPreferredWidth(tableColumn.getPreferredWidth() + spare);
        tableColumn.setWidth(tableColumn.getPreferredWidth());
      }
    }
    table.revalidate();
    table.repaint();
  }


  /**
   * Returns a picture of the component as it is painted now, used as a drag image.
   */
  public static Image getImage(Component component) {
    BufferedImage image = new BufferedImage(Math.max(1, component.getWidth()),
                                            Math.max(1, component.getHeight()),
                                            BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.createGraphics();
    component.paint(g);
    g.dispose();
    return image;
  }


  /**
   * Returns a picture of the given area of the tree, such as the bounds of a path, used as a
   * drag image.
   */
  public static Image getImage(JTree tree, Rectangle bounds) {
    BufferedImage image = new BufferedImage(Math.max(1, bounds.width), Math.max(1, bounds.height),
                                            BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.translate(-bounds.x, -bounds.y);
    g.setClip(bounds);
    tree.paint(g);
    g.dispose();
    return image;
  }


  /**
   * Draws a shadow or removes a shadow about the edges of this component. The shadow is drawn
   * in XOR mode, so a second call removes what the first one drew.
   */
  public static void drawDragHighlight(JComponent component) {
    Graphics g = component.getGraphics();
    if (g == null) {
      return;
    }
    Color color = UIManager.getColor("controlShadow");
    g.setXORMode(color == null ? Color.GRAY : color);
    int width = component.getWidth();
    int height = component.getHeight();
    for (int i = 0; i < DRAG_HIGHLIGHT_WIDTH; i++) {
      g.drawRect(i, i, width - 2 * i - 1, height - 2 * i - 1);
    }
    g.dispose();
  }


  /**
   * Expands every row of the tree, including rows that appear as others are expanded.
   */
  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }


  /**
   * Adds the listener to the container and to every component inside it, at any depth, also to
   * those added later. A container that has the listener already is left as it is, and buttons and
   * combo boxes are left out, so their own mouse handling does only their own job.
   */
  public static void addMouseListenerToAll(Container container, final MouseListener listener) {
    if (container instanceof AbstractButton || container instanceof JComboBox
        || Arrays.asList(container.getMouseListeners()).contains(listener)) {
      return;
    }
    container.addMouseListener(listener);
    container.addContainerListener(new ContainerAdapter() {
      public void componentAdded(ContainerEvent event) {
        if (event.getChild() instanceof Container) {
          addMouseListenerToAll((Container) event.getChild(), listener);
        } else {
          event.getChild().addMouseListener(listener);
        }
      }
    });
    for (int i = 0; i < container.getComponentCount(); i++) {
      Component child = container.getComponent(i);
      if (child instanceof Container) {
        addMouseListenerToAll((Container) child, listener);
      } else {
        child.addMouseListener(listener);
      }
    }
  }
}
