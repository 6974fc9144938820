package edu.sydario.myworld.database.maps;

/**
 * Factories are shared by result types and must be immutable, as the MapResultType class comment
 * requires.
 */
public interface MapValueFactory
{
	/** Generates the specified number of values.
	 *
	 */
	public Object[] generate(int count);
	
	/** Returns a Object representing the missing value object.
	 *  Rows with this value are typically not drawn, but other
	 *  attributes such as name are still drawn.
	 *
	 *  @return the Object representing the missing value object
	 */
	public Object getMissingValueValue();

	/** Returns a Object representing values above the maximum.
	 *
	 */
	public Object getPositiveInfinityValue();

	/** Returns a Object representing values below the minimum.
	 *
	 */
	public Object getNegativeInfinityValue();
}
