/*
 * Holds the WMS link file extension and the root element names that distinguish old documents from
 * new ones.
 */
package edu.sydario.myworld.layer.io.wms;

public interface WMSConstants {
    String WMS_FILE_EXTENSION = "wms_xml";
    String OLD_WMS_FILE_DOCTYPE = "wms_xml";
    String NEW_WMS_FILE_DOCTYPE = "wms_xml_2";
}
