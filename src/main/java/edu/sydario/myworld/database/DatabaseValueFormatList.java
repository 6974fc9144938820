/*
 * A single shared list model holds the formats used to print database values, starting with four
 * built-ins (default, fixed-point decimal, scientific and five-digit zero-padded) and growing as
 * custom patterns are chosen or read back. Each format takes a sequence number from a static
 * counter when it is built, and marshal writes that number with the name and, for decimals, the
 * pattern. unmarshal maps a number within the built-in range back to the built-in instance;
 * otherwise it rebuilds a decimal from its pattern and reuses an equal entry already in the list.
 * The combo box model shows the list plus a trailing entry that prompts for a new pattern, and
 * every add path drops entries the list already contains.
 */
package edu.sydario.myworld.database;

import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.MyArrayListModel;
import edu.sydario.myworld.util.gui.InternalComboBoxModel;
import edu.sydario.myworld.util.window.WindowManager;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdom.Element;

/** A list of formats for printing values from the database. This list remembers the formats
    used and ensures that any format used at one point can always used later.
*/
 public class DatabaseValueFormatList extends MyArrayListModel
{  private static int _valueFormatOrdinal=0;
   public static final String ORDINAL_PROPERTY="valueFormatOrdinal";
   public static final String NAME_PROPERTY="name";
   public static final String PATTERN_PROPERTY="pattern";
   
   private abstract static class DatabaseValueFormatImpl implements DatabaseValueFormat
   {  /** the name of the format */
      private String _name;
      /** ordinal number */
      private int _ordinal;

      /** Constructs a new value format.
          @param name the name of the format (base)
      */
       protected DatabaseValueFormatImpl(String name)
      {  _ordinal=_valueFormatOrdinal++;
         // Static fields initialise in textual order, so DEFAULT_FORMAT gets 0 and the three
         // decimals in BUILT_IN_FORMATS get 1, 2 and 3, matching their array indices. Later
         // formats get higher numbers, and unmarshal only trusts numbers below the built-in count.
         _name=name;
      }

      public abstract String format(Object o);

      public Element marshal(Element target)
      {  target.setAttribute(NAME_PROPERTY,_name);
         target.addContent(JDOMUtils.createElement(ORDINAL_PROPERTY,_ordinal));
         return target;
      }

      public String toString()
      {  return _name;
      }

      /**
       * Two formats are equal only when both the sequence number and the name match.
       */
      public boolean equals(Object o)
      {  return (o instanceof DatabaseValueFormatImpl && ((DatabaseValueFormatImpl)o)._ordinal==_ordinal && ((DatabaseValueFormatImpl)o)._name.equals(_name));
      }
   }

   /** A value format that uses a decimal format. */
    public static class Decimal extends DatabaseValueFormatImpl
   {  /** The format being used. */
      private final DecimalFormat _format;

      /** Constructs a new value format.
          @param name the name of the format (base)
          @param format the DecimalFormat pattern to be used for formatting reals
      */
       public Decimal(String name, String format)
      {  super(name);
         _format=new DecimalFormat(format);
      }

      public String format(Object o)
      {  if (o==null) return "";
         // Values that are not numbers, such as strings, are printed with the default format.
         if (!(o instanceof Number)) return DatabaseValueFormatList.DEFAULT_FORMAT.format(o);
         Number n=(Number)o;
         // Integer types are formatted as long, so they never pass through a double.
         if (n instanceof Long || n instanceof Integer) return _format.format(n.longValue());
         // NaN and infinities bypass the pattern and use the localized formatter instead. Floats
         // are tested first so that they are printed as floats.
         if (n instanceof Float && (Float.isNaN(n.floatValue()) || Float.isInfinite(n.floatValue()))) return I18n.format(n.floatValue());
         if (Double.isNaN(n.doubleValue()) || Double.isInfinite(n.doubleValue())) return I18n.format(n.doubleValue());
         return _format.format(n.doubleValue());
      }

      public Element marshal(Element target)
      {  Element e=super.marshal(target);
         e.addContent(JDOMUtils.createElement(PATTERN_PROPERTY,_format.toPattern()));
         return e;
      }

      /**
       * Decimal equality looks only at the pattern. For example, a custom "0.00" and another entry
       * named differently with pattern "0.00" are equal, so the list keeps one entry per pattern.
       */
      public boolean equals(Object o)
      {  return (o instanceof Decimal && ((Decimal)o)._format.toPattern().equals(_format.toPattern()));
      }
   }

