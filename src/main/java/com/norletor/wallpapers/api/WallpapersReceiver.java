/*
 * Listens for a broadcast announcing a wallpaper copied from USB and passes the parsed URI to a
 * listener given at construction. It reacts only between register and unregister, which must use
 * the same Context.
 */
package com.norletor.wallpapers.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

public final class WallpapersReceiver extends BroadcastReceiver {

    private static final String USB_WALLPAPER_COPIED = "com.norletor.wallpaper.USB_WALLPAPER_COPIED";
    private static final String EXTRA_URI_WALLPAPER_COPIED = "EXTRA_URI_WALLPAPER_COPIED";

    /**
     * May be null; onReceive then ignores every broadcast.
     */
    private final BoardWallpapersListener listener;

    public WallpapersReceiver(BoardWallpapersListener listener) {
        this.listener = listener;
    }

    public interface BoardWallpapersListener {
        void onNewWallpaperAppeared(Uri uri);
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(USB_WALLPAPER_COPIED));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Action, extra presence and a non-null string are all checked before parsing, so a
        // malformed intent is dropped silently.
        if (USB_WALLPAPER_COPIED.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_URI_WALLPAPER_COPIED) && listener != null) {
                String wallpaper = intent.getStringExtra(EXTRA_URI_WALLPAPER_COPIED);
                if (wallpaper != null) {
                    listener.onNewWallpaperAppeared(Uri.parse(wallpaper));
                }
            }
        }
    }

}
