/*
 * Starts MobileMap once per class in the headless MicroEmulator and keeps the MIDlet, display and
 * canvas in static fields shared by every test. Name ordering runs job1 to job8 in sequence, and
 * each test starts from the state the previous one left. job8 quits the MIDlet, so it has to run
 * last. shown waits for a screen of a given type to become current. ui runs code on the event
 * thread and waits for it. paint renders the canvas off screen so centre and count can inspect the
 * pixels.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// MobileMap as MicroEmulator starts it, one test a job, in the order of the jobs
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MobileMapTest {
    static final int WHITE = 0xFFFFFF, BLACK = 0, RED = 0xFF0000;
    static MobileMap main;
    static Display display;
    static DisplayAccess access;
    static MapCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // This option lets the MIDlet use the test's own classes, which the cast below and the ==
        // checks against the static commands rely on.
        Headless.main(new String[] {"--usesystemclassloader", "MobileMap"});
        main = (MobileMap) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(main);
        access = MIDletBridge.getMIDletAccess(main).getDisplayAccess();
        canvas = shown(MapCanvas.class);
    }

    static <T> T shown(Class<T> type) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, before casting whatever is current.
        for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(50);
        }
        return type.cast(display.getCurrent());
    }

    // on the emulator's event thread, after the events queued before
    static void ui(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the task after the events already queued, so an earlier command has
        // been handled first.
        display.callSerially(() -> { r.run(); done.countDown(); });
        // Fails the test if the task has not run within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static void press(Command c, Displayable d) throws InterruptedException {
        ui(() -> access.commandAction(c, d));
    }

    static int[] paint() throws InterruptedException {
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        ui(() -> canvas.paint(image.getGraphics()));
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // Drops the alpha byte so pixels compare equal to the 24-bit colour constants.
        return Arrays.stream(rgb).map(p -> p & 0xFFFFFF).toArray();
    }

    static int centre(int[] rgb) {
        // The pixel at row h/2, column w/2 of the row-major array.
        return rgb[canvas.getHeight() / 2 * canvas.getWidth() + canvas.getWidth() / 2];
    }

    static long count(int[] rgb, int colour) {
        return Arrays.stream(rgb).filter(p -> p == colour).count();
    }

    @Test
    public void job1StartShowsGeneralPlan() throws Exception {
        assertEquals("берёзовая", main.streets[0].name); // from Windows-1251, lowercased, sorted
        int[] plan = paint();
        assertTrue(count(plan, BLACK) > 0);
        assertEquals(WHITE, centre(plan)); // level-1 Пушкина crosses the centre
    }

    @Test
    public void job2ArrowsMove() throws Exception {
        int[] plan = paint();
        access.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        assertFalse(Arrays.equals(plan, paint()));
        access.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        // RIGHT then LEFT moves the centre by +step and then -step, restoring the picture pixel
        // for pixel.
        assertArrayEquals(plan, paint());
    }

    @Test
    public void job3ZoomShowsFinerLevel() throws Exception {
        int[] plan = paint();
        press(MobileMap.ZOOM_IN_CMD, canvas);
        assertEquals(BLACK, centre(paint()));
        press(MobileMap.ZOOM_OUT_CMD, canvas);
        // The first Zoom out, at zoom 1, resets the view; the second, at zoom 0, resets it again,
        // so the plan matches.
        press(MobileMap.ZOOM_OUT_CMD, canvas);
        assertArrayEquals(plan, paint());
    }

    @Test
    public void job4GeneralPlan() throws Exception {
        int[] plan = paint();
        press(MobileMap.ZOOM_IN_CMD, canvas);
        access.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        // Reset undoes both the zoom and the DOWN shift.
        press(MobileMap.RESET_CMD, canvas);
        assertArrayEquals(plan, paint());
    }

    static void search(String prefix) throws InterruptedException {
        press(MobileMap.SEARCH_CMD, canvas);
        SearchBox box = shown(SearchBox.class);
        box.setString(prefix);
        // The same search command on the box confirms the typed prefix.
        press(MobileMap.SEARCH_CMD, box);
    }

    @Test
    public void job5SearchMarksChosenStreet() throws Exception {
        search("Ле");
        List list = shown(StreetList.class);
        assertEquals(4, list.size());
        assertEquals("лесная", list.getString(2));
        list.setSelectedIndex(2, true);
        press(List.SELECT_COMMAND, list);
        assertSame(canvas, shown(MapCanvas.class));
        assertEquals(RED, centre(paint()));
        // An empty prefix returns straight to the map without showing a list.
        search("");
        assertSame(canvas, shown(MapCanvas.class));
        search("лес");
        list = shown(StreetList.class);
        assertEquals(2, list.size());
        press(MobileMap.BACK_CMD, list);
        assertSame(canvas, shown(MapCanvas.class));
        // Back from the list clears the earlier mark.
        assertEquals(0, count(paint(), RED));
        search("я"); // after the last street: an empty list, nothing to mark
        list = shown(StreetList.class);
        assertEquals(0, list.size());
        // Selecting in an empty list marks nothing.
        press(MobileMap.SELECT_CMD, list);
        assertEquals(0, count(paint(), RED));
    }

    @Test
    public void job6ObjectsMarkChosenOne() throws Exception {
        press(MobileMap.OBJECTS_CMD, canvas);
        List list = shown(StreetList.class);
        assertEquals(4, list.size());
        list.setSelectedIndex(2, true);
        press(List.SELECT_COMMAND, list);
        shown(MapCanvas.class);
        assertEquals("парк победы", canvas.selected.name);
        assertTrue(count(paint(), RED) > 0);
        Street[] streets = main.streets;
        // With a single street the objects list is still shown and Back returns to the map. The
        // full array is restored so later tests see the whole city.
        main.streets = new Street[] {streets[0]}; // a map without objects
        press(MobileMap.OBJECTS_CMD, canvas);
        press(MobileMap.BACK_CMD, shown(StreetList.class));
        main.streets = streets;
        assertSame(canvas, shown(MapCanvas.class));
    }

    @Test
    public void job7HelpAndAboutReturnToMap() throws Exception {
        for (Command c : new Command[] {MobileMap.HELP_CMD, MobileMap.ABOUT_CMD}) {
            press(c, canvas);
            Alert alert = shown(Alert.class);
            // Each alert's title has to equal its command's label.
            assertEquals(c.getLabel(), alert.getTitle());
            press(Alert.DISMISS_COMMAND, alert);
            assertSame(canvas, shown(MapCanvas.class));
        }
    }

    @Test
    public void job8Quit() throws Exception {
        press(MobileMap.QUIT_CMD, canvas);
        // After Quit, the MIDlet is no longer the current one.
        assertNotSame(main, MIDletBridge.getCurrentMIDlet());
    }
}
