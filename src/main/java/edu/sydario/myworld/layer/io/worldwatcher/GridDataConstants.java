package edu.sydario.myworld.layer.io.worldwatcher;

/**
 * Byte offsets inside the grid info record.
 */
public interface GridDataConstants {
    
    /**
     * 2048 bytes.
     */
    public static final int GRID_INFO_RECORD_SIZE = 256*8;
    
    public static final int GRID_DATA_VERSION_OFFSET = 0; // 4 bytes long
    public static final int DATASET_NAME_OFFSET = 4; // 64bytes pascal string
    public static final int DATASET_CATEGORY_OFFSET = 68; // 64bytes pascal string
    public static final int DATASET_SUBCATEGORY_OFFSET = 132; // 64bytes pascal string
    public static final int DATASET_TITLE_OFFSET = 196; // 256bytes pascal string
    public static final int DATASET_DESCRIPTION_OFFSET = 452; // 256bytes pascal string
    public static final int DATA_TYPE_OFFSET = 708; // 4bytes long
    public static final int GRID_WIDTH_OFFSET = 712; // 4 bytes long
    public static final int GRID_HEIGHT_OFFSET = 716; // 4 bytes long
    public static final int DATASET_UNITS_OFFSET = 720; // 64 bytes pascal string
    
    /**
     * Origin values are cell centres: the writer stores left + cellWidth/2 and top - cellHeight/2.
     */
    public static final int ORIGIN_LONGITUDE_OFFSET = 784; // 4bytes float
    public static final int ORIGIN_LATITUDE_OFFSET  = 788; // 4bytes float
    public static final int CELL_WIDTH_OFFSET       = 792; // 4bytes float
    public static final int CELL_HEIGHT_OFFSET      = 796; // 4bytes float
    /**
     * Bytes 800 through 995 are not read or written by these classes.
     */
    public static final int CELL_TYPE_OFFSET        = 996; // 4bytes long (enumeration)
    
    /**
     * A float grid uses 4 bytes per cell. A category grid uses 1 byte per cell, holding a 1-based
     * index into the label block, with 0 meaning no label.
     */
    public static final int FLOAT_GRID_DATA_TYPE    = 1;  // 4 byte float
    public static final int CATEGORY_GRID_DATA_TYPE = 2;  // 1 byte integer
    
    public static final int SUM_CELL_TYPE     = 0;
    public static final int AVERAGE_CELL_TYPE = 1;
    
}
