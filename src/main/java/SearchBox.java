/*
 * Prompts for a street-name prefix and opens a StreetList over the matching part of the sorted
 * street array, or returns to the map canvas on Back or an empty entry.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class SearchBox extends TextBox implements CommandListener {
    MapCanvas canvas;

    static final int MAX_ALTERNATIVES = 10;

    SearchBox(MapCanvas canvas) {
        super("Префикс улицы", "", 256, TextField.ANY);
	
        this.canvas = canvas;
        setCommandListener(this);
        addCommand(MobileMap.SEARCH_CMD);
        addCommand(MobileMap.BACK_CMD);

        Display.getDisplay(canvas.main).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == MobileMap.SEARCH_CMD) {
            String prefix = getString();
            if (prefix.equals("")) {
                Display.getDisplay(canvas.main).setCurrent(canvas);
                return;
            }
			prefix = canvas.main.toLowerCaseRUS(prefix);
			int index = canvas.main.findStreet(prefix);
            Street[] streets = canvas.main.streets;
            boolean found = false;
            int i;
            // Names with the prefix form a run starting at index, so the scan stops at the first
            // mismatch after a match. With no match it shows up to ten following names instead,
            // e.g. index 5 gives streets 5 to 14. Matches themselves are not capped.
            for (i = index; i < streets.length; i++) {
                if (streets[i].name.startsWith(prefix)) {
                    found = true;
                } else if (found || i - index >= MAX_ALTERNATIVES) {
                    break;
                }
            }
            new StreetList(canvas, index, i);
        } else {
            Display.getDisplay(canvas.main).setCurrent(canvas);
        }
    }
}