   /** The 'format' that uses default formating. */
    public static final DatabaseValueFormat DEFAULT_FORMAT=new DatabaseValueFormatImpl(I18n.getString("database.valueformat.default"))
   {  public String format(Object o)
      {  if (o instanceof HTMLTagValue) return o.toString();
         return I18n.formatObject(o);
      }
   };

   /** Built-in format types. Since these are built-in, they must remain in the same order. */
   private final static DatabaseValueFormat[] BUILT_IN_FORMATS={DEFAULT_FORMAT,new Decimal(I18n.getString("database.valueformat.fixed"),"###############0.###############"),new Decimal(I18n.getString("database.valueformat.scientific"),"0.0###E0"),new Decimal(I18n.getString("database.valueformat.zipcode"),"00000")};
   
   /**
    * Created on the first call to getInstance and reused afterwards.
    */
   private static DatabaseValueFormatList _instance=null;

   /** Return the shared instance of the list. */
    public static DatabaseValueFormatList getInstance()
   {  if (_instance==null) _instance=new DatabaseValueFormatList();
      return _instance;
   }

   /** Constructor. */
   private DatabaseValueFormatList()
   {  super(BUILT_IN_FORMATS);
   }

   /** Return a combo box model with an extra item for entering a custom format.
       @return the combo box model.
   */
    public InternalComboBoxModel getComboBoxModel()
   {  return new ValueFormatComboBoxModel();
   }

   private final static String CUSTOM_FORMAT_ITEM=I18n.getString("database.valueformat.custom");
   /**
    * Listeners are kept in _listeners and attached to the outer list only between addNotify and
    * removeNotify. While hidden, the model therefore adds no listeners to the shared list.
    */
   private class ValueFormatComboBoxModel implements InternalComboBoxModel, ListDataListener
   {  private List _listeners=new MyArrayList(2);
      private Object _selectedItem=null;
      private boolean _displayed=false;

       public ValueFormatComboBoxModel()
      {
      }

      public void addListDataListener(ListDataListener listener)
      {  _listeners.add(listener);
         // If the model is already showing, the new listener must also be attached to the list
         // directly.
         if (_displayed) DatabaseValueFormatList.this.addListDataListener(listener);
      }

      public void removeListDataListener(ListDataListener listener)
      {  _listeners.remove(listener);
         if (_displayed) DatabaseValueFormatList.this.removeListDataListener(listener);
      }

      /**
       * The extra slot holds the custom-format entry.
       */
      public int getSize()
      {  return DatabaseValueFormatList.this.getSize()+1;
      }

      /**
       * The index just past the list holds the custom entry. With only the four built-ins, that is
       * index 4.
       */
      public Object getElementAt(int index)
      {  if (index==DatabaseValueFormatList.this.size()) return CUSTOM_FORMAT_ITEM;
         return DatabaseValueFormatList.this.getElementAt(index);
      }

      public Object getSelectedItem()
      {  return _selectedItem;
      }

      /**
       * The custom entry is recognised by identity with the shared string. It loops on a dialog
       * until the user cancels, which leaves the selection unchanged, or enters a pattern that
       * DecimalFormat accepts. The text serves as both the name and the pattern. An invalid
       * pattern throws in the Decimal constructor, shows an error and asks again.
       */
      public void setSelectedItem(Object item)
      {  if (item==CUSTOM_FORMAT_ITEM)
         {  String value=I18n.getString("database.valueformat.dialog.custom.initialvalue");
            do
            {  Object o=WindowManager.getInstance().showInputDialog(I18n.getString("database.valueformat.dialog.custom.message"),I18n.getString("database.valueformat.dialog.custom.title"),JOptionPane.PLAIN_MESSAGE,null,null,value);
               if (o==null) return;
               try
               {  DatabaseValueFormat format=new Decimal((String)o,(String)o);
                  // If an equal pattern is already listed, nothing is added, but the new object is
                  // still selected and contains still matches it through equals.
                  DatabaseValueFormatList.this.add(format);
                  item=format;
                  break;
               }
               catch (Exception e)
               {  WindowManager.getInstance().showMessageDialog(I18n.getString("database.valueformat.dialog.custominvalid.message",o,e.toString()),I18n.getString("database.valueformat.dialog.custominvalid.title"),JOptionPane.ERROR_MESSAGE);
               }
            }
            while (true);
         }
         _selectedItem=item;
         // A CONTENTS_CHANGED event with indices -1,-1 is how Swing combo boxes learn of a
         // selection change.
         DatabaseValueFormatList.this.fireListData(ListDataEvent.CONTENTS_CHANGED,-1,-1);
      }

