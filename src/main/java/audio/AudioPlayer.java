/*
 * Plays one audio path at a time through Android MediaPlayer, keeping one Player per path in a
 * static map. play stops and releases every other player, reuses or creates the Player for the
 * path, and starts or restarts it; stop ends one path's playback and notifies a listener. Each
 * Player prepares asynchronously and reports start, error and stop through its callbacks. It
 * removes itself from the map through the shared Releaser when it finishes, fails or completes.
 */
package audio;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 播放音频
 */

public class AudioPlayer {
    /**
     * Shared by all players; it drops the player's entry from the map using the player's path.
     */
    private static Releaser releaser = new Releaser() {
        @Override
        public void release(Player player) {
            AudioPlayer.getPlayers().remove(AudioPlayer.Player.getPath(player));
        }
    };
    /**
     * Holds at most one Player per path. Only players whose MediaPlayer was created and given its
     * source are stored.
     */
    private static Map<String, AudioPlayer.Player> players = new HashMap();

    /**
     * 播放audio
     *
     * @param path
     * @param callback
     */
    public static void play(String path, PlaybackCallback callback) {
        // Runs first so that playback of every other path is stopped and released before this one
        // starts.
        stopOthers(path);
        AudioPlayer.Player player = players.get(path);
        if (player == null) {
            player = new AudioPlayer.Player(releaser, path, callback);
            // When prepare failed, the MediaPlayer is null, so the player is not kept and start2
            // then does nothing for it.
            if (AudioPlayer.Player.getMediaPlayer(player) != null) {
                players.put(path, player);
            }
        } else {
            // An existing player keeps its MediaPlayer and only swaps the callback that later
            // events are reported to.
            AudioPlayer.Player.setCallback(player, callback);
        }

        AudioPlayer.Player.start2(player);
    }


    private static void stopOthers(String path) {
        Iterator iterator = players.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key.equals(path)) {
                continue;
            }

            players.get(key).stopAndRelease();
        }

    }

    public static void stop(String path, StopListener listener) {
        Player player = players.get(path);
        if (player == null) {
            // With no player for the path, the listener is told at once that playback has stopped.
            if (listener != null) {
                listener.onStop();
            }


        } else {
            if (listener != null) {
                // In finish, the stop listener is used instead of callback.onStop, so only this
                // listener hears about this stop.
                Player.setStopListener(player, listener);
            }

            player.stopAndRelease();
        }
    }

    static Map getPlayers() {
        return players;
    }

    private static class Player {
        private AudioPlayer.Releaser releaser;
        private String path;
        /**
         * Volatile because MediaPlayer listeners read it while play may replace it.
         */
        private volatile PlaybackCallback callback;
        private AudioPlayer.StopListener stopListener;
        private MediaPlayer.OnCompletionListener completionListener;
        private MediaPlayer mediaPlayer;
        /**
         * True between prepareAsync and onPrepared, so repeated play calls do not start
         * preparation twice.
         */
        private boolean preparing;

        private Player(AudioPlayer.Releaser releaser, String path, PlaybackCallback callback) {
            this.completionListener = new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    AudioPlayer.Player.this.stopAndRelease();
                    AudioPlayer.Player.this.releaser.release(AudioPlayer.Player.this);
                }
            };
            this.releaser = releaser;
            this.path = path;

            this.callback = callback;
            this.prepare();
        }

        private void finish() {
            Object listener;
            // A stop listener set by stop takes precedence; otherwise the playback callback gets
            // onStop. In either case the player is then removed from the map.
            if (this.stopListener != null) {
                listener = this.stopListener;
                ((StopListener) listener).onStop();
            } else if (this.callback != null) {
                listener = this.callback;
                ((PlaybackCallback) listener).onStop();
            }

            this.releaser.release(this);
        }

        private void prepare() {
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        AudioPlayer.Player.this.mediaPlayer.reset();
                        if (AudioPlayer.Player.this.callback != null) {
                            AudioPlayer.Player.this.callback.onError("无法播放");
                        }
                        AudioPlayer.Player.this.releaser.release(AudioPlayer.Player.this);
                        // Returning false tells MediaPlayer the error was not handled, which makes
                        // it also call the completion listener.
                        return false;
                    }
                });
                // Set for every player, so it is released when playback completes.
                this.mediaPlayer.setOnCompletionListener(this.completionListener);

                try {
                    this.mediaPlayer.setDataSource(this.path);
                    this.mediaPlayer.setAudioStreamType(3);
                } catch (Exception e) {
                    // The MediaPlayer is released when the source cannot be set.
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                    if (this.callback != null) {
                        this.callback.onError("无法读取文件");
                    }
                }

            }
        }

        private void startPlayback() {
            if (this.mediaPlayer != null) {
                // A player that is already playing is rewound to the start instead of being
                // prepared again.
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.seekTo(0);
                    if (this.callback != null) {
                        this.callback.onStart();
                    }

                } else if (!this.preparing) {
                    try {
                        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer player) {
                                AudioPlayer.Player.this.preparing = false;
                                AudioPlayer.Player.this.mediaPlayer.start();
                                if (AudioPlayer.Player.this.callback != null) {
                                    AudioPlayer.Player.this.callback.onStart();
                                }

                            }
                        });
                        // Preparation is asynchronous, so playback and onStart happen in
                        // onPrepared.
                        this.mediaPlayer.prepareAsync();
                        this.preparing = true;
                    } catch (Exception e) {
                        // prepareAsync throws when the MediaPlayer's state does not allow it, and
                        // this is reported as a playback failure.
                        if (this.callback != null) {
                            this.callback.onError("播放失败");
                        }

                    }

                }
            }
        }

        public void stopAndRelease() {
            if (this.mediaPlayer == null) {
                // With no MediaPlayer there is nothing to release, but listeners are still
                // notified and the map entry is removed.
                this.finish();
            } else {
                try {
                    this.mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    // Not stoppable while preparing or idle; reset and release still follow.
                }
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                // finish runs after release, so listeners hear onStop only once the MediaPlayer
                // has been freed.
                this.finish();
                this.mediaPlayer = null;
            }
        }

        static String getPath(Player player) {
            return player.path;
        }

        static MediaPlayer getMediaPlayer(Player player) {
            return player.mediaPlayer;
        }

        static Releaser getReleaser(Player player) {
            return player.releaser;
        }

        static PlaybackCallback getCallback(Player player) {
            return player.callback;
        }

        static void setCallback(Player player, PlaybackCallback callback) {
            player.callback = callback;
        }

        static void setStopListener(Player player, StopListener listener) {
            player.stopListener = listener;
        }

        static void start2(Player player) {
            player.startPlayback();
        }
    }

    private interface Releaser {
        void release(Player player);
    }

    /**
     * A playback callback also receives onStop, so it can act as the stop listener in finish.
     */
    public interface PlaybackCallback extends StopListener {
        void onStart();

        void onError(String message);
    }

    public interface StopListener {
        void onStop();
    }
}
