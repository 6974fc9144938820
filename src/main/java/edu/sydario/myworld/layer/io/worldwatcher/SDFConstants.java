package edu.sydario.myworld.layer.io.worldwatcher;

/**
 * Defines various data elements of the WorldWatcher SDF file format and their
 * dimensions and offsets within the their respective structures.
 * <br>
 * <br>A WorldWatcher SDF file has the following sections:
 * <br>
 * <br>SDF header
 * <br>many data headers
 * <br>optional space (padding) whose length is a multiple of 4 bytes
 * <br>many data blocks, one for each described data header
 * <br>
 * <br>Each data block corresponds to a data header. Note that the order of the data blocks
 * <br>may not be the same as the the order of the corresponding data headers.
 * <br>
 * <br>Each data block itself contains:
 * <br>
 * <br>WorldWatcher grid info field
 * <br>many grid element records
 * <br>grid data
 * <br>
 * <br>Note that a data block may contain many grid element records, depending upon
 * <br>how it was written, but only the first one will be read. In addition, other types
 * <br>of grid element records will be ignored.
 *
 * @see SDFDataBlockHeader
 * @see SDFBuffer
 * @see WorldWatcherFile
 * @see WorldWatcherLayerInputMethod
 * @see WorldWatcherLayerOutputMethod
 * @see GridDataFileReader
 *
 */
public interface SDFConstants {

  // basic file and data size
  /**
   * Ths length of the standard SDF file header in bytes.
   */
  public static final int SDF_FILE_HEADER_SIZE = 200;

  /**
   * The length of an individual SDF data header in bytes.
   */
  public static final int SDF_DATA_HEADER_SIZE = 172;


  // SDF file header format
  /**
   * The offset of the application name element within the file header block.
   */
  public static final int APPLICATION_NAME_OFFSET = 0;

  /**
   * The length of the application name element within the file header block.
   */
  public static final int APPLICATION_NAME_LENGTH = 32;

  // The SDF cookie element of the file header. The SDF cookie is always the same
  // and identifies a file as being an SDF file.
  /**
   * The offset of the SDF cookie element within the file header block.
   */
  public static final int COOKIE_OFFSET = 32;

  /**
   * The length of the SDF cookie element within the file header block.
   */
  public static final int COOKIE_LENGTH = 16;

  // The SDF byte order element of the file header.
  /**
   * The offset of the SDF file byte order element within the file header block.
   */
  public static final int BYTE_ORDER_OFFSET = 48;

  // The SDF file version element of the file header.
  /**
   * The offset of the SDF file version element withing the file header block.
   */
  public static final int DATA_FILE_VERSION_OFFSET = 52;

  // The SDF data header version element of the file header.
  /**
   * The offset of the SDF data header version element within the file header block.
   */
  public static final int DATA_HEADER_VERSION_OFFSET = 56;

  // SDF data block header format
  // The data elements of a data block header. Note that some of
  // these elements are similar to those in the file header, although
  // they have different valid values.
  /**
   * The offset of the data name element within a data header block.
   */
  public static final int DATA_NAME_OFFSET = 0;

  /**
   * The length of the data name element within a data header block.
   */
  public static final int DATA_NAME_LENGTH = 32;

  /**
   * The offset of the data block type code element within a data header block.
   */
  public static final int DATA_TYPE_OFFSET = 32;

  /**
   * The offset of the data block version element within a data header block.
   */
  public static final int BLOCK_VERSION_OFFSET = 36;

  /**
   * The offset of the data header version element within a data header block.
   */
  public static final int BLOCK_HEADER_VERSION_OFFSET = 40;

  /**
   * The offset of the data length element within a data header block.
   */
  public static final int DATA_LENGTH_OFFSET = 44;

  // file constants
  /**
   * The SDF cookie string. This string is used to identify an SDF file.
   */
  public static final String SDF_COOKIE = "!SDF-I.Love.You!";

  /**
   * The big endian byte order code.
   */
  public static final long BIG_ENDIAN = 0;

  /**
   * The little endian byte order code.
   */
  public static final long LITTLE_ENDIAN = 0x1111L;

  /**
   * The SDF file header version.
   */
  public static final long SDF_FILE_HEADER_VERSION = 0x0L;

  /**
   * The SDF file version.
   */
  public static final long SDF_FILE_VERSION = 0x0L;

  /**
   * The SDF data block header version.
   */
  public static final long SDF_DATA_HEADER_VERSION = 0x0L;

  /**
   * The SDF data block version.
   */
  public static final long SDF_DATA_VERSION = 0x0L;

