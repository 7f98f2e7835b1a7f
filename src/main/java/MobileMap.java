/*
 * Loads the street map from bundled resources and starts the map screen. The constructor reads the
 * street table and per-cell segment counts from one resource. It then reads one resource per
 * level, holding each segment's street and points, and files every segment into its street and
 * into each grid cell its bounding box touches. findStreet and toLowerCaseRUS give the search
 * screens lowercase lookups in sorted order.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

public class MobileMap extends MIDlet {
    static final Command QUIT_CMD = new Command("Выход", Command.BACK, 2);
    static final Command BACK_CMD = new Command("Назад", Command.BACK, 2);
    static final Command SEARCH_CMD = new Command("Поиск", Command.SCREEN, 1);
	static final Command OBJECTS_CMD = new Command("Объекты", Command.SCREEN, 1);
    static final Command SELECT_CMD = new Command("Выбрать", Command.SCREEN, 1);
    static final Command ZOOM_IN_CMD = new Command("Увеличить", Command.SCREEN, 2);
    static final Command ZOOM_OUT_CMD = new Command("Уменьшить", Command.SCREEN, 2);
	static final Command RESET_CMD = new Command("Общий план", Command.SCREEN, 2);
    static final Command HELP_CMD = new Command("Помощь", Command.SCREEN, 3);
    static final Command ABOUT_CMD = new Command("О программе", Command.SCREEN, 4);

    static final String MAP_FILE = "/city";
    static final String MAP_FILE_STR = "/str.map";


    // Перевод русских заглавных букв в строчные
    	String toLowerCaseRUS(String str)
	{
		// Shifts only А..Я by the fixed gap to the lowercase block, e.g. 'Б' becomes 'б'; every
		// other character is left as it is.
		char ch[] = str.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			if (ch[i]>='А' && ch[i]<='Я') {
				ch[i] += ('а' - 'А');
			}
		}
        return String.valueOf(ch);
    }
   
	// Двоичный поиск первой улицы, не меньшей префикса
	int findStreet(String prefix) {
		// Lower-bound search: returns the first index whose name is not less than prefix, or
		// streets.length if all names are smaller; e.g. names а, б, в and prefix б give 1. It
		// needs streets in compareTo order.
		int l = 0, r = streets.length;

        while (l < r) {
            int m = (l + r)/2;
            // Поставил нижнее значение от центра списка
            if (prefix.compareTo(streets[m].name) > 0) {
                l = m+1;
            } else {
                r = m;
            }
        }

        return r;
    }

    /**
     * A 16-bit coordinate's top three bits choose one of 8 cells per axis.
     */
    static final int CELL_BITS = 3;
    static final int N_CELLS = 1 << CELL_BITS;

	int nLevels; // number of levels in map
    int[] nLevelSegments; // number of segments on each level
    Street[] streets; // alphabtically sorted streets
    Segment[][][] cells; // set of segments in each cell

    public MobileMap() throws Exception
	{

    // Read order matters: street count, then per street its segment count, name length, name bytes
    // and type, then 64 cell sizes, then the level count.
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(MAP_FILE_STR));
		int nStreets = in.readShort();
		streets = new Street[nStreets];
		for (int i = 0; i < nStreets; i++) {
			Street street = new Street();
			street.segments = new Segment[in.readShort()];
			int len = in.readByte();
			byte[] name_bytes = new byte[len];
			for(int z=0;z<len;z++){
			name_bytes[z] = in.readByte();
			}

			street.TypeLine = in.readByte();

			// Преобразование массива байтов в строку, имя в нижнем регистре
			street.name = toLowerCaseRUS(Locale.decodeString(name_bytes)); 
			streets[i] = street;
			}
			
		// numbers of segments in cells
		cells = new Segment[N_CELLS][N_CELLS][];
		for (int i = 0; i < N_CELLS; i++) {
			for (int j = 0; j < N_CELLS; j++) {
				// Arrays are sized from these counts, so the level files must supply exactly as
				// many segments per cell and per street.
				cells[i][j] = new Segment[in.readShort()];
			}
		}
		nLevels = in.readByte();
        nLevelSegments = new int[nLevels];

        int [][] cellPos = new int[N_CELLS][N_CELLS]; // next free position in cell's array
        short[] segmentPos = new short[nStreets]; // next free position in street's array

		for (int i = 0; i < nLevels; i++) {
			// At i = 0 this closes the street resource, which is fully read by then.
			in.close();
			in = new DataInputStream(getClass().getResourceAsStream(MAP_FILE + i + ".map"));
			int nSegments = in.readShort();
            nLevelSegments[i] = nSegments;
			for (int j = 0; j < nSegments; j++) {
				Segment s = new Segment();
				s.streetIndex = in.readShort();
				streets[s.streetIndex].segments[segmentPos[s.streetIndex]++] = s;
				s.level = (byte)i;
				// Counts and coordinates are read unsigned, so 0..255 points and 0..65535 per
				// axis, stored back into shorts with the same 16 bits.
				int nPoints = in.readByte() & 0xFF;
				s.x = new short[nPoints];
				s.y = new short[nPoints];
				int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
				int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
				for (int k = 0; k < nPoints; k++) {
					int x = in.readShort() & 0xFFFF;
					int y = in.readShort() & 0xFFFF;                    
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                    s.x[k] = (short)x;
					s.y[k] = (short)y;
				}
                // Keeps the top three bits as a cell index 0..7; e.g. x = 36864 gives 36864 >>> 13
                // = 4.
                minX >>>= 16 - CELL_BITS;
				maxX >>>= 16 - CELL_BITS;
				minY >>>= 16 - CELL_BITS;
				maxY >>>= 16 - CELL_BITS;
				// A segment spanning several cells is stored in each of them.
				for (int cx = minX; cx <= maxX; cx++) {
					for (int cy = minY; cy <= maxY; cy++) {
						cells[cx][cy][cellPos[cx][cy]++] = s;
					}
				}
			}
		}
	}

	protected void destroyApp(boolean unconditional) {}  

    protected void pauseApp() {}

	protected void startApp() 
	{	
		new MapCanvas(this);
	}

    public void quit() 
	{
        destroyApp(true);
        notifyDestroyed();
    }
}
