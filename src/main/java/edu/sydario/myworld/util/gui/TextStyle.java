/*
 * Value object for text appearance in which every attribute may be null, meaning unset. Instances
 * are built field by field or read from a component, combined with merge so that set values take
 * precedence over a fallback, and turned into a Font by getFont only when name, style and size are
 * all set. All fields are final, so merge returns a new instance.
 */
package edu.sydario.myworld.util.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

public class TextStyle implements Cloneable
{
  public final String fontName;
  public final Integer fontStyle;
  public final Float fontSize;

  public final Integer textAlignment;
  public final Color textColor;

  public final Color backgroundColor;
  
  public TextStyle(String fontName, Integer fontStyle, Float fontSize,
		   Integer textAlignment, Color textColor, Color backgroundColor) {
    this.fontName        = fontName;
    this.fontStyle       = fontStyle;
    this.fontSize        = fontSize;

    this.textAlignment   = textAlignment;
    this.textColor       = textColor;

    this.backgroundColor = backgroundColor;
  }

  /**
   * Captures a component's current font and colors; the text alignment is left unset.
   */
  public TextStyle(JComponent comp) {
    Font  fnt = comp.getFont();
    fontName  = fnt.getFamily();
    fontStyle = new Integer(fnt.getStyle());
    fontSize  = new Float(fnt.getSize2D());

    textAlignment = null;
    textColor     = comp.getForeground();

    if (comp.isOpaque()) {
      backgroundColor = comp.getBackground();
    }
    else {
      // non-opaque component: same background color with zero alpha
      Color bg = comp.getBackground();
      backgroundColor = new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 0);
    }
  }

  public boolean isEmpty() {
    return (fontName        == null && fontStyle       == null &&
	    fontSize        == null && textAlignment   == null &&
	    textColor       == null && backgroundColor == null);
  }

  public TextStyle merge(TextStyle textStyle) {
    return merge(textStyle.fontName, textStyle.fontStyle, textStyle.fontSize, 
		 textStyle.textAlignment, textStyle.textColor, textStyle.backgroundColor);
  }

  /**
   * Fills each unset field of this style from the arguments, and set fields win. Example: if this
   * style has size 10 and the arguments give size 14 and red text, the result has size 10 and red
   * text.
   */
  public TextStyle merge(String fontName, Integer fontStyle, Float fontSize, 
			 Integer textAlignment, Color textColor, Color backgroundColor) {
    return new TextStyle((this.fontName        != null)?this.fontName:fontName,
			 (this.fontStyle       != null)?this.fontStyle:fontStyle,
                         (this.fontSize        != null)?this.fontSize:fontSize,
                         (this.textAlignment   != null)?this.textAlignment:textAlignment,
                         (this.textColor       != null)?this.textColor:textColor,
                         (this.backgroundColor != null)?this.backgroundColor:backgroundColor);
  }

  public Font getFont() {
    if (fontName != null && fontStyle != null && fontSize != null) {
      // The Font constructor takes an int size, which would drop a fractional size, so the font is
      // created at 12 and then derived to the exact float size, for example 10.5.
      return new Font(fontName, fontStyle.intValue(), 12).deriveFont(fontSize.floatValue());
    }
    else {
      return null;
    }
  }

  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof TextStyle)) {
      return false;
    }
    TextStyle rhs = (TextStyle)obj;
    // Each field is compared null-safely: two nulls are equal, while a null and a value are not.
    return ((fontName == null)       ? rhs.fontName == null       : fontName.equals(rhs.fontName)) && 
           ((fontStyle == null)      ? rhs.fontStyle == null      : fontStyle.equals(rhs.fontStyle)) &&
           ((fontSize == null)       ? rhs.fontSize == null       : fontSize.equals(rhs.fontSize)) &&
           ((textAlignment == null)  ? rhs.textAlignment == null  : textAlignment.equals(rhs.textAlignment)) &&
           ((textColor == null)      ? rhs.textColor == null      : textColor.equals(rhs.textColor)) &&
           ((backgroundColor == null)? rhs.backgroundColor == null: backgroundColor.equals(rhs.backgroundColor));
  }

  /**
   * Shallow copy; the copy shares the same final field values.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException ex) {
      InternalError internalError = 
        new InternalError("this should never happen");
      internalError.initCause(ex);
      throw internalError;
    }
  }
}
