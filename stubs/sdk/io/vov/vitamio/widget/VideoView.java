// Stand-in for the Vitamio video player SDK (not served by any registry): a plain view that takes the
// path it is given, reports it back through getVideoPath() and tells its listener it is prepared,
// without decoding anything.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
    private String path;
    private MediaController controller;
    private MediaPlayer.OnPreparedListener preparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.path = path;
        // Only a listener set before this call is told; Vitamio prepares asynchronously, so one
        // set just after is called too.
        if (preparedListener != null) {
            post(() -> preparedListener.onPrepared(new MediaPlayer()));
        }
    }

    public String getVideoPath() {
        return path;
    }

    public void setMediaController(MediaController controller) {
        this.controller = controller;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void stopPlayback() {
        path = null;
    }
}
