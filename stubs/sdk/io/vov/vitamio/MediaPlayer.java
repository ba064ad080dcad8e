// Stand-in for the Vitamio video player SDK (not served by any registry): decodes nothing, keeps the speed asked for.
package io.vov.vitamio;

public class MediaPlayer {
    float speed = 1.0f;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mediaPlayer);
    }

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
    }
}
