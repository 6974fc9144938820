package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.gui.ColorSwatchIcon;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;

public class CategoryDataMapLayoutPanel
  extends AbstractLayoutPanel
{

  public CategoryDataMapLayoutPanel(
    MapResultType resultType,
    Database database,
    int fieldId,
    CategoryDataMap map,
    AppearanceMap appearance)
  {
    super(resultType, database, fieldId);

    /* some result types are styled using information in other result types;
     * for example, colors can be darkened or lightened according to the
     * density ranges assigned to shapes. to make that information available
     * for styling, we need to set the attendant result type on this result
     * type
     */
    if(map.getResultType() instanceof ShapeDependentResultType) {
      ((ShapeDependentResultType)map.getResultType()).setShapeDataMap(appearance.getMap(ShapeResultType.class));
    }

    // draw each category in our icon
    for(int i = 0; i < map.getClassCount(); i++) {
      Box b = new Box(BoxLayout.LINE_AXIS);
      b.setOpaque(false);
      b.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
      Icon icon = map.getResultType().getLegendIcon(map.getCategoryResultValue(i));
      // Colour swatches get a black border so they stand out from the panel.
      if(icon instanceof ColorSwatchIcon) {
        ((ColorSwatchIcon)icon).setBorderColor(Color.black);
      }
      JLabel l = new JLabel(icon);
      JLabel name = new JLabel(map.getCategoryName(i));
      ComponentUtils.reduceFontsize(name);
      b.add(Box.createRigidArea(new Dimension(12, 0)));
      b.add(l);
      b.add(Box.createRigidArea(new Dimension(4, 0)));
      b.add(name);
      b.add(Box.createHorizontalGlue());
      add(b);
    }
  }

}
