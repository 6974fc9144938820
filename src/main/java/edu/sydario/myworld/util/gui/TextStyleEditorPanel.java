/*
 * Lets the user edit every part of a TextStyle through three stacked rows: font name and size,
 * style and alignment, then text and background colors. Each combo box reports its actions to this
 * panel's actionPerformed, which fires one change through _changeSupport. The two color editors
 * feed their changes straight into the same _changeSupport, so one listener registered here hears
 * about any edit. getTextStyle assembles a TextStyle from the current selections, and setTextStyle
 * pushes one back field by field. Any selection can be empty, and its getter then returns null.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.ColorUtils;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * provides a user interface for editing a TextStyle
 */
public class TextStyleEditorPanel extends Box implements ActionListener {
    private JComboBox _fontMenu;
    private JComboBox _sizeMenu;
    private JComboBox _styleMenu;
    private JComboBox _alignmentMenu;
    private ColorEditorPanel _textColorEditor;
    private ColorEditorPanel _backgroundColorEditor;

    /**
     * Receives changes from the combo boxes, through actionPerformed, and from both color editors;
     * outside listeners register on it through addChangeListener.
     */
    private ChangeSupport _changeSupport;

    /**
     * Wraps a Font so that the combo box shows its name through toString, while the full Font
     * stays available for deriveFont in getTextFont.
     */
    private static class FontRec {
        public final Font font;

        public FontRec(Font a_font) {
            font = a_font;
        }

        public String toString() {
            return font.getName();
        }
    }

    /**
     * Pairs a localized label, shown through toString, with the int constant it stands for, either
     * a Font style or a SwingConstants alignment.
     */
    private static class IntRec {
        public final String name;
        public final int value;

        public IntRec(String a_name, int a_value) {
            name = a_name;
            value = a_value;
        }

        public String toString() {
            return name;
        }
    }

