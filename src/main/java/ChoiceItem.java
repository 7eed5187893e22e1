/*
 * A menu entry pairing a label with a cyclic list of options taken from consecutive text ids. Each
 * constructor widens a shared static half-width so every choice row lines up, and paint
 * right-aligns the chosen option on that width.
 */
import javax.microedition.lcdui.Graphics;

public final class ChoiceItem extends MenuItem {
    public int optionCount;
    public int selectedOption = 1;
    public int firstOptionId;
    public int[]  optionWidths;
    public static int maxWidth = 0;

    public ChoiceItem(int id, int firstOptionId, int optionCount) {
        super(id);

        this.firstOptionId = firstOptionId;
        this.optionCount = optionCount;

            selectedOption = 0;
            // Shared half-width: for a label 40 wide and a first option 30 wide, (40+16+30)>>1
            // gives 43, which is kept only if it exceeds the current value.
            maxWidth = Math.max(HaremMonkeyMidlet.getGraphicTextWidth(id, 0)+ 16 + HaremMonkeyMidlet.getGraphicTextWidth(firstOptionId, 0) >> 1,maxWidth);
            optionWidths = new int[optionCount];

        for(int i=0;i<optionCount;i++)
        {
            optionWidths[i] = HaremMonkeyMidlet.getGraphicTextWidth(this.firstOptionId+i, 0);
        }
    }

    public final void paint (Graphics g, boolean current)
    {
            // Overriding centerX puts the label's left edge at 1 - maxWidth, mirroring the
            // option's right edge at maxWidth.
            centerX = maxWidth;
            super.paint(g, current);

            // Starting the option at maxWidth minus its own width puts its right edge at maxWidth,
            // whichever option is selected.
            HaremMonkeyMidlet.drawGraphicText(
                    this.firstOptionId + this.selectedOption,
                    0,
                    maxWidth - optionWidths[selectedOption],
                    1, g);
    }

    public final void nextOption ()
    {
        if (++selectedOption >= optionCount) selectedOption = 0;
    }

    public final void previousOption ()
    {
        if (--selectedOption < 0) selectedOption = optionCount - 1;
    }
}
