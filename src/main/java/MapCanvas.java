/*
 * Shows the city map on a canvas in map coordinates, which are unsigned 16-bit values from 0 to
 * 65535. At zoom 0 the whole range fits the smaller side of the screen, and each zoom step doubles
 * the scale. paint visits only the grid cells of `main` that cover the visible area and draws the
 * segments whose level the current zoom allows. It then draws the selected street in red on top.
 * Arrow keys pan the view, commands change zoom or open other screens, and selectStreet moves and
 * zooms the view onto one street.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MapCanvas extends Canvas implements CommandListener {
    MobileMap main;

    static final int MAX_ZOOM = 6;

    int cx, cy;     // центр экрана в координатах карты
    int zoom;       // 0 - общий план, каждый шаг увеличивает вдвое
    Street selected; // отмеченная улица или null
    /**
     * Incremented on each paint; a segment stamped with the current value is skipped, so a segment
     * stored in several cells is drawn once.
     */
    short marker;   // номер перерисовки, чтобы рисовать отрезок один раз

    MapCanvas(MobileMap main) {
        this.main = main;
        addCommand(MobileMap.QUIT_CMD);
        addCommand(MobileMap.SEARCH_CMD);
        addCommand(MobileMap.OBJECTS_CMD);
        addCommand(MobileMap.ZOOM_IN_CMD);
        addCommand(MobileMap.ZOOM_OUT_CMD);
        addCommand(MobileMap.RESET_CMD);
        addCommand(MobileMap.HELP_CMD);
        addCommand(MobileMap.ABOUT_CMD);
        setCommandListener(this);
        reset();
        // reset runs before the canvas becomes current, so the first paint shows the general plan.
        Display.getDisplay(main).setCurrent(this);
    }

    // Общий план: весь город в центре экрана
    void reset() {
        cx = cy = 1 << 15;
        zoom = 0;
    }

    // Экранная координата точки карты: весь город занимает меньшую сторону экрана
    int toScreen(short v, int center, int size) {
        // The shift binds after the multiplication, so this is (v - center) * side >> (16 - zoom).
        // With side 240, zoom 0, v = 0 and center 32768 it gives -120 + 120 = 0, the left edge.
        return (((v & 0xFFFF) - center) * Math.min(getWidth(), getHeight()) >> 16 - zoom) + size / 2;
    }

    int toCell(int v) {
        // The clamp keeps indexes inside the grid even when the centre has been panned off the map
        // or is negative.
        return Math.max(0, Math.min(MobileMap.N_CELLS - 1, v >> 16 - MobileMap.CELL_BITS));
    }

    void drawSegment(Graphics g, Segment s) {
        int w = getWidth(), h = getHeight();
        for (int k = 1; k < s.x.length; k++) {
            g.drawLine(toScreen(s.x[k - 1], cx, w), toScreen(s.y[k - 1], cy, h),
                       toScreen(s.x[k], cx, w), toScreen(s.y[k], cy, h));
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        marker++;
        // половина видимой области в координатах карты
        int side = Math.min(w, h);
        // Half the visible width and height in map units. At zoom 0 with a 240×320 screen this
        // gives 32768 and 43690.
        int halfW = (w << 15 - zoom) / side, halfH = (h << 15 - zoom) / side;
        for (int i = toCell(cx - halfW); i <= toCell(cx + halfW); i++) {
            for (int j = toCell(cy - halfH); j <= toCell(cy + halfH); j++) {
                Segment[] cell = main.cells[i][j];
                for (int k = 0; k < cell.length; k++) {
                    Segment s = cell[k];
                    // Segments with a higher level appear only once the zoom reaches that level.
                    if (s.marker != marker && s.level <= zoom) {
                        s.marker = marker;
                        drawSegment(g, s);
                    }
                }
            }
        }
        // The selected street is drawn whole after the grid pass, whatever the segment levels and
        // the visible cells.
        if (selected != null) {
            g.setColor(0xFF0000);
            for (int k = 0; k < selected.segments.length; k++) {
                drawSegment(g, selected.segments[k]);
            }
        }
    }

    // Отметить улицу и показать её целиком; -1 - ничего не отмечать
    void selectStreet(int index) {
        // A negative index clears the mark but keeps the current view.
        selected = index < 0 ? null : main.streets[index];
        if (selected != null) {
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (int i = 0; i < selected.segments.length; i++) {
                Segment s = selected.segments[i];
                for (int k = 0; k < s.x.length; k++) {
                    minX = Math.min(minX, s.x[k] & 0xFFFF);
                    maxX = Math.max(maxX, s.x[k] & 0xFFFF);
                    minY = Math.min(minY, s.y[k] & 0xFFFF);
                    maxY = Math.max(maxY, s.y[k] & 0xFFFF);
                }
            }
            cx = (minX + maxX) / 2;
            cy = (minY + maxY) / 2;
            int side = Math.min(getWidth(), getHeight());
            zoom = 0;
            // The test uses shift 15 - zoom, which gives the box's screen size at the next zoom.
            // The loop therefore stops at the largest zoom where the box still fits. For a span of
            // 10000 and side 240: 73 at zoom 0, 146 at zoom 1 and 292 at zoom 2 (too wide), so
            // zoom ends at 2.
            while (zoom < MAX_ZOOM && (maxX - minX) * side >> 15 - zoom <= getWidth()
                    && (maxY - minY) * side >> 15 - zoom <= getHeight()) {
                zoom++;
            }
        }
        repaint();
    }

    protected void keyPressed(int keyCode) {
        // Each zoom halves the step, so the view always moves by a quarter of the smaller screen
        // side (side * 16384 >> 16). Nothing limits cx or cy here; toCell clamps the cells.
        int step = 1 << 14 - zoom; // четверть общего плана при текущем масштабе
        switch (getGameAction(keyCode)) {
        case UP:
            cy -= step;
            break;
        case DOWN:
            cy += step;
            break;
        case LEFT:
            cx -= step;
            break;
        case RIGHT:
            cx += step;
            break;
        default:
            // Keys that are not directions return without a repaint.
            return;
        }
        repaint();
    }

    void showText(String title, String text) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // Without a next screen, the display returns to the previous screen once the alert is
        // dismissed.
        Display.getDisplay(main).setCurrent(alert);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == MobileMap.QUIT_CMD) {
            main.quit();
        } else if (c == MobileMap.SEARCH_CMD) {
            new SearchBox(this);
        } else if (c == MobileMap.OBJECTS_CMD) {
            new StreetList(this);
        } else if (c == MobileMap.HELP_CMD) {
            showText("Помощь", "Стрелки - сдвиг карты.\nУвеличить, Уменьшить - масштаб, "
                + "Общий план - весь город.\nПоиск - улица по первым буквам, "
                + "Объекты - районы и парки: выбранное отмечается на карте.\nВыход - завершить.");
        } else if (c == MobileMap.ABOUT_CMD) {
            showText("О программе", "MobileMap\nКарта города с поиском улиц для телефона.");
        } else {
            if (c == MobileMap.ZOOM_IN_CMD) {
                zoom = Math.min(zoom + 1, MAX_ZOOM);
            } else if (c == MobileMap.ZOOM_OUT_CMD && zoom > 1) {
                zoom--;
            } else { // Общий план, и Уменьшить до него
                reset();
            }
            repaint();
        }
    }
}
