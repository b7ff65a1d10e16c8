/*
 * Keeps the home screen's Recent and Favourites shortcuts for video inputs in step with the IO
 * control manager's view of those inputs. Events from the IO control manager arrive through a
 * listener given a background handler. Reported status changes then add, update, remove or reset
 * shortcut tiles through the home screen API and queue preview downloads with InputPreviewManager.
 * In the other direction, a database listener sends Recent and Favourites inserts and deletes of
 * input shortcuts back as tile additions and removals, and initiateTiles sends the full tile state
 * for every managed input. Preview completions come back through onPreviewChanged and become tile
 * updates on the background thread.
 */
package com.norletor.homescreen.input;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletor.commonframework.SMARTIOControlManager;
import com.norletor.commonframework.VideoInput;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.clientapi.ClientAPIFactory;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.clientapi.IHomeScreenAPI;
import com.norletor.homescreen.clientapi.ShortcutEntry;
import com.norletor.homescreen.clientapi.Where;
import com.norletor.homescreen.home.RectAdapter;
import com.norletor.homescreen.provider.database.DatabaseWriter;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.smartboard.ChannelPickerManager;
import com.norletor.homescreen.smartboard.KappIQBoardUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class VideoInputManager implements IInputPreviewChangedListener {

    /**
     * Local broadcast sent only when the selected input moves onto or off the input returned by
     * getIqVideoInput. The boolean extra tells which way it moved.
     */
    public static final String ACTION_VIDEO_INPUT_CHANGED = "VideoInputManager.INPUT_CHANGED";
    public static final String EXTRA_INPUT_ON_US = "INPUT_ON_US";

    private static final String TAG = VideoInputManager.class.getName();

    /**
     * Sends database changes to input shortcuts back to the IO control manager, using tile code 1
     * for Recent and 0 for Favourites, the same codes that status reports use.
     */
    private static final class DataBaseListener extends DatabaseWriter.Listener {

        private final SMARTIOControlManager mSmartIOControlManager;

        DataBaseListener(SMARTIOControlManager smartIOControlManager) {
            mSmartIOControlManager = smartIOControlManager;
        }

        @Override
        public void onInsertRecent(Shortcut shortcut) {
            // Only shortcuts whose uri starts with InputId: are inputs. A malformed number after
            // the prefix is sent on as NONE by getInputIdFromUri.
            if (shortcut.uri != null && shortcut.uri.startsWith(SHORTCUT_URI_PREFIX)) {
                Log.d(TAG, "onInsertRecent " + shortcut.uri);
                mSmartIOControlManager.addVideoInputTile(getInputIdFromUri(shortcut.uri), 1);
            }
        }

        @Override
        public void onDeleteRecent(Shortcut shortcut) {
            if (shortcut.uri != null && shortcut.uri.startsWith(SHORTCUT_URI_PREFIX)) {
                Log.d(TAG, "onDeleteRecent " + shortcut.uri);
                mSmartIOControlManager.removeVideoInputTile(getInputIdFromUri(shortcut.uri), 1);
            }
        }

        @Override
        public void onInsertFavorite(Shortcut shortcut) {
            if (shortcut.uri != null && shortcut.uri.startsWith(SHORTCUT_URI_PREFIX)) {
                Log.d(TAG, "onInsertFavorite " + shortcut.uri);
                mSmartIOControlManager.addVideoInputTile(getInputIdFromUri(shortcut.uri), 0);
            }
        }

        @Override
        public void onDeleteFavorite(Shortcut shortcut) {
            if (shortcut.uri != null && shortcut.uri.startsWith(SHORTCUT_URI_PREFIX)) {
                Log.d(TAG, "onDeleteFavorite " + shortcut.uri);
                mSmartIOControlManager.removeVideoInputTile(getInputIdFromUri(shortcut.uri), 0);
            }
        }

    }

    private final Context mContext;
    private final HandlerThread mHandlerThread;
    private final Handler mBgHandler;
    private final IHomeScreenAPI mHomeScreenAPI;
    private final SMARTIOControlManager mIOControlManager;
    private final DataBaseListener mDatabaseListener;
    private final InputPreviewManager mPreviewManager;
    /**
     * Fixed at construction and compared with each selected input by sendVideoInputBroadcast.
     */
    private final VideoInput mIqVideoInput;
    /**
     * Names from status reports, keyed by input. When one is present, getInputName puts the
     * built-in name after it in parentheses.
     */
    private final Map<VideoInput, String> mNames = new HashMap<>();
    /**
     * The last on-us state, either broadcast or computed at start. A broadcast fires only when a
     * new state differs from it.
     */
    private boolean mVideoInputOnUs = true;
    /**
     * When false, status reports are ignored, so no shortcuts change. Turning it back on reruns
     * initiateTiles.
     */
    private boolean handleVideoInputs = true;

    /**
     * The inputs that are reset at start-up and reported by initiateTiles. Each has a default icon
     * in InputPreviewManager and a label in getInputName.
     */
    private static final VideoInput[] MANAGED_INPUTS = new VideoInput[]{
            VideoInput.HDMI1,
            VideoInput.HDMI2,
            VideoInput.HDMI3,
            VideoInput.HDMI4,
            VideoInput.DP1,
            VideoInput.VGA1,
            VideoInput.OPS1CC,
            VideoInput.USBC1,
            VideoInput.USBC2};
    /**
     * Held weakly so this manager does not keep the adapter alive. An empty reference leads
     * sendTileReport to report an empty rect list.
     */
    private WeakReference<RectAdapter> mRectAdapter = new WeakReference<>(null);

    public VideoInputManager(Context context) {
        mContext = context;
        mHandlerThread = new HandlerThread("VideoInputManagerHandler");
        mHandlerThread.start();

        mBgHandler = new Handler(mHandlerThread.getLooper());

        mHomeScreenAPI = ClientAPIFactory.getHomeScreenAPI(context);
        mIOControlManager = new SMARTIOControlManager(context);
        mIqVideoInput = mIOControlManager.getIqVideoInput();
        mDatabaseListener = new DataBaseListener(mIOControlManager);
        // Created before the event listener is registered, because status reports call into the
        // preview manager.
        mPreviewManager = new InputPreviewManager(context, this);

        registerVideoInputEventListener();
        // The initial on-us state is read directly, so the first broadcast fires only on a real
        // change away from it.
        mVideoInputOnUs = mIOControlManager.getCurrentVideoInput() == mIqVideoInput;

        // Both tasks run on the same looper in posting order, so every managed input is reset
        // before initiateTiles sends the tile state. A reset drops the preview and removes the
        // Recent entry.
        mBgHandler.post(this::resetManagedInputs);

        HomeScreenApp app = HomeScreenApp.getInstance();
        DatabaseWriter dbWriter = app.getDatabaseWriter();
        dbWriter.addListener(mDatabaseListener);

        mBgHandler.post(this::initiateTiles);
    }

    public void setRectAdapter(RectAdapter adapter) {
        mRectAdapter = new WeakReference<>(adapter);
    }

    /**
     * Only the flag is set and a resend queued. Reports that arrived while the flag was false are
     * not stored, so initiateTiles rebuilds the state from the shortcut database instead.
     */
    public void setHandleVideoInputs(final boolean handleVideoInputs) {
        this.handleVideoInputs = handleVideoInputs;

        if (handleVideoInputs) {
            mBgHandler.post(this::initiateTiles);
        }
    }

    public void onDestroy() {
        Log.d(TAG, "Destroy ");
        HomeScreenApp app = HomeScreenApp.getInstance();
        DatabaseWriter dbWriter = app.getDatabaseWriter();
        dbWriter.removeListener(mDatabaseListener);
        // quitSafely lets messages already due run before the thread stops. Later posts, such as
        // those from onPreviewChanged, no longer run.
        mHandlerThread.quitSafely();
    }

    private void registerVideoInputEventListener() {
        // The listener is given the background handler. onVideoInputStatusQuery and
        // onTransitionRectQueried call initiateTiles and sendTileReport directly, without posting.
        mIOControlManager.registerListener(new SMARTIOControlManager.EventListener(mBgHandler) {
            @Override
            public void onVideoInputSelected(VideoInput videoInput) {
                Log.d(TAG, "onVideoInputSelected");
                sendVideoInputBroadcast(videoInput);
            }

            @Override
            public void onVideoInputStatusQuery() {
                Log.d(TAG, "onVideoInputStatusQuery");
                initiateTiles();
            }

            @Override
            public void onVideoInputStatusReported(VideoInput videoInput, int action, int tile, String name, String previewUri) {
                if (!handleVideoInputs) {
                    Log.d(TAG, "onVideoInputStatusReported: User in background, don't fetch db Recents/Favorites.");
                    return;
                }
                Log.d(TAG, "onVideoInputStatusReported: in " + videoInput + " action " + action + " type " + tile +
                        " name \"" + name + "\" preview_path " + previewUri);
                handleVideoInputStatusReported(videoInput, action, tile, name, previewUri);
            }

            @Override
            public void onTransitionRectQueried() {
                Log.d(TAG, "onTransitionRectQueried");
                sendTileReport();
            }
        });
    }

    /**
     * Shortcut uris for inputs are this prefix followed by the input's integer value, e.g.
     * InputId:3.
     */
    private static final String SHORTCUT_URI_PREFIX = "InputId:";

    private static String getInputUri(VideoInput videoInput) {
        return SHORTCUT_URI_PREFIX + videoInput.getValue();
    }

    /**
     * Reverse of getInputUri: InputId:3 yields VideoInput.valueOf(3). A non-numeric suffix such as
     * InputId:x, or any exception from the parse or lookup, is logged and yields NONE.
     */
    private static VideoInput getInputIdFromUri(String uri) {
        VideoInput videoInput = VideoInput.NONE;
        try {
            int value = Integer.parseInt(uri.substring(SHORTCUT_URI_PREFIX.length()));
            videoInput = VideoInput.valueOf(value);
        } catch (Exception e) {
            Log.e(TAG, "Cannot parse input uri: " + uri, e);
        }
        return videoInput;
    }

    /**
     * Builds the display name from a fixed label per input; the USB-C labels are read through
     * Hardware.nonNullStringValue with a USB-C fallback. A reported name wraps the label, so the
     * name Lab PC reported for HDMI1 gives Lab PC (HDMI 1). An unknown input with a reported name
     * gives Lab PC ().
     */
    private String getInputName(VideoInput videoInput) {
        String name = null;
        switch (videoInput) {
            case HDMI1:
                name = "HDMI 1";
                break;
            case HDMI2:
                name = "HDMI 2";
                break;
            case HDMI3:
                name = "HDMI 3";
                break;
            case HDMI4:
                name = "HDMI 4";
                break;
            case DP1:
                name = "Display Port";
                break;
            case VGA1:
                name = "VGA";
                break;
            case OPS1CC:
                name = "Computer";
                break;
            case USBC1:
                name = Hardware.nonNullStringValue("video.inputs.usbc1.display", Legacy.fallback(
                        "USB-C"));
                break;
            case USBC2:
                name = Hardware.nonNullStringValue("video.inputs.usbc2.display", Legacy.fallback(
                        "USB-C"));
                break;
            default:
                Log.d(TAG, "Unexpected input: " + videoInput);
                name = "";
                break;
        }
        String localName = mNames.get(videoInput);
        if (localName != null) {
            name = localName + " (" + name + ")";
        }
        return name;
    }

    /**
     * Each call builds a fresh entry with the current preview bitmap, name and time, so insert and
     * update always carry the latest preview and reported name.
     */
    private ShortcutEntry getShortcutEntry(VideoInput input) {
        ShortcutEntry entry = new ShortcutEntry();
        entry.uri = getInputUri(input);
        entry.previewBitmap = mPreviewManager.getPreviewBitmap(input, mContext);
        entry.mimeType = null; // keep null
        entry.dateModified = System.currentTimeMillis();
        entry.name = getInputName(input);
        entry.appPackage = mContext.getApplicationContext().getPackageName();
        entry.shortcutType = HomeScreenContract.ShortcutType.ST_INPUT;
        entry.keyUri = null;
        return entry;
    }

    private void addToRecent(VideoInput input) {
        // NONE and OPS1 never get a Recent tile. Other inputs are inserted without the duplicate
        // check that addToFavorites makes.
        if (input == VideoInput.NONE || input == VideoInput.OPS1) {
            return;
        }
        mHomeScreenAPI.insert(getShortcutEntry(input), Where.RECENT);
    }

    private void removeFromRecent(VideoInput input) {
        mHomeScreenAPI.remove(Uri.parse(getInputUri(input)), Where.RECENT);
    }

    private void addToFavorites(VideoInput input) {
        if (mHomeScreenAPI.entryExists(Uri.parse(getInputUri(input)), Where.FAVOURITES)) {
            return;
        }
        mHomeScreenAPI.insert(getShortcutEntry(input), Where.FAVOURITES);
    }

    private void removeFromFavorites(VideoInput input) {
        mHomeScreenAPI.remove(Uri.parse(getInputUri(input)), Where.FAVOURITES);
    }

    /**
     * Updates only inputs that already have a Recent or Favourites entry, so a preview or name
     * change never creates a tile.
     */
    private void updateTile(VideoInput input) {
        if (mHomeScreenAPI.entryExists(Uri.parse(getInputUri(input)), Where.RECENT) ||
                mHomeScreenAPI.entryExists(Uri.parse(getInputUri(input)), Where.FAVOURITES)) {
            mHomeScreenAPI.update(getShortcutEntry(input));
        }
    }

    @Override
    public void onPreviewChanged(VideoInput params) {
        Log.d(TAG, "Preview for " + params + " changed");
        mBgHandler.post(() -> updateTile(params));
    }

    /**
     * Unparsable uris resolve to NONE and are ignored. Choosing OPS1CC also enables the channel
     * picker.
     */
    public void switchInput(String uri) {
        VideoInput input = getInputIdFromUri(uri);
        Log.d(TAG, "Switching input to " + input.getValue());
        if (input != VideoInput.NONE) {
            mIOControlManager.selectVideoInput(input);

            if (input == VideoInput.OPS1CC) {
                ChannelPickerManager.enablePicker(mContext);
            }
        }
    }

    /**
     * Example: while on-us, selecting a different input broadcasts false once. Selecting further
     * inputs sends nothing more until the input from getIqVideoInput is selected again.
     */
    private void sendVideoInputBroadcast(VideoInput videoInput) {
        boolean onUs = videoInput == mIqVideoInput;
        if (mVideoInputOnUs != onUs) {
            mVideoInputOnUs = onUs;
            Intent intent = new Intent(ACTION_VIDEO_INPUT_CHANGED);
            intent.putExtra(EXTRA_INPUT_ON_US, onUs);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Status report codes: action 1 adds, 2 refreshes, 3 removes and 4 resets; tile 0 means
     * Favourites, 1 Recent and 2 both. The name is stored before the action runs, so tiles built
     * here already carry it. A null name clears one reported earlier.
     */
    private void handleVideoInputStatusReported(VideoInput videoInput, int action, int tile,
                                                String name, String previewUri) {
        if (name != null) {
            mNames.put(videoInput, name);
        } else {
            mNames.remove(videoInput);
        }
        switch (action) {
            case 1:
                switch (tile) {
                    case 0:
                        addToFavorites(videoInput);
                        break;
                    case 1:
                        addToRecent(videoInput);
                        break;
                    case 2:
                        addToRecent(videoInput);
                        addToFavorites(videoInput);
                        break;
                    default:
                        Log.e(TAG, "Unexpected tile type: " + tile);
                }
                break;
            case 2:
                updateTile(videoInput);
                break;
            case 3:
                switch (tile) {
                    case 0:
                        removeFromFavorites(videoInput);
                        break;
                    case 1:
                        removeFromRecent(videoInput);
                        break;
                    case 2:
                        removeFromRecent(videoInput);
                        removeFromFavorites(videoInput);
                        break;
                    default:
                        Log.e(TAG, "Unexpected tile type: " + tile);
                }
                break;
            case 4:
                resetInput(videoInput);
                break;
            default:
                Log.e(TAG, "Unexpected action: " + action);
        }
        // The preview is fetched after the tile action, so a new image reaches the tile later
        // through onPreviewChanged and updateTile. For a reset, this records a fresh entry after
        // resetPreview dropped the old one.
        if (previewUri != null) {
            mPreviewManager.fetchPreview(videoInput, previewUri);
        }
    }

    private void initiateTiles() {
        // Encodes each managed input with the status codes: 2 for both Recent and Favourites, 1
        // for Recent only, 0 for Favourites only and 3 for neither.
        HashMap<VideoInput, Integer> map = new HashMap<>(MANAGED_INPUTS.length);
        for (VideoInput videoInput : MANAGED_INPUTS) {
            boolean recent = mHomeScreenAPI.entryExists(Uri.parse(getInputUri(videoInput)), Where.RECENT);
            boolean favorite = mHomeScreenAPI.entryExists(Uri.parse(getInputUri(videoInput)), Where.FAVOURITES);
            if (recent && favorite) {
                Log.d(TAG, videoInput + ": recent && favorite");
                map.put(videoInput, 2);
            } else if (recent) {
                Log.d(TAG, videoInput + ": recent");
                map.put(videoInput, 1);
            } else if (favorite) {
                Log.d(TAG, videoInput + ": favorite");
                map.put(videoInput, 0);
            } else {
                Log.d(TAG, videoInput + ": none");
                map.put(videoInput, 3);
            }
        }
        mIOControlManager.initiateVideoInputTiles(map);
    }

    /**
     * Drops the fetched preview, removes the Recent shortcut, then refreshes any remaining
     * Favourites tile so it shows the default icon. resetPreview also posts its own updateTile
     * through onPreviewChanged.
     */
    private void resetInput(VideoInput videoInput) {
        mPreviewManager.resetPreview(videoInput);
        removeFromRecent(videoInput);
        updateTile(videoInput);
    }

    private void resetManagedInputs() {
        for (VideoInput videoInput : MANAGED_INPUTS) {
            resetInput(videoInput);
        }
    }

    /**
     * The first argument is always 1. When isAM50AndBsqPanel is false, the adapter's visible rects
     * are reported at once, or an empty list if there is no adapter.
     */
    public void sendTileReport() {
        RectAdapter adapter = mRectAdapter.get();

        if (!KappIQBoardUtils.isAM50AndBsqPanel(mContext)) {
            mIOControlManager.reportVideoTransitionRects(1, adapter != null
                    ? adapter.getVisibleRects()
                    : Collections.emptyList());
        } else {
            // On the other panels, an adapter that cannot give its rects yet gets its need-to-send
            // flag set and nothing is reported now. An adapter that can give them has the flag
            // cleared and its rects sent.
            if (adapter == null) {
                mIOControlManager.reportVideoTransitionRects(1, Collections.emptyList());
            } else if (adapter.canGetVisibleRects()) {
                adapter.setNeedToSendRectsToScaler(false);
                mIOControlManager.reportVideoTransitionRects(1, adapter.getVisibleRects());
            } else {
                adapter.setNeedToSendRectsToScaler(true);
            }
        }
    }
}
