package edu.sydario.myworld.util;

import java.awt.Font;
import java.io.InputStream;

/**
 * Provides access to symbol font used to depict icons.
 *
 * 
 */
public final class SymbolFont
{
    private static final String FONT_FILE_NAME = "mapsym.ttf";

    private static Font _instance = null;

    /**
     * Loads the symbol font from the font resource next to this class.
     * Returns true if the font was loaded, false otherwise.
     */
    public static boolean load()
    {
        try
        {
            // The resource is looked up relative to this class's package. Any failure, such as a
            // missing resource, is caught below.
            InputStream _in = SymbolFont.class
                .getResourceAsStream(FONT_FILE_NAME);

            _instance = Font.createFont(Font.TRUETYPE_FONT, _in);

            _in.close();
        }
        catch (Exception _e)
        {
            _e.printStackTrace();
            // A failed load clears any font from an earlier load, so getInstance throws until load
            // succeeds.
            _instance = null;
            return false;
        }
        return true;
    }

    /**
     * Gets the symbol font object.
     */
    public static Font getInstance()
    {
        // load() must have succeeded before this is called.
        if (_instance == null)
            throw new NullPointerException("symbol font not loaded");

        return _instance;
    }
}
