package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.analysis.selection.SelectionResult;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.ColorSwatchIcon;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The legend panel for the category type data map. This panel displays the map categories along
 * the map's appearance (color, shape, size etc.), and is capable of displaying selected records
 * by category and display them highlighted in a special selection list.
 *
 */
public class CategoryDataMapLegendPanel extends AbstractLegendPanel
    implements MouseListener {

  /**
   * Caps the legend's preferred width; see getPreferredSize.
   */
  private final static int MAX_WIDTH = 120;
  private final static Border CATEGORY_PANEL_BORDER = BorderFactory.createEmptyBorder(1, 0, 0, 0);

  private CategoryDataMap _model;
  private JComponent _labelsPanel;
  private JComponent _selectedLabelsPanel;
  private JScrollPane _scrollPane;
  private List _highlightedPanels;

  public CategoryDataMapLegendPanel(CategoryDataMap model, Database database, int fieldIndex,
                                    AppearanceMap map, int resultTypeIndex) {
    super(VERTICAL, database, fieldIndex, resultTypeIndex);
    setMinimumSize(new Dimension(0, 100));

    _model = model;
    _highlightedPanels = new MyArrayList();

    JComponent legendPanel = new Box(BoxLayout.Y_AXIS);

    JComponent scrollableContentPanel = new Box(BoxLayout.Y_AXIS);
    _selectedLabelsPanel = new JPanel();
    _selectedLabelsPanel.setLayout(new BoxLayout(_selectedLabelsPanel, BoxLayout.Y_AXIS));
    _selectedLabelsPanel.setVisible(false);
    _selectedLabelsPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createLineBorder(Color.red, 2), BorderFactory.createEmptyBorder(0, 2, 0, 0)));
    _selectedLabelsPanel.setBackground(UIManager.getColor("controlLtHighlight"));
    _labelsPanel = new Box(BoxLayout.Y_AXIS);
    _labelsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    _labelsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    scrollableContentPanel.add(_selectedLabelsPanel);
    scrollableContentPanel.add(_labelsPanel);

      // This must run before the loop below, because the loop asks this result type for each
      // category's legend icon.
      if (model.getResultType() instanceof ShapeDependentResultType) {
          ((ShapeDependentResultType) model.getResultType()).setShapeDataMap(
              map.getMap(ShapeResultType.class));
      }

      // Panels are added in category index order, so child i of _labelsPanel is the panel for
      // category i. displayRecords relies on this when it calls getComponent(category).
      for (int i = 0; i < model.getClassCount(); ++i) {
      CategoryPanel panel = new CategoryPanel(model.getResultType().getLegendIcon(model.getCategoryResultValue(i)),
                                              model.getCategoryName(i), i);
      panel.addMouseListener(this);
      _labelsPanel.add(panel);
    }
    // The glue is appended after every category panel, so it never takes a category index.
    _labelsPanel.add(Box.createVerticalGlue());

    _scrollPane = new JScrollPane(scrollableContentPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    _scrollPane.getViewport().setOpaque(false);
    _scrollPane.setOpaque(false);
    legendPanel.add(_scrollPane);
    add(legendPanel);
  }

  /**
   * Returns the preferred size of the legend panel. We restrict the width of the panel to
   * a certain maximum.
   *
   * @return the preferred size of the legend panel
   */
  public Dimension getPreferredSize() {
    Dimension preferredSize = super.getPreferredSize();
    // The width is capped but the height is kept; for example, a preferred width of 200 becomes
    // 120.
    preferredSize.width = Math.min(preferredSize.width, MAX_WIDTH);
    if (_scrollPane.getHorizontalScrollBar().isVisible())
      preferredSize.height += _scrollPane.getHorizontalScrollBar().getHeight();
    return preferredSize;
  }

  /**
   * Highlights the categories of the records included in the given selection.
   *
   * @param selection a selection
   */
  public void displayRecords(IntegerCollection selection) {
    // Clear the currently highlighted categories
    for (int i = 0; i < _highlightedPanels.size(); ++i)
      ((Component)_highlightedPanels.get(i)).setVisible(true);
    // The loop above made the hidden originals visible again, so clearing the list loses no panel.
    _highlightedPanels.clear();
    // The old copies are discarded and new ones are built below from the current selection.
    _selectedLabelsPanel.removeAll();

    // Highlight the categories of the selected records
    for (int i = 0; i < selection.size(); ++i) {
      Object value = _database.getValue(_fieldIndex, selection.get(i));
      int category = _model.getCategoryIndex(value);
      // Values that fall in no category give a negative index and are skipped.
      if (category >= 0) {
        CategoryPanel panel = (CategoryPanel)_labelsPanel.getComponent(category);
        // An original already moved into the selection list is hidden. Several records in the same
        // category therefore add only one copy.
        if (panel.isVisible()) {
          // A copy is shown because a Swing component can have only one parent. The original stays
          // hidden in place, which keeps its child index.
          CategoryPanel newPanel = new CategoryPanel(panel.getIcon(), panel.getCategory(),
                                                     panel.getCategoryIndex());
          newPanel.applyComponentOrientation(getComponentOrientation());
          newPanel.addMouseListener(this);
          _selectedLabelsPanel.add(newPanel);
          _highlightedPanels.add(panel);
          panel.setVisible(false);
        }
      }
    }
    // With an empty selection, or no record in any category, the selection list is hidden.
    if (_highlightedPanels.size() > 0) {
      _selectedLabelsPanel.setVisible(true);
      ((JComponent)_selectedLabelsPanel.getParent()).scrollRectToVisible(_selectedLabelsPanel.getBounds());
    }
    else
      _selectedLabelsPanel.setVisible(false);
  }

  /**
   * Press arms the panel, and entering or leaving it toggles the pressed state. A release creates
   * a selection only while the panel is still pressed, that is, with the pointer over it.
   */
  public void mousePressed(MouseEvent event) {
    CategoryPanel panel = (CategoryPanel)event.getSource();
    panel.setArmed(true);
    panel.setPressed(true);
  }

  public void mouseReleased(MouseEvent event) {
    CategoryPanel panel = (CategoryPanel)event.getSource();
    // If the pointer was dragged off before release, pressed is already false and no selection is
    // made. The panel is disarmed either way.
    if (panel.isArmed()) {
      if (panel.isPressed()) {
        IntegerList selection = new IntegerList();
        // Scans every record, so each click costs one pass over the database. The selection holds
        // the indices of records whose value maps to this panel's category.
        for (int i = 0; i < _database.getRecordCount(); i++) {
          if (_model.getCategoryIndex(_database.getValue(_fieldIndex, i)) == panel.getCategoryIndex())
            selection.add(i);
        }
        Selection result = new Selection((SelectionSource)_database,
                                          panel.getCategory(),
                                          I18n.getString("database.maps.category.selection.description"),
                                          selection);
        ((MyWorldWindowManager)WindowManager.getInstance()).selectionCreated(new SelectionResult(result));
        panel.setPressed(false);
      }
      panel.setArmed(false);
    }
  }

  public void mouseEntered(MouseEvent event) {
    CategoryPanel panel = (CategoryPanel)event.getSource();
    if (panel.isArmed())
      panel.setPressed(true);
  }

  public void mouseExited(MouseEvent event) {
    CategoryPanel panel = (CategoryPanel)event.getSource();
    if (panel.isArmed())
      panel.setPressed(false);
  }

  /**
   * Clicks are handled through mousePressed and mouseReleased instead.
   */
  public void mouseClicked(MouseEvent event) { }

  /**
   * A panel showing the icon and name of a category, which can be pressed to select the
   * records of that category.
   */
  private static class CategoryPanel extends JPanel {

    private Icon _icon;
    private String _category;
    private int _categoryIndex;
    private boolean _armed;
    private boolean _pressed;

    /**
     * Creates a category panel with the given icon, category name and index.
     *
     * @param icon the icon
     * @param category the category name
     * @param categoryIndex the category index
     */
    public CategoryPanel(Icon icon, String category, int categoryIndex) {
      _icon = icon;
      _category = category;
      _categoryIndex = categoryIndex;
      _armed = false;
      _pressed = false;

      setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
      setAlignmentX(Component.LEFT_ALIGNMENT);
      setBorder(CATEGORY_PANEL_BORDER);
      // The yellow background is painted only while the panel is opaque, which setPressed turns on
      // during a press.
      setBackground(Color.yellow);
      setOpaque(false);
      // This changes the icon object that was passed in. displayRecords passes the same icon to
      // the copies it creates.
      if (icon instanceof ColorSwatchIcon)
        ((ColorSwatchIcon)icon).setBorderColor(Color.black);
      JLabel iconLabel = new JLabel(icon);
      iconLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
      JLabel descriptionLabel = new JLabel(category);
      descriptionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
      ComponentUtils.reduceFontsize(descriptionLabel);
      add(iconLabel);
      // The gap is added only for an icon with a width, so an empty icon leaves no indent before
      // the name.
      if (iconLabel.getPreferredSize().width > 0)
        add(Box.createRigidArea(new Dimension(4, 0)));
      add(descriptionLabel);
      add(Box.createHorizontalGlue());
    }

    /**
     * Returns the icon.
     *
     * @return the icon
     */
    public Icon getIcon() {
      return _icon;
    }

    /**
     * Returns the category name.
     *
     * @return the category name
     */
    public String getCategory() {
      return _category;
    }

    /**
     * Returns the category index.
     *
     * @return the category index
     */
    public int getCategoryIndex() {
      return _categoryIndex;
    }

    /**
     * Returns <code>true</code> if the panel is currently armed.
     *
     * @return <code>true</code> if the panel is currently armed
     */
    public boolean isArmed() {
      return _armed;
    }

    /**
     * Arms the panel. An armed panel can be pushed if the mouse pointer is on it, and the mouse
     * button is pressed.
     *
     * @param armed indicates if the panel is to be armed
     */
    public void setArmed(boolean armed) {
      _armed = armed;
    }

    /**
     * Returns <code>true</code> if the panel is currently pushed.
     *
     * @return <code>true</code> if the panel is currently pushed
     */
    public boolean isPressed() {
      return _pressed;
    }

    /**
     * Pushes the panel. The implementation paints the panel immediately.
     *
     * @param pressed indicates if the panel is to be pushed
     */
    public void setPressed(boolean pressed) {
      _pressed = pressed;
      // The pressed look comes only from the opaque yellow background.
      setOpaque(_pressed);
      // Paints at once, so the pressed feedback appears while the mouse event is being handled
      // rather than on a later repaint.
      paintImmediately(0, 0, getWidth(), getHeight());
    }
  }
}
