/*
 * Keeps, for one database, a list of result types and, for each, the field that feeds it plus
 * lazily built DataMaps: one per field and one for the null field. ResultTypeSettings holds that
 * per-type state, and the outer methods index into the settings array and forward to it.
 * mapRecordDatum runs a record through each type's selected map, creating maps on demand. As a
 * DatabaseListener it shifts maps when fields are inserted or deleted and refreshes their field
 * information and statistics when fields or records change. marshal and unmarshal save and restore
 * the settings as JDOM elements, one per result type.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.stats.FieldStatistics;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.JDOMUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This is the object that is set in database tables as when
 * a DatabaseListener changes associate with records changes
 * to an AppearanceMap are registered with an event.
 *
 */
public final class AppearanceMapImpl
implements AppearanceMap 
{
  public static final transient String RESULT_CATEGORY_PROPERTY = "type";
  public static final transient String FIELD_NAME_PROPERTY = "fieldName";
  public static final transient String FIELD_INDEX_PROPERTY = "resultTypeFieldIndex";
  public static final transient String RESULT_TYPE_DATA_PROPERTY = "resultTypeData";
  public static final transient String NULL_DATA_MAP_PROPERTY = "nullDataMap";
  public static final transient String FIELD_DATA_MAPS_PROPERTY = "fieldDataMaps";
  public static final transient String MAP_EXISTS_PROPERTY = "appearanceMapHasData";
  public static final transient String DATA_MAP_PROPERTY = "dataMap";

  /**
   * Held weakly so this map does not keep the database alive; getDatabase can then return null,
   * and every caller here checks for that.
   */
  private Reference _databaseRef;   // the database this class gets information about the map from
  /**
   * One entry per result type, in the order given to the constructor; that position is the
   * resultTypeIndex used by all public methods.
   */
  private ResultTypeSettings[] _resultTypes;  // record the different settings for the result types
  
  /**
   * Inner, not static, so its getDatabase calls reach the owning map's weak reference.
   */
  private class ResultTypeSettings implements Cloneable {
    
    private final MapResultType _resultType;
    /**
     * -1 selects the null field; a value of 0 or more is a database field index.
     */
    private int _selectedFieldIndex;
    private DataMap _nullDataMap;
    /**
     * Integer field index to DataMap; maps exist only for fields that were asked for with create
     * set, or that were restored.
     */
    private HashMap _fieldDataMaps;

    public ResultTypeSettings(Database database, MapResultType resultType) {
      _resultType = resultType;
      // Starts on the null field when the result type allows no field or the database has no
      // fields, otherwise on field 0.
      _selectedFieldIndex = _resultType.allowNoField() || database.getFieldCount() == 0 ? -1 : 0;
      _nullDataMap = null;
      _fieldDataMaps = new HashMap();
    }

    /**
     * Deep copy: the null map and every field map are cloned, so edits to the copy's maps leave
     * the source's maps alone.
     */
    public ResultTypeSettings(ResultTypeSettings toClone) {
      _resultType = toClone._resultType;
      _selectedFieldIndex = toClone._selectedFieldIndex;
      _nullDataMap = null;
      if (toClone._nullDataMap != null) {
        _nullDataMap = (DataMap) toClone._nullDataMap.clone();
      }
      _fieldDataMaps = new HashMap();
      for (Iterator i = toClone._fieldDataMaps.keySet().iterator();i.hasNext();) {
        Integer key = (Integer)i.next();
        DataMap toCloneValue = (DataMap) toClone._fieldDataMaps.get(key);
        _fieldDataMaps.put(key, toCloneValue.clone());
      }
    }
    
    public MapResultType getResultType() {
      return _resultType;
    }
    
    public boolean isResultTypeOfClass(Class resultTypeClass) {
      return resultTypeClass.isInstance(_resultType);
    }
    
    public boolean isNullDataMapModified() {
      // True only when a null map exists and that map, as a NullDataMap, reports that it was
      // modified.
      return _nullDataMap != null && ((NullDataMap)_nullDataMap).isModified();
    }
    
    public int getSelectedFieldIndex() {
      return _selectedFieldIndex;
    }
    
    public void setSelectedFieldIndex(int fieldIndex) {
      _selectedFieldIndex = fieldIndex;
      // Builds the map for the new selection at once; a negative index builds the null map.
      getMap(_selectedFieldIndex, true); // to be sure that the map is created
    }
    
    public DataMap getMap(boolean create) {
      return getMap(_selectedFieldIndex, create);
    }
    
    /**
     * With create false this only looks up an existing map. With create true a missing map is
     * built by MapFactory and given the field's information and statistics; the result is still
     * null if the database has been collected, or, for the null field, if MapFactory returns no
     * map.
     */
    public DataMap getMap(int fieldIndex, boolean create) {
      if (fieldIndex < 0) {
        if (_nullDataMap == null && create) {
          _nullDataMap = MapFactory.getMap(_resultType, FieldInformation.NULL);
          if (_nullDataMap != null) {
            _nullDataMap.setFieldInformation(FieldInformation.NULL, null);
          }
        }
        return _nullDataMap;
      }
      else {
        Integer key = new Integer(fieldIndex);
        DataMap retVal = (DataMap) _fieldDataMaps.get(key);
        if (retVal == null && create) {
          Database db = getDatabase();
          if (db != null) {
            FieldInformation fieldInfo = db.getFieldInformation(fieldIndex);
            retVal = MapFactory.getMap(_resultType, fieldInfo);
            retVal.setFieldInformation(fieldInfo, StatsFactory.getFieldStatistics(db, fieldIndex));
            _fieldDataMaps.put(key, retVal);
          }
        }
        return retVal;
      }
    }
    
    public void setMap(DataMap map) {
      setMap(_selectedFieldIndex, map);
    }
    /**
     * A negative index replaces the null map, which may be set to null. For a real field, null
     * removes the entry, so a later getMap with create rebuilds it.
     */
    public void setMap(int fieldIndex, DataMap map) {
      if (fieldIndex < 0) {
        _nullDataMap = map;
      }
      else if (map == null) {
        _fieldDataMaps.remove(new Integer(fieldIndex));
      }
      else {
        _fieldDataMaps.put(new Integer(fieldIndex), map);
      }
    }
    
    /**
     * The null field maps the datum null. A real field reads the record's value. Either creates
     * its map on first use, so a layer draws before any panel has asked for the map. The result is
     * null when MapFactory gives no null-field map or the database is gone.
     */
    public Object getRecordResult(int recordIndex) {
      if (_selectedFieldIndex < 0) {
        if (getMap(true) != null) {
          return _nullDataMap.mapDatum(null);
        }
        else {
          return null;
        }
      }
      else {
        Database db = getDatabase();
        if (db != null) {
          DataMap map = getMap(_selectedFieldIndex, true);
          // The raw value at the selected field for this record is what the map converts.
          Object datum = db.getValue(_selectedFieldIndex, recordIndex);
          return map.mapDatum(datum);
        }
        else {
          return null;
        }
      }
    }
    
    /**
     * Keeps each map attached to its field after the field is removed. Example: with maps at 2, 3
     * and 4 and field 2 deleted, map 2 is dropped, then 3 moves to 2 and 4 moves to 3, up to the
     * database's current field count.
     */
    public void fieldDeleted(Database database, int fieldIndex) {
      _fieldDataMaps.remove(new Integer(fieldIndex));
      for (int mdIndex = fieldIndex+1;mdIndex<database.getFieldCount();mdIndex++) {
        DataMap dataMap = (DataMap) _fieldDataMaps.get(new Integer(mdIndex));
        if (dataMap != null) {
          _fieldDataMaps.put(new Integer(mdIndex-1), dataMap);
          _fieldDataMaps.remove(new Integer(mdIndex));
        }
      }
      // If the selected field is deleted, the selection falls back to the null field; a selection
      // above it shifts down by one.
      if (_selectedFieldIndex == fieldIndex) {
        _selectedFieldIndex = -1;
      }
      else if (_selectedFieldIndex > fieldIndex) {
        _selectedFieldIndex--;
      }
    }
    
    public void fieldInserted(Database database, int fieldIndex) {
      // Walks from the top index down so each move to index+1 lands on a slot already vacated.
      // Example: maps at 2 and 3 with a field inserted at 2 move as 3 to 4, then 2 to 3.
      for (int mdIndex = database.getFieldCount()-1;mdIndex>=fieldIndex;mdIndex--) {
        DataMap dataMap = (DataMap) _fieldDataMaps.get(new Integer(mdIndex));
        if (dataMap != null) {
          _fieldDataMaps.put(new Integer(mdIndex+1), dataMap);
          _fieldDataMaps.remove(new Integer(mdIndex));
        }
      }
      // A selection at or after the insertion point moves with its field.
      if (_selectedFieldIndex >= fieldIndex) {
        _selectedFieldIndex++;
      }
    }
    
    public Element marshal(Element element) {
      JDOMUtils.setAttribute(element, RESULT_CATEGORY_PROPERTY,
        _resultType.getCategory());
      
      JDOMUtils.setAttribute(element, FIELD_INDEX_PROPERTY,
        _selectedFieldIndex);
      
      // The null map is always written, as a placeholder when it is absent, so unmarshal can read
      // its exists flag.
      element.addContent(AppearanceMapImpl.marshalDM(_nullDataMap, new Element(NULL_DATA_MAP_PROPERTY)));
      
      Element mapsElement = new Element(FIELD_DATA_MAPS_PROPERTY);
      
      /* One entry is written for each of the current fields, in field order. */
      Database database = getDatabase();
      if (database != null) {
        for (int fieldIndex=0;fieldIndex<database.getFieldCount();fieldIndex++) {
          // Fields without a map still get a placeholder entry, which keeps the list aligned with
          // field positions for unmarshal; the field name then replaces the placeholder's empty
          // name.
          Element map = AppearanceMapImpl.marshalDM(getMap(fieldIndex, false), new Element(DATA_MAP_PROPERTY));
          JDOMUtils.setAttribute(map, FIELD_NAME_PROPERTY,
            database.getFieldInformation(fieldIndex).getName());
          mapsElement.addContent(map);
        }
      }
      
      element.addContent(mapsElement);
      
      return element;
    }
    
    public void unmarshal(Element element) {
      Database db = getDatabase();
      
      // A missing attribute gives -1, the null field. An index past the last field also falls back
      // to -1; the range is only checked when the database is still reachable.
      _selectedFieldIndex = JDOMUtils.getAttributeAsint(element, FIELD_INDEX_PROPERTY, -1);
      /* Check this field index is valid */
      if (db != null && _selectedFieldIndex >= db.getFieldCount()) {
        _selectedFieldIndex = -1;
      }
      
      /* Create the null map */
      Element mapElement = element.getChild(NULL_DATA_MAP_PROPERTY);
      // The exists flag written by marshalDM tells a saved map apart from a placeholder.
      boolean hasElement = JDOMUtils.getAttributeAsboolean(mapElement, MAP_EXISTS_PROPERTY, false);
      if (hasElement) {
        _nullDataMap = MapFactory.getMap(_resultType, FieldInformation.NULL);
        // buildup the map from the save data
        _nullDataMap.unmarshal(mapElement);
      }
      else {
        _nullDataMap = null;
      }
      
      /* Creates the field maps */
      List fieldMaps = JDOMUtils.getChildContentAsList(element, FIELD_DATA_MAPS_PROPERTY);
      if (db != null) {
        // Entries are matched to fields by position, up to the smaller of the field count and the
        // number of saved entries. Fields beyond the saved list keep whatever maps they already
        // had.
        for (int fieldIndex = 0; fieldIndex < db.getFieldCount() && fieldIndex < fieldMaps.size(); fieldIndex++) {
          mapElement = (Element) fieldMaps.get(fieldIndex);

          // determine if there is a map for this field
          hasElement = JDOMUtils.getAttributeAsboolean(mapElement, MAP_EXISTS_PROPERTY, false);
          if (hasElement) {
            FieldInformation fieldInfo = db.getFieldInformation(fieldIndex);
            DataMap map = MapFactory.getMap(_resultType, fieldInfo);
            // The field information and statistics are set before unmarshal, so the saved data is
            // applied on top of a map configured for this field.
            map.setFieldInformation(fieldInfo, StatsFactory.getFieldStatistics(db, fieldIndex));
            // buildup the map from the save data
            map.unmarshal(mapElement);
            setMap(fieldIndex, map);
          }
          else {
            // A placeholder entry removes any existing map for that field.
            setMap(fieldIndex, null);
          }
        }
      }
      else {
        // Without a database no field map can be rebuilt, so all field maps are dropped.
        _fieldDataMaps.clear();
      }
    }
    
    /**
     * Equal only when the result type, the selection, the null map and the whole field-to-map
     * table all match.
     */
    public boolean equals(Object other) {
      if (other != null) {
        if (other instanceof ResultTypeSettings) {
          ResultTypeSettings otherRTS = (ResultTypeSettings) other;
          return otherRTS._resultType.equals(_resultType)
            && otherRTS._selectedFieldIndex == _selectedFieldIndex 
            && (otherRTS._nullDataMap == null ? _nullDataMap == null : otherRTS._nullDataMap.equals(_nullDataMap))
            && otherRTS._fieldDataMaps.equals(_fieldDataMaps);
        }
      }
      return false;
    }
  }
  
  /**
   * Helper method for the marshal process.
   *
   * Saves the DataMap or the boolean that the datamap is null in a way that
   * can be undone when loading the file as well.
   *
   * Returns the element that is passed in.  The element that is returned may be
   * a new element created with the element name passed in.
   */
  private static Element marshalDM(DataMap map, Element mapElement) {
      // A null map is saved as a placeholder with the exists flag false and an empty field name.
      if (map == null) {
        // add a placeholder entry
        JDOMUtils.setAttribute(mapElement, MAP_EXISTS_PROPERTY, false);
        JDOMUtils.setAttribute(mapElement, FIELD_NAME_PROPERTY, "");
      }
      else {
        // The map may hand back a different element than the one passed in, so the flag is set on
        // the returned one.
        mapElement = map.marshal(mapElement);
        JDOMUtils.setAttribute(mapElement, MAP_EXISTS_PROPERTY, true);
      }
      return mapElement;
  }
  
  /** 
   * Creates an AppearanceMap with no maps
   */
  public AppearanceMapImpl(Database database, MapResultType[] resultTypes) {
    // Every result type starts with no maps; maps appear on the first getMap with create set, or
    // through setMap or unmarshal.
    _databaseRef = new WeakReference(database);
    // Registration lets fieldsChanged and recordsChanged keep the maps in step; dispose removes
    // it.
    database.addDatabaseListener(this);
    _resultTypes = new ResultTypeSettings[resultTypes.length];
    for (int i=0;i<resultTypes.length;i++) {
      _resultTypes[i] = new ResultTypeSettings(database, resultTypes[i]);
    }
  }
  
  public Database getDatabase() {
    return (Database) _databaseRef.get();
  }
  
  public void setMap(int resultTypeIndex, DataMap map) {
    _resultTypes[resultTypeIndex].setMap(map);
  }

  public void setMap(int resultTypeIndex, int fieldIndex, DataMap map) {
    _resultTypes[resultTypeIndex].setMap(fieldIndex, map);
  }

  
  /**
   * Two maps are equal when they refer to equal databases (or both have lost theirs) and their
   * settings arrays are equal element by element through ResultTypeSettings.equals.
   */
  public boolean equals(Object other) {
    if (other != null) {
      if (other instanceof AppearanceMapImpl) {
        AppearanceMapImpl otherAM = (AppearanceMapImpl) other;
        
        Database otherDatabase = otherAM.getDatabase();
        Database myDatabase = getDatabase();
        
        return (myDatabase == null ? otherDatabase == null : myDatabase.equals(otherDatabase))
          && Arrays.equals(otherAM._resultTypes, _resultTypes);
      }
    }
    return false;
  }
  
  public int getResultTypeCount() {
    return _resultTypes.length;
  }
  
  public MapResultType getResultType(int index) {
    return _resultTypes[index].getResultType();
  }
  
  public int getSelectedFieldIndex(int resultTypeIndex) {
    return _resultTypes[resultTypeIndex].getSelectedFieldIndex();
  }
  
  public void setSelectedFieldIndex(int resultTypeIndex, int fieldIndex) {
    _resultTypes[resultTypeIndex].setSelectedFieldIndex(fieldIndex);
  }  
  
  public DataMap getMap(int resultTypeIndex) {
    return  _resultTypes[resultTypeIndex].getMap(true);
  }
  
  public DataMap getMap(int resultTypeIndex, int fieldIndex) {
    return  _resultTypes[resultTypeIndex].getMap(fieldIndex, true);
  }
  
  /**
   * Returns the selected-field map of the first result type that is an instance of the class,
   * without creating it, so this can be null even when a match exists.
   */
  public DataMap getMap(Class resultTypeClass) {
    for (int index = 0;index < _resultTypes.length; index++) {
      if (_resultTypes[index].isResultTypeOfClass(resultTypeClass)) {
        return _resultTypes[index].getMap(false);
      }
    }
    return null;
  }

  /**
   * Unlike the single-argument form, this creates the map for the given field when it is missing.
   */
  public DataMap getMap(Class resultTypeClass, int fieldIndex) {
    for (int index = 0;index < _resultTypes.length; index++) {
      if (_resultTypes[index].isResultTypeOfClass(resultTypeClass)) {
        return _resultTypes[index].getMap(fieldIndex, true);
      }
    }
    return null;
  }
  
  public boolean isNullDataMapModified(int resultTypeIndex) {
    return _resultTypes[resultTypeIndex].isNullDataMapModified();
  }
  
  /**
   * No legend exists for the null field or once the database has been collected; both cases return
   * null.
   */
  public AbstractLegendPanel createLegendPanel(int resultTypeIndex) {
    int fieldIndex = _resultTypes[resultTypeIndex].getSelectedFieldIndex(); 
    if (fieldIndex < 0) {
      return null;
    }
    else {
      Database database = getDatabase();
      if (database == null) {
        return null;
      }
      else {
        /* Now build a legend panel for this field name. */
        return MapFactory.createLegendPanel(database, fieldIndex, this, resultTypeIndex);
      }
    }
  }
  
  public AbstractLayoutPanel createLayoutPanel(int resultTypeIndex) {
    int fieldIndex = _resultTypes[resultTypeIndex].getSelectedFieldIndex(); 
    if (fieldIndex < 0) {
      return null;
    }
    else {
      Database database = getDatabase();
      if (database == null) {
        return null;
      }
      else {
        /* Now build a layout panel for this field name. */
        return MapFactory.createLayoutPanel(database, fieldIndex, this, resultTypeIndex);
      }
    }
  }
  
  public Object[] mapRecordDatum(int recordIndex, Object[] datums) {
    // The caller's array is reused when long enough. Example: with 3 result types, an array of
    // length 2 is replaced by a new one of length 3, while an array of length 5 is reused and its
    // entries 3 and 4 are left as they were.
    if (datums == null || datums.length < _resultTypes.length) {
      datums = new Object[_resultTypes.length];
    }
    
    for (int i=0;i<_resultTypes.length;i++) {
      datums[i] = _resultTypes[i].getRecordResult(recordIndex);
    }
    
    return datums;
  }
  
  public Element marshal(Element parentElement) {
    // Writes one element per result type, each tagged with its category so unmarshal can match by
    // category.
    for (int i=0;i<_resultTypes.length;i++) {
      Element resultTypeElement = new Element(RESULT_TYPE_DATA_PROPERTY);
      _resultTypes[i].marshal(resultTypeElement);
      parentElement.addContent(resultTypeElement);
    }
    return parentElement;
  }
  
  public void unmarshal(Element parentElement) {
    List resultTypeElementList = parentElement.getChildren();
    
    // If there are no entries in the Element there is nothing to unmarshal.
    if (resultTypeElementList.size() == 0) return;
    
    Element test =  (Element) resultTypeElementList.get(0);
    /* If the first entry has no RESULT_CATEGORY_PROPERTY attribute the entries are
     * matched to the result types by position, otherwise each entry is matched to
     * the result type with the same category.
     */
    if (JDOMUtils.getAttribute(test, RESULT_CATEGORY_PROPERTY, null) == null) {
      // Matching by position: extra saved entries, or result types without an entry, are skipped.
      for (int i=0;i<_resultTypes.length && i<resultTypeElementList.size();i++) {
        Element resultTypeElement = (Element) resultTypeElementList.get(i);
        _resultTypes[i].unmarshal(resultTypeElement);
      }
    }
    else {
      for (int i=0;i<resultTypeElementList.size();i++) {
        Element resultTypeElement =  (Element) resultTypeElementList.get(i);
        String type = JDOMUtils.getAttribute(resultTypeElement, RESULT_CATEGORY_PROPERTY, "");
        for (int resultTypeI=0;resultTypeI<_resultTypes.length;resultTypeI++) {
          // Each entry goes to the first result type with the same category; entries whose
          // category matches none are ignored.
          if (_resultTypes[resultTypeI].getResultType().getCategory().equals(type)) {
            _resultTypes[resultTypeI].unmarshal(resultTypeElement);
            break;
          }
        }
      }
    }
  }

  public void dispose() {
    Database db = getDatabase();
    if (db != null) {
      db.removeDatabaseListener(this);
    }
  }
  
  /**
   * Clones the appearance map.
   */
  public Object clone() {
    try {
      // super.clone is shallow: the clone shares the weak reference and, until it is replaced
      // below, the settings array.
      AppearanceMapImpl clone = (AppearanceMapImpl) super.clone();
      
      /* Register the clone with the database */
      Database db = clone.getDatabase();
      if (db != null) {
        // The clone listens on its own so its maps follow field changes independently of the
        // original.
        db.addDatabaseListener(clone);
      }
      
      /* Do a deep clone of the resultTypes array */
      clone._resultTypes = new ResultTypeSettings[_resultTypes.length];
      for (int i=0;i<clone._resultTypes.length;i++) {
        // Built with clone.new so each settings object's outer instance is the clone.
        clone._resultTypes[i] = clone.new ResultTypeSettings(_resultTypes[i]);
      }
      
      return clone;
    }
    catch (CloneNotSupportedException e) {
      InternalError error = new InternalError("this should never happen");
      error.initCause(e);
      throw error;
    }
  }
  
  /**
   * After fields are removed or inserted the maps are shifted to follow their fields.
   * After fields are modified, maps that are no longer compatible with the field
   * are removed and the others get the new field information.
   */
  public void fieldsChanged(DatabaseEvent e) {
    Database database = e.getDatabase();
    if (e.getType() == DatabaseEvent.DELETE) { // fields removed
      IntegerCollection fieldIndices = e.getFieldIndices();
      // Indices are handled from last to first so handling one deletion does not shift a lower
      // index still to be processed. Example: with deletions at 1 and 3, handling 3 first leaves
      // field 1 where it was.
      for (int i=fieldIndices.size()-1;i>=0;i--) {
        for (int resultTypeIndex=0;resultTypeIndex<_resultTypes.length;resultTypeIndex++) {
          _resultTypes[resultTypeIndex].fieldDeleted(database, fieldIndices.get(i));
        }
      }
    }
    else if(e.getType() == DatabaseEvent.INSERT) { // fields inserted
      IntegerCollection fieldIndices = e.getFieldIndices();
      // Indices are handled in ascending order, and each insertion shifts the maps at and above it
      // before the next is handled.
      for (int i=0;i<fieldIndices.size();i++) {
        for (int resultTypeIndex=0;resultTypeIndex<_resultTypes.length;resultTypeIndex++) {
          _resultTypes[resultTypeIndex].fieldInserted(database, fieldIndices.get(i));
        }
      }
    }
    else if (e.getType() == DatabaseEvent.UPDATE) { // fields modified
      IntegerCollection fieldIndices = e.getFieldIndices();
      for (int i=0;i<fieldIndices.size();i++) {
        int index = fieldIndices.get(i);
        // Statistics are computed at most once per field and shared by every result type that has
        // a map for it.
        FieldStatistics fieldStatistics = null;
        for (int resultTypeIndex=0;resultTypeIndex<_resultTypes.length;resultTypeIndex++) {
          DataMap exsistingMap = _resultTypes[resultTypeIndex].getMap(index, false);
          if (exsistingMap != null) {
            FieldInformation info = database.getFieldInformation(index);
            // An incompatible map is removed rather than adjusted; the next getMap with create
            // builds a fresh one from MapFactory.
            if (!MapFactory.isMapCompatable(exsistingMap, info)) {
              _resultTypes[resultTypeIndex].setMap(index, null);
            }
            else {
              if  (fieldStatistics == null) {
                fieldStatistics = StatsFactory.getFieldStatistics(database, index);
              }
              exsistingMap.setFieldInformation(info, fieldStatistics);
            }
          }
        }
      }
    }
  }
  
  /**
   * If the values of a field change then the affected maps need to be regenerated
   * this can be done through a call to their setFieldInformation method.
   */
  public void recordsChanged(DatabaseEvent e) {
    Database database = e.getDatabase();
    IntegerCollection fieldIndices = e.getFieldIndices();
    // an event without field indices affects all fields
    if (fieldIndices.size() == 0) {
      // An event that names no fields is treated as touching every field of the database.
      fieldIndices = new DatabaseCollection.AllFields(database);
    }
    for (int i=0;i<fieldIndices.size();i++) {
      int index = fieldIndices.get(i);
      FieldStatistics fieldStatistics = null;
      for (int resultTypeIndex=0;resultTypeIndex<_resultTypes.length;resultTypeIndex++) {
        DataMap exsistingMap = _resultTypes[resultTypeIndex].getMap(index, false);
        if (exsistingMap != null) {
          // Statistics are fetched only when some result type has a map for this field, and then
          // reused for the remaining types.
          if (fieldStatistics == null) {
            fieldStatistics = StatsFactory.getFieldStatistics(database, index);
          }
          exsistingMap.setFieldInformation(database.getFieldInformation(index), fieldStatistics);
        }
      }
    }
  }
  
}
