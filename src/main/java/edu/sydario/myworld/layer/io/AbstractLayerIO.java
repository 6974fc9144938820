/*
 * XML element names shared by layer input and output methods for server and field information.
 */
package edu.sydario.myworld.layer.io;

public abstract class AbstractLayerIO
{

    public static final String SERVER_INFO_PROPERTY = "serverInformation";
    public static final String FIELD_INFORMATION_LIST_PROPERTY = "fieldInformation"; 
    public static final String FIELD_INFORMATION_PROPERTY = "field"; 

}