      public void addNotify()
      {  DatabaseValueFormatList.this.addListDataListener(this);
         for (int i=0; i<_listeners.size(); i++)
            DatabaseValueFormatList.this.addListDataListener((ListDataListener)_listeners.get(i));
         _displayed=true;
      }

      public void removeNotify()
      {  DatabaseValueFormatList.this.removeListDataListener(this);
         for (int i=0; i<_listeners.size(); i++)
            DatabaseValueFormatList.this.removeListDataListener((ListDataListener)_listeners.get(i));
         _displayed=false;

      }

      public void intervalAdded(ListDataEvent e)
      {
      }

      /**
       * If the selection has gone from the list, it falls back to the first element, the default
       * format. This also happens while nothing is selected, because contains(null) is false.
       */
      public void intervalRemoved(ListDataEvent e)
      {  if (!DatabaseValueFormatList.this.contains(_selectedItem))
         {  _selectedItem=getElementAt(0);
            DatabaseValueFormatList.this.fireListData(ListDataEvent.CONTENTS_CHANGED,-1,-1);
         }
      }

      public void contentsChanged(ListDataEvent e)
      {  // check if the selected item was changed...
         if (!DatabaseValueFormatList.this.contains(_selectedItem))
         {  _selectedItem=getElementAt(0);
            DatabaseValueFormatList.this.fireListData(ListDataEvent.CONTENTS_CHANGED,-1,-1);
         }
      }
   }
   
   /**
    * Matches names ignoring case and returns the first hit, or null when none match. Every element
    * must be a DatabaseValueFormatImpl for the cast to succeed.
    */
   public DatabaseValueFormat find(String name)
   {  for (int i=0; i<size(); i++)
         if (((DatabaseValueFormatImpl)get(i)).toString().equalsIgnoreCase(name)) return (DatabaseValueFormat)get(i);
      return null;               
   }

   /** Unmarshal a value format.
       @param element the element
   */
    public DatabaseValueFormat unmarshal(Element element)
   {  if (element==null) return DEFAULT_FORMAT;
      // -1 when the ordinal child is absent, which skips the built-in lookup.
      int ordinal=JDOMUtils.getChildContentAsint(element,ORDINAL_PROPERTY,-1);
      if (ordinal>=0 && ordinal<BUILT_IN_FORMATS.length) return BUILT_IN_FORMATS[ordinal];
      if (element.getChild(PATTERN_PROPERTY)!=null)
      {  String pattern=element.getChild(PATTERN_PROPERTY).getText();
         // The name attribute falls back to the pattern when it is missing.
         Decimal format=new Decimal(JDOMUtils.getAttribute(element,NAME_PROPERTY,pattern),pattern);
         // Reusing the listed instance means fields that share a pattern share one format object.
         int idx=indexOf(format);
         if (idx>=0) return (DatabaseValueFormat)get(idx);
         add(format);
         return format;
      }
      // An element with neither a built-in ordinal nor a pattern becomes the default format.
      return DEFAULT_FORMAT;
   }

   /**
    * Duplicates, judged by equals, are refused and false is returned.
    */
   public boolean add(Object o)
   {  if (!contains(o)) return super.add(o);
      else return false;
   }

   public void add(int idx, Object o)
   {  if (!contains(o)) super.add(idx,o);
   }

   public boolean addAll(Collection c)
   {  List list=new MyArrayList(c.size());
      for (Iterator it=c.iterator(); it.hasNext(); )
      {  Object o=it.next();
         if (!contains(o)) list.add(o);
      }
      return super.addAll(list);
   }

   public boolean addAll(int idx, Collection c)
   {  List list=new MyArrayList(c.size());
      for (Iterator it=c.iterator(); it.hasNext(); )
      {  Object o=it.next();
         if (!contains(o)) list.add(o);
      }
      return super.addAll(idx,list);
   }

   protected void fireListData(int type, int start, int end)
   {  super.fireListData(type,start,end);
   }
}
