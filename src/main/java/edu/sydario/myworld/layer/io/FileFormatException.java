/*
 * Input error for a file of the wrong format.
 */
package edu.sydario.myworld.layer.io;

import java.io.IOException;

public class FileFormatException
    extends IOException
{

    public FileFormatException(String s) {
        super(s);
    }
    
    /**
     * Only the cause's message goes into the text; the cause itself is not attached.
     */
    public FileFormatException(Exception e) {
        super("file is not of expected format" + " (" + e.getMessage() + ")");
    }
    
}
