package edu.sydario.myworld.database;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.Unit;

import org.jdom.Element;

/** Interface to information about database fields. These are typically used as annotations to database fields. */
 public interface FieldInformation extends Cloneable
{  /** Category name for other */
    /**
     * These names are localized when the interface is loaded, so their text depends on the active
     * locale.
     */
    public static final String OTHER_CATEGORY=I18n.getString("categorylist.category.other");
   /** Category name for physical geography */
    public static final String PHYSICAL_GEOGRAPHY_CATEGORY=I18n.getString("categorylist.category.physicalgeography");

    /**
     * Placeholder field. Its real and effective type are NULL, it has no units and no NaN value,
     * and it coerces values unchanged. marshal adds nothing and unmarshal ignores its input.
     */
    FieldInformation NULL=new FieldInformation()
   {  public String getName()
      {  return I18n.getString("database.nullfield.name");
      }
      
      public FieldType getRealType()
      {  return FieldType.NULL;
      }
      public FieldType getType()
      {  return FieldType.NULL;
      }
      public Object coerce(Object o)
      {  return o;
      }
      public Unit getRealUnits()
      {  return null;
      }
      public Unit getUnits()
      {  return null;
      }
      public String getCategory()
      {  return OTHER_CATEGORY;
      }
      public String getSubcategory()
      {  return "";
      }      
      public boolean isDisplayed()
      {  return true;
      }
      public Number getNaNValue()
      {  return null;
      }
      public DatabaseValueFormat getFormat()
      {  return DatabaseValueFormatList.DEFAULT_FORMAT;
      }
      public ValueType getValueType()
      {  return ValueType.UNKNOWN;
      }
      public Element marshal(Element element)
      {  return element;
      }
      public void unmarshal(Element element)
      {
      }      
      // Returns itself, so NULL stays a single shared instance and callers can test it by
      // identity.
      public Object clone()
      {  return this;
      }
   };               

   /** Return the underlying column name for this field.
       @return the column name
   */
    String getName();

   /** Return the type of objects that should be in this field.
       @return the type
   */
    FieldType getRealType();
   
   /** Return the type of objects that are actually in this field. Normally, this is the same as the
       type returned by getRealType().
       @return the type of the field. 
   */
    FieldType getType();
   
   /** Coerce the object to be the type of this field.
       @param o the object to convert
       @return the converted object
   */
    Object coerce(Object o);
   
   /** Return the units for this field.
       @return the original unit as stored in the database
   */
    Unit getRealUnits();

   /** Return the units for this field.
       @return the unit that is used in display
   */
    Unit getUnits();

   /** Return the category for this field.
       @return the category
   */
    String getCategory();
   
   /** Return the subcategory for this field.
       @return the subcategory
   */
    String getSubcategory();
   
   /** Return if the field is displayed or not. Only displayed fields are shown in facts tables.
       @return true if the field is to be shown, false otherwise.
   */
    boolean isDisplayed();

   /** Return the Not-a-Number value for this field.
       @return NaN value or null if there isn't one
   */
    Number getNaNValue();
   
   /** Return the DatabaseValueFormat for this field.
       @return the format for this field
   */
    DatabaseValueFormat getFormat();
   
   /** Return the value type for this field.
       @return the value type for this field
   */
    ValueType getValueType();

   /** Marshal this field information.
       @param element the parent Element
       @return the parent element
   */
    Element marshal(Element element);
   
   /** Unmarshal this field information.
       @param element the element
   */
    void unmarshal(Element element);
   
   /** Clone this object
       @return a cloned version of this object
   */
    Object clone();
}
