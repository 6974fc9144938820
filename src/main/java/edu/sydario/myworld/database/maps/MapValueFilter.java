/*
 * Turns a map value into the value to use; PASSTHRU is a shared filter returning its input
 * unchanged.
 */
package edu.sydario.myworld.database.maps;

public interface MapValueFilter
{
	public Object filter(Object value);

	public static final MapValueFilter PASSTHRU = new PassThru();


	public final static class PassThru
			implements MapValueFilter
	{
		public Object filter(Object value) {
			return (value);
		}
	}
}
