/*
 * Defines ten fixed spatial tests between a feature and a filter feature, each an anonymous
 * subclass whose accept combines MapFeature intersects and contains calls, sometimes guarded by a
 * MapPolygon check or an extents test. Each instance also carries resource keys that I18n resolves
 * into its name and its action, result and short result texts, with the two operand names passed
 * in. ALL_OPERATIONS lists the ten in declaration order for subclasses, and defaultAccept is true
 * for exactly the five negated tests.
 */
package edu.sydario.myworld.analysis;

import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.util.I18n;

/**
 * <p>FeatureOperation represents an operation on two MapFeatures
 * returning a boolean indicating whether the operation succeeded.
 */
public abstract class FeatureOperation {

   /**
    * True when the two features share any part; the feature is the receiver of intersects.
    */
   public static final FeatureOperation INTERSECTING =
      new FeatureOperation(
         false,
         "createselection.feature.operation.intersecting.name",
         "createselection.feature.operation.intersecting.actiondescription",
         "createselection.feature.operation.intersecting.resultdescription",
         "createselection.feature.operation.intersecting.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            return feature.intersects(filter);
         }
      };

   /**
    * Exact negation of INTERSECTING, hence defaultAccept true.
    */
   public static final FeatureOperation NOT_INTERSECTING =
      new FeatureOperation(
         true,
         "createselection.feature.operation.notintersecting.name",
         "createselection.feature.operation.notintersecting.actiondescription",
         "createselection.feature.operation.notintersecting.resultdescription",
         "createselection.feature.operation.notintersecting.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            return !feature.intersects(filter);
         }
      };

   /**
    * The feature must hold the whole filter; the call runs as feature.contains(filter).
    */
   public static final FeatureOperation COMPLETELY_CONTAINING =
      new FeatureOperation(
         false,
         "createselection.feature.operation.completelycontain.name",
         "createselection.feature.operation.completelycontain.actiondescription",
         "createselection.feature.operation.completelycontain.resultdescription",
         "createselection.feature.operation.completelycontain.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            return feature.contains(filter);
         }
      };

   /**
    * Unlike COMPLETELY_CONTAINING this asks only for overlap, behind the MapPolygon guard below.
    */
   public static final FeatureOperation PARTIALLY_CONTAINING =
      new FeatureOperation(
         false,
         "createselection.feature.operation.partiallycontain.name",
         "createselection.feature.operation.partiallycontain.actiondescription",
         "createselection.feature.operation.partiallycontain.resultdescription",
         "createselection.feature.operation.partiallycontain.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            // Only a polygon can partly contain another feature, so a line or point feature is
            // rejected before any geometry test; a polygon then passes whenever it intersects the
            // filter.
            if (!(feature instanceof MapPolygon)) {
               return false;
            }
            return feature.intersects(filter);
         }
      };

   /**
    * Negation of COMPLETELY_CONTAINING: a feature that only partly covers the filter passes.
    */
   public static final FeatureOperation NOT_COMPLETELY_CONTAINING =
      new FeatureOperation(
         true,
         "createselection.feature.operation.notcompletelycontain.name",
         "createselection.feature.operation.notcompletelycontain.actiondescription",
         "createselection.feature.operation.notcompletelycontain.resultdescription",
         "createselection.feature.operation.notcompletelycontain.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            return !feature.contains(filter);
         }
      };

   /**
    * Complement of PARTIALLY_CONTAINING, written as its own body rather than by negating that
    * instance.
    */
   public static final FeatureOperation NOT_CONTAINING =
      new FeatureOperation(
         true,
         "createselection.feature.operation.notpartiallycontain.name",
         "createselection.feature.operation.notpartiallycontain.actiondescription",
         "createselection.feature.operation.notpartiallycontain.resultdescription",
         "createselection.feature.operation.notpartiallycontain.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            // Mirror of the PARTIALLY_CONTAINING guard: any non-polygon feature passes at once.
            // Example: a point feature gives false there and true here.
            if (!(feature instanceof MapPolygon)) {
               return true;
            }
            // When the bounding extents are disjoint the shapes cannot meet, so true is returned
            // without the fuller intersects call; otherwise the result is the negated
            // intersection.
            if (feature.getExtents().intersects(filter.getExtents())) {
               return !feature.intersects(filter);
            } else {
               return true;
            }
         }
      };

   /**
    * Reverses the roles: the filter must wholly contain the feature.
    */
   public static final FeatureOperation COMPLETELY_CONTAINED_BY =
      new FeatureOperation(
         false,
         "createselection.feature.operation.completelycontainedby.name",
         "createselection.feature.operation.completelycontainedby.actiondescription",
         "createselection.feature.operation.completelycontainedby.resultdescription",
         "createselection.feature.operation.completelycontainedby.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            return filter.contains(feature);
         }
      };

   public static final FeatureOperation PARTIALLY_CONTAINED_BY =
      new FeatureOperation(
         false,
         "createselection.feature.operation.partiallycontainedby.name",
         "createselection.feature.operation.partiallycontainedby.actiondescription",
         "createselection.feature.operation.partiallycontainedby.resultdescription",
         "createselection.feature.operation.partiallycontainedby.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            // Same guard as PARTIALLY_CONTAINING but applied to the filter: a non-polygon filter
            // cannot contain anything, so the result is false.
            if (!(filter instanceof MapPolygon)) {
               return false;
            }
            return filter.intersects(feature);
         }
      };

   /**
    * Negation of COMPLETELY_CONTAINED_BY.
    */
   public static final FeatureOperation NOT_COMPLETELY_CONTAINED_BY =
      new FeatureOperation(
         true,
         "createselection.feature.operation.notcompletelycontainedby.name",
         "createselection.feature.operation.notcompletelycontainedby.actiondescription",
         "createselection.feature.operation.notcompletelycontainedby.resultdescription",
         "createselection.feature.operation.notcompletelycontainedby.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            return !filter.contains(feature);
         }
      };

   public static final FeatureOperation NOT_CONTAINED_BY =
      new FeatureOperation(
         true,
         "createselection.feature.operation.notpartiallycontainedby.name",
         "createselection.feature.operation.notpartiallycontainedby.actiondescription",
         "createselection.feature.operation.notpartiallycontainedby.resultdescription",
         "createselection.feature.operation.notpartiallycontainedby.shortresultdescription"
      ) {
         public boolean accept(MapFeature feature, MapFeature filter) {
            // A non-polygon filter gives true, the opposite of PARTIALLY_CONTAINED_BY.
            if (!(filter instanceof MapPolygon)) {
               return true;
            }
            // The extents test skips intersects when the boxes are disjoint; only overlapping
            // boxes need the exact check.
            if (filter.getExtents().intersects(feature.getExtents())) {
               return !filter.intersects(feature);
            } else {
               return true;
            }
         }
      };

   //##########################################################################
   
   protected static final FeatureOperation[] ALL_OPERATIONS = {
      INTERSECTING,
      NOT_INTERSECTING,
      COMPLETELY_CONTAINING,
      PARTIALLY_CONTAINING,
      NOT_COMPLETELY_CONTAINING,
      NOT_CONTAINING,
      COMPLETELY_CONTAINED_BY,
      PARTIALLY_CONTAINED_BY,
      NOT_COMPLETELY_CONTAINED_BY,
      NOT_CONTAINED_BY
   };
   
   //##########################################################################
   
   public final boolean defaultAccept;

   /**
    * These hold resource keys, not display text; each is looked up through I18n on every call
    * rather than once at construction.
    */
   private final String _nameProperty;

   private final String _actionDescriptionProperty;

   private final String _resultDescriptionProperty;

   private final String _shortResultDescriptionProperty;

   //##########################################################################

   protected FeatureOperation(
      boolean defaultAccept,
      String nameProperty,
      String actionDescriptionProperty,
      String resultDescriptionProperty,
      String shortResultDescriptionProperty
   ) {
      // defaultAccept is public and final, so callers read it directly and it cannot change after
      // construction.
      this.defaultAccept = defaultAccept;
      _nameProperty = nameProperty;
      _actionDescriptionProperty = actionDescriptionProperty;
      _resultDescriptionProperty = resultDescriptionProperty;
      _shortResultDescriptionProperty = shortResultDescriptionProperty;
   }
   
   //##########################################################################
   
   public abstract boolean accept(MapFeature feature, MapFeature filter);

   /**
    * Returns the text found for the name key rather than any field value.
    */
   public String toString() {
      return I18n.getString(_nameProperty);
   }

   public String getActionDescription(
      String firstName,
      String secondName
   ) {
      // Both operand names go to I18n with the key, for insertion into the resolved text.
      return I18n.getString(_actionDescriptionProperty, firstName, secondName);
   }

   public String getResultDescription(
      String firstName,
      String secondName
   ) {
      return I18n.getString(_resultDescriptionProperty, firstName, secondName);
   }

   public String getShortResultDescription(
      String firstName,
      String secondName
   ) {
      // Same pattern as the other two descriptions, using the short result key.
      return I18n.getString(
                  _shortResultDescriptionProperty, firstName, secondName);
   }

   //##########################################################################

}
