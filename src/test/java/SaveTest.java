/*
 * Checks what survives a restart: the game is destroyed, its thread joined and the game started
 * again in the same host, and the saved record decides money, items and the sound choice. Item A's
 * coin count comes back as 5 though it was 2, while item B's 0 is kept; the sound choice of 1
 * returns and leaves the title tune off.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SaveTest extends GameTestBase {
    private void restart() {
        midlet.destroyApp(true);
        closeGame();
        startGame();
    }

    @Test
    public void whatIsSavedOnExitIsReadBackOnTheNextStart() {
        assertEquals(5, game.itemSlotA.count);
        game.itemSlotA.owned = true;
        game.itemSlotA.count = 2;
        game.itemSlotB.count = 0;
        game.money = 1234;
        HMCanvas.menuSound.selectedOption = 1;
        restart();
        assertEquals(1234, game.money);
        assertTrue(game.itemSlotA.owned);
        assertFalse(game.itemSlotB.owned);
        assertEquals(5, game.itemSlotA.count);
        assertEquals(0, game.itemSlotB.count);
        assertEquals(1, HMCanvas.menuSound.selectedOption);
        assertNotEquals(Player.STARTED, SoundManager.titlePlayer.getState());
    }

    @Test
    public void aRecordWithoutTheMarkerKeepsOnlyTheSoundChoice() throws IOException {
        midlet.destroyApp(true);
        closeGame();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A record of two ints and a boolean, written straight to the store, brings back sound
        // choice 1 but leaves money at 300 and no item active.
        out.writeInt(1);
        out.writeInt(9);
        out.writeBoolean(true);
        HaremMonkeyMidlet.writeToRMS(bytes.toByteArray(), "HMData");
        startGame();
        assertEquals(1, HMCanvas.menuSound.selectedOption);
        assertEquals(300, game.money);
        assertFalse(game.hasActiveItem());
    }
}
