/*
 * Lays the parent's components out in one row, giving component i a share of the inner width equal
 * to the classifier's weight for class i, with every component as tall as the tallest minimum
 * height. Components are read from the parent at each call rather than tracked, so the add and
 * remove callbacks do nothing. Minimum and maximum sizes are kept in two reused Dimension objects
 * whose heights are recomputed, each with a two-pixel allowance, on each call.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.util.NumericClassifier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.JLabel;

/**
 * Use this layout manager to display classified colors.
 *
 */
public class ClassifiedLayout implements LayoutManager2 {
/* Instance fields. */
  private NumericClassifier _classifier;
  private final Dimension _minSize;
  private final Dimension _maxSize;
  
/* Constructors. */
  public ClassifiedLayout(NumericClassifier classifier) {
    _classifier = classifier;
    // Minimum width is one pixel per class, taken from the classifier given here; preferred size
    // equals minimum size.
    _minSize = new Dimension(classifier.getClassCount(), 0);
    _maxSize = new Dimension(Short.MAX_VALUE, 0);
  }
  
/* Public instance methods. */
  public NumericClassifier getClassifier() {
    return _classifier;
  }
  
  public void setClassifier(NumericClassifier classifier) {
    _classifier = classifier;
  }
  
/* LayoutManager methods. */
  public void addLayoutComponent(String name, Component comp) {
    addLayoutComponent(comp, name);
  }
  
  public void removeLayoutComponent(Component comp) { }
  
  public void layoutContainer(Container parent) {
    Component[] comps = parent.getComponents();
    Insets insets = parent.getInsets();
    int x = insets.left;
    int availableWidth = parent.getWidth() - insets.right - insets.left;
    int height = -1;
    for (int i=0; i<comps.length; i++) {
      height = Math.max(height, comps[i].getMinimumSize().height);
    }
    
    double numX = x;
    
    // each component gets a share of the width proportional to its class weight
    for (int i=0; i<comps.length; i++) {
      // Start positions accumulate as doubles and are rounded, while widths are rounded up: with
      // 100 pixels and three weights of 1/3 each, the swatches start at 0, 33 and 67 and are each
      // 34 wide, so neighbours may overlap by a pixel but never leave a gap.
      double swatchWidth = availableWidth * _classifier.getClassWeight(i);
      // Placed one pixel below the top inset, which is half of the two pixels added to the height
      // in minimumLayoutSize.
      comps[i].setBounds((int) StrictMath.round(numX), insets.top + 1, (int) Math.ceil(swatchWidth), height);
      // A FixedSizeIcon is resized to the computed cell so the swatch fills the component's width
      // and height.
      if (comps[i] instanceof JLabel && ((JLabel) comps[i]).getIcon() instanceof FixedSizeIcon) {
        ((FixedSizeIcon) ((JLabel) comps[i]).getIcon()).setSize(new Dimension((int) Math.ceil(swatchWidth), height));
      }
      numX += swatchWidth;
    }
  }
  
  public Dimension minimumLayoutSize(Container parent) {
    // The same Dimension is returned on every call, so its height is reset before taking the
    // maximum again.
    _minSize.height = 0;
    
    Component[] comps = parent.getComponents();
    for (int i=0; i<comps.length; i++) {
      _minSize.height = Math.max(_minSize.height, comps[i].getMinimumSize().height);
    }
    
    Insets insets = parent.getInsets();
    _minSize.height += insets.top + insets.bottom + 2;
    
    return _minSize;
  }
  
  public Dimension preferredLayoutSize(Container parent) {
    return minimumLayoutSize(parent);
  }
  
/* LayoutManager2 methods. */
  public void addLayoutComponent(Component comp, Object constraints) { }
  
  public Dimension maximumLayoutSize(Container parent) {
    // Like the minimum, the maximum width stays Short.MAX_VALUE and only the height is recomputed,
    // from the tallest maximum height.
    _maxSize.height = 0;
    
    Component[] comps = parent.getComponents();
    for (int i=0; i<comps.length; i++) {
      _maxSize.height = Math.max(_maxSize.height, comps[i].getMaximumSize().height);
    }
    
    Insets insets = parent.getInsets();
    _maxSize.height += insets.top + insets.bottom + 2;
    
    return _maxSize;
  }
  
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }
  
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }
  
  public void invalidateLayout(Container target) { }
  
}
