/*
 * A vertical list of menu items with one selected entry. add keeps a running maximum width and
 * total height and resizes every choice item to that width. handleKey moves the selection or
 * changes the option of the selected choice item. paint draws the backdrop and then each item
 * stacked downwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Menu {
    public HMCanvas canvas;

    public Vector items = new Vector();
    public int selectedIndex = 0;

    public Menu parent;
    public boolean active;

    public int maxWidth = 0;
    public int totalHeight = 0;
    public boolean hidden;

    public Menu (int width, int height,HMCanvas canvas)
    {
       this.canvas =canvas;

        hidden = false;
    }

    /**
     * Example: items 50 and 60 wide report 51 and 61, so maxWidth becomes 61 and every choice
     * item's width is set to 58.
     */
    public final void add (MenuItem it)
    {
        maxWidth = Math.max(it.getWidth(), maxWidth);
        totalHeight += it.height;

        items.addElement(it);

        for(int i= 0;i<items.size();i++)
        {
            if((items.elementAt(i) instanceof ChoiceItem))
            {
                ((ChoiceItem)items.elementAt(i)).setWidth(maxWidth);
            }
        }
    }

    public final void paint (Graphics g, int x, int y)
    {
        if(!active && hidden) return;

       MenuItem first = (MenuItem)items.elementAt(0);
       // Centres the rows in y minus one font height, measuring every row as the first item's
       // height, and places the result below the HUD bar.
       int i,height    = HMCanvas.hudBar.getHeight()+(y-HaremMonkeyMidlet.fontHeight[0] - first.height*items.size()) / 2;

        g.drawImage(HMCanvas.clearBg,0,0,0);

        HMCanvas.drawFrameBackground(g);

        // Centres the HUD bar on a screen 208 pixels wide.
        g.drawImage(HMCanvas.hudBar,(208-HMCanvas.hudBar.getWidth())>>1,0,0);

        // The translations accumulate and are not reverted, so the Graphics origin ends below the
        // last item when paint returns.
        g.translate(x,height);

        for (i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem)items.elementAt(i);

            // Only the selected item of a visible menu starts with a reset clip; the other items
            // paint with whatever clip the previous drawing left.
            if(selectedIndex == i && !hidden)     g.setClip(0,0,255,255);

            item.paint(g, this.selectedIndex == i);            

            g.translate(0,item.height);
        }
    }

    // 301: nastepna pozycja, 300: poprzednia, 302: poprzednia opcja, 303/304/306: nastepna opcja
    public final void handleKey (int cmd)
    {

            if (cmd == 301)
            {
                // Both selection moves wrap around the ends of the list.
                if (++selectedIndex > items.size() - 1) selectedIndex = 0;
            }
            else if (cmd == 300)
            {
                if (--selectedIndex < 0) selectedIndex = items.size() - 1;
            }
            else if (cmd == 302)
            {
                if(getCurrent() instanceof ChoiceItem)
                {
                 ((ChoiceItem)getCurrent()).previousOption();
                 // Changing the option on HMCanvas.menuSound toggles the sound: option 0 plays
                 // sound 1, any other option stops it.
                 if(getCurrent() == HMCanvas.menuSound)
                 if (HMCanvas.menuSound.selectedOption == 0)
                                 {
                                    HMCanvas.playSound(1);
                                 }
                    else
                                {
                                    HMCanvas.stopSound();
                                }
                }
            }
            else if (cmd == 303 || cmd == 306 ||cmd == 304)
            {
                // This branch works like 302 but advances the option instead.
                if(getCurrent() instanceof ChoiceItem)
                {
                 ((ChoiceItem)getCurrent()).nextOption();
                 if(getCurrent() == HMCanvas.menuSound)
                 if (HMCanvas.menuSound.selectedOption == 0)
                              {
                                     HMCanvas.playSound(1);
                                 }
                                else
                                {
                                    HMCanvas.stopSound();
                                 }
                }
            }

    }

    /**
     * On an empty menu, elementAt throws ArrayIndexOutOfBoundsException, and so does paint through
     * its first-item lookup.
     */
    public final MenuItem getCurrent ()
    {
        return (MenuItem)items.elementAt(selectedIndex);
    }
}
