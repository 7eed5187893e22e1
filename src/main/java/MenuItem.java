/*
 * A one-line menu label drawn from a graphic text. It is centred on the current origin and, when
 * selected, preceded by an animated pointer. In the alternate state it draws the following text id
 * instead.
 */
import javax.microedition.lcdui.Graphics;

public class MenuItem  {
    public int  textId;
    public int width;
    public int centerX;
    public int height;

    

    public boolean  normalState = true;
    public int      frame =0;

    public MenuItem (int tid) {
        this.textId = tid;

        this.width = HaremMonkeyMidlet.getGraphicTextWidth(textId, 0);

        this.centerX = width >> 1;

        this.height = HaremMonkeyMidlet.fontHeight[0] +1;
    }

    public final int getWidth ()
    {
        return width +1;
    }

    public final void setWidth(int newWidth)
    {
         width = newWidth-3;
    }

    public void paint (Graphics g, boolean current)
    {
        int i;
        int id;
        // The label starts at 1 - centerX, so with centerX at half the width it sits centred on
        // the translated origin.
        i = (1 - centerX);
        // animacja wskaznika: 9 klatek w jednym obrazku
        frame++;
        // Frame runs 1..9 and selects one ninth of pointerImage; the clip shows a single cell to
        // the left of the label.
        if(frame>9) frame = 1;

        if (this.normalState)
        {   
            if(current)
            {
                g.setClip(i-HMCanvas.pointerImage.getWidth()/9-5,0,HMCanvas.pointerImage.getWidth()/9,HMCanvas.pointerImage.getHeight());
                // Frame 1 shifts the image left by one cell width plus 5, which puts cell 0 inside
                // the clip; frame 9 shows the last cell.
                g.drawImage(HMCanvas.pointerImage, i-frame*HMCanvas.pointerImage.getWidth()/9-5, 1, 0);
            }
                id = textId;
        }
        else
        {
                id = textId + 1;
        }

        HaremMonkeyMidlet.drawGraphicText(id, 0, i, 1, g);
    }
}
