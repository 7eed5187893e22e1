/*
 * Walks the shop's screens with key taps to buy and sell items and to take coins, checking money,
 * ownership and each item's coin count. The item list is state 7, and confirming an item there
 * goes through states 9 and 10.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ShopTest extends GameTestBase {
    /** In the item list: views the selected item, which must be the given one, and confirms it. */
    private void viewAndConfirm(ShopItem item) {
        // FIRE views the item, and two left soft keys confirm it.
        waitState(7);
        assertSame(item, game.selectedItem);
        press(FIRE);
        waitState(9);
        press(SOFT_LEFT);
        waitState(10);
        press(SOFT_LEFT);
    }

    @Test
    public void buyingTakesThePriceAndSellingPaysHalfAndRefillsTheCoins() {
        press(FIRE);
        press(DOWN);
        press(FIRE);
        waitState(6);
        press(FIRE);
        // Item A costs all 300 money; item C can then no longer be afforded, so state 8 follows
        // and C stays unowned.
        viewAndConfirm(game.itemSlotA);
        waitState(7);
        assertEquals(0, game.money);
        assertTrue(game.itemSlotA.owned);

        viewAndConfirm(game.itemSlotC);
        waitState(8);
        assertFalse(game.itemSlotC.owned);
        press(SOFT_RIGHT);
        waitState(2);

        // Selling A pays 150, half of its 300 price, and sets its count from 2 back to 5.
        game.itemSlotA.count = 2;
        press(FIRE);
        waitState(6);
        press(RIGHT);
        press(FIRE);
        viewAndConfirm(game.itemSlotA);
        waitState(6);
        assertEquals(150, game.money);
        assertFalse(game.itemSlotA.owned);
        assertEquals(5, game.itemSlotA.count);
    }

    @Test
    public void upAndDownLeaveAListWithNothingToPickAlone() {
        press(FIRE);
        press(UP);
        press(FIRE);
        // With nothing to pick, UP changes nothing and the right soft key still returns to state
        // 2; the same holds for DOWN in the item list once all five items are owned.
        waitState(3);
        press(UP);
        press(SOFT_RIGHT);
        waitState(2);

        for (ShopItem item : new ShopItem[] {game.itemSlotA, game.itemSlotB, game.itemSlotC, game.itemSlotD,
                game.itemSlotE}) {
            item.owned = true;
        }
        press(DOWN);
        press(FIRE);
        waitState(6);
        press(FIRE);
        waitState(7);
        press(DOWN);
        press(SOFT_RIGHT);
        waitState(6);
    }

    @Test
    public void takingCoinsChargesTheRisingCostsUntilNoneIsLeft() {
        game.itemSlotA.owned = true;
        game.money = 1500;
        press(FIRE);
        press(UP);
        press(FIRE);
        waitState(3);
        press(FIRE);
        waitState(4);
        // As the count falls from 5 to 2, the cost steps through lowCost, baseCost, midCost and
        // highCost, which are 100, 300, 450 and 500 for this item.
        int[] costs = {100, 300, 450, 500};
        for (int cost : costs) {
            int money = game.money;
            press(FIRE);
            waitState(5);
            press(SOFT_LEFT);
            waitState(4);
            assertEquals(money - cost, game.money);
        }
        assertEquals(1, game.itemSlotA.count);
        // The last coin costs 500 again, more than the 150 left, so state 22 shows and money is
        // unchanged.
        press(FIRE);
        waitState(5);
        press(SOFT_LEFT);
        waitState(22);
        assertEquals(150, game.money);
        press(SOFT_RIGHT);
        waitState(3);

        // With 1000 money the last coin is taken, leaving 500 and a count of 0; FIRE then stays in
        // state 4.
        game.money = 1000;
        press(FIRE);
        press(FIRE);
        waitState(5);
        press(SOFT_LEFT);
        waitState(4);
        assertEquals(500, game.money);
        assertEquals(0, game.itemSlotA.count);
        press(FIRE);
        assertEquals(4, state());
    }
}
