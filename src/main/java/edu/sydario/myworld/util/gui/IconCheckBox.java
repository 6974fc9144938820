package edu.sydario.myworld.util.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A JCheckBox whose border fills in after the check box gets focus.  This box
 * always has an etched border, and it draws an inner line border while it
 * has focus.  It also allows a different selected icon.
 *
 */
public class IconCheckBox extends JCheckBox implements FocusListener {
	
	/** The border drawn after this check box gets focus. */
	private Border _focusedBorder;
	
	/** The border drawn when this check box does not have focus. */
	private Border _unfocusedBorder;

	/**
	 * Create a new IconCheckBox
	 * @param icon The Icon.
	 * @param selectedIcon The Icon shown while the box is selected.
	 */
  public IconCheckBox(Icon icon, Icon selectedIcon) {
    super(icon);
    // JCheckBox does not paint its border by default, so without this the focus borders would not
    // show.
    setBorderPainted(true);
    addFocusListener(this);
    // JCheckBox aligns its content to the leading edge by default; this centers it as IconButton
    // does.
    setHorizontalAlignment(CENTER);
    setSelectedIcon(selectedIcon);
  }

  /**
   * Used to update the borders when the user changes the theme.
   */
  public void updateUI() {
    // This runs inside JCheckBox's constructor as well as on theme changes, so the borders exist
    // before the constructor body runs; field initializers would overwrite them. The empty inner
    // border is as wide as the line border, so gaining focus does not move the icon.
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
