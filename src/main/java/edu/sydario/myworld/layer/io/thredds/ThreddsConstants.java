package edu.sydario.myworld.layer.io.thredds;

/** Constants used in reading and writing Thredds datasets.
  */
public interface ThreddsConstants
{
    /** File extension used by link files. */
    public static final String LINK_FILE_EXTENSION = "thl";

    /** File extension used by netCDF files. */
    public static final String NETCDF_FILE_EXTENSION = "nc";

    /** Property key containing the dataset name. */
    public static final String DATASET_PROPERTY = "dataset";

    /** Property key containing type-specific data. */
    public static final String TYPE_DATA_PROPERTY = "typeSpecificData";
}
