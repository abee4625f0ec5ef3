/*
 * Plays looping or one-shot MIDI tracks from resources through the Mobile Media API. requestTrack
 * only records the wanted track, and applyRequest, called once per frame by the game loop,
 * releases every other player and starts it; stopAll either rewinds the current track or closes
 * all players. The menu track's player is created and prefetched at construction.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Updatable 
{
    private static final String[] tracks = { "/tankTune1.mid", "/menu.mid" };
    private static final boolean[] trackEnabled = { true, true };
    private int trackCount = tracks.length;
    private int currentTrack = -1;
    private int pendingTrack = -1;
    private boolean pendingLoop;
    private boolean hasDisabledTrack = false;
    private Player[] players = new Player[trackCount];

    public MusicPlayer()
    {
        for (int i = 0; i < tracks.length; i++)
            hasDisabledTrack |= !trackEnabled[i];

        try
        {
            // The menu player is prepared ahead at volume 67, and applyRequest sets 100 when it
            // starts a track; a failure here leaves the slot null and applyRequest creates it
            // later.
            players[GameView.TRACK_MENU] = Manager.createPlayer(getClass().getResourceAsStream(tracks[GameView.TRACK_MENU]), "audio/midi");
            players[GameView.TRACK_MENU].prefetch();
            ((VolumeControl)players[GameView.TRACK_MENU].getControl("VolumeControl")).setLevel(67);
        }
        catch (Exception e)
        {
        }
    }

    private boolean isTrackValid(int i)
    {
        // Indexes at or above trackCount, disabled tracks, and any track while LevelData.soundOn
        // is false are refused, so requestTrack ignores them.
        if (i >= trackCount || !trackEnabled[i])
            return false;

        return LevelData.soundOn;
    }
    public final void stopAll(boolean force)
    {
        // Any request not yet applied is dropped as well.
        pendingTrack = -1;

        if (currentTrack != -1)
        {
            if (!force)
            {
                try
                {
                    players[currentTrack].stop();
                    // An unrealized player cannot take setMediaTime.
                    if (players[currentTrack].getState() != Player.UNREALIZED)
                        players[currentTrack].setMediaTime(0L);
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                // force closes every player, idle ones included, so each must be created again
                // before it can play.
                for (int i = 0; i < players.length; i++)
                    releasePlayer(i);
            }

            currentTrack = -1;
        }
    }

    private void releasePlayer(int t)
    {
        if (players[t] != null)
        {
            synchronized (players)
            {
                if (players[t].getState() == Player.STARTED)
                {
                    try { players[t].stop(); } catch (Exception e) { }
                }

                try { players[t].close(); } catch (Exception ex) { }

                players[t] = null;
            }
        }
    }

    public final void requestTrack(int t, boolean loop)
    {
        if (isTrackValid(t))
        {
            pendingTrack = t;
            pendingLoop = loop;
        }
    }

    public final void applyRequest()
    {
        if (pendingTrack != -1 && pendingTrack != currentTrack)
        {
            // Copied first because stopAll below resets pendingTrack to -1.
            int target = pendingTrack;

            for (int i = 0; i < players.length; i++)
            {
                if (players[i] != null && i != target)
                    releasePlayer(i);
            }

            // Clears currentTrack and pendingTrack; the previous track's player was already
            // released above.
            stopAll(false);

            currentTrack = target;

            try
            {
                int track = currentTrack;

                if (players[track] == null)
                    players[track] = Manager.createPlayer(getClass().getResourceAsStream(tracks[track]), "audio/midi");

                if (players[track].getState() != Player.PREFETCHED)
                    players[track].prefetch();

                ((VolumeControl)players[track].getControl("VolumeControl")).setLevel(100);
                // A loop count of -1 repeats without end, and 1 plays the track once.
                players[track].setLoopCount(pendingLoop ? -1 : 1);
                players[track].start();
            }
            catch (Exception ex)
            {
                // On failure no track counts as playing, and since pendingTrack is already cleared
                // the track is not tried again until it is requested again.
                currentTrack = -1;
            }
        }
    }
}
