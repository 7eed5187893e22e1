/*
 * Holds one static MIDI player per game sound. loadSounds creates and realizes the players from
 * resources, playSound stops any running sound before starting the requested one, and stopAll
 * stops and rewinds each non-null player. Before loadSounds has filled every player, playSound
 * plays nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    /**
     * These players stay null until loadSounds assigns them.
     */
    public  static Player buyPlayer;
    public   static Player winPlayer;
    public  static Player undressPlayer;
    public  static Player betPlayer;
    public  static Player bonusPlayer;
    public  static Player reservePlayerC;
    public  static Player reservePlayerE;
    public  static Player losePlayer;
    public   static Player titlePlayer;
    public  static Player sellPlayer;

    public SoundManager()
    {
    }

    /**
     * Each player is named for the file it loads. A failure aborts the loading of any remaining
     * players.
     */
    public static void loadSounds(HaremMonkeyMidlet midlet)
    {
        // Realizing up front keeps resource loading out of playSound, where realize on an already
        // realized player returns at once.
        try
        {
            (titlePlayer = Manager.createPlayer(
                midlet.getClass().getResourceAsStream(
                    "/title.mid"), "audio/midi")).realize();
            (buyPlayer = Manager.createPlayer(midlet.getClass().getResourceAsStream("/kupno.mid"), "audio/midi")).realize();
            (losePlayer = Manager.createPlayer(
                midlet.getClass().getResourceAsStream(
                    "/przegrana.mid"), "audio/midi")).realize();
            (undressPlayer = Manager.createPlayer(
                midlet.getClass().getResourceAsStream(
                    "/rozebranie.mid"), "audio/midi")).realize();
            (sellPlayer = Manager.createPlayer(
                midlet.getClass().getResourceAsStream(
                    "/sprzedaz.mid"), "audio/midi")).realize();
            (betPlayer = Manager.createPlayer(
                midlet.getClass().getResourceAsStream(
                    "/stawka.mid"), "audio/midi")).realize();
            (winPlayer = Manager.createPlayer(
                midlet.getClass().getResourceAsStream(
                    "/wygrana.mid"), "audio/midi")).realize();
            (bonusPlayer = Manager.createPlayer(
                midlet.getClass().getResourceAsStream(
                    "/zwzm.mid"), "audio/midi")).realize();

        } catch (Exception e)
        {
            System.out.println("blad !!!!!!!");
        }

    }

    public static void playSound(int soundId)
    {
        
        try
        {
            // If any of these eight players is still null, getState throws and the empty catch
            // below skips the request.
            if ((buyPlayer.getState()==Player.STARTED)||losePlayer.getState()==Player.STARTED||undressPlayer.getState()==Player.STARTED||sellPlayer.getState()==Player.STARTED||titlePlayer.getState()==Player.STARTED||betPlayer.getState()==Player.STARTED||winPlayer.getState()==Player.STARTED||bonusPlayer.getState()==Player.STARTED)
            {
                // stopAll also rewinds the stopped players, so requesting a sound that is already
                // playing restarts it from the beginning.
                stopAll();
            }
            // Ids 1, 2, 4, 6, 7, 8, 9 and 10 map to title, lose, undress, sell, buy, bet, win and
            // bonus. Any other id, such as 3 or 5, only stops the running sounds.
            switch (soundId)
            {
                case 1:
                    // The title theme repeats 255 times and every other sound plays once, all at
                    // level 50 of VolumeControl's 0 to 100 range. setLoopCount rejects a started
                    // player, and the stopAll above makes sure a running player is stopped first.
                    titlePlayer.setLoopCount(0xff);
                    titlePlayer.realize();
                    ((VolumeControl) titlePlayer.getControl("VolumeControl")).setLevel(50);
                    titlePlayer.start();

                    break;
                case 2:
                    losePlayer.setLoopCount(1);
                    losePlayer.realize();

                    ((VolumeControl) losePlayer.getControl("VolumeControl")).setLevel(50);
                    losePlayer.start();

                    break;
                case 4:
                    undressPlayer.setLoopCount(1);
                    undressPlayer.realize();

                    ((VolumeControl) undressPlayer.getControl("VolumeControl")).setLevel(50);


                    undressPlayer.start();


                    break;

                case 6:
                    sellPlayer.setLoopCount(1);
                    sellPlayer.realize();
                    ((VolumeControl) sellPlayer.getControl("VolumeControl")).setLevel(50);

                    sellPlayer.start();


                    break;
                case 7:
                    buyPlayer.setLoopCount(1);
                    buyPlayer.realize();
                    ((VolumeControl) buyPlayer.getControl("VolumeControl")).setLevel(50);


                    buyPlayer.start();


                    break;
                case 8:
                    betPlayer.setLoopCount(1);
                    betPlayer.realize();
                    ((VolumeControl) betPlayer.getControl("VolumeControl")).setLevel(50);


                    betPlayer.start();


                    break;
                case 9:
                    winPlayer.setLoopCount(1);
                    winPlayer.realize();
                    ((VolumeControl) winPlayer.getControl("VolumeControl")).setLevel(50);


                        winPlayer.start();


                    break;
                case 10:
                    bonusPlayer.setLoopCount(1);
                    bonusPlayer.realize();
                    ((VolumeControl) bonusPlayer.getControl("VolumeControl")).setLevel(50);


                    bonusPlayer.start();


                    break;
                default:
                    break;
            }
            

        } catch (Exception localException)
        {
        }

    }

    /**
     * Stops each non-null player and rewinds it to the start, because a negative media time is
     * clamped to zero. The single try means that one failing player leaves all the players after
     * it untouched.
     */
    public static void stopAll()
    {
        try{        

                if ((titlePlayer != null))
                {
                    titlePlayer.stop();
                    titlePlayer.setMediaTime(-1);
                }
                if ((buyPlayer != null))
                {
                    buyPlayer.stop();
                    buyPlayer.setMediaTime(-1);
                }
                if ((losePlayer != null))
                {
                    losePlayer.stop();
                    losePlayer.setMediaTime(-1);
                }
                if ((reservePlayerC != null))
                {
                    reservePlayerC.stop();
                    reservePlayerC.setMediaTime(-1);
                }
                if ((undressPlayer != null))
                {
                    undressPlayer.stop();
                    undressPlayer.setMediaTime(-1);
                }
                if ((reservePlayerE != null))
                {
                    reservePlayerE.stop();
                    reservePlayerE.setMediaTime(-1);
                }
                if ((sellPlayer != null))
                {
                    sellPlayer.stop();
                    sellPlayer.setMediaTime(-1);
                }
                if ((betPlayer != null))
                {
                    betPlayer.stop();
                    betPlayer.setMediaTime(-1);
                }
                if ((winPlayer != null))
                {
                    winPlayer.stop();
                    winPlayer.setMediaTime(-1);
                }
                if ((bonusPlayer != null))
                {
                    bonusPlayer.stop();
                    bonusPlayer.setMediaTime(-1);
                }
            }catch(Exception e){}
            
    }
}
