package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A layout manager similar to SWING's <code>CardLayout</code> that modifies
 * the behavior of <code>CardLayout.minimumLayoutSize()</code> and
 * <code>CardLayout.preferredLayoutSize()</code> to yield more sensible results
 * and add support for tracking card changes (which the standard
 * <code>CardLayout</code> does not).  Using this class, it is easy to have a
 * system of tabs that works as expected.
 *
 */
public class BetterCardLayout implements ChangeListener, LayoutManager2 {
/* Constants. */
  /**
   * Indicates that this <code>CardLayout</code> should include all components
   * in calculating min and preferred sizes.
   */
  public static final transient int ALL_COMPONENTS = 0;
  /**
   * Indicates that this <code>CardLayout</code> should include only the visible
   * component in calculating min and preferred sizes.
   */
  public static final transient int VISIBLE_COMPONENT_ONLY = 1;
  
/* Instance fields. */
  /** The <code>Container</code> that uses this layout. */
  private Container _parent;
  /** The components that we are managing. */
  private List _components;
  /** The names of the components that we are managing. */
  private List _names;
  /** The model to keep track of the selected tab. */
  private SingleSelectionModel _model;
  /** The calculation method for minimum and preferred sizes. */
  private int _sizeCalculationMethod;
  /** The change support implementation. */
  private ChangeSupport _changeSupport;
  
/* Constructor. */
  /**
   * Standard constructor.
   *
   * @param parent the parent that uses this layout
   */
  public BetterCardLayout(Container parent) {
    // Defaults to ALL_COMPONENTS, so the container's minimum and preferred sizes stay the same
    // whichever card is shown.
    this(parent, ALL_COMPONENTS);
  }
  
  /**
   * Same as standard constructor, but allows specifying the method for
   * calculating min and preferred sizes.
   *
   * @param parent                the parent that uses this layout
   * @param sizeCalculationMethod one of <code>ALL_COMPONENTS</code> or
   *                              <code>VISIBLE_COMPONENT_ONLY</code>
   */
  public BetterCardLayout(Container parent, int sizeCalculationMethod) {
    _parent = parent;
    _components = new MyArrayList();
    _names = new MyArrayList();
    // Safe before _changeSupport exists, because setModel only attaches a listener and fires no
    // event.
    setModel(new DefaultSingleSelectionModel());
    _sizeCalculationMethod = sizeCalculationMethod;
    _changeSupport = new ChangeSupport(this);
  }
  
/* Instance properties. */
  /**
   * Standard <code>get</code> method.
   */
  public SingleSelectionModel getModel() {
    return _model;
  }
  
  /**
   * Standard <code>set</code> method for the underlying selection model.
   *
   * @param newModel the new selection model to use
   */
  public void setModel(SingleSelectionModel newModel) {
    // Detach from the old model first, or it would keep toggling this layout's card visibility.
    if (_model != null) {
      _model.removeChangeListener(this);
    }
    _model = newModel;
    if (_model != null) {
      _model.addChangeListener(this);
    }
  }
  
  /**
   * Returns the index of the currently selected card, as reported by the
   * underlying selection model.
   *
   * @return the index of the selected card
   */
  public int getSelectedIndex() {
    // The model reports -1 when nothing is selected, which is the case until the first card is
    // added.
    return _model.getSelectedIndex();
  }
  
  /**
   * Sets the current selection to card number <code>n</code>.
   *
   * @param n the index of the card to select
   */
  public void setSelectedIndex(int n) {
    _model.setSelectedIndex(n);
  }
  
  /**
   * Returns the currently selected card.
   *
   * @return the currently selected card
   */
  public Component getSelectedCard() {
    // Needs a valid selection. With no cards the index is -1, which is not a valid list index.
    return (Component) _components.get(getSelectedIndex());
  }
  
  /**
   * Sets the card that is to be displayed.
   *
   * @param comp the component corresponding to the card to select
   */
  public void setSelectedCard(Component comp) {
    // A component that is not managed here is ignored, and the selection stays as it was.
    int n = _components.indexOf(comp);
    if (n >= 0) {
      setSelectedIndex(n);
    }
  }
  
  /**
   * Returns the name of the currently selected card.
   *
   * @return the name of the selected card
   */
  public String getSelectedCardName() {
    return (String) _names.get(getSelectedIndex());
  }
  
