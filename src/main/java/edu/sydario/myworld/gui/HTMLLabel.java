package edu.sydario.myworld.gui;

import javax.swing.JLabel;

/**
 * A label that shows its text as HTML, wrapped into lines of at most a fixed width. Text that is
 * not HTML already is escaped, and its line breaks are kept.
 */
public class HTMLLabel extends JLabel
{
    /**
     * Width, in pixels, at which the text wraps.
     */
    private static final int WRAP_WIDTH = 400;


    public HTMLLabel(String text)
    {
        super(toHTML(text));
    }


    private static String toHTML(String text)
    {
        if (text.regionMatches(true, 0, "<html>", 0, 6))
            return text;
        StringBuffer html = new StringBuffer("<html><body style=\"width: " + WRAP_WIDTH + "px\">");
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '&': html.append("&amp;"); break;
                case '\n': html.append("<br>"); break;
                default: html.append(c);
            }
        }
        return html.append("</body></html>").toString();
    }
}
