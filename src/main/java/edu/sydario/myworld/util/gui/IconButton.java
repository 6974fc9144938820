package edu.sydario.myworld.util.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A JButton whose border fills in after the button gets focus.  This button
 * always has an etched border, and it draws an inner line border while it
 * has focus.
 *
 */
public class IconButton extends JButton implements FocusListener {
	
	/** The border drawn after this button gets focus. */
	private Border _focusedBorder;
	
	/** The border drawn when this button does not have focus. */
	private Border _unfocusedBorder;

	/**
	 * Create a new IconButton
	 * @param icon The Icon.
	 */
  public IconButton(Icon icon) {
    super(icon);
    setBorderPainted(true);
    addFocusListener(this);
    setHorizontalAlignment(CENTER);
  }

  /**
   * Used to update the borders when the user changes the theme.
   */
  public void updateUI() {
    // JButton's constructor already calls updateUI, so the borders are built before this
    // constructor's body runs; field initializers would overwrite them. Rebuilding here picks up
    // the new theme's controlShadow color. The 1-pixel empty inner border matches the line
    // border's width, so focus changes do not shift the icon.
    super.updateUI();

    // get the focusedBorder as an outer etched border, inner line border
    _focusedBorder = BorderFactory.createCompoundBorder(
    	BorderFactory.createEtchedBorder(), 
    	BorderFactory.createLineBorder(UIManager.getColor("controlShadow"))
    );
    
    // get the unfocusedBorder as an outer etched border, inner empty border
    _unfocusedBorder = BorderFactory.createCompoundBorder(
    	BorderFactory.createEtchedBorder(), 
    	BorderFactory.createEmptyBorder(1, 1, 1, 1)
    );
    
    // set the border
    setBorder(hasFocus() ? _focusedBorder : _unfocusedBorder);
  }

  /**
   * Part of the FocusListener interface.  Called when this object gains focus.
   */
  public void focusGained(FocusEvent event) {
    setBorder(_focusedBorder);
  }

  /**
   * Part of the FocusListener interface.  Called when this object loses focus.
   */
  public void focusLost(FocusEvent event) {
    setBorder(_unfocusedBorder);
  }
}
