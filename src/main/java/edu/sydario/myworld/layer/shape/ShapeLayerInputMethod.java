package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.DatabaseLayerInputMethod;

import java.io.IOException;

/**
 * Interface for layer data input sources that contain shape information.
 */
public interface ShapeLayerInputMethod extends DatabaseLayerInputMethod {

    /**
     * Returns the shape type of the input source.
     */
    public abstract ShapeType getShapeType();


    /**
     * Returns the number of records in the input source, if it can be
     * determined, or a negative value otherwise.
     */
    public int getRecordCount();


    /**
     * Returns true if there are additional records to read, false if
     * we've reached the end of the table.
     */
    public boolean hasMoreRecords() throws IOException;


    /**
     * Returns the next record.
     */
    public ShapeRecord nextRecord() throws IOException;


    /**
     * Adds a listener that is notified as each additional input record is
     * read.
     */
    public void addRecordInputListener(RecordInputListener l);


    /**
     * Removes a listener that is notified as each additional input record is
     * read.
     */
    public void removeRecordInputListener(RecordInputListener l);

}
