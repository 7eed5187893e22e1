import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * Runs the real game in MicroEmulator's headless host, in this JVM, with the start's screen size
 * and descriptor. The system class loader lets the tests read the game's own objects. Keys go in
 * through HMCanvas.keyPressed and keyReleased with the phone's key codes.
 */
public abstract class GameTestBase {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * The headless host is started once per JVM; every later test reuses it and only starts the
     * MIDlet again.
     */
    private static boolean hostStarted;
    /**
     * Static, so every test shares one stderr copy; it is reset before each start, so closeGame
     * sees only the current test's output.
     */
    private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();
    protected HaremMonkeyMidlet midlet;
    protected HMCanvas game;

    @Before
    public void startFreshGame() throws Exception {
        // From the second test on, the save left by the test before is dropped. A missing store
        // throws, and that is ignored.
        if (hostStarted) {
            try {
                RecordStore.deleteRecordStore("HMData");
            } catch (Exception noSavedGame) {
            }
        }
        errors.reset();
        startGame();
    }

    /** Starts the game as the emulator does and waits for the main menu. */
    protected void startGame() {
        if (!hostStarted) {
            final PrintStream err = System.err;
            // Copies stderr into the buffer and still prints to the console; autoflush keeps the
            // copy current.
            System.setErr(new PrintStream(new OutputStream() {
                public void write(int b) {
                    errors.write(b);
                    err.write(b);
                }
            }, true));
            // The system class loader puts the game and the tests on the same classes, so fields
            // like game.money are the game's own.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "208", "208",
                    "--propertiesjad", System.getProperty("midlet.descriptor"), "HaremMonkeyMidlet"});
            hostStarted = true;
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor("the game to start", () -> MIDletBridge.getCurrentMIDlet() instanceof HaremMonkeyMidlet);
        midlet = (HaremMonkeyMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.hmc;
        waitState(2);
    }

    /** Quits the game and starts it again with the start's descriptor less one property. */
    protected void restartWithout(String property) throws IOException, ReflectiveOperationException {
        closeGame();
        Path descriptor = Paths.get(System.getProperty("midlet.descriptor"));
        // A temporary copy of the descriptor with every line starting with "property:" dropped.
        Path less = Files.createTempFile("without-" + property, ".jad");
        List<String> lines = Files.readAllLines(descriptor);
        lines.removeIf(line -> line.startsWith(property + ":"));
        Files.write(less, lines);
        // propertiesJad is private in Common. Pointing it at the copy makes the next start read
        // the shortened descriptor.
        Field path = Common.class.getDeclaredField("propertiesJad");
        path.setAccessible(true);
        Object emulator = MIDletBridge.getMicroEmulator();
        path.set(emulator, less.toUri().toString());
        try {
            startGame();
        } finally {
            // Restored even when the start fails, so later tests get the full descriptor.
            path.set(emulator, descriptor.toUri().toString());
        }
    }

    @After
    public void closeGame() {
        // Tests that already quit have stopped the game, so destroyApp is called only while it
        // still runs.
        if (game != null && game.running) {
            midlet.destroyApp(true);
        }
        try {
            // Waits up to 60 s for the game thread, so the next test never overlaps it. join
            // returns after the timeout without failing.
            Field thread = HMCanvas.class.getDeclaredField("gameThread");
            thread.setAccessible(true);
            ((Thread) thread.get(game)).join(60000);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        String printed = errors.toString();
        // Fails the test on any stack trace from paint or on any uncaught thread exception printed
        // during it.
        assertFalse(printed, printed.contains("HMCanvas.paint") || printed.contains("Exception in thread"));
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // Each wait gets 60 s and polls every 2 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + (game == null ? "" : " in state " + state()));
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitState(int state) {
        waitFor("state " + state, () -> state() == state);
    }

    protected int state() {
        return privateInt("screenState");
    }

    protected int privateInt(String name) {
        try {
            Field field = HMCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(game);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** One tap: the game handles the press and then the release. */
    protected void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        // Both flags clear once the game loop has handled the release; waiting keeps two taps from
        // merging into one.
        waitFor("key " + keyCode, () -> !game.keyDown && !game.keyReleasedPending);
    }

    /** Holds a key down until the condition holds, then lets it go. */
    protected void hold(int keyCode, BooleanSupplier until) {
        game.keyPressed(keyCode);
        waitFor("key " + keyCode + " held", until);
        game.keyReleased(keyCode);
        waitFor("key " + keyCode + " released", () -> !game.keyDown && !game.keyReleasedPending);
    }

    /** From the main menu's first item: play, then the table. */
    protected void openTable() {
        press(FIRE);
        press(FIRE);
        waitState(11);
    }

    /** Confirms the bet once the table takes it. */
    protected void startRound() {
        waitFor("the table to take the bet", () -> privateInt("betDelay") > 4);
        press(FIRE);
    }

    /** Waits for the shuffle to end, then picks the ball's cup or the next one. */
    protected void pickCup(boolean right) {
        waitState(17);
        // Cups are numbered 1 to 3, and % 3 + 1 gives the next one: 2 becomes 3, and 3 wraps to 1.
        int cup = right ? game.ballCup : game.ballCup % 3 + 1;
        while (game.selectedCup != cup) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Waits for a swap's slide: the state in which the right soft key forfeits. */
    protected void waitForShuffle() {
        // State 15 with returnState 27 is the slide named above. A forfeit outside it is not
        // tested.
        waitFor("the shuffle", () -> state() == 15 && privateInt("returnState") == 27);
    }
}
