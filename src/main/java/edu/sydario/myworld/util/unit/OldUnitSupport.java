package edu.sydario.myworld.util.unit;

import edu.sydario.myworld.util.JDOMUtils;

import org.jdom.Element;

/**
 * Utility class for importing old unit data.
 */

public class OldUnitSupport {

  private static final String OLD_ORDINAL_PROPERTY = "unitTypeOrdinal";

//----------------------------------------------------------------------------------------------------

  public static Unit unmarshal(Element container, Unit unit) {
    if (container == null) return unit;
    // -1 is passed as the fallback ordinal, and getUnit maps it to null, so the caller's unit is
    // kept. A null container keeps it too.
    Unit imported = getUnit(JDOMUtils.getChildContentAsint(container, OLD_ORDINAL_PROPERTY, -1));
    return (imported == null) ? unit : imported;
  }

  public static Unit getUnit(int ordinal) {
    // Out-of-range ordinals, -1 included, give null instead of throwing.
    if ((ordinal < 0) || (ordinal >= OLD_UNITS.length)) return null;
    return OLD_UNITS[ordinal];
  }

  public static Element marshal(Unit unit, Element container) {
    container.addContent(JDOMUtils.createElement(OLD_ORDINAL_PROPERTY, getOrdinal(unit)));
    return container;
  }

  public static int getOrdinal(Unit unit) {
    // The first equal entry wins. A unit absent from the table, such as LinearUnit.CHAIN, YARD or
    // INCH, gives -1, which marshal writes and getUnit later reads back as null.
    for (int i = 0; i < OLD_UNITS.length; i++) {
      if (OLD_UNITS[i].equals(unit)) return i;
    }
    return -1;
  }

//----------------------------------------------------------------------------------------------------

  // Maintain this array if we ever change the list of available Unit values.
  // Note: old enumerated values that are still available should remain at their current index.
  private static final Unit[] OLD_UNITS = {
	AngularUnit.RADIAN, 	// 0
	AngularUnit.DEGREE, 	// 1
	LinearUnit.KILOMETER, 	// 2
	LinearUnit.MILE, 		// 3
	LinearUnit.NAUTICAL_MILE, 	// 4
	LinearUnit.METER, 		// 5
	LinearUnit.FOOT, 	// 6
	LinearUnit.FOOT_US_SURVEY, 	// 7
	LinearUnit.FOOT_MODIFIED_AMERICAN, 	// 8
	LinearUnit.FOOT_CLARKE, 	// 9
	LinearUnit.FOOT_INDIAN, 	// 10
	LinearUnit.LINK, 	// 11
	LinearUnit.LINK_BENOIT, 	// 12
	LinearUnit.LINK_SEARS, 	// 13
	LinearUnit.CHAIN_BENOIT, 	// 14
	LinearUnit.CHAIN_SEARS, 	// 15
	LinearUnit.YARD_SEARS, 	// 16
	LinearUnit.YARD_INDIAN, 	// 17
	LinearUnit.FATHOM, 	// 18

	// New ones from now on, please...

	AngularUnit.ARC_MINUTE,		// 19
	AngularUnit.ARC_SECOND,		// 20
	AngularUnit.GRAD			// 21
  };

}
