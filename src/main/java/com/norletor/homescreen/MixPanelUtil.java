/*
 * Static helpers that turn home-screen events into analytics tracks through MixPanelWrapper, each
 * sent as an action string resource plus pairs of a parameter-name resource and a value. Most send
 * their arguments directly; the channel-switch event also resolves one value through the context,
 * and the tile pin and recent-removal events share getInfoFromTileModel to build their pairs.
 */
package com.norletor.homescreen;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.norletor.homescreen.tile.TileModel;
import com.norletor.kappiq.analytics.MixPanelWrapper;

import java.util.ArrayList;
import java.util.List;

public class MixPanelUtil {

    public static void sendSystemChangedChannel(Context context, final String systemToSwitchTo) {
        MixPanelWrapper.track(context, R.string.action_chpicker_switch,
                new Pair<>(R.string.param_chpicker_dst, systemToSwitchTo),
                new Pair<>(R.string.param_chpicker_src, context.getString(R.string.param_chpicker_home_screen)));
    }

    /**
     * unPin true tracks action_create_favorite and false tracks action_remove_favourive, and the
     * same flag is also sent as the is_favorite parameter.
     */
    public static void sendPinningTile(Context context, @NonNull TileModel tile, boolean unPin) {
        Pair[] tileInfo = getInfoFromTileModel(tile, unPin);
        if (unPin) {
            MixPanelWrapper.track(context, R.string.action_create_favorite, tileInfo);
        } else {
            MixPanelWrapper.track(context, R.string.action_remove_favourive, tileInfo);
        }
    }

    public static void sendRemoveRecent(Context context, @NonNull TileModel tile) {
        // The tile's own favorited state is passed as the flag, so it is sent as the is_favorite
        // parameter.
        MixPanelWrapper.track(context, R.string.action_remove_recent, getInfoFromTileModel(tile, tile.getIsFavorited()));
    }

    @SuppressWarnings("unchecked")
    private static Pair[] getInfoFromTileModel(@NonNull TileModel tile, Boolean unPin){
        List pairs = new ArrayList<>();
        pairs.add(new Pair<>(R.string.param_favorite_package, tile.getAppUri()));
        if(unPin != null) {
            pairs.add(new Pair<>(R.string.param_is_favorite, unPin));
        }
        if (!TextUtils.isEmpty(tile.getContentUri()))
            pairs.add(new Pair<>(R.string.param_favorite_url, tile.getContentUri()));
        // The list is raw, so this conversion is why the method suppresses unchecked warnings.
        return (Pair[]) pairs.toArray(new Pair[]{});
    }

    public static void sendDroppingItem(Context context) {
        MixPanelWrapper.track(context, R.string.action_dropping_item);
    }

    public static void sendTileOpened(Context context, String tileType, String packageName,
                                      boolean isFavorited, String tileTarget) {
        MixPanelWrapper.track(context, R.string.action_tile_opened,
                new Pair<>(R.string.param_tile_type, tileType),
                new Pair<>(R.string.param_package_name, packageName),
                new Pair<>(R.string.param_tile_favorited, isFavorited),
                new Pair<>(R.string.param_tile_target, tileTarget));
    }

    public static void sendNewTileClicked(Context context, String newTileType) {
        MixPanelWrapper.track(context, R.string.action_new_tile_clicked,
                new Pair<>(R.string.param_new_tile_label, newTileType));
    }

    public static void sendItemDeleted(Context context, String deletedItem) {
        MixPanelWrapper.track(context, R.string.action_item_deleted,
                new Pair<>(R.string.param_deleted_item_label, deletedItem));
    }

    public static void sendTileRenamed(Context context, String tileTypeBeingRenamed) {
        MixPanelWrapper.track(context, R.string.action_tile_renamed,
                new Pair<>(R.string.param_tile_type_renamed, tileTypeBeingRenamed));
    }

    public static void sendCount(Context context, String ItemType, Integer itemNumber) {
        // A null context skips tracking silently; sendBackgroundImageChanged does the same and
        // also skips a null URI.
        if (context != null) {
            MixPanelWrapper.track(context, R.string.action_item_count,
                    new Pair<>(R.string.param_item_type, ItemType),
                    new Pair<>(R.string.param_number_of_items, itemNumber));
        }
    }

    public static void sendBackgroundImageChanged(Context context, Uri uri) {
        if (context != null && uri != null) {
            MixPanelWrapper.track(context, R.string.action_wallpaper_changed,
                    new Pair<>(R.string.param_wallpaper_uri_info, uri.toString()));
        }
    }

}
