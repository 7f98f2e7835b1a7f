/*
 * Shows a selectable list of street names and reports the chosen street's index to the map canvas
 * before returning to it. One constructor lists a contiguous range of the street array. The other
 * lists up to forty streets of type 7 and keeps their array positions in distrList, since that
 * list is not contiguous.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class StreetList extends List implements CommandListener {
    MapCanvas canvas;
    int index;
    int[] distrList;

    static final int DISTR_MAX_COUNT = 40;

    StreetList(MapCanvas canvas, int from, int till) {
        super("Результат поиска", List.IMPLICIT);
	
        this.canvas = canvas;
        // The range starts at from, so a selected row r maps to street from + r; e.g. with from
        // 12, row 2 is street 14.
        this.index = from;
        Street[] streets = canvas.main.streets;
        for (int i = from; i < till; i++) {
			append(streets[i].name, null);
        }
        setCommandListener(this);
        addCommand(MobileMap.BACK_CMD);
        addCommand(MobileMap.SELECT_CMD);
        Display.getDisplay(canvas.main).setCurrent(this);
    }

    StreetList(MapCanvas canvas) {
        super("Список объектов", List.IMPLICIT);

        this.canvas = canvas;
        this.index = -1;
        this.distrList = new int[DISTR_MAX_COUNT];
	int countDistr = 0;
        for(int i = 0; i < canvas.main.streets.length; i++) {
          if (canvas.main.streets[i].TypeLine == 7) { // only objects of type 7
            if (countDistr < DISTR_MAX_COUNT) {
              append(canvas.main.streets[i].name, null);
              distrList[countDistr++] = i;
            }
          } 
        }
        setCommandListener(this);
        addCommand(MobileMap.BACK_CMD);
        addCommand(MobileMap.SELECT_CMD);
        Display.getDisplay(canvas.main).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (getSelectedIndex() < 0) { // empty list: nothing to mark
          index = -1;
        } else if (index == -1) {
          // index -1 marks the object list: map the selection through distrList
          index = distrList[getSelectedIndex()];
        } else {
          index += getSelectedIndex();
        }
        // Back passes -1 whatever row is selected, as does choosing from an empty list.
        canvas.selectStreet(c == MobileMap.BACK_CMD ? -1 : index);
        Display.getDisplay(canvas.main).setCurrent(canvas);
    }
}
