/*
 * Plays whole rounds at the table: it opens the table, sets the bet, lets the cups shuffle and
 * then picks a cup or forfeits with the right soft key, checking money after each outcome. Other
 * tests hold keys on the bet, swap in a counting sound player, or set money and the last win
 * before a round, to check how many swaps run, on which route, and where the ball ends up.
 */
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RoundTest extends GameTestBase {
    @Test
    public void aRightGuessWinsTheBetAWrongOneLosesItAndBackingOutForfeitsIt() {
        // Forfeiting during a swap costs the 50 bet, so 300 becomes 250 in state 31 and then the
        // table returns. With the bet raised to 100, the right cup gives 250 + 100 = 350 and the
        // wrong one gives 350 - 100 = 250.
        openTable();
        startRound();
        waitForShuffle();
        press(SOFT_RIGHT);
        waitState(31);
        assertEquals(250, game.money);
        waitState(11);
        press(UP);
        assertEquals(100, game.bet);
        startRound();
        pickCup(true);
        waitState(11);
        assertEquals(350, game.money);
        startRound();
        pickCup(false);
        waitState(11);
        assertEquals(250, game.money);
    }

    @Test
    public void runningOutOfMoneyRestartsTheTableOrOffersASale() {
        // With 50 money and a 50 bet, a wrong pick leaves 0; state 20 follows, and the table comes
        // back with 100.
        game.money = 50;
        openTable();
        startRound();
        pickCup(false);
        waitState(20);
        assertEquals(0, game.money);
        waitState(11);
        assertEquals(100, game.money);

        // Owning item A changes the outcome: losing all 100 now leads to state 19, where the left
        // soft key opens the item list (state 7) with profit set and item A selected.
        game.itemSlotA.owned = true;
        press(UP);
        assertEquals(100, game.bet);
        startRound();
        waitForShuffle();
        press(SOFT_RIGHT);
        waitState(19);
        assertEquals(0, game.money);
        press(SOFT_LEFT);
        waitState(7);
        assertTrue(game.profit);
        assertSame(game.itemSlotA, game.selectedItem);
    }

    @Test
    public void theBetKeepsToItsLimitsAndSpeedsUpWhenHeld() {
        openTable();
        int[] releaseSounds = {0};
        // The bonus player is replaced by a proxy that counts start calls made from within
        // handleRelease, found by walking the current stack. It answers 0 for long and int
        // results, itself for a Control (so volume calls land on it too), and null for the rest.
        SoundManager.bonusPlayer = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class<?>[] {Player.class, VolumeControl.class}, (player, method, arguments) -> {
                    if (method.getName().equals("start") && Arrays.stream(new Throwable().getStackTrace())
                            .anyMatch(call -> call.getMethodName().equals("handleRelease"))) {
                        releaseSounds[0]++;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == long.class) {
                        return 0L;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    return type == Control.class ? player : null;
                });
        press(DOWN);
        assertEquals(50, game.bet);
        press(UP);
        assertEquals(100, game.bet);
        // Each of the two taps starts the sound once, on release.
        assertEquals(2, releaseSounds[0]);
        // Held UP climbs from 100 to 300 and goes no higher, with money at 300; held DOWN stops at
        // 50 however long it repeats.
        hold(UP, () -> game.keyRepeat > 12);
        assertEquals(300, game.bet);
        hold(DOWN, () -> game.bet == 50 && game.keyRepeat > 8);
        assertEquals(50, game.bet);

        game.money = 10000;
        List<Integer> bets = new ArrayList<Integer>();
        bets.add(game.bet);
        // Records each new bet value while UP is held with 10000 money: steps of 50 up to 250,
        // steps of 100 up to 1050, then steps of 500.
        hold(UP, () -> {
            if (bets.get(bets.size() - 1) != game.bet) {
                bets.add(game.bet);
            }
            return game.bet >= 2050;
        });
        assertEquals(Arrays.asList(50, 100, 150, 200, 250, 350, 450, 550, 650, 750, 850, 950, 1050, 1550, 2050),
                bets.subList(0, bets.indexOf(2050) + 1));

        // With 40 money, DOWN from 50 gives 0 and UP gives 40, so the bet is held to the money.
        game.money = 40;
        press(DOWN);
        assertEquals(0, game.bet);
        press(UP);
        assertEquals(40, game.bet);
    }

    @Test
    public void moreMoneyMeansMoreSwapsOnFasterRoutes() {
        openTable();
        // Each row is money, swap count and route level, and the active path's length is 8 minus
        // the level; for example, 850 money gives 7 swaps at level 4 with a path of length 4.
        int[][] byMoney = {{300, 4, 2}, {400, 5, 3}, {850, 7, 4}, {1650, 10, 5}, {2450, 15, 5}};
        for (int[] level : byMoney) {
            game.money = level[0];
            startRound();
            waitForShuffle();
            assertEquals(level[1], game.swapTotal);
            assertEquals(level[2], game.routeLevel);
            assertEquals(8 - level[2], game.activePath.length);
            press(SOFT_RIGHT);
            waitState(11);
        }
    }

    @Test
    public void theBallFollowsItsCupThroughEachSwapAndStaysPutBelow400() {
        openTable();
        // Money 300 is below 400, so even after a win the ball stays under its cup and only the
        // swaps move it.
        game.lastWin = true;
        int ball = game.ballCup;
        startRound();
        waitFor("the swap count", () -> game.swapTotal == 4);
        for (int swap = 0; swap < 4; swap++) {
            final int index = swap;
            waitFor("swap " + swap, () -> game.swapIndex == index && state() == 15 && privateInt("returnState") == 27);
            // The slide's end positions give the two cups: with cell width w, an end of 0 is cup 1
            // and an end of 2w is cup 2.
            int cupA = game.moveEndA / (2 * HMCanvas.cellImage.getWidth()) + 1;
            int cupB = game.moveEndB / (2 * HMCanvas.cellImage.getWidth()) + 1;
            waitFor("swap " + swap + " to end", () -> game.swapIndex > index);
            // The ball follows whichever of the two swapped cups held it; if it was under neither,
            // it stays put.
            ball = ball == cupA ? cupB : ball == cupB ? cupA : ball;
            assertEquals(ball, game.ballCup);
        }
        waitState(17);
        assertEquals(ball, game.ballCup);
    }

    /**
     * From 400 money, after a win, the ball is drawn again before the pick; below 5000 it never
     * stays under its cup. The draw is random: a third of the rounds draw the same cup, so each
     * cup is tried three times. The swaps are cut short, as they do not touch this rule.
     */
    @Test
    public void fromFourHundredAfterAWinTheBallMovesUnseen() {
        openTable();
        for (int round = 0; round < 9; round++) {
            int ball = round % 3 + 1;
            game.ballCup = ball;
            game.money = 400;
            game.lastWin = true;
            startRound();
            // At 400 money a round has 5 swaps, and setting the total to 0 ends the shuffle early.
            waitFor("the swap count", () -> game.swapTotal == 5);
            game.swapTotal = 0;
            waitState(17);
            assertNotEquals(ball, game.ballCup);
            // Picking the ball's cup ends the round through state 32 before the table returns.
            pickCup(true);
            waitState(32);
            waitState(11);
        }
    }
}
