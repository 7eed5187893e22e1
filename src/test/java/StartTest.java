/*
 * Checks that loading ends on the main menu with five items, that the title tune plays, and that
 * menuStart's frame changes, which shows the menu is being drawn.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest extends GameTestBase {
    @Test
    public void loadingEndsOnTheMainMenuWithTheTitleTune() {
        assertSame(game.mainScreen, game.currentScreen);
        assertEquals(5, game.mainScreen.items.size());
        waitFor("the title tune", () -> SoundManager.titlePlayer.getState() == Player.STARTED);
        int frame = HMCanvas.menuStart.frame;
        waitFor("the menu to be drawn", () -> HMCanvas.menuStart.frame != frame);
    }
}
