package edu.sydario.myworld.database;

import edu.sydario.myworld.DataCategoryList;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.Unit;

import org.jdom.Element;

/** Database field information. Tracks the field name, types, units, category, display flag,
    NaN value, value format and value type.
*/
 public class FieldInformationImpl implements FieldInformation
{  private String _name;
   /**
    * The real type and units describe the stored data. The effective type and display units
    * describe what coerce hands back.
    */
   private FieldType _realType,_effectiveType;
   private Unit _realUnits,_displayUnits;
   private String _category;
   private String _subcategory;
   private boolean _isDisplayed;
   private Number _nanValue;
   private DatabaseValueFormat _format;
   private ValueType _valueType;

   /** Display name property */
   public static final String DISPLAY_NAME_PROPERTY="displayName";
   /** Old units property */
   public static final String OLD_UNITS_PROPERTY="fieldUnits";
   /** Units property */
   public static final String UNITS_PROPERTY="units";
   /** Category property */
   public static final String FIELD_CATEGORY_PROPERTY="fieldCategory";
   /** Subcategory property */
   public static final String FIELD_SUBCATEGORY_PROPERTY="fieldSubategory";
   /** Displayed property */
   public static final String FIELD_DISPLAYED_PROPERTY="fieldDisplayed";
   /** NaN value property */
   public static final String NAN_VALUE_PROPERTY="nanValue";
   /** Effective type property */
   public static final String EFFECTIVE_TYPE_PROPERTY="effectiveType";
   /** Value format property */
   public static final String VALUE_FORMAT_PROPERTY="valueFormat";
   /** Value type property */
   public static final String VALUE_TYPE_PROPERTY="valueType";

   /** Construct a new field information object from an existing object. */
    public FieldInformationImpl(FieldInformation f)
   {  this(f.getName(),f.getRealType(),f.getRealUnits(),f.getCategory(),f.getNaNValue());
      // The chained constructor copies the real type and units. The effective type and display
      // units are then overwritten directly, without the base-unit check in setUnits. The format
      // is shared by reference.
      _effectiveType=f.getType();
      _displayUnits=f.getUnits();
      _subcategory=f.getSubcategory();
      _isDisplayed=f.isDisplayed();
      _format=f.getFormat();
      _valueType=f.getValueType();
   }      
   
   /** Construct a new object with no units.
       @param n the field name
       @param t the field type
   */
    public FieldInformationImpl(String n, FieldType t)
   {  this(n,t,null);
   }

   /** Construct a new object. No NaN value is assumed.
       @param n the field name
       @param t the field type
       @param u the field units (null if no units)
   */
    public FieldInformationImpl(String n, FieldType t, Unit u)
   {  this(n,t,u,OTHER_CATEGORY);
   }

   /** Construct a new object. No NaN value is assumed.
       @param n the field name
       @param t the field type
       @param u the field units (null if no units)
       @param c the field category
   */
    public FieldInformationImpl(String n, FieldType t, Unit u, String c)
   {  this(n,t,u,c,null);
   }

   /** Construct a new object.
       @param n the field name
       @param t the field type
       @param u the field units (null if no units)
       @param c the field category
       @param nan the NaN value (null if none)
   */
    public FieldInformationImpl(String n, FieldType t, Unit u, String c, Number nan)
   {  this._name=n;
      // With both types equal, coerce performs no type conversion until setEffectiveType changes
      // the effective type.
      _realType=_effectiveType=t;
      _realUnits=_displayUnits=u;
      _category=c;
      _subcategory="";
      _isDisplayed=true;
      _nanValue=nan;
      _format=DatabaseValueFormatList.DEFAULT_FORMAT;
      _valueType=ValueType.UNKNOWN;
      // Every category a field uses is registered in the shared DataCategoryList.
      DataCategoryList.getInstance().add(c);
   }

   /** Construct a new object from the marshalled Element.
       @param element the Element containing the marshalled object
   */
    public FieldInformationImpl(Element element)
   {  _name="";
      _category=OTHER_CATEGORY;
      _isDisplayed=true;
      _format=DatabaseValueFormatList.DEFAULT_FORMAT;
      _realType=_effectiveType=FieldType.NULL;
      _valueType=ValueType.UNKNOWN;
      _subcategory="";
      unmarshal(element);
      // Only the effective type is saved, so after loading the real type equals it and coerce does
      // no type conversion.
      _realType = _effectiveType;
   }

