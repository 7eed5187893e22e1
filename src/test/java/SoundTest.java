/*
 * Checks when the game's players play: the sound option stops and restarts the title tune, a round
 * played with sound off starts no player, and hiding the canvas stops every player until the next
 * key. anyPlayerStarted checks each of the eight players for STARTED.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SoundTest extends GameTestBase {
    private static boolean anyPlayerStarted() {
        Player[] players = {SoundManager.sellPlayer, SoundManager.titlePlayer, SoundManager.buyPlayer,
                SoundManager.losePlayer, SoundManager.undressPlayer, SoundManager.betPlayer,
                SoundManager.winPlayer, SoundManager.bonusPlayer};
        for (Player player : players) {
            if (player.getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theOptionTurnsTheMusicOffAndOn() {
        waitFor("the title tune", () -> SoundManager.titlePlayer.getState() == Player.STARTED);
        // RIGHT sets option 1 and stops the tune, LEFT sets 0 and restarts it, and FIRE switches
        // it back to 1.
        press(DOWN);
        press(FIRE);
        press(RIGHT);
        assertEquals(1, HMCanvas.menuSound.selectedOption);
        assertNotEquals(Player.STARTED, SoundManager.titlePlayer.getState());
        press(LEFT);
        assertEquals(0, HMCanvas.menuSound.selectedOption);
        assertEquals(Player.STARTED, SoundManager.titlePlayer.getState());
        press(FIRE);
        assertEquals(1, HMCanvas.menuSound.selectedOption);

        press(SOFT_RIGHT);
        press(UP);
        // A 100 bet won with sound off takes money from 300 to 400, while every player stays idle.
        openTable();
        press(UP);
        startRound();
        pickCup(true);
        waitState(11);
        assertEquals(400, game.money);
        assertEquals(false, anyPlayerStarted());
    }

    @Test
    public void hidingStopsTheMusicAndTheNextKeyStartsIt() {
        waitFor("the title tune", () -> SoundManager.titlePlayer.getState() == Player.STARTED);
        // Showing another screen stops the music; showing the game again does not restart it, but
        // the first key does.
        midlet.display.setCurrent(new Form(""));
        waitFor("the music to stop", () -> !anyPlayerStarted());
        midlet.display.setCurrent(game);
        waitFor("the game to show", () -> game.isShown());
        assertEquals(false, anyPlayerStarted());
        press(DOWN);
        waitFor("the title tune", () -> SoundManager.titlePlayer.getState() == Player.STARTED);
    }
}
