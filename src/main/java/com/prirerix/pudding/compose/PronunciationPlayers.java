/*
 * Keeps the media players that speak pieces of text, one per loaded text range, in a single shared
 * instance. loadAudio starts preparing a player for a range and records it with the range start as
 * id and the range end as position. getPlayer returns the player for an id and, when the id
 * differs from the last one requested, releases the players whose position lies more than three
 * away from the requested one.
 */
package com.prirerix.pudding.compose;

import android.media.MediaPlayer;
import android.net.Uri;

import com.prirerix.pudding.compose.event.TextRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PronunciationPlayers {

    private static PronunciationPlayers instance = new PronunciationPlayers();

    private int currentId;
    /**
     * Appended by loadAudio and removed only by getPlayer; several entries may share an id.
     */
    private List<PlayerEntry> entries;
    private boolean prepared;


    public static PronunciationPlayers getInstance() {
        if(instance == null) {
            instance = new PronunciationPlayers();
        }

        return instance;
    }

    private PronunciationPlayers(){
        this.entries = new ArrayList<>();
        this.currentId = 0;
    }

    public MediaPlayer getPlayer(int id){
        final int THRESHOLD = 3;
        MediaPlayer matched = null;
        int target = 0;
        // With duplicate ids the last matching entry wins, since later matches overwrite earlier
        // ones.
        for(int i = 0; i < entries.size();i++) {
            if(entries.get(i).id == id){
                target = entries.get(i).position;
                matched = entries.get(i).player;
            }
        }
        // An id with no entry leaves the players as they are.
        if (matched == null) {
            return null;
        }

        // players too far from the requested position are released when the id changes
        List<PlayerEntry> participants = new ArrayList<>();
        int first, delta;
        for(int i = 0; i < entries.size();i++) {
            first = entries.get(i).position;
            delta = Math.abs(first - target);
            // The matched entry has distance 0 and so is never released itself; with target 10, an
            // entry at 14 (distance 4) is released and one at 13 (distance 3) is kept.
            if(delta > THRESHOLD){
                participants.add(entries.get(i));
            }
        }

        // Asking again for the current id releases nothing.
        if(currentId != id) {
            for (PlayerEntry set : participants) {
                set.player.release();
            }
            entries.removeAll(participants);
        }
        currentId = id;
        return matched;
    }

    public void loadAudio(TextRange range){
        try {
            // Any exception from the steps below is caught and printed, and no entry is added
            // because the add comes last.
            MediaPlayer player = new MediaPlayer();
            player.reset();
            // The trimmed text is percent-encoded into the query string.
            String url = "http://fyapi.iciba.com/apiv2.php?txt=" + Uri.encode(range.text.trim()) + "&to=zh-CN&from=zh-CN&tts=2&trans=0";
            player.setDataSource(url);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                }
            });
            // Argument order matters: position gets the range end and id gets the range start.
            entries.add(new PlayerEntry(range.end, range.start, player));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PlayerEntry {
        int position;
        int id;
        MediaPlayer player;

        public PlayerEntry(int position, int id, MediaPlayer player) {
            this.position = position;
            this.id = id;
            this.player = player;
        }

        /**
         * Equality and hash use only id, so removeAll in getPlayer also drops any other entry that
         * shares an id with a released one.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PlayerEntry that = (PlayerEntry) o;
            return id == that.id;
        }

        @Override
        public int hashCode() {

            return Objects.hash(id);
        }
    }
}