    public TextStyleEditorPanel() {
        super(BoxLayout.Y_AXIS);
        _changeSupport = new ChangeSupport(this);

        // font editor
        Box fontBox = new Box(BoxLayout.LINE_AXIS);
        JLabel fontLabel = new JLabel(I18n.getString("textstyle.label.font"));
        ComponentUtils.reduceFontsize(fontLabel, 2.0f);
        // Every font the graphics environment reports becomes one menu entry, in the order the
        // environment returns them.
        Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAllFonts();
        FontRec[] fontRecs = new FontRec[allFonts.length];
        for (int i = 0; i < allFonts.length; i++)
            fontRecs[i] = new FontRec(allFonts[i]);
        _fontMenu = new MyJComboBox(fontRecs);
        fontLabel.setLabelFor(_fontMenu);
        ComponentUtils.reduceFontsize(_fontMenu, 2.0f);
        _fontMenu.addActionListener(this);
        // Selects the platform's preferred font by exact, case-sensitive name at the first match;
        // if no installed font has that name, this loop changes nothing.
        String defaultFontName = Platform.getInstance().getDefaultFontName();
        for (int i = 0; i < _fontMenu.getItemCount(); i++) {
            Font font = ((FontRec) _fontMenu.getItemAt(i)).font;
            if (font.getName().equals(defaultFontName)) {
                _fontMenu.setSelectedIndex(i);
                break;
            }
        }

        JLabel sizeLabel = new JLabel(I18n.getString("textstyle.label.fontsize"));
        ComponentUtils.reduceFontsize(sizeLabel, 2.0f);
        // The preset sizes are Float objects so that getFontSize can return them directly and
        // setFontSize can match them with Float.equals.
        _sizeMenu = new MyJComboBox(new Object[]{
                new Float(9), new Float(10), new Float(12), new Float(14), new Float(18),
                new Float(24)});
        sizeLabel.setLabelFor(_sizeMenu);
        ComponentUtils.reduceFontsize(_sizeMenu, 2.0f);
        // Editable so that sizes outside the list can be typed; a typed entry arrives as a String,
        // which getFontSize parses.
        _sizeMenu.setEditable(true);
        _sizeMenu.addActionListener(this);

        fontBox.add(fontLabel);
        fontBox.add(Box.createRigidArea(new Dimension(6, 0)));
        fontBox.add(_fontMenu);
        fontBox.add(Box.createRigidArea(new Dimension(12, 0)));
        fontBox.add(sizeLabel);
        fontBox.add(Box.createRigidArea(new Dimension(6, 0)));
        fontBox.add(_sizeMenu);
        fontBox.add(Box.createHorizontalGlue());

        // style editor
        Box styleBox = new Box(BoxLayout.LINE_AXIS);
        JLabel styleLabel = new JLabel(I18n.getString("textstyle.label.fontstyle"));
        ComponentUtils.reduceFontsize(styleLabel, 2.0f);
        // Bold-italic is the bitwise OR of the two flags, so setFontStyle can match a Font whose
        // style is both bold and italic to this entry.
        _styleMenu = new MyJComboBox(new Object[]{
                new IntRec(I18n.getString("textstyle.style.plain"), Font.PLAIN),
                new IntRec(I18n.getString("textstyle.style.bold"), Font.BOLD),
                new IntRec(I18n.getString("textstyle.style.italic"), Font.ITALIC),
                new IntRec(I18n.getString("textstyle.style.bolditalic"), Font.BOLD|Font.ITALIC)
        });
        styleLabel.setLabelFor(_styleMenu);
        ComponentUtils.reduceFontsize(_styleMenu, 2.0f);
        _styleMenu.addActionListener(this);
        JLabel alignmentLabel = new JLabel(I18n.getString("textstyle.label.alignment"));
        ComponentUtils.reduceFontsize(alignmentLabel, 2.0f);
        _alignmentMenu = new MyJComboBox(new Object[]{
                new IntRec(I18n.getString("textstyle.align.left"), SwingConstants.LEFT),
                new IntRec(I18n.getString("textstyle.align.center"), SwingConstants.CENTER),
                new IntRec(I18n.getString("textstyle.align.right"), SwingConstants.RIGHT)
        });
        alignmentLabel.setLabelFor(_alignmentMenu);
        ComponentUtils.reduceFontsize(_alignmentMenu, 2.0f);
        _alignmentMenu.addActionListener(this);

        styleBox.add(styleLabel);
        styleBox.add(Box.createRigidArea(new Dimension(6, 0)));
        styleBox.add(_styleMenu);
        styleBox.add(Box.createRigidArea(new Dimension(12, 0)));
        styleBox.add(alignmentLabel);
        styleBox.add(Box.createRigidArea(new Dimension(6, 0)));
        styleBox.add(_alignmentMenu);
        styleBox.add(Box.createHorizontalGlue());

        // color editor
        Box colorBox = new Box(BoxLayout.LINE_AXIS);
        // Text color starts black and its alpha can't be edited; background starts as the
        // transparent color and its alpha can be edited in the dialog.
        _textColorEditor = new ColorEditorPanel(Color.black,
                I18n.getString("textstyle.label.textcolor"),
                I18n.getString("textstyle.dialog.textcolor.title"),
                ColorEditorPanel.DONT_EDIT_ALPHA, SwingConstants.LEFT);
        _textColorEditor.changeFontsize(-2.0f);
        // The color editors notify _changeSupport directly rather than going through
        // actionPerformed.
        _textColorEditor.addChangeListener(_changeSupport);
        _backgroundColorEditor = new ColorEditorPanel(ColorUtils.TRANSPARENT_COLOR,
                I18n.getString("textstyle.label.backgroundcolor"),
                I18n.getString("textstyle.dialog.backgroundcolor.title"),
                ColorEditorPanel.EDIT_ALPHA_IN_DIALOG, SwingConstants.LEFT);
        _backgroundColorEditor.changeFontsize(-2.0f);
        _backgroundColorEditor.addChangeListener(_changeSupport);
        colorBox.add(_textColorEditor);
        colorBox.add(Box.createRigidArea(new Dimension(6, 0)));
        colorBox.add(_backgroundColorEditor);
        colorBox.add(Box.createHorizontalGlue());

        add(fontBox);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(styleBox);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(colorBox);
        // Glue below the three rows takes up extra height, so the rows keep their spacing at the
        // top.
        add(Box.createVerticalGlue());
    }

    public void addChangeListener(ChangeListener lis) {
        _changeSupport.addListener(lis);
    }

    public void removeChangeListener(ChangeListener lis) {
        _changeSupport.removeListener(lis);
    }

    /**
     * A getter returns null for an empty selection or an unparsable size, and that null goes into
     * the TextStyle unchanged.
     */
    public TextStyle getTextStyle() {
        return new TextStyle(getFontName(), getFontStyle(), getFontSize(),
                getTextAlignment(), getTextColor(), getBackgroundColor());
    }

    /**
     * A value with no matching menu entry clears that menu, except the font size, which is added
     * to the size list instead.
     */
    public void setTextStyle(TextStyle style) {
        setFontName(style.fontName);
        setFontStyle(style.fontStyle);
        setFontSize(style.fontSize);
        setTextAlignment(style.textAlignment);
        setTextColor(style.textColor);
        setBackgroundColor(style.backgroundColor);
    }

    /**
     * Returns null when font, style or size is missing, for example when the size box holds typed
     * text such as "big". Otherwise the selected font is derived to the chosen style and size,
     * such as bold at 14.0.
     */
    public Font getTextFont() {
        FontRec selectedFont = (FontRec) _fontMenu.getSelectedItem();
        IntRec selectedStyle = (IntRec) _styleMenu.getSelectedItem();
        Float selectedSize = getFontSize();
        if (selectedFont == null || selectedStyle == null || selectedSize == null)
            return null;
        return selectedFont.font.deriveFont(selectedStyle.value, selectedSize.floatValue());
    }

