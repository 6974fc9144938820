// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves).
package com.esri.mo2.data.feat;

import java.util.List;

public class Fields {

	private final Field[] _fields;

	public Fields(List fields) {
		_fields = (Field[]) fields.toArray(new Field[fields.size()]);
	}

	public int size() {
		return _fields.length;
	}

	public Field getField(int index) {
		return _fields[index];
	}

}