  /**
   * Sets the card that is to be displayed.
   *
   * @param name the name of the card to select
   */
  public void setSelectedCardName(String name) {
    // With duplicate names, the first card with that name is chosen.
    int n = _names.indexOf(name);
    if (n >= 0) {
      setSelectedIndex(n);
    }
  }
  
  /**
   * Gets the names of the cards maintained by this layout.
   * The returned list is unmodifiable.
   *
   * @return the names of the cards maintained by this layout
   */
  public List getCardNames() {
    // This is a read-only view, so cards added or removed later show up in it.
    return Collections.unmodifiableList(_names);
  }
  
/* Listener methods. */
  /**
   * Add a listener interested in changes to the selected card.
   *
   * @param listener the listener to add
   */
  public void addChangeListener(ChangeListener listener) {
    _changeSupport.addListener(listener);
  }
  
  /**
   * Remove a change listener.
   *
   * @param listener the listener to remove
   */
  public void removeChangeListener(ChangeListener listener) {
    _changeSupport.removeListener(listener);
  }
  
/* ChangeListener methods. */
  /**
   * Updates the GUI to reflect the selected card.  Also fires
   * a change event to all registered <code>ChangeListener</code>s.
   *
   * @param event the <code>ChangeEvent</code> describing the state change
   */
  public void stateChanged(ChangeEvent event) {
    // Only the selected card stays visible and every other card is hidden. A component's
    // visibility is changed only when it differs from the target.
    int n = getSelectedIndex();
    for (int i=0; i<_components.size(); i++) {
      Component comp = (Component) _components.get(i);
      if (i == n) {
        if (!comp.isVisible()) {
          comp.setVisible(true);
        }
      } else {
        if (comp.isVisible()) {
          comp.setVisible(false);
        }
      }
    }
    // Listeners are notified after the visibility update, so they already see the new card shown.
    _changeSupport.fireChange();
  }
  
/* LayoutManager2 methods. */
  /**
   * Adds <code>comp</code> to this layout.
   *
   * @param comp a <code>Component</code> value
   * @param name an <code>Object</code> value
   */
  public void addLayoutComponent(Component comp, Object name) {
    // The constraints must be a String name. Any other type fails this cast.
    addLayoutComponent((String) name, comp);
  }
  
  /**
   * Adds <code>comp</code> to this layout.
   *
   * @param name a <code>String</code> value
   * @param comp a <code>Component</code> value
   */
  public void addLayoutComponent(String name, Component comp) {
    // n is the index the new card will have. _components and _names must stay the same length and
    // order.
    int n = _components.size();
    _components.add(comp);
    _names.add(name);
    // The first card added becomes selected. The model's change event then makes it visible
    // through stateChanged. Later cards are hidden unless their index is already selected.
    if (getSelectedIndex() < 0) {
      setSelectedIndex(0);
    } else {
      comp.setVisible((n == getSelectedIndex()));
    }
  }
  
  /**
   * Removes the specified component from the layout.
   *
   * @param comp a <code>Component</code> value
   */
  public void removeLayoutComponent(Component comp) {
    // Both lists lose the same index so names stay aligned with components. The selected index is
    // moved so that it keeps pointing at a card that is shown.
    int i = _components.indexOf(comp);
    if (i >= 0) {
      int selected = getSelectedIndex();
      _components.remove(i);
      _names.remove(i);
      if (_components.isEmpty()) {
        _model.clearSelection();
      } else if (i < selected) {
        setSelectedIndex(selected - 1);
      } else if (i == selected) {
        if (i == _components.size()) {
          setSelectedIndex(i - 1);
        } else {
          stateChanged(new ChangeEvent(_model));
        }
      }
    }
  }
  
