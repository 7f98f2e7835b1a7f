public class Segment {
	short streetIndex; // index in streets array
	short marker;
	short maxLength;
	byte firstPoint;
    byte level;        // level of this segment
    
    /**
     * Holds unsigned 0..65535 values cast to short; mask with 0xFFFF when reading.
     */
    short x[];         // x-coordinate array
	short y[];         // y-coordinate array
}
