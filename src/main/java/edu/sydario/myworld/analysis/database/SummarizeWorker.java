/*
 * Runs in the background to build a new database with one record per distinct value of the summary
 * field among the selected source records. Its columns are the summary field itself, a record
 * count, and one column per field summary operation. Selected records are grouped by the value's
 * position in the field's categorical statistics, and each group yields a row whose summary values
 * are computed from that group's record indices.
 */
package edu.sydario.myworld.analysis.database;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.stats.CategoricalFieldStatistics;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.database.summary.FieldSummaryOperation;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.util.List;

public class SummarizeWorker extends ThreadedWorker
   {
// ------------------------------ FIELDS ------------------------------
   private final Database _source;
   /**
    * Record indices of the source that are grouped; values are read from _source at these indices.
    */
   private final IntegerCollection _sourceRecords;
   private final String _name;
   private final String _description;
   private final int _summaryFieldIndex;
   private final FieldSummaryOperation[] _fieldSummaries;


// --------------------------- CONSTRUCTORS ---------------------------
   public SummarizeWorker(final SelectionSource source, final String name, final String description,
                          final int summaryFieldIndex, final FieldSummaryOperation[] fieldSummaries)
      {
      _source = source.getLayer();
      _sourceRecords = source.getRecords();
      _name = name;
      _description = description;
      _summaryFieldIndex = summaryFieldIndex;
      _fieldSummaries = fieldSummaries;
      }

// ------------------------ OTHER METHODS ------------------------
   public Object construct() throws InterruptedException
      {
      // Two fixed columns plus one per summary: with 3 summaries the new database has 5 fields.
      final FieldInformation[] newFields = new FieldInformation[2 + _fieldSummaries.length];
      // The key column copies the summary field's information so it keeps that field's
      // description.
      newFields[0] = new FieldInformationImpl(_source.getFieldInformation(_summaryFieldIndex));
      newFields[1] = new FieldInformationImpl(
            I18n.getString("createdatabase.summarize.fieldname.count"),
            FieldType.NUMBER
            );
      for (int i = 2; i < newFields.length; ++i)
         {
         final FieldSummaryOperation fieldSummary = _fieldSummaries[i - 2];
         final FieldInformation source = _source.getFieldInformation(fieldSummary.getFieldIndex());
         // The column name is formatted from the source field's name and the summary operation,
         // and the source field's type, units and category are carried over.
         newFields[i] = new FieldInformationImpl(
               I18n.getString("createdatabase.summarize.fieldname.summarizefield",
                              source.getName(), fieldSummary.getSummaryOperation()),
               source.getType(), source.getUnits(), source.getCategory()
               );
         }
      final DatabaseResult newDatabase = new DatabaseResult(_name, _description, newFields);

      // The cast relies on the summary field producing categorical statistics, which fits the
      // non-numeric fields the panel offers.
      final CategoricalFieldStatistics stats = (CategoricalFieldStatistics)
            StatsFactory.getFieldStatistics(_source, _summaryFieldIndex, _sourceRecords);
      // One group per statistics value, plus a leading slot 0.
      final IntegerList[] selectedRecords = new IntegerList[stats.size() + 1];
      for (int i = 0; i < selectedRecords.length; ++i)
         selectedRecords[i] = new IntegerList();

      for (int i = 0; i < _sourceRecords.size(); ++i)
         selectedRecords[stats.indexOf(_source.getValue(_summaryFieldIndex, _sourceRecords.get(i))) + 1].add(_sourceRecords.get(i));

      // Progress counts every slot, including empty ones, so it reaches the total when the loop
      // ends.
      getStatus().setTotalTaskLength(selectedRecords.length);
      for (int category = 0; category < selectedRecords.length; ++category)
         {
         // Empty groups produce no row, so the result has no null-key row unless some record
         // landed in slot 0.
         if (selectedRecords[category].size() > 0)
            {
            final List newRecord = new MyArrayList(newFields.length);
            // Slot 0 gets a null key; any other slot maps back to the statistics value at category
            // - 1.
            newRecord.add(category == 0 ? null : stats.getValueAt(category - 1));
            newRecord.add(new Integer(selectedRecords[category].size()));
            for (int f = 0; f < _fieldSummaries.length; ++f)
               newRecord.add(_fieldSummaries[f].summarize(selectedRecords[category]));
            newDatabase.addRecord(newRecord);
            }
         getStatus().incrementCompletedLength();
         }
      return newDatabase;
      }
   }
