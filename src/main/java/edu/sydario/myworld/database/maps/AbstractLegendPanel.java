package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.IntegerCollection;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A panel that represents a field in the database that is named and
 * an AppearanceMap can be set on to describe how the field is represented in the view.
 */
public abstract class AbstractLegendPanel extends JPanel {

  public static final int HORIZONTAL = SwingConstants.HORIZONTAL;
  public static final int VERTICAL = SwingConstants.VERTICAL;
  /**
   * Property fired when the visibility of the panel changes.
   */
  public static final transient String PANEL_VISIBLE_PROPERTY = "isVisible";
  
  protected final int _orientation;
  private JComponent _textContainer;
  
  protected final Database _database;
  protected final int _fieldIndex;
  protected final int _resultTypeIndex;
  private final JLabel _nameLabel;

  public AbstractLegendPanel(int orientation,
                Database database,
                int fieldIndex,
                int resultTypeIndex)
  {
    super();
    _orientation = orientation;
    _database = database;
    _fieldIndex = fieldIndex;
    _resultTypeIndex = resultTypeIndex;
    // A zero minimum size lets the containing layout shrink the legend below its preferred size
    // instead of refusing to.
    setMinimumSize(new Dimension(0,0));
    setLayout(new BoxLayout(this, _orientation));
    
    // setup the text
    _textContainer = new Box(BoxLayout.LINE_AXIS);
    Box column = new Box(BoxLayout.Y_AXIS);
    // The label starts from the current component name and follows later setName calls. Until this
    // assignment _nameLabel is still null, which setName checks for.
    _nameLabel = new JLabel(getName());
    FieldInformation info = _database.getFieldInformation(_fieldIndex);
    JLabel fieldLabel = new JLabel("");
    if (info.getType().isNumeric() && info.getUnits() != null) {
      fieldLabel.setText(info.toString() + " (" + info.getUnits().getSymbol() + ")");
    }
    else {
      fieldLabel.setText(info.toString());
    }
    ComponentUtils.reduceFontsize(fieldLabel);
    column.add(_nameLabel);
    column.add(fieldLabel);
    _textContainer.add(column);
    
    // A vertical legend gets a padded, line-bordered text box stretched by glue. A horizontal one
    // only keeps a 4 pixel gap to the right of the text.
    if (orientation == VERTICAL) {
      column.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
      _textContainer.add(Box.createHorizontalGlue());
      _textContainer.setBorder(BorderFactory.createLineBorder(
        UIManager.getColor("controlDkShadow")
      ));
    }
    else {
      column.setBorder(BorderFactory.createEmptyBorder(0,0,0,4));
    }
    
    add(_textContainer);
  }

  /**
   * Updates the legend data from the sepecified subset of the Database
   * that the AppearanceMap is refering too.
   */
  public abstract void displayRecords(IntegerCollection recordIndices);
  
  public int getOrientation() {
    return _orientation;
  }
  
  /**
   * Returns the database that the appearance is being representing.
   */
  public Database getDatabase() {
    return _database;
  }
  
  /**
   * Returns the field index that is being represented in the view by the appearance.
   */
  public int getFieldIndex() {
    return _fieldIndex;
  }
  
  /** The index of the result type represented by this AppearnaceMap */
  public int getResultTypeIndex() {
    return _resultTypeIndex;
  }
  
  public void setName(String name) {
    super.setName(name);
    if (_nameLabel != null) {
      _nameLabel.setText(name);
    }
  }
  
  /**
   * The property change is fired only when visibility actually flips, with the old and new values,
   * so repeated calls with the same value stay silent.
   */
  public void setVisible(boolean visable) {
    boolean wasVisable = isVisible();
    super.setVisible(visable);
    if (visable != wasVisable) {
      firePropertyChange(PANEL_VISIBLE_PROPERTY, wasVisable, visable);
    }
  }
  
  /**
   * Asks the layout directly, so the result is the natural text width even after setTextWidth has
   * fixed a preferred size.
   */
  public int getPreferredTextWidth() {
    return _textContainer.getLayout().preferredLayoutSize(_textContainer).width;
  }
  
  /**
   * Fixes only the width, keeping the current preferred height. The panel is then revalidated so
   * the new size takes effect, and repainted.
   */
  public void setTextWidth(int width) {
    Dimension size = new Dimension(width, _textContainer.getPreferredSize().height);
    _textContainer.setPreferredSize(size);
    revalidate();
    repaint();
  }
  
}
