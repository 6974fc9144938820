/*
 * Keeps an in-memory database whose fields sit in an array and whose records are lists of values,
 * with one list per record held in a record list. Every change updates that storage first and then
 * reports the kind of change and the affected index to listeners through the DatabaseSupport.
 * Adding or deleting a field also pads or trims each existing record at the same position, so
 * existing values stay aligned with their fields. The permission checks for adding, deleting and
 * editing always return true.
 */
package edu.sydario.myworld.analysis.database;

import edu.sydario.myworld.analysis.AnalysisResult;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.event.DatabaseSupport;
import edu.sydario.myworld.util.MyArrayList;

import java.util.List;

public class DatabaseResult extends AnalysisResult implements Database
   {
// ------------------------------ FIELDS ------------------------------
   /**
    * The name of this database.
    */
   private String _name;
   /**
    * The description of this database.
    */
   private String _description;
   /**
    * The fields in this database.
    */
   private FieldInformation[] _fields;
   /**
    * The records in this database.
    */
   private List _records;
   /**
    * The support for managing listeners.
    */
   private DatabaseSupport _databaseSupport;

// --------------------------- CONSTRUCTORS ---------------------------
   /**
    * Creates a new DatabaseResult.
    */
   public DatabaseResult(final String name, final String description, final FieldInformation[] fields)
      {
      // The fields array is kept as given rather than copied, so setFieldInformation writes into
      // the caller's array until addField or deleteField replaces it with a new one.
      _name = name;
      _description = description;
      _fields = fields;
      // Records start empty; each entry added later is itself a List holding one value per field,
      // indexed by field position.
      _records = new MyArrayList();
      _databaseSupport = new DatabaseSupport(this);
      }

   public String getName()
      {
      return _name;
      }

   public String getDescription()
      {
      return _description;
      }

   public String toString()
      {
      return getName();
      }

   public void addDatabaseListener(final DatabaseListener listener)
      {
      _databaseSupport.addListener(listener);
      }

   public void removeDatabaseListener(final DatabaseListener listener)
      {
      _databaseSupport.removeListener(listener);
      }

   public void setFieldsAreAdjusting(final boolean areAdjusting)
      {
      _databaseSupport.setFieldsAreAdjusting(areAdjusting);
      }

   public void setRecordsAreAdjusting(final boolean areAdjusting)
      {
      _databaseSupport.setRecordsAreAdjusting(areAdjusting);
      }

   public int getFieldCount()
      {
      return _fields.length;
      }

   public FieldInformation getFieldInformation(final int fieldIndex)
      {
      return _fields[fieldIndex];
      }

   public void setFieldInformation(final int fieldIndex, final FieldInformation fieldInformation)
      {
      _fields[fieldIndex] = fieldInformation;
      _databaseSupport.fireFieldChanged(DatabaseEvent.UPDATE, fieldIndex);
      }

   /**
    * Compares each FieldInformation with the tag through its equals method and returns the first
    * matching position, so the result depends on how FieldInformation defines equality; -1 means
    * no field matched.
    */
   public int getFieldIndex(final Object fieldTag)
      {
      for (int i = 0; i < _fields.length; ++i)
         {
         if (_fields[i].equals(fieldTag))
            return i;
         }
      return -1;
      }

   public int addField(final FieldInformation fieldInformation)
      {
      // A new field is always appended, so its index is the old field count: with 3 fields it gets
      // index 3 in a new array of length 4, and the second arraycopy moves zero elements.
      final int fieldIndex = _fields.length;

      final FieldInformation[] newFields = new FieldInformation[_fields.length + 1];
      System.arraycopy(_fields, 0, newFields, 0, fieldIndex);
      System.arraycopy(_fields, fieldIndex, newFields, fieldIndex + 1, _fields.length - fieldIndex);
      newFields[fieldIndex] = fieldInformation;
      // Appends a null to every record so each record gains a slot at the same position as the new
      // last field.
      for (int i = 0; i < _records.size(); ++i)
         {
         ((List) _records.get(i)).add(null);
         }
      // The array is replaced before the event fires so listeners already see the new field count.
      _fields = newFields;
      _databaseSupport.fireFieldChanged(DatabaseEvent.INSERT, fieldIndex);
      return fieldIndex;
      }

   public FieldInformation deleteField(final int fieldIndex)
      {
      final FieldInformation deletedField = _fields[fieldIndex];

      // Example: with 5 fields and fieldIndex 2, positions 0 and 1 are copied as they are,
      // leftoverFieldCount is 5 - 2 - 1 = 2, and old positions 3 and 4 move to 2 and 3.
      final FieldInformation[] newFields = new FieldInformation[_fields.length - 1];
      if (fieldIndex > 0)
         System.arraycopy(_fields, 0, newFields, 0, fieldIndex);
      final int leftoverFieldCount = _fields.length - fieldIndex - 1;
      if (leftoverFieldCount > 0)
         System.arraycopy(_fields, fieldIndex + 1, newFields, fieldIndex, leftoverFieldCount);
      // Removes the value at the deleted field's position from every record, keeping later values
      // aligned with the shifted fields.
      for (int i = 0; i < _records.size(); ++i)
         {
         ((List) _records.get(i)).remove(fieldIndex);
         }
      _fields = newFields;
      _databaseSupport.fireFieldChanged(DatabaseEvent.DELETE, fieldIndex);
      return deletedField;
      }

   public int getRecordCount()
      {
      return _records.size();
      }

   public boolean allowAddRecord()
      {
      return true;
      }

   public int addRecord(final List newRecord)
      {
      // The new record's index is the count before adding, since it goes at the end.
      final int recordIndex = _records.size();
      final List record;
      // With no record given, a record is built with one null per current field.
      if (newRecord == null)
         {
         record = new MyArrayList(_fields.length);
         for (int i = 0; i < _fields.length; ++i)
            {
            record.add(null);
            }
         }
      else
         {
         // A supplied list is stored itself, with no copy and no check of its length against the
         // field count.
         record = newRecord;
         }
      _records.add(record);
      _databaseSupport.fireRecordChanged(DatabaseEvent.INSERT, recordIndex);
      return recordIndex;
      }

   public boolean allowDeleteRecord()
      {
      return true;
      }

   public void deleteRecord(final int recordIndex)
      {
      // Records after recordIndex shift down by one, so their indices change; the event reports
      // the removed index.
      _records.remove(recordIndex);
      _databaseSupport.fireRecordChanged(DatabaseEvent.DELETE, recordIndex);
      }

   public void dispose()
      {
      // nothing to do
      }

// -------------------------- OTHER METHODS --------------------------

   public Object getValue(final int fieldIndex, final int recordIndex)
      {
      // Picks the record list by record index first, then the value inside it by field index.
      return ((List) _records.get(recordIndex)).get(fieldIndex);
      }

   public boolean allowSetValue(final int fieldIndex, final int recordIndex)
      {
      return true;
      }

   public void setValue(final int fieldIndex, final int recordIndex, final Object newValue)
      {
      ((List) _records.get(recordIndex)).set(fieldIndex, newValue);
      // Update events for values carry both the record and the field index, unlike field updates,
      // which carry only the field index.
      _databaseSupport.fireRecordChanged(DatabaseEvent.UPDATE, recordIndex, fieldIndex);
      }
   }
