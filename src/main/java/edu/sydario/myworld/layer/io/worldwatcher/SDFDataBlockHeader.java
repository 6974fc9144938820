package edu.sydario.myworld.layer.io.worldwatcher;

/**
 * An object containing information about one data block of an SDF file.
 *
 */
public class SDFDataBlockHeader {

  // the data identifier code (should start with a letter)
  private String _name;

  // the data type code
  private long _type;

  // the data version code (set to zero)
  private long _dataVersion;

  // the block header version (set to zero)
  private long _headerVersion;

  // the data block length (including padding)
  private long _dataLength;

  // the data block offset (from beginning of file)
  private long _dataOffset;

  /**
   * Constructor for reading a data block. When using this constructor, the
   * data offset is set to an invalid value and must be set later.
   *
   * @param name the block name
   * @param type the block type code
   * @param dataVersion the data version code
   * @param headerVersion the header version code
   * @param dataLength the length of the data block
   */
  public SDFDataBlockHeader(String name, long type, long dataVersion,
                            long headerVersion, long dataLength) {
    _name = name;
    _type = type;
    _dataVersion = dataVersion;
    _headerVersion = headerVersion;
    _dataLength = dataLength;
    // Offsets from the start of the file are never negative, so -1 marks a header whose block has
    // not been located yet; setDataOffset must be called before the offset is used to seek.
    _dataOffset = -1;
  }

  /**
   * Returns the SDF data block name.
   *
   * @return the block name
   */
  public String getName() {
    return _name;
  }

  /**
   * Returns the data block type. The data block type describes what it
   * contains.
   *
   * @return the data block type code
   */
  public long getType() {
    return _type;
  }

  /**
   * Returns the data block version.
   *
   * @return the data block version
   *
   * @see SDFConstants
   */
  public long getDataVersion() {
    return _dataVersion;
  }

  /**
   * Returns the data block header version.
   *
   * @return the data block header version
   *
   * @see SDFConstants
   */
  public long getHeaderVersion() {
    return _headerVersion;
  }

  /**
   * Returns the data block length in bytes.
   *
   * @return the data block length in bytes
   */
  public long getDataLength() {
    return _dataLength;
  }

  /**
   * Returns the file offset of this block, in bytes, from the beginning
   * of the file.
   */
  public long getDataOffset() {
    // Returns -1 until setDataOffset has been called on a header built by the constructor.
    return _dataOffset;
  }

  /**
   * Sets the file offset of this block, in bytes, from the beginning of
   * the file.
   *
   * @param offset the file offset, in bytes, from the beginning of the
   * file
   */
  public void setDataOffset(long offset) {
    // Stored as given with no range check, so passing -1 puts the header back in the unlocated
    // state.
    _dataOffset = offset;
  }
}
