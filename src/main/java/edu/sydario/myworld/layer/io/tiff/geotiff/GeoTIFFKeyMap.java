package edu.sydario.myworld.layer.io.tiff.geotiff;

import com.sun.media.jai.codec.TIFFField;

import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.util.DoubleList;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.Unit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
Handles GeoTIFF geokey extraction and encoding.
 */
final class GeoTIFFKeyMap
    implements GeoTIFFKeys
{

/**
 * Maps Integer key numbers to an Integer, Double, int[], double[] or String, depending on where
 * the key's value was stored.
 */
private Map _keyMap;

/**
Construct a GeoTIFFKeyMap from the TIFF GeoKey directory
and the (optional) parameter fields.
 */
    public GeoTIFFKeyMap(TIFFField keyDirField,
			 TIFFField doubleField,
                         TIFFField asciiField)
	throws FileFormatException
    {
        _keyMap = new HashMap(11);

	// extract the keys and their values
	char[] dir = keyDirField.getAsChars();
	// TIFF SHORT values are unsigned 16 bits. char is unsigned too, so widening gives 0..65535
	// with no sign extension.
	int[] keyDir = new int[dir.length];
	for (int i = 0; i < dir.length; i++) {
	    keyDir[i] = (int)dir[i];
	}

	// store the key values in a map, keyed by the key number
	double[] keyDoubles = null;
	// The double field is optional; keyDoubles stays null without it.
	if (doubleField != null) {
	    keyDoubles = doubleField.getAsDoubles();
	}
        // All strings in the ASCII field are joined so key offsets index one combined text. The
        // result is null when the field is absent.
        String keyAscii = getParamString(asciiField);
	// Shorts 0 to 2 are version and revision numbers; short 3 is the key count. A count larger
	// than the directory holds makes arraycopy throw ArrayIndexOutOfBoundsException.
	int numKeys = keyDir[3];

	for (int i = 0; i < numKeys; i++) {
	    // the geokey directory structure is:
	    //     {key, location, count, offset/value}
	    int offset = 4 + i * 4;
	    // Entry i starts at 4 + 4i; for example, i = 2 reads shorts 12 to 15.
	    int[] keyValues = new int[4];
	    System.arraycopy(keyDir, offset, keyValues, 0, 4);

	    // key number is the map key
	    Integer key = new Integer(keyValues[0]);
	    // key value is the map datum
	    Object datum;
	    // Location 0 means the fourth short is the value itself.
	    if (keyValues[1] == 0) {
		// location = 0; value is a singleton short
		datum = new Integer(keyValues[3]);
	    }
	    else if (keyValues[1] == GeoKeyDirectoryTag) {
		// key is stored in the key directory (copy the key)
		int[] keyArray = new int[keyValues[2]];
		// Here the offset indexes the key directory itself. For example, offset 20 and count 3
		// copy shorts 20 to 22.
		System.arraycopy(keyDir,
				 keyValues[3],
				 keyArray, 0,
				 keyValues[2]);
		datum = keyArray;
	    }
	    else if (keyValues[1] == GeoDoubleParamsTag) {
		// A single double is stored as a Double so getDblValue can cast it. Larger counts become a
		// double[].
		if (keyValues[2] == 1)
		    // key is a singleton double
		    datum = new Double(keyDoubles[keyValues[3]]);
                else {
                    // send back a double array
		    double[] keyArray = new double[keyValues[2]];
		    System.arraycopy(keyDoubles,
				     keyValues[3],
				     keyArray, 0,
				     keyValues[2]);
		    datum = keyArray;
                }
	    }
	    else if (keyValues[1] == GeoAsciiParamsTag) {
		// key is an index into the ascii parameter string
		datum = 
                    keyAscii.substring(keyValues[3], keyValues[3]+keyValues[2]);
	    }
	    else
		throw new FileFormatException(
			"unknown key value location " + 
			keyValues[1]);
	    // A key repeated in the directory overwrites its earlier entry.
	    _keyMap.put(key, datum);
	}
	
    }

/**
Construct a new GeoTIFFKeyMap for encoding keys.
 */
    public GeoTIFFKeyMap()
    {
        _keyMap = new HashMap();
    }

/**
Return true if a key is defined.
 */
    public boolean hasKey(Integer key)
    {
        return _keyMap.containsKey(key);
    }

/**
Return an integer-valued key's value.<p>
If the key is missing, a FileFormatException is thrown. 
@see		#getIntegerValue
@see		#getDblValue
@see		#getDoubleValue
@see		#getUnitsValue
@see 	edu.sydario.myworld.layer.io.FileFormatException
 */
    public int getIntValue(Integer key)
        throws IOException
    {
        // A key holding a non-Integer value makes this cast throw ClassCastException rather than
        // FileFormatException.
        Integer value = (Integer)_keyMap.get(key);
        if (value != null)
            return value.intValue();
        else
            throw new FileFormatException("missing required key " + key);
    }

/**
Return an optional integer-valued key's value, 
or null if it isn't defined in the GeoTIFF keyset.
@see		#getIntValue
@see		#getDoubleValue
 */
    public Integer getIntegerValue(Integer key)
    {
        return (Integer)_keyMap.get(key);
    }

/**
Return a double-valued key's value.<p>
If the key is missing, a FileFormatException is thrown. 
@see		#getDoubleValue
@see		#getIntValue
@see		#getIntegerValue
@see		#getUnitsValue
@see 	edu.sydario.myworld.layer.io.FileFormatException
 */
    public double getDblValue(Integer key)
        throws IOException
    {
        // A double[] stored for a multi-valued key fails this cast with ClassCastException.
        Double value = (Double)_keyMap.get(key);
        if (value != null)
            return value.doubleValue();
        else
            throw new FileFormatException("missing required key " + key);
    }

/**
Return an optional double-valued key's value, 
or null if it isn't defined in the GeoTIFF keyset.
@see		#getDblValue
@see		#getIntegerValue
 */
    public Double getDoubleValue(Integer key)
    {
        return (Double)_keyMap.get(key);
    }

/**
Return a string-valued key's value, or null if the key is not defined.
@see		#getIntValue
@see		#getIntegerValue
@see		#getDblValue
@see		#getDoubleValue
 */
    public String getStringValue(Integer key)
    {
        return (String)_keyMap.get(key);
    }

/**
Return a MyWorld units object corresponding to a GeoTIFF unit code.
@param	key is the GeoTIFF key with an integer units value
@return 	the MyWorld unit object for the key's value
@see 	GeoTIFFUnits to map GeoTIFF units to MyWorld units
 */
    public Unit getUnitsValue(Integer key)
        throws IOException
    {
        // A missing key throws FileFormatException before any unit lookup.
        int code = getIntValue(key);
        return GeoTIFFUnits.getUnits(code);
    }


/**
Return a longitude value corresponding to a GeoTIFF prime meridian code 
(e.g., PM_Greenwich).
@param	key is the GeoTIFF key with a prime meridian code value
@return 	the longitude of the prime meridian measured east of Greenwich
@see 	GeoTIFFPrimeMeridian to map GeoTIFF prime meridian codes to longitudes
 */
    public double getPrimeMeridianLonValue(Integer key, AngularUnit degUnit)
        throws IOException
    {
        int code = getIntValue(key);
        return GeoTIFFPrimeMeridian.getLongitude(code, degUnit);
    }

/**
Return an iterator over the keys in the GeoTIFF key set.
 */
    public Iterator getKeyIterator()
    {
        return _keyMap.keySet().iterator();
    }

////////////////////////////////////////////////////////////////////////////
// Encoding methods
////////////////////////////////////////////////////////////////////////////

/**
Add an integer-valued key to a GeoTIFF keyset.
 */
    public void putValue(Integer geoKey, int value)
    {
        _keyMap.put(geoKey, new Integer(value));
    }

/**
Add an integer-valued key to a GeoTIFF keyset.
 */
    public void putValue(Integer geoKey, Integer value)
    {
        _keyMap.put(geoKey, value);
    }

/**
Add a double-valued key to a GeoTIFF keyset.
 */
    public void putValue(Integer geoKey, double value)
    {
        _keyMap.put(geoKey, new Double(value));
    }

/**
Add a double-valued key to a GeoTIFF keyset.
 */
    public void putValue(Integer geoKey, Double value)
    {
        _keyMap.put(geoKey, value);
    }

/**
Add a unit-valued key to a GeoTIFF keyset.
 */
    public void putValue(Integer geoKey, Unit units)
    {
        // The unit is stored as its GeoTIFF code, so it reads back through getUnitsValue, not as a
        // Unit.
        _keyMap.put(geoKey,
                    new Integer(GeoTIFFUnits.getCode(units)));
    }

/**
Add the TIFFFields representing this GeoTIFF key map to a list.
 */
    public void encode(List fieldList)
    {
        IntegerList keyList = new IntegerList();
        DoubleList doubleList = new DoubleList();
        String ascii = "";

        // write the geokey header
        keyList.add(1);		// key directory version number
        // The header is key directory version 1, revision 1.0, then the key count.
        keyList.add(1);         // key revision number
        keyList.add(0);		// minor revision number
        // This placeholder is overwritten after the loop with the number of entries written.
        keyList.add(0);		// number of keys, filled in below
	
        int numKeys = 0;
        // process the key map
        for (Iterator i = _keyMap.keySet().iterator();
             i.hasNext(); ) {
            // Entries follow HashMap iteration order, not key number order.
            Integer key = (Integer)i.next();
            Object value = _keyMap.get(key);
            keyList.add(key.intValue());

            // only writes out singleton values
            if (value instanceof Integer) {
                // Location 0 and count 1 put the value in the entry itself. It must fit in 16
                // bits, since the char cast below drops higher bits.
                keyList.add(0);
                keyList.add(1);
                keyList.add(((Integer)value).intValue());
            }
            else if (value instanceof Double) {
                keyList.add(GeoDoubleParamsTag);
                keyList.add(1);
                // The index is taken before adding, so it points at the new value: the first
                // double gets 0, the second 1.
                keyList.add(doubleList.size());
                doubleList.add(((Double)value).doubleValue());
            }
            else if (value instanceof String) {
                String str = (String)value;
                keyList.add(GeoAsciiParamsTag);
                keyList.add(str.length());
                // The offset is the text length before appending, and each string is followed by
                // "|". For example, "WGS 84" gets offset 0 and count 6, and the next string gets
                // offset 7.
                keyList.add(ascii.length());
                ascii = ascii + str + "|";
            }
            numKeys++;
        }

        // fill in the number of keys
        keyList.set(3, numKeys);

        // now write out the geokeys
        char[] keyArray = new char[keyList.size()];
        for (int i = 0; i < keyList.size(); i++) {
            keyArray[i] = (char)keyList.get(i);
        }
        // The key directory is always emitted, even when the map is empty.
        fieldList.add(new TIFFField(GeoKeyDirectoryTag,
                                    TIFFField.TIFF_SHORT,
                                    keyArray.length,
                                    keyArray));

        // The double and ASCII fields are added only when some key uses them.
        if (doubleList.size() > 0) {
            fieldList.add(new TIFFField(GeoDoubleParamsTag,
                                        TIFFField.TIFF_DOUBLE,
                                        doubleList.size(),
                                        doubleList.toArray()));
        }
        if (ascii.length() > 0) {
            // The whole joined text is a single string, hence count 1.
            fieldList.add(new TIFFField(GeoAsciiParamsTag,
                                        TIFFField.TIFF_ASCII,
                                        1,
                                        new String[] { ascii }));
        }
    }

/**
Return a string containing a concatenation of a field's strings.
 */
    private static String getParamString(TIFFField strings)
    {
        // An absent field gives null rather than an empty string.
        if (strings == null)
            return null;

        String allStrings = "";
        for (int i = 0; i < strings.getCount(); i++) {
            allStrings += strings.getAsString(i);
        }
        return allStrings;
    }

}