  /**
   * Returns the alignment along the x axis.  This specifies how
   * the component would like to be aligned relative to other
   * components.  The value should be a number between 0 and 1
   * where 0 represents alignment along the origin, 1 is aligned
   * the furthest away from the origin, 0.5 is centered, etc.
   *
   * @param target a <code>Container</code> value
   * @return a <code>float</code> value
   */
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }
  
  /**
   * Returns the alignment along the y axis.  This specifies how
   * the component would like to be aligned relative to other
   * components.  The value should be a number between 0 and 1
   * where 0 represents alignment along the origin, 1 is aligned
   * the furthest away from the origin, 0.5 is centered, etc.
   *
   * @param target a <code>Container</code> value
   * @return a <code>float</code> value
   */
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }
  
  /**
   * Invalidates the layout, indicating that if the layout
   * manager has cached information it should be discarded.
   *
   * @param target a <code>Container</code> value
   */
  public void invalidateLayout(Container target) {}
  
  /**
   * Lays out the currently visible tab in the container.
   *
   * @param target a <code>Container</code> value
   */
  public void layoutContainer(Container target) {
    // The layout is bound to the container given at construction and rejects any other.
    if (target != _parent) {
      throw new AWTError("a BetterCardLayout can't be shared");
    }
    Insets insets = target.getInsets();
    Dimension size = target.getSize();
    // The selected card fills the area inside the insets. Hidden cards are not resized.
    if (getSelectedIndex() >= 0) {
      getSelectedCard().setBounds(insets.left,
                                  insets.top,
                                  size.width - (insets.left + insets.right),
                                  size.height - (insets.top + insets.bottom));
    }
  }
  
  /**
   * Returns the maximum dimensions for this layout given the components
   * in the specified target container.  This always returns <code>32767 x
   * 32767</code>.
   *
   * @param target a <code>Container</code> value
   * @return a <code>Dimension</code> object containing <code>32767 &times; 32767</code>
   */
  public Dimension maximumLayoutSize(Container target) {
    if (target != _parent) {
      throw new AWTError("a BetterCardLayout can't be shared");
    }
    // Short.MAX_VALUE (32767) is the usual Swing value for an unbounded size.
    return new Dimension(Short.MAX_VALUE,Short.MAX_VALUE);
  }
  
  /**
   * Returns the minimum dimensions needed to layout the components
   * contained in the specified target container.
   *
   * @param target a <code>Container</code> value
   * @return a <code>Dimension</code> value
   */
  public Dimension minimumLayoutSize(Container target) {
    if (target != _parent) {
      throw new AWTError("a BetterCardLayout can't be shared");
    }
    
    Dimension minimumSize = new Dimension(0,0);
    // Takes the widest and tallest card separately. For example, cards of 100x50 and 60x80 give
    // 100x80 before insets.
    if (_sizeCalculationMethod == ALL_COMPONENTS) {
      for (int i=0; i<_components.size(); i++) {
        Dimension size = ((Component) _components.get(i)).getMinimumSize();
        minimumSize.width = Math.max(minimumSize.width, size.width);
        minimumSize.height = Math.max(minimumSize.height, size.height);
      }
    } else if (getSelectedIndex() >= 0) {
      // Any method other than ALL_COMPONENTS sizes to the selected card only, which requires a
      // selection.
      minimumSize.setSize(getSelectedCard().getMinimumSize());
    }
    
    // Insets are added afterwards. With 2-pixel insets on every side, 100x80 becomes 104x84.
    Insets insets = _parent.getInsets();
    minimumSize.width += insets.left + insets.right;
    minimumSize.height += insets.top + insets.bottom;
    
    return minimumSize;
  }
  
  /**
   * Returns the preferred size of this <code>BetterCardLayout</code> class.
   *
   * @param target a <code>Container</code> value
   * @return a <code>Dimension</code> value
   */
  public Dimension preferredLayoutSize(Container target) {
    if (target != _parent) {
      throw new AWTError("a BetterCardLayout can't be shared");
    }
    
    // Same calculation as minimumLayoutSize, but using preferred sizes.
    Dimension preferredSize = new Dimension(0,0);
    if (_sizeCalculationMethod == ALL_COMPONENTS) {
      for (int i=0; i<_components.size(); i++) {
        Dimension size = ((Component) _components.get(i)).getPreferredSize();
        preferredSize.width = Math.max(preferredSize.width, size.width);
        preferredSize.height = Math.max(preferredSize.height, size.height);
      }
    } else if (getSelectedIndex() >= 0) {
      preferredSize.setSize(getSelectedCard().getPreferredSize());
    }
    
    Insets insets = _parent.getInsets();
    preferredSize.width += insets.left + insets.right;
    preferredSize.height += insets.top + insets.bottom;
    
    return preferredSize;
  }

}