   /** Change the name of the field
       @param n the new name
   */
    public void setName(String n)
   {  _name=n;
   }

   /** Change the real type of the field
       @param t the new type
   */
    public void setRealType(FieldType t)
   {  _realType=t;
      // Resets any effective-type override.
      _effectiveType=t;
   }

   /** Change the effective type of the field
       @param t the new effective type
   */
    public void setEffectiveType(FieldType t)
   {  _effectiveType=t;
   }

   /** Change the real units for the field
       @param u the new units (null if no units)
   */
    public void setRealUnits(Unit u)
   {  _realUnits=u;
      // Display units are kept only when both units are non-null and share the same base units
      // (compared by identity). Otherwise they follow the new real units.
      if (_displayUnits==null || _realUnits==null || _displayUnits.getBaseUnits()!=_realUnits.getBaseUnits())
         _displayUnits=u;
   }

   /** Change the units for the field
       @param u the new units (null if no units)
   */
    public void setUnits(Unit u)
   {  if (_realUnits!=null && u!=null && u.getBaseUnits()==_realUnits.getBaseUnits()) _displayUnits=u;
   }

   /** Change the category for this field
       @param c the new category
   */
    public void setCategory(String c)
   {  DataCategoryList.getInstance().add(c);
      // Registered before it is stored, as in the constructors.
      _category=c;
   }

   /** Change the subcategory for this field
       @param c the new subcategory
   */
    public void setSubcategory(String c)
   {  _subcategory=c;
   }
   
   /** Change the display flag for this field
       @param d the flag for display
   */
    public void setDisplayed(boolean d)
   {  _isDisplayed=d;
   }
   
   /** Change the NaN value for this field
       @param nan the NaN value (null for none)
   */
    public void setNaNValue(Number nan)
   {  _nanValue=nan;
   }

   /** Change the format for this field
       @param format the format
   */
    public void setFormat(DatabaseValueFormat format)
   {  _format=format;
   }

   /** Change the value type for this field
       @param vtype the value type
   */
    public void setValueType(ValueType vtype)
   {  _valueType=vtype;
   }

   /**
    * Compares the effective type, not the real type, and accepts any FieldInformation
    * implementation.
    */
   public boolean equals(Object o)
   {  if (o instanceof FieldInformation)
      {  FieldInformation field=(FieldInformation)o;
         return (_name.equals(field.getName())
              && _effectiveType==field.getType()
              && (_realUnits==null?field.getRealUnits()==null:_realUnits.equals(field.getRealUnits()))
              && (_displayUnits==null?field.getUnits()==null:_displayUnits.equals(field.getUnits()))
              && _category.equals(field.getCategory())
              && _subcategory.equals(field.getSubcategory())
              && _isDisplayed==field.isDisplayed()
              && (_nanValue==null?field.getNaNValue()==null:_nanValue.equals(field.getNaNValue()))
              && _format.equals(field.getFormat())
              && _valueType.equals(field.getValueType())
              );
      }
      return false;
   }

   public int hashCode()
   {  return 31*(_name==null?0:_name.hashCode())+(_effectiveType==null?0:_effectiveType.hashCode());
   }

   public String toString()
   {  return getName();
   }

   /** Return the name of this field
       @return the column name
   */
   public String getName()
   {  return _name;
   }

   /** Return the type of this field
       @return the type
   */
   public FieldType getRealType()
   {  return _realType;
   }

   public FieldType getType()
   {  return _effectiveType;
   }

   public Object coerce(Object o)
   {  Object returnValue=o;
      // Type conversion runs only when an effective type differs from the real one, and it uses
      // the field's format.
      if (_realType!=_effectiveType) returnValue=_effectiveType.coerce(o,_format);
      // Unit conversion applies only to NUMBER fields whose two unit references differ.
      if (_effectiveType==FieldType.NUMBER && _displayUnits!=_realUnits)
      {  // do unit conversion
         Number a=(Number)returnValue;
         // Null, NaN, infinite values and the field's NaN sentinel (compared as float) pass
         // through unconverted, so the sentinel remains recognizable.
         if (a!=null && !Float.isNaN(a.floatValue()) && !Float.isInfinite(a.floatValue()) && !Double.isNaN(a.doubleValue()) && !Double.isInfinite(a.doubleValue()) && (_nanValue==null || a.floatValue()!=_nanValue.floatValue()))
         {  double value=_displayUnits.convert(a.doubleValue(),_realUnits);
            // Results within float range become Float. For example, 1e40 exceeds Float.MAX_VALUE
            // (about 3.4e38), so it stays a Double instead of overflowing to infinity.
            if (value>-Float.MAX_VALUE && value<Float.MAX_VALUE) returnValue=new Float((float)value);
            else returnValue=new Double(value);
         }
      }
      return returnValue;
   }

