package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.util.ColorUtils;

import java.awt.Color;

import org.jdom.Element;

/**
 * The appearance map of a database describes how records fields and results appear
 * with respect to resulttypes.  This is done with a map for each result type that a 
 * record value could map to.  This map could be a simple discreet to discreet map
 * or a somehow more interesting and complicated continous data to appearance
 * mapping.
 *
 * Also provide the API for automatically generating legends for the appearance maps.
 *
 */
public interface AppearanceMap extends Cloneable, DatabaseListener {

  /* An option color that signals in the color maps that they 
   * should return their transparent color */
  static final Color TRANSPARENT_COLOR = ColorUtils.TRANSPARENT_COLOR;

  /* Option colors used for selected data */
  static final Color SELECTION_COLOR_1 = new Color(255, 255, 60);
  static final Color SELECTION_COLOR_2 = new Color(255, 60, 255);
  
  /** Returns the number of result types in this AppearanceMap */
  public int getResultTypeCount();
  
  /** Returns the result type at the index.  These result types should be the
   * same each time this AppearanceMap is instantiated for a particular database. */
  public MapResultType getResultType(int resultTypeIndex);
  
  /** The index of the field in the record that this result type is currently
   * set to map from, or -1 if type is set to map from null. */
  public int getSelectedFieldIndex(int resultTypeIndex);
  
  /** Sets the field that maps to result type at resultTypeIndex. */
  public void setSelectedFieldIndex(int resultTypeIndex, int fieldIndex);
  
  /** Returns the DataMap convertion the current selected field to the 
   * current result type at resultTypeIndex. */
  public DataMap getMap(int resultTypeIndex);
  
  /** Returns the DataMap convertion the field at fieldIndex to the 
   * current result type at resultTypeIndex. */
  public DataMap getMap(int resultTypeIndex, int fieldIndex);
  
  /** Returns the DataMap of the first result type instance of this class to map the field
   * at the currently selected index, or null if no such map is present. */
  public DataMap getMap(Class resultTypeClass);
  
  /** Returns the DataMap of the first result type instance of this class to map the field
   * at fieldIndex, or null if no such result type is present. */
  public DataMap getMap(Class resultTypeClass, int fieldIndex);
  
  /**
   * Returns true if the map (if any) for resultTypeIndex to the null field
   * has been modified (ie not automatically set by an AppearanceMapFactory).
   */
  public boolean isNullDataMapModified(int resultTypeIndex);
  
  /** Returns the legend panel for the result type at index.  By the time this 
   * method has finished the panel will have pertinate information about the map
   * that it represents and will recieve updates if there are changes to the map or
   * the information given to the map (the databse or records selected). */
  public AbstractLegendPanel createLegendPanel(int resultTypeIndex);
  
  /** Returns the layout panel for the result type at index.  By the time this 
   * method has finished the panel will be able to represent data from the point
   * of view of the object that created it. */
  public AbstractLayoutPanel createLayoutPanel(int resultTypeIndex);
  
  /**
   * Returns one result per result type for the record, indexed like getResultType. The results
   * array may be filled and returned instead of a new one, so callers should use the returned
   * array.
   */
  public Object[] mapRecordDatum(int recordIndex, Object[] results);
  
  /**
   * Writes the settings of every result type into element and returns it, in a form unmarshal can
   * read back.
   */
  public Element marshal(Element element);
  
  /**
   * Restores settings written by marshal into this map. The map's own result types stay fixed;
   * saved data is matched onto them.
   */
  public void unmarshal(Element element);
  
  /**
   * The copy keeps the same result types and database but has its own settings, so changing one
   * does not change the other.
   */
  public Object clone();
  
  /**
   * Stops this map from receiving database changes. Each instance, clones included, needs its own
   * call.
   */
  public void dispose();
  
}
