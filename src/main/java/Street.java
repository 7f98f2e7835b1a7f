public class Street {
	String name;            // name of street
    byte   TypeLine;            // type of street
	/**
	 * Sized from the count in str.map, filled in level order.
	 */
	Segment[] segments;     // set of segments of the street
}
