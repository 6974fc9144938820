package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.NonnegativeIntegerSet;
import edu.sydario.myworld.util.worker.ThreadedWorker;

/**
 * The worker used to create a selection membership field.
 */
public class SelectionMembershipWorker
  extends      ThreadedWorker {

  /** The selection source from which the attribute field is created. */
  private final Selection      _selection;
  /** The attributes for the new field. */
  private final FieldInformation _fieldInformation;
  /** The value assigned to records that are selected. */
  private final Object           _memberValue;
  /** The value assigned to records that are not members. */
  private final Object           _nonmemberValue;


  /**
   * Sole constructor.
   * @param fieldName       the name of the new attribute field
   * @param selection       the selection used to generate the new field
   * @param valueType       the type of attribute field to create
   * @param memberValue     the field value for selected records
   * @param nonmemberValue  the field value for non-selected records
   */
  public SelectionMembershipWorker(String fieldName, Selection selection,
                                   FieldType valueType, Object memberValue,
                                   Object nonmemberValue) {
    _selection = selection;
    // The field takes the type chosen in the panel and the OTHER category.
    _fieldInformation = new FieldInformationImpl(fieldName, valueType, null, FieldInformation.OTHER_CATEGORY,
                                                 new Float(Float.NaN));
    _memberValue = memberValue;
    _nonmemberValue = nonmemberValue;
  }


  public Object construct()
    throws InterruptedException {

    // Every record of the layer gets a value, not just the selected ones. A layer with zero
    // records yields an empty array.
    int recordCount = _selection.getLayer().getRecordCount();
    getStatus().setTotalTaskLength(recordCount);
    NonnegativeIntegerSet records = _selection.getRecordSet();
    Object[] fieldValues = new Object[recordCount];

    for (int recordIndex = 0; recordIndex < recordCount; ++recordIndex) {
      // The same member or nonmember object is shared by every record that gets it. Set entries at
      // or above recordCount are never looked at.
      if (records.contains(recordIndex)) {
        fieldValues[recordIndex] = _memberValue;
      }
      else {
        fieldValues[recordIndex] = _nonmemberValue;
      }
    }

    FieldResult fieldResult = new FieldResult(_fieldInformation, fieldValues);
    // The single new field is returned for the selection's layer.
    return new FieldsResult(_selection.getLayer(), new FieldResult[] { fieldResult });
  }
}
