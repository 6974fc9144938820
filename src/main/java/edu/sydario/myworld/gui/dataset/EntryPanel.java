/*
 * Vertical Box that starts with an indented label row and a 4-pixel gap, beneath which subclasses
 * add their own editors.
 */
package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * This panel contains several editor components which are displayed in a
 * single column. There is no bottom separator.
 */
@SuppressWarnings("serial")
public abstract class EntryPanel extends Box
{
    /**
     * A subclass answers which of three results it can give: a layer input method, a data
     * collection, or a mapview file. Each comes as a has/get pair, and the has method should be
     * checked before the matching get. Only the getters for the input method and the collection
     * may throw IOException.
     */
    public EntryPanel(String label)
    {
        super(BoxLayout.Y_AXIS);
        
        Box row = new Box(BoxLayout.LINE_AXIS);
        JLabel nameLabel = new JLabel(label);
        row.add(Box.createRigidArea(new Dimension(4, 0)));
        row.add(nameLabel);
        row.add(Box.createHorizontalGlue());

        add(row);
        add(Box.createRigidArea(new Dimension(0, 4)));
    }

    
	/* CONTENTS */
	
	
    public abstract boolean hasLayerInputMethod();
    
    
    public abstract LayerInputMethod getLayerInputMethod()
        throws IOException;
    
    
    public abstract boolean hasDataCollection();
    
    
    public abstract DataCollection getDataCollection()
        throws IOException;
    
    
    public abstract boolean hasMapviewFile();
    
    
    public abstract MapviewDataFile getMapviewFile();
    

}
