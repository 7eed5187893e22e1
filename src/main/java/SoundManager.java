import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    public  static Player titlePlayer;
    public   static Player winPlayer;
    public  static Player losePlayer;
    public  static Player betPlayer;
    public  static Player bonusPlayer;
    public  static Player reservePlayerC;
    public  static Player reservePlayerE;
    public  static Player buyPlayer;
    public   static Player sellPlayer;
    public  static Player undressPlayer;

    public SoundManager()
    {
    }

    /**
     * Player variable names do not match the files they load; playSound ids refer to the
     * variables. A failure aborts the loading of any remaining players.
     */
    public static void loadSounds(HaremMonkeyMidlet cm)
    {
        try
        {
            InputStream sellStream;
            (sellPlayer = Manager.createPlayer(
                (sellStream =
                cm.getClass().getResourceAsStream(
                    "/title.mid")), "audio/midi")).realize();
           
             InputStream titleStream;
            (titlePlayer = Manager.createPlayer((titleStream =cm.getClass().getResourceAsStream("/kupno.mid")), "audio/midi")).realize();
            
            InputStream buyStream;
            (buyPlayer = Manager.createPlayer(
                (buyStream =
                cm.getClass().getResourceAsStream(
                    "/przegrana.mid")), "audio/midi")).realize();

             InputStream loseStream;
            (losePlayer = Manager.createPlayer(
                (loseStream =
                cm.getClass().getResourceAsStream(
                    "/rozebranie.mid")), "audio/midi")).realize();

          
             InputStream undressStream;
            (undressPlayer = Manager.createPlayer(
                (undressStream =
                cm.getClass().getResourceAsStream(
                    "/sprzedaz.mid")), "audio/midi")).realize();

              InputStream betStream;
            (betPlayer = Manager.createPlayer(
                (betStream =
                cm.getClass().getResourceAsStream(
                    "/stawka.mid")), "audio/midi")).realize();

             InputStream winStream;
            (winPlayer = Manager.createPlayer(
                (winStream =
                cm.getClass().getResourceAsStream(
                    "/wygrana.mid")), "audio/midi")).realize();

             InputStream bonusStream;
            (bonusPlayer = Manager.createPlayer(
                (bonusStream =
                cm.getClass().getResourceAsStream(
                    "/zwzm.mid")), "audio/midi")).realize();

        } catch (Exception e)
        {
            System.out.println("blad !!!!!!!");
        }

    }

    /**
     * Stops everything before starting another sound, so only one plays at a time. A null player,
     * from a failed load, throws inside the try and plays nothing.
     */
    public static void playSound(int soundId)
    {
        
        try
        {
            if ((titlePlayer.getState()==Player.STARTED)||buyPlayer.getState()==Player.STARTED||losePlayer.getState()==Player.STARTED||undressPlayer.getState()==Player.STARTED||sellPlayer.getState()==Player.STARTED||betPlayer.getState()==Player.STARTED||winPlayer.getState()==Player.STARTED||bonusPlayer.getState()==Player.STARTED)
            {
                stopAll();
            }

            VolumeControl localVolumeControl;
            switch (soundId)
            {
                case 1:
                    // Sound 1 loops 255 times; every other sound plays once.
                    sellPlayer.setLoopCount(0xff);
                    // realize() is repeated in case stopAll or the platform moved the player back
                    // to an earlier state; it returns at once when the player is already realized.
                    sellPlayer.realize();
                    (localVolumeControl = (VolumeControl) ((Controllable) sellPlayer).getControl("VolumeControl")).setLevel(50);
                    sellPlayer.start();

                    break;
                case 2:
                    buyPlayer.setLoopCount(1);
                    buyPlayer.realize();

                    (localVolumeControl = (VolumeControl) ((Controllable) buyPlayer).getControl("VolumeControl")).setLevel(50);
                    buyPlayer.start();

                    break;
                case 4:
                    losePlayer.setLoopCount(1);
                    losePlayer.realize();

                    (localVolumeControl = (VolumeControl) ((Controllable) losePlayer).getControl("VolumeControl")).setLevel(50);


                    losePlayer.start();


                    break;

                case 6:
                    undressPlayer.setLoopCount(1);
                    undressPlayer.realize();
                    (localVolumeControl = (VolumeControl) ((Controllable) undressPlayer).getControl("VolumeControl")).setLevel(50);

                    undressPlayer.start();


                    break;
                case 7:
                    titlePlayer.setLoopCount(1);
                    titlePlayer.realize();
                    (localVolumeControl = (VolumeControl) ((Controllable) titlePlayer).getControl("VolumeControl")).setLevel(50);


                    titlePlayer.start();


                    break;
                case 8:
                    betPlayer.setLoopCount(1);
                    betPlayer.realize();
                    (localVolumeControl = (VolumeControl) ((Controllable) betPlayer).getControl("VolumeControl")).setLevel(50);


                    betPlayer.start();


                    break;
                case 9:
                    winPlayer.setLoopCount(1);
                    winPlayer.realize();
                    (localVolumeControl = (VolumeControl) ((Controllable) winPlayer).getControl("VolumeControl")).setLevel(50);


                        winPlayer.start();


                    break;
                case 10:
                    bonusPlayer.setLoopCount(1);
                    bonusPlayer.realize();
                    (localVolumeControl = (VolumeControl) ((Controllable) bonusPlayer).getControl("VolumeControl")).setLevel(50);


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
     * Stops and rewinds every loaded player; setMediaTime(-1) is clamped to 0 per the MMAPI. The
     * first exception stops the players after it from being handled.
     */
    public static void stopAll()
    {
        try{        

                if ((sellPlayer != null))
                {
                    sellPlayer.stop();
                    sellPlayer.setMediaTime(-1);
                }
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
                if ((reservePlayerC != null))
                {
                    reservePlayerC.stop();
                    reservePlayerC.setMediaTime(-1);
                }
                if ((losePlayer != null))
                {
                    losePlayer.stop();
                    losePlayer.setMediaTime(-1);
                }
                if ((reservePlayerE != null))
                {
                    reservePlayerE.stop();
                    reservePlayerE.setMediaTime(-1);
                }
                if ((undressPlayer != null))
                {
                    undressPlayer.stop();
                    undressPlayer.setMediaTime(-1);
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
