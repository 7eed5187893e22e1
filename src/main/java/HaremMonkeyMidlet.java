/*
 * Runs the MIDlet and holds the shared text machinery. init reads bitmap alphabets, glyph tables
 * and text sets from resources.bin into static arrays, which the drawing and measuring methods
 * then index by text id or by alphabet. Glyph offsets are flattened positions in an alphabet
 * image, so the renderers clip to one glyph cell and shift the whole image under it. Static
 * helpers also keep one record per record store, draw random numbers and split strings. init must
 * finish before any text is drawn or measured.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class HaremMonkeyMidlet extends MIDlet
{
    public HMCanvas hmc;
    public static int PREDK;
    public static int OBROTY;
    public static int PSWD;
    public static int PREDR;

    public Display display;

    public static boolean isCheat  = false;

    public static String midletv;

    /**
     * The canvas becomes current here, so it is displayed as soon as the platform starts the
     * MIDlet.
     */
    public HaremMonkeyMidlet()
    {
        midletv=getAppProperty("MIDlet-Version");

        display = Display.getDisplay(this);
        hmc = new HMCanvas(this);
        display.setCurrent(hmc);
    }

    public void pauseApp()
    {
    }


    public void startApp() {
    }    


    /**
     * Stops the canvas loop and calls restockItems before saving, so the saved state reflects the
     * restock.
     */
    public void destroyApp(boolean unconditional)
    {
            hmc.running = false;
            hmc.restockItems();
            hmc.saveGame();
    }


    public static final Random random                   = new Random(System.currentTimeMillis());
    /**
     * Tablica stringów z podzielonymi tekstami
     */
    public static String[][] textAsString;
    /**
     * Tablica intów ze zmapowanymi offsetami (gdzie sa w zrodle, ktory obrazek)
     */
    public static int[][][] textAsOffset;
    /**
     * Znaki i offsety glifow dla kazdego alfabetu
     */
    private static char[][] glyphChars;
    private static int[][] glyphOffsets;

    public static Image [] alphabetAsImage;
    /**
     * fontHeight is indexed by alphabet, while alphabetIndex and glyphSpacing are indexed by text
     * id.
     */
    public static int [] fontHeight;
    public static int [] alphabetIndex;
    private static int [] glyphSpacing;

    /**
     * Returns a value in 0..n-1 for positive n; an n of zero throws ArithmeticException from the
     * remainder.
     */
    public static final int nextRnd0toN(int n)
    {
         int ret = random.nextInt();

        // The remainder is taken before the sign is dropped, so Integer.MIN_VALUE, which stays
        // negative after negation, also lands in range.
        ret = ret % n;
        if (ret < 0) ret = -ret;
        
        return ret; // <0,n-1>
    }

    
    /**
     * Returns the record whose id is one below getNextRecordID, the most recently added one, which
     * is the latest write when writeToRMS is the only writer. An empty store or any failure yields
     * null. Opening with create set to true turns a missing store into an empty one rather than an
     * error.
     */
    public static byte[] readFromRMS(String name)
    {
        if(name == null) throw new NullPointerException("name = " + name);

        byte[] record = null;
        try
        {
            RecordStore store;
            store = RecordStore.openRecordStore(
                    name, true);
            if (store.getNumRecords() != 0)
            {
                record = 
                        store.getRecord(store
                        .getNextRecordID() - 1);
            } else {
                System.out.println("mamy problem");
            }
            if (record == null)  System.out.println("cos nie tak " + name); 
            store.closeRecordStore();
        }  catch (Exception ignored) {
            return null;
        }   
        return 
                record;
    }
    
  
    //zapis rms
     public static void writeToRMS(byte[] data, String name)
    {
        // Keeps a single record per store: the most recently added record is deleted before the
        // data is added, so readFromRMS reads this array back. Any failure is silently dropped.
        if (data == null || name == null)
            throw new NullPointerException("byte = " + data + "name = " + name);
      
             RecordStore store = null;
             try
            {
                 store = 
                    RecordStore.openRecordStore(name, true);
                if (store.getNumRecords() != 0)
                {
                    store.deleteRecord(store.getNextRecordID() - 1);
                }
            
                if (data != null)
                {
                    store.
                            addRecord(data, 0,
                            data.length);
                }  else System.out.println("b=null");
            }
            catch (Exception ignored)
            {
            }
            finally
            {
                // The inner catch also absorbs the close call when the store never opened and is
                // still null.
                try
                {
                    store.closeRecordStore();
                }
                catch (Exception ignored)
                {
                }
            }
    }

         /**
          * Loads resources.bin in a fixed order: the image count, then each image as a length and
          * bytes, then for each alphabet its font height, glyph offset table and masked glyph
          * characters, then the named text sets. Images are decoded even when loadGr is false but
          * are then discarded. A null textSet stops after the images and leaves all text tables
          * unset. Any read error is swallowed, so partly filled tables remain.
          */
         public static void init(MIDlet midlet, String textSet, boolean loadGr)
        {
            Image glyphs;
            try
        {
                DataInputStream dataInputStream =
                        new DataInputStream(
                        midlet.getClass().getResourceAsStream("resources.bin"));

                int imageCount = dataInputStream.readInt();
                alphabetAsImage = new Image[imageCount];
                for (int i = 0; i < imageCount; i++)
                {
                    byte[] imageData = new byte[dataInputStream.readInt()];
                    for (int j = 0; j < imageData.length; j++)
                    {
                        imageData[j] = dataInputStream.readByte();
                    }
                    glyphs = Image.createImage(imageData, 0, imageData.length);
                    if (loadGr)
                    {
                        alphabetAsImage[i] = glyphs;
                    }
                }

                if (textSet == null)
                {
                    return;
                }

                fontHeight = new int[imageCount];
                glyphChars = new char[imageCount][];
                glyphOffsets = new int[imageCount][];
                for (int i = 0; i < imageCount; i++)
                {
                    fontHeight[i] = dataInputStream.readInt();
                    int glyphOffsetLength = dataInputStream.readInt();
                    glyphOffsets[i] = new int[glyphOffsetLength];
                    for (int j = 0; j < glyphOffsetLength; j++)
                    {
                        // Width lookups read entry j+1 for glyph j, so every glyph needs a
                        // following offset in this table.
                        glyphOffsets[i][j] = dataInputStream.readInt();
                    }

                    int glyphCharLength = dataInputStream.readInt();
                    glyphChars[i] = new char[glyphCharLength];
                    for (int j = 0; j < glyphCharLength; j++)
                    {
                        // znak zamaskowany XOR ze swoim indeksem
                        glyphChars[i][j] = (char) (dataInputStream.readChar() ^ j);
                    }

                }


                String setName;
                int setCount = dataInputStream.readInt();
                // Each set reallocates the text tables, so after the loop they hold the set named
                // textSet, or the last set when no name matches.
                for (int i = 0; i < setCount; i++)
                {
                    setName = dataInputStream.readUTF();
                    int textCount = dataInputStream.readInt();
                    textAsString = new String[textCount][];
                    alphabetIndex = new int[textCount];
                    glyphSpacing = new int[textCount];
                    textAsOffset = new int[textCount][][];
                    for (int j = 0; j < textCount; j++)
                    {
                        // 0 lub 1: teksty jako stringi, inaczej indeks alfabetu + 2
                        int textType = dataInputStream.readInt();
                        if (textType == 0 || textType == 1)
                        {
                            int textLen = dataInputStream.readInt();
                            textAsString[j] = new String[textLen];
                            for (int k2 = 0; k2 < textLen; k2++)
                            {
                                textAsString[j][k2] = new String(unmaskChars(dataInputStream.readUTF()));
                            }
                        } else
                        {
                            // Graphic texts store glyph indices into alphabet textType - 2,
                            // grouped by line, with a per-text letter spacing.
                            alphabetIndex[j] = textType - 2;
                            glyphSpacing[j] = dataInputStream.readInt();
                            int lineCount = dataInputStream.readInt();
                            textAsOffset[j] = new int[lineCount][];
                            for (int k2 = 0; k2 < lineCount; k2++)
                            {
                                int glyphCount = dataInputStream.readInt();
                                textAsOffset[j][k2] = new int[glyphCount];
                                for (int k3 = 0; k3 < glyphCount; k3++)
                                {
                                    textAsOffset[j][k2][k3] = dataInputStream.readInt();
                                }
                            }

                        }
                    }

                    if (setName.equals(textSet))
                    {
                        break;
                    }
                }
                dataInputStream.close();
            }    catch (Exception exception)
                {
                }

        System.gc();
    }

    // zdejmuje maske XOR z indeksem znaku
    private static char[] unmaskChars(String masked)
    {
        char[] chars = new char[masked.length()];
        char k = 0;
        while (k < masked.length())
        {
            chars[k] = (char) (masked.charAt(k) ^ k);
            k++;
        }

        return chars;
    }

    /**
     * Draws line textAt of graphic text idText in its alphabet, with x as the left edge and y as
     * the top. Each glyph is drawn by clipping to its cell and offsetting the whole alphabet image
     * so that cell lands at the pen position. Errors such as a bad id are printed and stop the
     * drawing.
     */
    public static void drawGraphicText(int idText, int textAt, int x, int y, Graphics g)
    {
        try
        {
            int [] charOffset  = textAsOffset[idText][textAt];
            int   index     = alphabetIndex[idText];
            int     imageWidth = alphabetAsImage[index].getWidth();
            for(int i=0;i<charOffset.length;i++)
            {
                int charWidth = 
                        glyphOffsets[index][charOffset[i] +  1] -
                        glyphOffsets[index][ charOffset[i]      ];
                // An offset flattens image coordinates: in an image 100 wide, offset 230 means
                // column 30 of glyph row 2, which is drawn shifted up by two font heights.
                int xOffset   = 
                        glyphOffsets[index][charOffset[i]     ]%imageWidth;
                int yOffset   = 
                        glyphOffsets[index][charOffset[i]     ]/imageWidth;
                // Subtracting i pulls each glyph one pixel further left, so the net advance per
                // glyph is its width plus spacing minus one, the same step getGraphicTextWidth
                // uses.
                g.setClip(x-i, y, charWidth, fontHeight[index]);
                g.drawImage(alphabetAsImage[index], x-i-xOffset, y-yOffset*fontHeight[index],
                        Graphics.TOP | Graphics.LEFT);
                x += charWidth+glyphSpacing[idText];
            }
        } catch(Exception e){e.printStackTrace();}

    }

      /**
       * Draws a plain string in the given alphabet by looking up each character among that
       * alphabet's glyph characters. It uses the same clip-and-shift drawing and one-pixel overlap
       * per glyph as the id-based version, with step as the spacing.
       */
      public static void drawGraphicText(String text, int x, int y, int index, int step, Graphics g)
    {
        int imageWidth = alphabetAsImage[index].getWidth();
        for (int i = 0; i < text.length(); i++)
        {
            int j = 0;
            char ch = text.charAt(i);
            // This is a linear search; a character's position j in glyphChars is also its glyph
            // index into glyphOffsets.
            while (j < glyphChars[index].length && glyphChars[index][j] != ch)
            {
                j++;
            }
            int xOffset = glyphOffsets[index][j] % imageWidth;
            int lineOffset = glyphOffsets[index][j] / imageWidth;
            int charWidth = glyphOffsets[index][j + 1] - glyphOffsets[index][j];
            g.setClip(x - i, y, charWidth, fontHeight[index]);
            g.drawImage(alphabetAsImage[index], x - xOffset - i, y - lineOffset * fontHeight[index],
                    Graphics.TOP | Graphics.LEFT);
            x += charWidth+ step;
        }
    }

     /**
      * Measures a string as the string renderer places it: the sum of glyph widths plus (step - 1)
      * between neighbours. For widths 5 and 6 with step 2, the result is -1 + 6 + 7 = 12. An empty
      * string gives 1 - step.
      */
     public static int getTextWidth(String text, int index, int step)
        {
                int retX = -(step - 1);
                for (int i = 0; i < text.length(); i++)
                {
                    int j = 0;
                    char ch = text.charAt(i);
                    while (j < glyphChars[index].length && glyphChars[index][j] != ch)
                    {
                        j++;
                    }
                    retX += glyphOffsets[index][j + 1] - glyphOffsets[index][j] + step - 1;
                }

                return retX;
        }

    /**
     * Width of line textAt of graphic text idText: glyph widths plus (spacing - 1) between
     * neighbours. Widths 4, 5 and 6 with spacing 2 give 5 + 6 + 7 - 2 + 1 = 17. A line with no
     * glyphs gives 1 - spacing.
     */
    public static int getGraphicTextWidth(int idText, int textAt)
    {
            int w     = 0;
            int index = alphabetIndex[idText];
            int [] charOffset  = textAsOffset[idText][textAt];
            for(int i=0;i<charOffset.length;i++)
            {
                w += 
                        glyphOffsets[index][charOffset[i]+1     ] -
                        glyphOffsets[index][charOffset[i]       ] +
                        glyphSpacing[idText]-1
                        ;
            }

    return w-glyphSpacing[idText]+1;
    }

    /**
     * Cuts the string at every c; with appendSeparators set, each piece keeps its closing
     * separator. Empty pieces between adjacent separators are kept, but a trailing empty piece is
     * not, so "a,,b," gives "a", "", "b". An empty input gives an empty array.
     */
    public static String[] split(String string, char c, boolean appendSeparators)
    {
        Vector ret = new Vector();

        String p = new String();
        for(int   i = 0; i < string.length(); i++)
        {
            
            char ch = string.charAt(i);
       
            if(ch == c)
            {            
                if(appendSeparators)
                    p = p + ch;

                ret.addElement(p);
           
                p = new String();
            }else{
                p = p + ch;
            }
        }

        if(p.length() != 0)
        {
            ret.addElement(p);
        }

        String [] data = new String[ret.size()];
        for(int   i = 0; i < ret.size(); i++)
        {
            data[i] = (String) ret.elementAt(i);
        }

        return data;
    }//split
}//class
