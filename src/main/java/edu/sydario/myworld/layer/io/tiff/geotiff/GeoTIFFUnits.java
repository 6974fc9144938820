/*
 * Translates between integer GeoTIFF unit codes and the program's shared Unit constants, in both
 * directions, without keeping any state. getUnits decodes a code read from a file into a
 * LinearUnit or AngularUnit, and getCode encodes a Unit back into its code. Every code that has a
 * case in getUnits comes back unchanged from getCode after decoding; for example, 9102 decodes to
 * AngularUnit.DEGREE and encodes back to 9102.
 */
package edu.sydario.myworld.layer.io.tiff.geotiff;

import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;

/**************************************************************************************************
 * The units that are allowed to be encoded in GeoTIFF.
 */
class GeoTIFFUnits {

    /**
     * Linear unit codes run contiguously from 9001 to 9015, and getUnits maps each one to a
     * LinearUnit constant.
     */
    public static final int Linear_Meter = 9001;
    public static final int Linear_Foot = 9002;
    public static final int Linear_Foot_US_Survey = 9003;
    public static final int Linear_Foot_Modified_American = 9004;
    public static final int Linear_Foot_Clarke = 9005;
    public static final int Linear_Foot_Indian = 9006;
    public static final int Linear_Link = 9007;
    public static final int Linear_Link_Benoit = 9008;
    public static final int Linear_Link_Sears = 9009;
    public static final int Linear_Chain_Benoit = 9010;
    public static final int Linear_Chain_Sears = 9011;
    public static final int Linear_Yard_Sears = 9012;
    public static final int Linear_Yard_Indian = 9013;
    public static final int Linear_Fathom = 9014;
    public static final int Linear_Mile_International_Nautical = 9015;
    /**
     * Angular unit codes run from 9101 to 9108, each paired with an AngularUnit constant by
     * getUnits and getCode, apart from the hemisphere variant below.
     */
    public static final int Angular_Radian = 9101;
    public static final int Angular_Degree = 9102;
    public static final int Angular_Arc_Minute = 9103;
    public static final int Angular_Arc_Second = 9104;
    public static final int Angular_Grad = 9105;
    public static final int Angular_Gon = 9106;
    public static final int Angular_DMS = 9107;
    /**
     * No case in getUnits handles this code, so decoding 9108 reaches the default branch and
     * throws, and getCode never returns it.
     */
    public static final int Angular_DMS_Hemisphere = 9108;

    /**
     * Each case returns a shared constant instance rather than a new object, which is what lets
     * getCode recognise the result by reference.
     */
    public static Unit getUnits(int code) throws FileFormatException {
        switch (code) {
        case Linear_Meter:
            return LinearUnit.METER;
        case Linear_Foot:
            return LinearUnit.FOOT;
        case Linear_Foot_US_Survey:
            return LinearUnit.FOOT_US_SURVEY;
        case Linear_Foot_Modified_American:
            return LinearUnit.FOOT_MODIFIED_AMERICAN;
        case Linear_Foot_Clarke:
            return LinearUnit.FOOT_CLARKE;
        case Linear_Foot_Indian:
            return LinearUnit.FOOT_INDIAN;
        case Linear_Link:
            return LinearUnit.LINK;
        case Linear_Link_Benoit:
            return LinearUnit.LINK_BENOIT;
        case Linear_Link_Sears:
            return LinearUnit.LINK_SEARS;
        case Linear_Chain_Benoit:
            return LinearUnit.CHAIN_BENOIT;
        case Linear_Chain_Sears:
            return LinearUnit.CHAIN_SEARS;
        case Linear_Yard_Sears:
            return LinearUnit.YARD_SEARS;
        case Linear_Yard_Indian:
            return LinearUnit.YARD_INDIAN;
        case Linear_Fathom:
            return LinearUnit.FATHOM;
        case Linear_Mile_International_Nautical:
            return LinearUnit.NAUTICAL_MILE;
        case Angular_Radian:
            return AngularUnit.RADIAN;
        case Angular_Degree:
            return AngularUnit.DEGREE;
        case Angular_Arc_Minute:
            return AngularUnit.ARC_MINUTE;
        case Angular_Arc_Second:
            return AngularUnit.ARC_SECOND;
        case Angular_Grad:
            return AngularUnit.GRAD;
        case Angular_Gon:
            return AngularUnit.GON;
        case Angular_DMS:
            return AngularUnit.DMS;
        // Any code outside the cases, including 0, negative values and gaps between the two ranges
        // such as 9050, is reported as a FileFormatException, so a bad unit key surfaces as a file
        // format problem.
        default:
            throw new FileFormatException("invalid or unsupported units: " + code);
        }
    }

    /**
     * Inverse of getUnits: tests the argument against each supported constant in the same order as
     * the switch and returns the code of the first match.
     */
    public static int getCode(Unit u) {
        // Comparison is by reference, so a Unit that is a separate instance from these constants
        // does not match, even if it describes the same unit, and falls through to the exception.
        if (u == LinearUnit.METER) {
            return Linear_Meter;
        } else if (u == LinearUnit.FOOT) {
            return Linear_Foot;
        } else if (u == LinearUnit.FOOT_US_SURVEY) {
            return Linear_Foot_US_Survey;
        } else if (u == LinearUnit.FOOT_MODIFIED_AMERICAN) {
            return Linear_Foot_Modified_American;
        } else if (u == LinearUnit.FOOT_CLARKE) {
            return Linear_Foot_Clarke;
        } else if (u == LinearUnit.FOOT_INDIAN) {
            return Linear_Foot_Indian;
        } else if (u == LinearUnit.LINK) {
            return Linear_Link;
        } else if (u == LinearUnit.LINK_BENOIT) {
            return Linear_Link_Benoit;
        } else if (u == LinearUnit.LINK_SEARS) {
            return Linear_Link_Sears;
        } else if (u == LinearUnit.CHAIN_BENOIT) {
            return Linear_Chain_Benoit;
        } else if (u == LinearUnit.CHAIN_SEARS) {
            return Linear_Chain_Sears;
        } else if (u == LinearUnit.YARD_SEARS) {
            return Linear_Yard_Sears;
        } else if (u == LinearUnit.YARD_INDIAN) {
            return Linear_Yard_Indian;
        } else if (u == LinearUnit.FATHOM) {
            return Linear_Fathom;
        } else if (u == LinearUnit.NAUTICAL_MILE) {
            return Linear_Mile_International_Nautical;
        } else if (u == AngularUnit.RADIAN) {
            return Angular_Radian;
        } else if (u == AngularUnit.DEGREE) {
            return Angular_Degree;
        } else if (u == AngularUnit.ARC_MINUTE) {
            return Angular_Arc_Minute;
        } else if (u == AngularUnit.ARC_SECOND) {
            return Angular_Arc_Second;
        } else if (u == AngularUnit.GRAD) {
            return Angular_Grad;
        } else if (u == AngularUnit.GON) {
            return Angular_Gon;
        } else if (u == AngularUnit.DMS) {
            return Angular_DMS;
        } else {
            // Unlike getUnits, an unsupported input here raises the unchecked
            // IllegalArgumentException, so callers need not declare it.
            throw new IllegalArgumentException("unknown units " + u);
        }
    }

}
