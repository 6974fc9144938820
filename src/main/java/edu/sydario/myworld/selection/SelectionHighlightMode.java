/*
 * Defines a fixed set of five highlight modes as a class with constant instances. Each mode
 * carries a localized display name, a flag reported by selectAllByDefault, and an ordinal taken
 * from a static counter in construction order. marshal writes the ordinal, with the name as an
 * attribute. unmarshal looks the ordinal up in ALL_HIGHLIGHT_MODES and returns null when the
 * lookup fails. The NORMAL, POLYGON and GRID arrays are the subsets HighlightModePanel offers for
 * different layer kinds.
 */
package edu.sydario.myworld.selection;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import org.jdom.Element;

public final class SelectionHighlightMode
{
    public static SelectionHighlightMode unmarshal (Element element)
    {
        try
        {
            // A missing ordinal child gives the -1 fallback, which throws
            // ArrayIndexOutOfBoundsException and so returns null. An ordinal of 5 or more does the
            // same. A NullPointerException during the lookup also yields null.
            return ALL_HIGHLIGHT_MODES[JDOMUtils.getChildContentAsint 
                (element, ORDINAL_PROPERTY, -1)];
        }
        catch (ArrayIndexOutOfBoundsException exception)
        {
            return null;
        }
        catch (NullPointerException exception)
        {
            return null;
        }
    }

    /*
     * ordinals follow declaration order, which must match ALL_HIGHLIGHT_MODES
     */
    
    public static final SelectionHighlightMode COLOR_1_HIGHLIGHT =
        new SelectionHighlightMode (I18n.getString ("selection.hilightmode.color1"), false);
    
    public static final SelectionHighlightMode COLOR_2_HIGHLIGHT =
        new SelectionHighlightMode (I18n.getString ("selection.hilightmode.color2"), false);
    
    public static final SelectionHighlightMode TRANSPARENT_UNSELECTED_HIGHLIGHT = 
        new SelectionHighlightMode (I18n.getString ("selection.hilightmode.transparentunselected"), true);
    
    public static final SelectionHighlightMode HIDE_UNSELECTED_HIGHLIGHT = 
        new SelectionHighlightMode (I18n.getString ("selection.hilightmode.hideunselected"), true);
    
    public static final SelectionHighlightMode DIM_UNSELECTED_HIGHLIGHT =
        new SelectionHighlightMode (I18n.getString ("selection.hilightmode.dimunselected"), true);

    /**
     * Indexed by ordinal, so position must equal ordinal; for example, ordinal 3 returns
     * HIDE_UNSELECTED_HIGHLIGHT.
     */
    private static final SelectionHighlightMode[] ALL_HIGHLIGHT_MODES =
        {COLOR_1_HIGHLIGHT, COLOR_2_HIGHLIGHT, TRANSPARENT_UNSELECTED_HIGHLIGHT, 
            HIDE_UNSELECTED_HIGHLIGHT, DIM_UNSELECTED_HIGHLIGHT};
    
    public static final SelectionHighlightMode[] NORMAL_HIGHLIGHT_MODES =
        {COLOR_1_HIGHLIGHT, COLOR_2_HIGHLIGHT, HIDE_UNSELECTED_HIGHLIGHT};
    
    public static final SelectionHighlightMode[] POLYGON_HIGHLIGHT_MODES =
        {COLOR_1_HIGHLIGHT, COLOR_2_HIGHLIGHT, TRANSPARENT_UNSELECTED_HIGHLIGHT, 
            HIDE_UNSELECTED_HIGHLIGHT};
    
    public static final SelectionHighlightMode[] GRID_HIGHLIGHT_MODES =
        {COLOR_1_HIGHLIGHT, COLOR_2_HIGHLIGHT, DIM_UNSELECTED_HIGHLIGHT,
            HIDE_UNSELECTED_HIGHLIGHT};
    
    public static final String ORDINAL_PROPERTY = "highlightModeOrdinal";
    
    /**
     * Static initializers run in textual order. The five constants above therefore take ordinals 0
     * to 4 from this field's default before its = 0 initializer runs. A constant declared below
     * this line would restart at 0.
     */
    private static int _highlightModeOrdinal = 0;
    
    private int _ordinal;
    
    private final String _name;
    /**
     * True only for the transparent-, hide- and dim-unselected modes.
     */
    private final boolean _defaultSelectAll;
    
    protected SelectionHighlightMode (String name, boolean defaultSelectAll)
    {
        _ordinal = _highlightModeOrdinal++;
        _name = name;
        _defaultSelectAll = defaultSelectAll;
    }
    
    public String toString ()
    {
        return _name;
    }
    
    public boolean selectAllByDefault ()
    {
        return _defaultSelectAll;
    }
    
    public Element marshal (Element element)
    {
        // The name attribute is written, but unmarshal reads only the ordinal, so the localized
        // name plays no part when reading back.
        Element modeElement = JDOMUtils.createElement (ORDINAL_PROPERTY, _ordinal);
        modeElement.setAttribute ("name", _name);
        element.addContent (modeElement);
        return element;
    }
}
