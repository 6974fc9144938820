/*
 * Adds SDF encodings to Buffer: data block headers, colors stored as three 16-bit channels, and
 * four-character type codes. The readers and writers in this package use it for their headers and
 * for the colorscheme record.
 */
package edu.sydario.myworld.layer.io.worldwatcher;

import edu.sydario.myworld.util.Buffer;

import java.awt.Color;

public class SDFBuffer extends Buffer implements SDFConstants {
    
    /**
     * Packs four characters into one 32-bit value with the first character highest, so "ABCD"
     * gives 0x41424344.
     */
    public static long macOSTypeCode(String s) {
        return (  s.charAt(0)<<24)
             +(   s.charAt(1)<<16)
             +(   s.charAt(2)<<8)
             +(   s.charAt(3)    )
        ;
    }

    public SDFBuffer(int size, Buffer.ByteOrder bom) {
        super(size, bom);
    }
    
    // block header layout: 32-byte name, then type, data version, header version and data length
    public SDFDataBlockHeader getDataBlockHeader(int offset) {
        String name           = getCString(offset + DATA_NAME_OFFSET, DATA_NAME_LENGTH);
        long   type           = getUnsignedInt(offset + DATA_TYPE_OFFSET);
        long   dataVersion    = getUnsignedInt(offset + BLOCK_VERSION_OFFSET);
        long   headerVersion  = getUnsignedInt(offset + BLOCK_HEADER_VERSION_OFFSET);
        long   dataLength     = getUnsignedInt(offset + DATA_LENGTH_OFFSET);
        // All field offsets are added to the given offset, so a header can be read from any
        // position in the buffer.
        return new SDFDataBlockHeader(name, type, dataVersion, headerVersion, dataLength);
    }
    
    public int putDataBlockHeader(int offset, SDFDataBlockHeader desc) {
        putCString(offset + DATA_NAME_OFFSET, DATA_NAME_LENGTH, desc.getName());
        putUnsignedInt(offset + DATA_TYPE_OFFSET, desc.getType());
        putUnsignedInt(offset + BLOCK_VERSION_OFFSET, desc.getDataVersion());
        putUnsignedInt(offset + BLOCK_HEADER_VERSION_OFFSET, desc.getHeaderVersion());
        putUnsignedInt(offset + DATA_LENGTH_OFFSET, desc.getDataLength());
        // Returns the header size so that callers can advance their offset.
        return SDF_DATA_HEADER_SIZE;
    }
    
    public Color getRGB8Color(int offset) {
        int r = getUnsignedShort(offset);
        int g = getUnsignedShort(offset+2);
        int b = getUnsignedShort(offset+4);
        // Keeps only the high byte of each channel, so 32896 becomes 128.
        return new Color(((r >> 8) << 16) + ((g >> 8) << 8) + (b >> 8));
    }
    
    public int putRGB8Color(int offset, Color color) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        // Multiplying by 257 spreads 0..255 over 0..65535: 255 becomes 65535 and 128 becomes
        // 32896, which getRGB8Color reads back as 128.
        putUnsignedShort(offset, r*257);
        putUnsignedShort(offset+2, g*257);
        putUnsignedShort(offset+4, b*257);
        // Returns the 6 bytes used so that callers can advance their offset.
        return 6;
    }

}
