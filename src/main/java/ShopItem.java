public final class ShopItem {
    public int price;
    public int highCost;
    public int midCost;
    public int baseCost;
    public int lowCost;
    public int textId;
    public boolean owned;
    // Coins left to take; a full item has 5.
    public int count = 5;

    /**
     * The cost of the next coin rises as the coins go: lowCost with 5 left, baseCost with 4,
     * midCost with 3, highCost with 2 or 1.
     */
    public final int getPrice2 ()
    {
        // Counts above 5 also take lowCost.
        if (count >= 5) return lowCost;
        if (count == 4) return baseCost;
        if (count == 3) return midCost;
        // Any count under 3, even 0 or a negative one, falls through to highCost.
        return highCost;
    }
}