   /** Return the units of this field
       @return the units (null if no units)
   */
   public Unit getRealUnits()
   {  return _realUnits;
   }

   public Unit getUnits()
   {  return _displayUnits;
   }

   /** Return the category of this field
       @return the category
   */
   public String getCategory()
   {  return _category;
   }
   
   public String getSubcategory()
   {  return _subcategory;
   }
   
   public boolean isDisplayed()
   {  return _isDisplayed;
   }

   public Number getNaNValue()
   {  return _nanValue;
   }

   public DatabaseValueFormat getFormat()
   {  return _format;
   }

   public ValueType getValueType()
   {  return _valueType;
   }

   public Element marshal(Element element)
   {  element.addContent(JDOMUtils.createElement(DISPLAY_NAME_PROPERTY,_name));
      // Only one unit is written: the display units if set, otherwise the real units. On load both
      // become that unit.
      if (_displayUnits!=null) element.addContent(_displayUnits.marshal(new Element(UNITS_PROPERTY)));
      else if (_realUnits!=null) element.addContent(_realUnits.marshal(new Element(UNITS_PROPERTY)));
      element.addContent(JDOMUtils.createElement(FIELD_CATEGORY_PROPERTY,_category));
      element.addContent(JDOMUtils.createElement(FIELD_DISPLAYED_PROPERTY,_isDisplayed));
      // Written as a double but read back as a Float.
      if (_nanValue!=null) element.addContent(JDOMUtils.createElement(NAN_VALUE_PROPERTY,_nanValue.doubleValue()));
      element.addContent(_effectiveType.marshal(new Element(EFFECTIVE_TYPE_PROPERTY)));
      element.addContent(_format.marshal(new Element(VALUE_FORMAT_PROPERTY)));
      element.addContent(_valueType.marshal(new Element(VALUE_TYPE_PROPERTY)));
      element.addContent(JDOMUtils.createElement(FIELD_SUBCATEGORY_PROPERTY,_subcategory));
      return element;
   }

   public void unmarshal(Element element)
   {  _name=JDOMUtils.getChildContentAsString(element,DISPLAY_NAME_PROPERTY,_name);
      // The newer units element takes precedence over the older text-only fieldUnits. With neither
      // present, the current real units stay.
      if (element.getChild(UNITS_PROPERTY)!=null) _realUnits=Unit.unmarshal(element.getChild(UNITS_PROPERTY),_realUnits);
      else if (element.getChild(OLD_UNITS_PROPERTY)!=null) _realUnits=Unit.findOrCreate(element.getChild(OLD_UNITS_PROPERTY).getText());
      _displayUnits=_realUnits;
      _category=JDOMUtils.getChildContentAsString(element,FIELD_CATEGORY_PROPERTY,_category);
      DataCategoryList.getInstance().add(_category);
      _isDisplayed=JDOMUtils.getChildContentAsboolean(element,FIELD_DISPLAYED_PROPERTY,_isDisplayed);
      // With no saved value, the current NaN value is kept, narrowed to a Float.
      _nanValue=JDOMUtils.getChildContentAsFloat(element,NAN_VALUE_PROPERTY,_nanValue!=null?new Float(_nanValue.floatValue()):null);
      _effectiveType=FieldType.unmarshal(element.getChild(EFFECTIVE_TYPE_PROPERTY),_realType);
      // Always replaced. A missing element yields DEFAULT_FORMAT, and an unknown pattern is added
      // to the shared list.
      _format=DatabaseValueFormatList.getInstance().unmarshal(element.getChild(VALUE_FORMAT_PROPERTY));
      _valueType=ValueType.unmarshal(element.getChild(VALUE_TYPE_PROPERTY),_valueType);
      _subcategory=JDOMUtils.getChildContentAsString(element,FIELD_SUBCATEGORY_PROPERTY,_subcategory);
   }

   /**
    * Shallow copy: units and format are shared with the original. The interface extends Cloneable,
    * so the catch is not reached.
    */
   public Object clone()
   {  try
      {  return super.clone();
      }
      catch (CloneNotSupportedException ex)
      {  throw (InternalError)new InternalError("this should never happen").initCause(ex);
      }
   }
}
