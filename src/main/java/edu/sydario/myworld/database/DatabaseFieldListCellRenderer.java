package edu.sydario.myworld.database;

import edu.sydario.myworld.database.gui.ShapeGenerator;
import edu.sydario.myworld.database.maps.ColorResultType;
import edu.sydario.myworld.database.maps.NullDataMap;
import edu.sydario.myworld.database.maps.ShapeResultType;
import edu.sydario.myworld.util.gui.ColorSwatchIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A ListCellRenderer to display database fields and NullDataMap values in a list.
 *
 */
public class DatabaseFieldListCellRenderer extends JLabel implements ListCellRenderer, SwingConstants
{
  /**
   * The border to use when the cell does not have focus
   */
  private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

  /**
   * The default border to use when the cell has focus
   */
  private static final Border FOCUSED_BORDER = UIManager.getBorder("List.focusCellHighlightBorder");

  /**
   * A color icon for showing colors in the list
   */
  private static final ColorSwatchIcon COLOR_ICON = new ColorSwatchIcon(Color.black, new Dimension(50, 12));


  /**
   * Constructs a DatabaseFieldListCellRenderer
   */
  public DatabaseFieldListCellRenderer () {
    // Without opaque, the selection background set below would not be painted.
    setOpaque(true);
    setBorder(NO_FOCUS_BORDER);
  }


  /**
   * Updates this label's content based on the specified object
   */
  private void updateContent (Object value) {
    if (value instanceof NullDataMap) {
      //--- Show colors and shapes as icons within the label, otherwise show the text
      if (((NullDataMap)value).getResultType() instanceof ColorResultType) {
        // The value of a ColorResultType map is cast to Color. Any other type fails here.
        Color color = (Color)((NullDataMap)value).getValue();
        // COLOR_ICON is one static instance shared by every renderer, so its color is reset on
        // each call before it is painted.
        COLOR_ICON.setColor(color);
        // A fully transparent color gets a black outline so the swatch is still visible. Any other
        // color gets no outline.
        COLOR_ICON.setBorderColor(color.getAlpha() == 0 ? Color.black : null);
        setIcon(COLOR_ICON);
        // The text is cleared so only the swatch shows for colors.
        setText(null);
      }
      else if (((NullDataMap)value).getResultType() instanceof ShapeResultType) {
        ShapeGenerator gen = (ShapeGenerator)((NullDataMap)value).getValue();
        setIcon(gen.generate(ShapeResultType.SHAPE_ICON_SIZE));
        setText(gen.toString());
      }
      else {
        setIcon(null);
        setText(((NullDataMap)value).getResultType().getNoFieldObject().toString());
      }
    }
    else {
      setIcon(null);
      // A null value renders as empty text rather than "null".
      setText(value != null ? value.toString() : "");
    }
  }


  /**
   * For speed; overriden to do nothing
   */
  public void validate () {
  }


  /**
   * For speed; overriden to do nothing
   */
  public void revalidate () {
  }


  /**
   * For speed; overriden to do nothing
   */
  public void repaint (long tm, int x, int y, int width, int height) {
  }


  /**
   * For speed; overriden to do nothing
   */
  public void repaint (Rectangle r) {
  }


  /**
   * To implement the ListCellRenderer interface
   */
  public Component getListCellRendererComponent (JList list, Object value, int index, boolean selected, boolean focused) {
    updateContent(value);
    setFont(list.getFont());
    // The focus border replaces the 1-pixel empty border, so the cell content does not shift when
    // focus moves.
    setBorder(focused ? FOCUSED_BORDER : NO_FOCUS_BORDER);

    if (selected) {
      setForeground(list.getSelectionForeground());
      setBackground(list.getSelectionBackground());
    }
    else {
      setForeground(list.getForeground());
      setBackground(list.getBackground());
    }

    // validate is overridden to do nothing, so this call performs no layout.
    validate();
    return this;
  }


}
