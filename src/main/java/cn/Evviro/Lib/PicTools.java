/*
 * Opens a stream on the URL, decodes it into a Bitmap, and closes the stream in finally, even when
 * decoding throws. Connection and read errors reach the caller as IOException.
 */
package cn.Evviro.Lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Picture download; it uses the network, so call it off the UI thread.
 */
public class PicTools {

    /**
     * Downloads and decodes the picture at url; null when the data is not a picture.
     */
    public static Bitmap getBitMapFromUrl(String url) throws IOException {
        InputStream is = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }
}
