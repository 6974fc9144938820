/*
 * Holds an optional array of dash lengths, where null means a solid line. Patterns round-trip
 * through XML as one "dash" child per length. getPattern returns a fresh scaled array on each
 * call.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.util.JDOMUtils;

import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

public final class DashPattern {
  public final static DashPattern DEFAULT_DASH_PATTERN = new DashPattern((float[]) null);
  
  private float[] _pattern;
  
  public DashPattern(float[] dash) {
    _pattern = dash;
  }
  
  public DashPattern(Element e) {
    List children = e.getChildren();
    // An element with no children reads back as the solid pattern, matching marshal, which writes
    // no children for null.
    if (children.size() == 0) {
      _pattern = null;
    }
    else {
      _pattern = new float[children.size()];
      for (int i = 0; i < children.size(); i++) {
        _pattern[i] = JDOMUtils.getContentAsfloat((Element) children.get(i), -1);
      }
    }
  }
  
  public float[] getPattern() {
    return getPattern(1f);
  }
  
  public float[] getPattern(float scalar) {
    if (_pattern == null)
      return null;
    
    // Scalars below 1 are raised to 1, so dashes never shrink below their stored lengths. For
    // example, scalar 3 turns {2, 4} into {6, 12}, while 0.5 leaves {2, 4}.
    scalar = Math.max(scalar, 1);
    
    float[] dash = new float[_pattern.length];
    for (int i = 0; i < _pattern.length; i++)
      dash[i] = _pattern[i] * scalar;
    
    return dash;
  }

  public Element marshal(Element e) {
    // A null _pattern means that no Elements are added because there are no
    // dashes
    if (_pattern != null) {
      for (int i = 0; i < _pattern.length; i++) {
        e.addContent(JDOMUtils.createElement("dash", _pattern[i]));
      }
    }
    return e;
  }
  
  public boolean equals(Object o) {
    if (o instanceof DashPattern) {
      float[] dash = ((DashPattern)o)._pattern;
      // Two null patterns are equal; a null and a non-null pattern are not.
      if (_pattern == null || dash == null)
        return _pattern == dash;
      else
        return Arrays.equals(_pattern, dash);
    }
    else
      return false;
  }
}
