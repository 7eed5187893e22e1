/*
 * Drives the main menu and its screens with key taps on the running game, then checks the selected
 * index, the current screen, the scroll speed, the state and the fields a menu choice changes.
 * Each test starts on a fresh main menu with no saved record, so money begins at 300 and the bet
 * at 50.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameTestBase {
    @Test
    public void selectionWrapsAndASubmenuOpensAndGoesBack() {
        // UP from the first of five items wraps to the last, index 4, and DOWN wraps back to 0.
        press(UP);
        assertEquals(4, game.mainScreen.selectedIndex);
        press(DOWN);
        assertEquals(0, game.mainScreen.selectedIndex);
        press(DOWN);
        press(FIRE);
        assertSame(game.optionsScreen, game.currentScreen);
        // Two DOWNs bring the options list back to index 0, so it wraps after two items.
        press(DOWN);
        press(DOWN);
        assertEquals(0, game.optionsScreen.selectedIndex);
        press(SOFT_RIGHT);
        assertSame(game.mainScreen, game.currentScreen);
    }

    @Test
    public void infoAndHelpTextsScrollAndGoBack() {
        press(UP);
        press(UP);
        press(FIRE);
        waitState(23);
        assertEquals(2, game.introSpeed);
        // Fast down until the version line is on screen.
        hold(DOWN, () -> game.introSpeed == 16 && game.textY < 40);
        // Letting go drops the speed back to 2, and a tap of UP reverses it to -2.
        assertEquals(2, game.introSpeed);
        press(UP);
        assertEquals(-2, game.introSpeed);
        press(SOFT_RIGHT);
        waitState(2);

        // UP then FIRE opens the help screen. From there, FIRE opens one text (state 25), and DOWN
        // then FIRE opens the other (state 26); both return to state 2 with the help screen still
        // current.
        press(UP);
        press(FIRE);
        assertSame(game.helpScreen, game.currentScreen);
        press(FIRE);
        waitState(25);
        press(SOFT_RIGHT);
        waitState(2);
        press(DOWN);
        press(FIRE);
        waitState(26);
        press(FIRE);
        waitState(2);
        assertSame(game.helpScreen, game.currentScreen);
    }

    @Test
    public void exitShowsTheClosingTextAndQuitsWithTheGameSaved() throws IOException {
        // SOFT_RIGHT on the main menu moves the selection to the exit item, index 4, and FIRE then
        // opens state 21; a second SOFT_RIGHT cancels and the game keeps running.
        press(SOFT_RIGHT);
        assertEquals(4, game.mainScreen.selectedIndex);
        press(FIRE);
        waitState(21);
        press(SOFT_RIGHT);
        waitState(2);
        assertTrue(game.running);

        // The money set here must survive the quit: the record is read back once running is false.
        game.money = 777;
        press(UP);
        press(FIRE);
        waitState(21);
        press(FIRE);
        assertTrue(game.exitConfirmed);
        press(DOWN);
        assertEquals(1, game.exitScroll);
        press(SOFT_RIGHT);
        assertFalse(game.running);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(HaremMonkeyMidlet.readFromRMS("HMData")));
        // Skips 33 bytes (4 + 4 + 5 + 20, that is two ints, five bytes and five ints) to reach the
        // int that holds money.
        saved.skipBytes(4 + 4 + 5 + 5 * 4);
        assertEquals(777, saved.readInt());
    }

    @Test
    public void withoutTheLinkOrTheGamesListTheGameStillStartsAndFireQuits() throws Exception {
        // Emulator messages that mention http are collected, because a link request shows up here
        // as one of them.
        List<String> requests = new CopyOnWriteArrayList<String>();
        Message.addListener((level, title, text, error) -> {
            if (text.contains("http")) {
                requests.add(text);
            }
        });
        // Each run drops one property from the descriptor and then quits through the exit screen
        // with FIRE, so the game must start and stop without either property.
        for (String property : new String[] {"WAP", "MoreGames"}) {
            restartWithout(property);
            press(UP);
            press(FIRE);
            waitState(21);
            press(FIRE);
            press(FIRE);
            assertFalse(game.running);
        }
        waitFor("the link", () -> !requests.isEmpty());
        // Across both runs exactly one link is requested, the one asserted below.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).endsWith(" http://localhost/games"));
    }

    @Test
    public void theCheatCodeAddsTenThousandOnlyInOneRun() {
        // With 52 inside the run, money stays at 300; the other five codes, tapped in one run, add
        // 10000.
        for (int key : new int[] {49, 51, 52, 55, 57, 48}) {
            press(key);
        }
        assertEquals(300, game.money);
        for (int key : new int[] {49, 51, 55, 57, 48}) {
            press(key);
        }
        assertEquals(10300, game.money);
    }

    @Test
    public void aNewGameClearsItemsAndMoney() {
        // Money, bet and items are changed first, so the new game confirmed in state 24 has
        // something to reset: money back to 300, the bet to 50, no active item and item C's coins
        // to 5.
        game.money = 5000;
        game.bet = 500;
        game.itemSlotB.owned = true;
        game.itemSlotC.count = 1;
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        waitState(24);
        press(FIRE);
        waitState(2);
        assertSame(game.optionsScreen, game.currentScreen);
        assertEquals(300, game.money);
        assertEquals(50, game.bet);
        assertFalse(game.hasActiveItem());
        assertEquals(5, game.itemSlotC.count);
    }
}