  // SDF data block codes
  /**
   * The SDF WorldWatcher grid info block type code.
   */
  public static final long GRID_INFO_BLOCK_TYPE = SDFBuffer.macOSTypeCode("GRID");

  /**
   * The SDF WorldWatcher grid data block type code.
   */
  public static final long GRID_DATA_BLOCK_TYPE = SDFBuffer.macOSTypeCode("DATA");

  /**
   * The SDF label block type code.
   */
  public static final long LABEL_BLOCK_TYPE = SDFBuffer.macOSTypeCode("LABL");

  /**
   * The SDF color scheme block type code.
   */
  public static final long COLORSCHEME_BLOCK_TYPE = SDFBuffer.macOSTypeCode("RGB8");

  // dataset description constants
  /**
   * The size of the SDF WorldWatcher dataset record.
   */
  public static final int GRID_INFO_RECORD_SIZE = 2048;

  /**
   * The size of an SDF colorscheme record.
   */
  public static final int COLORSCHEME_RECORD_SIZE = 1536;

  /**
   * The offset of the SDF WorldWatcher dataset structure version number
   * within the dataset record.
   */
  public static final int GRID_DATA_VERSION_OFFSET = 0;

  /**
   * The offset of the SDF WorldWatcher dataset name field within the dataset record.
   */
  public static final int DATASET_NAME_OFFSET = 4;

  /**
   * The offset of the SDF worldWatcher dataset category field within
   * the dataset record.
   */
  public static final int DATASET_CATEGORY_OFFSET = 68;

  /**
   * The offset of the SDF WorldWatcher dataset subcategory field within
   * the dataset record.
   */
  public static final int DATASET_SUBCATEGORY_OFFSET = 132;

  /**
   * The offset of the SDF WorldWatcher dataset title field within the dataset
   * record.
   */
  public static final int DATASET_TITLE_OFFSET = 196;

  /**
   * The offset of the SDG WorldWatcher dataset description field within the dataset
   * record.
   */
  public static final int DATASET_DESCRIPTION_OFFSET = 452;

  /**
   * The offset of the SDF WorldWatcher dataset data type field within the
   * dataset record.
   */
  public static final int DATASET_DATA_TYPE_OFFSET = 708;

  /**
   * The offset of the SDF WorldWatcher dataset grid width field within the
   * dataset record.
   */
  public static final int DATASET_GRID_WIDTH_OFFSET = 712;

  /**
   * The offset of the SDF WorldWatcher dataset grid height field within the
   * dataset record.
   */
  public static final int DATASET_GRID_HEIGHT_OFFSET = 716;

  /**
   * The offset of the SDF WorldWatcher dataset units field within the dataset
   * record.
   */
  public static final int DATASET_UNITS_OFFSET = 720;

  /**
   * The offset of the SDF WorldWatcher dataset origin longitude field within the
   * data record.
   */
  public static final int DATASET_ORIGIN_LONGITUDE_OFFSET = 784;

  /**
   * The offset of the SDF WorldWatcher dataset origin latitude field within the
   * dataset record.
   */
  public static final int DATASET_ORIGIN_LATITUDE_OFFSET = 788;

  /**
   * The offset of the SDF WorldWatcher dataset cell width field within the dataset
   * record.
   */
  public static final int DATASET_CELL_WIDTH_OFFSET = 792;

  /**
   * The offset of the SDF WorldWatcher dataset cell height field within the
   * dataset record.
   */
  public static final int DATASET_CELL_HEIGHT_OFFSET = 796;

  /**
   * The offset of the SDF WorldWatcher dataset cell type field within the
   * dataset record.
   */
  public static final int DATASET_CELL_TYPE_OFFSET = 996;

  // grid constants
  /**
   * The current SDF dataset structure version number.
   */
  public static final int GRID_DATA_VERSION = 0;

  /**
   * The data type code indicating that the dataset contains floating point data.
   */
  public static final int FLOAT_GRID_DATA_TYPE = 1;

  /**
   * The data type code indicating that the data set contains category data.
   */
  public static final int CATEGORY_GRID_DATA_TYPE = 2;

  /**
   * The cell type code indicating that all the cells in a WorldWatcher
   * data file contain sums.
   */
  public static final int SUM_CELL_TYPE = 0;

  /**
   * The cell type code indicating that all the cells in a WorldWatcher
   * data file contain averages.
   */
  public static final int AVERAGE_CELL_TYPE = 1;

  // file extension constants
  /**
   * The file extension for WorldWatcher dataset files.
   */
  public static final String GRID_FILE_EXTENSION = "wwf";

  /**
   * The file extension for WorldWatcher dataset colorscheme files.
   */
  public static final String COLORSCHEME_FILE_EXTENSION = "wcs";

}
