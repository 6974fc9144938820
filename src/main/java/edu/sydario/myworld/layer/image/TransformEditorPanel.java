/*
 * Base for the transform editor tabs: each subclass returns the AffineTransform it edits, and all
 * share a 6-pixel empty border.
 */
package edu.sydario.myworld.layer.image;

import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

abstract class TransformEditorPanel
    extends JPanel
{
    
    protected TransformEditorPanel() {
        super();
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }
    
    public abstract AffineTransform getTransform();
}