    /**
     * A null font clears name, size and style together; otherwise the font's fractional size and
     * its style flags are mapped back onto the menus.
     */
    public void setTextFont(Font font) {
        if (font == null) {
            setFontName(null);
            setFontSize(null);
            setFontStyle(null);
        }
        else {
            setFontName(font.getName());
            setFontSize(new Float(font.getSize2D()));
            setFontStyle(new Integer(font.getStyle()));
        }
    }

    public String getFontName() {
        FontRec selectedFont = (FontRec) _fontMenu.getSelectedItem();
        return selectedFont != null ? selectedFont.font.getName() : null;
    }

    /**
     * Matches names ignoring case and stops at the first match; a null or unknown name leaves the
     * menu with no selection.
     */
    public void setFontName(String name) {
        if (name != null) {
            for (int i = 0; i < _fontMenu.getItemCount(); i++) {
                if (name.equalsIgnoreCase(((FontRec) _fontMenu.getItemAt(i)).font.getName())) {
                    _fontMenu.setSelectedIndex(i);
                    return;
                }
            }
        }
        _fontMenu.setSelectedItem(null);
    }

    public Integer getFontStyle() {
        IntRec selectedStyle = (IntRec) _styleMenu.getSelectedItem();
        return selectedStyle != null ? new Integer(selectedStyle.value) : null;
    }

    /**
     * A null style, or one that none of the four entries holds, clears the selection.
     */
    public void setFontStyle(Integer style) {
        if (style != null) {
            for (int i = 0; i < _styleMenu.getItemCount(); i++) {
                if (style.intValue() == ((IntRec) _styleMenu.getItemAt(i)).value) {
                    _styleMenu.setSelectedIndex(i);
                    return;
                }
            }
        }
        _styleMenu.setSelectedItem(null);
    }

    /**
     * A typed entry is a String: "11" yields 11.0, while text that Float.valueOf rejects yields
     * null instead of an exception. An item picked from the list is already a Float.
     */
    public Float getFontSize() {
        Object selected = _sizeMenu.getSelectedItem();
        if (selected instanceof String) {
            try {
                return Float.valueOf((String) selected);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return (Float) selected;
    }

    /**
     * A size that isn't among the items is appended and selected: 16.0 goes after 24.0 and stays
     * in the list. Existing items are checked first, so setting the same size twice adds it only
     * once.
     */
    public void setFontSize(Float size) {
        if (size != null) {
            for (int i = 0; i < _sizeMenu.getItemCount(); i++) {
                if (size.equals((Float) _sizeMenu.getItemAt(i))) {
                    _sizeMenu.setSelectedIndex(i);
                    return;
                }
            }
            _sizeMenu.addItem(size);
            _sizeMenu.setSelectedItem(size);
        }
        else {
            _sizeMenu.setSelectedItem(null);
        }
    }

    public Integer getTextAlignment() {
        IntRec selectedAlignment = (IntRec) _alignmentMenu.getSelectedItem();
        return selectedAlignment != null ? new Integer(selectedAlignment.value) : null;
    }

    /**
     * A null alignment, or one that none of the three entries holds, clears the selection.
     */
    public void setTextAlignment(Integer alignment) {
        if (alignment != null) {
            for (int i = 0; i < _alignmentMenu.getItemCount(); i++) {
                if (alignment.intValue() == ((IntRec) _alignmentMenu.getItemAt(i)).value) {
                    _alignmentMenu.setSelectedIndex(i);
                    return;
                }
            }
        }
        _alignmentMenu.setSelectedItem(null);
    }

    public Color getTextColor() {
        return _textColorEditor.getColor();
    }

    public void setTextColor(Color color) {
        _textColorEditor.setColor(color);
    }

    public Color getBackgroundColor() {
        return _backgroundColorEditor.getColor();
    }

    public void setBackgroundColor(Color color) {
        _backgroundColorEditor.setColor(color);
    }

    /**
     * Enabling the container alone does not reach its children, so each control is switched on or
     * off here.
     */
    public void setEnabled(boolean how) {
        super.setEnabled(how);
        _fontMenu.setEnabled(how);
        _sizeMenu.setEnabled(how);
        _styleMenu.setEnabled(how);
        _alignmentMenu.setEnabled(how);
        _textColorEditor.setEnabled(how);
        _backgroundColorEditor.setEnabled(how);
    }

    /**
     * Every action from the four combo boxes becomes one change event that does not say which
     * control changed.
     */
    public void actionPerformed(ActionEvent event) {
        _changeSupport.fireChange();
    }

}
