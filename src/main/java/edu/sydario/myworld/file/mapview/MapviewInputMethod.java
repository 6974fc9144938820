package edu.sydario.myworld.file.mapview;

import edu.sydario.myworld.Tour;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.io.IOException;

/**
 * Reads a mapview in one storage format. Header values are available before read() loads the full
 * contents.
 */
public interface MapviewInputMethod extends MapviewConstants
{
	public String getName();
	
	public MapviewDataFile getFile();
		
	public boolean includesLocalFiles();
	
	public boolean includesRemoteFiles();
	
	public Tour getTour();
	
	public MapviewContents read(WorkerStatus progress)
	throws InterruptedException, IOException;

	/**
	 * Determines whether this object has a MapviewOutputMethod.
	 * It may not have one if the file cannot be written or is locked.
	 */
	public boolean hasOutputMethod();
	
	public MapviewOutputMethod getOutputMethod();
}
