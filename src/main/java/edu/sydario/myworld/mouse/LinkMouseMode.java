/*
 * Paints link markers for visible database layers, plus a boxed marker in the lower-left corner
 * when the map model has included files. On a press it builds a popup menu of the links under the
 * pointer. Entries come from the displayed HTML fields of records hit in each visible database
 * layer. When the press lands on the corner marker, every included file is added as well. Choosing
 * an entry routes back through actionPerformed to the item, which opens its link with the map as
 * owner.
 */
package edu.sydario.myworld.mouse;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.file.mapview.IncludedFileList;
import edu.sydario.myworld.graphics.LinkMarker;
import edu.sydario.myworld.gui.FileLinkUI;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Mouse mode for opening linked files
 */
public class LinkMouseMode extends MapMouseMode implements ActionListener {
  /**
   * Menu item that carries its link value; its label is the layer name, a colon and the value's
   * text.
   */
  private static class LinkMenuItem extends JMenuItem {
    private HTMLTagValue _value;

    public LinkMenuItem(String layerName, HTMLTagValue value) {
      super(layerName + ": " + value.toString());
      _value = value;
    }

    /**
     * Opens the value's URI with the owner as parent; pt is not used here.
     */
    public void doClick(Component owner, Point pt) {
      if (_value != null)
        FileLinkUI.open(_value.getURI(), _value.toString(), owner);
    }
  }

  /**
   * Point of the last press that produced a non-empty menu; handed to doClick when an entry is
   * chosen.
   */
  private Point _clickPoint;

  public LinkMouseMode(LayerContainer map) {
    super(map, I18n.getString("mousemode.link.tooltip"),
        ImageFactory.getImageIcon("tools/LinkTool24.gif"),
        ImageFactory.getImageCursor(ImageFactory.LINK_CURSOR, "link"));
  }

  public void paint(Graphics2D g) {
    super.paint(g);

    LayerViewList model = _map.getModel();

    for (int layerInd = 0; layerInd < model.getSize(); layerInd++) {
      LayerView view = model.getView(layerInd);

      if (view.isVisible() && view instanceof DatabaseLayerView)
        ((DatabaseLayerView)view).paintLinkMarkers(g, _map.getModelBounds());

    }

    // The corner box is filled with a brighter shade of the map background, then the marker is
    // drawn on top, then a black outline. Both rectangles start 3 px left and 2 px above the
    // marker bounds and are 4 px larger in width and height.
    if (model.getFiles().size() > 0) {
      Point2D location = getLinkMarkerLocation();
      Rectangle region = LinkMarker.getInstance().getMarkerBounds(
          location);

      g.setColor(_map.getBackground().brighter());
      g.fillRect(region.x - 3, region.y -2, region.width + 4,
          region.height + 4);

      LinkMarker.getInstance().paintMarker(g, location);

      g.setColor(Color.black);
      g.drawRect(region.x - 3, region.y - 2, region.width + 4,
          region.height + 4);
    }
  }

  /**
   * paint and mousePressed both use this fixed spot, so the drawn marker and the hit test agree.
   * For example, a map 100 px high gives (8, 94).
   */
  private Point2D getLinkMarkerLocation() {
    return new Point2D.Float(8, _map.getHeight() - 6);
  }

  //
  // Implement ActionListener
  //

  public void actionPerformed(ActionEvent evt) {
    // Only events from LinkMenuItem sources are handled; all others are ignored.
    if (evt.getSource() instanceof LinkMenuItem) {
      ((LinkMenuItem)evt.getSource()).doClick(_map, _clickPoint);
    }
  }

  public void mousePressed(MouseEvent evt) {
    super.mousePressed(evt);

    JPopupMenu menu = new JPopupMenu();
    LayerViewList model = _map.getModel();

    for (int layerInd = 0; layerInd < model.getSize(); layerInd++) {
      LayerView view = model.getView(layerInd);

      if (view.isVisible() && view instanceof DatabaseLayerView) {
        DatabaseLayerView layer = (DatabaseLayerView)view;
        // Hits use the current transform and projection, so they match what is drawn.
        IntegerCollection hits = layer.getHitRecords(evt.getPoint(),
            _map.getTransform(), _map.getProjection());

        for (int fieldInd = 0; fieldInd < layer.getDatabaseLayer().getFieldCount();
            fieldInd++) {
          FieldInformation info = layer.getDatabaseLayer().getFieldInformation(
              fieldInd);

          // Only displayed HTML fields yield entries, and null values are skipped. Entries are
          // ordered by layer, then field, then hit record.
          if (info.isDisplayed() && info.getType() == FieldType.HTML) {
            for (int recordInd = 0; recordInd < hits.size(); recordInd++) {
              HTMLTagValue tag = (HTMLTagValue)layer.getDatabaseLayer().
                  getValue(fieldInd, hits.get(recordInd));

              if (tag != null) {
                JMenuItem item = new LinkMenuItem(layer.getLayer().getName(),
                    tag);

                item.addActionListener(this);
                menu.add(item);
              }
            }
          }
        }
      }
    }

    IncludedFileList files = model.getFiles();

    if (files.size() > 0) {
      Point pixel = evt.getPoint();
      Point2D location = getLinkMarkerLocation();

      // Included files appear only when the press hits the corner marker. Each becomes an anchor
      // built from its URL and description.
      if (LinkMarker.getInstance().hitsMarker(pixel, location)) {
        for (int fileInd = 0; fileInd < files.size(); fileInd++) {
          JMenuItem item = new LinkMenuItem(
              I18n.getString("mousemode.link.label.mapview"),
              new HTMLTagValue.Anchor(files.get(fileInd).getURL(),
                  files.get(fileInd).getDescription()));

          item.addActionListener(this);
          menu.add(item);
        }
      }
    }

    // When nothing was found, no menu is shown and _clickPoint keeps its old value. Otherwise the
    // menu appears 10 px right of the pointer.
    if (menu.getComponentCount() > 0) {
      _clickPoint = evt.getPoint();
      menu.show(_map, evt.getX() + 10, evt.getY());
    }
  }

  public void propertyChange(PropertyChangeEvent evt) {
    super.propertyChange(evt);
    // A replaced model brings different layers and files, so both kinds of marker are repainted.
    // The super call re-registers the list listeners on the new model.
    if (evt.getPropertyName().equals("mapComponentModel"))
      _map.repaint();
  }
}
