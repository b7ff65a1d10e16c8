/*
 * Downloads per-input preview images through the file transfer system service and serves them as
 * bitmaps, with a built-in icon per input as the fallback. fetchPreview queues a download into a
 * fixed PNG path for each input and records the returned uuid in a synchronized map keyed by
 * input. One shared listener stub matches completions and errors back to that entry by uuid. A
 * completed download is reported to the IInputPreviewChangedListener, which can then call
 * getPreviewBitmap to load the new image. Downloads are queued only after the service has
 * signalled readiness through the same stub.
 */
package com.norletor.homescreen.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.ISMARTFileTransfer;
import android.os.ISMARTFileTransferListener;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.commonframework.VideoInput;
import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.ImageUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class InputPreviewManager {

    final private static String TAG = InputPreviewManager.class.getName();

    private final static int PREVIEW_RETENTION_TIME = 5 * 1000; //5sec

    private final String PREVIEW_DEST_PATH;

    /**
     * Maps each input to its latest queued download. An input has a fetched preview only while it
     * has an entry here, and a later fetch for the same input replaces the earlier entry.
     */
    private final Map<VideoInput, PreviewInfo> mPreviewDictionary;

    private Context mContext;
    private ISMARTFileTransfer mFTS;
    private IInputPreviewChangedListener mPreviewChangedListener;

    /**
     * Set from the binder callback serviceReady. Until then fetchPreview logs and drops requests.
     */
    private boolean mFTSReady = false;

    /**
     * One stub serves both as the readiness subscriber and as the callback passed with every
     * download, so all three callbacks arrive on it.
     */
    private final ISMARTFileTransferListener.Stub mFTSListener;

    public InputPreviewManager(Context context, IInputPreviewChangedListener previewChangedListener) {
        mPreviewDictionary = Collections.synchronizedMap(new HashMap<>());
        PREVIEW_DEST_PATH = "/data/filetransfer";
        mFTSListener = new ISMARTFileTransferListener.Stub() {

            @Override
            public void onComplete(String uuid) {
                Log.d(TAG, "File [" + uuid + "] download complete");
                VideoInput targetInput = VideoInput.NONE;
                // Held while fetchPreview records a download, so a download that completes before
                // its uuid is recorded is still found.
                synchronized (mPreviewDictionary) {
                    // Linear search by uuid, because the map is keyed by input. If nothing
                    // matches, targetInput stays NONE and no one is notified.
                    for (VideoInput input : mPreviewDictionary.keySet()) {
                        if (mPreviewDictionary.get(input).uuid.equals(uuid)) {
                            targetInput = input;
                            break;
                        }
                    }
                }
                // OPS1 previews are downloaded and recorded, but the listener is not told about
                // them.
                if (targetInput != VideoInput.NONE && targetInput != VideoInput.OPS1) {
                    mPreviewChangedListener.onPreviewChanged(targetInput);
                }
            }

            @Override
            public void onError(String uuid, String reason) {
                Log.d(TAG, "File [" + uuid + "] download error, reason: " + reason);
                // Dropping the entry makes getPreviewBitmap fall back to the default icon for that
                // input. Only the first entry with the failed uuid is removed.
                for (VideoInput input : mPreviewDictionary.keySet()) {
                    PreviewInfo previewInfo = mPreviewDictionary.get(input);
                    if (previewInfo == null) {
                        continue;
                    }
                    if (!Objects.equals(previewInfo.uuid, uuid)) {
                        continue;
                    }
                    mPreviewDictionary.remove(input);
                    break;
                }
            }

            @Override
            public void serviceReady() {
                Log.d(TAG, "ISMARTFileTransferListener READY");
                mFTSReady = true;
            }
        };

        mContext = context;
        mPreviewChangedListener = previewChangedListener;
        // The service is looked up by name and cast to a binder. A null result leaves mFTS null,
        // which fetchPreview checks on every call.
        mFTS = ISMARTFileTransfer.Stub.asInterface((IBinder) context.getSystemService("SMARTFileTransferService"));
        if (mFTS != null) {
            try {
                // Subscribing lets serviceReady flip mFTSReady. A failure is only logged, and
                // fetching then stays disabled.
                mFTS.subscribeOnServiceReady(mFTSListener);
            } catch (Exception e) {
                Log.e(TAG, "Unable to subscribe", e);
            }
        } else {
            Log.e(TAG, "SMARTFileTransferService is NULL");
        }
    }

    private String getPreviewFileName(VideoInput input) {
        // For an input whose getValue() is 3 this yields /data/filetransfer/input3.png, so each
        // input always downloads to the same file path.
        return getPreviewPath() + "input" + input.getValue() + ".png";
    }

    public void fetchPreview(VideoInput input, String src) {
        if (mFTS != null) {
            if (mFTSReady) {
                // A source inside the transfer directory is made relative, so
                // /data/filetransfer/shot.png becomes shot.png. Any other path is passed
                // unchanged.
                if (src.startsWith(getPreviewPath())) {
                    src = src.substring(getPreviewPath().length());
                }
                Log.d(TAG, "Getting preview for " + input + ". Saving to " + getPreviewFileName(input));
                try {
                    // Enqueue and put happen under the map's lock, so onComplete, which takes the
                    // same lock, cannot scan the map between the two steps.
                    synchronized (mPreviewDictionary) {
                        String uuid = mFTS.enqueueDownloadFile(src, getPreviewFileName(input), false, mFTSListener);
                        PreviewInfo info = new PreviewInfo(uuid, System.currentTimeMillis());
                        mPreviewDictionary.put(input, info);
                    }
                } catch (RemoteException e) {
                    // On a remote failure no new entry is recorded, so any older entry for the
                    // input stays in place.
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "FTS service is not ready yet");
            }
        } else {
            Log.e(TAG, "Getting preview impossible, service not started");
        }
    }

    /**
     * Forgets the fetched preview of the input and notifies the listener,
     * so the tile falls back to the default preview.
     *
     * @param input VideoInput
     */
    public void resetPreview(VideoInput input) {
        // Only the map entry is dropped. A file still on disk is ignored by getPreviewBitmap until
        // a new fetch records an entry.
        mPreviewDictionary.remove(input);
        mPreviewChangedListener.onPreviewChanged(input);
    }


    /**
     * Record of one queued download: the uuid returned by the service and the time it was queued.
     */
    private static class PreviewInfo {
        final public String uuid;
        final public Long timestamp;

        public PreviewInfo(String uuid, Long timestamp) {
            this.uuid = uuid;
            this.timestamp = timestamp;
        }

        /**
         * Always reports true, so every recorded entry counts as usable.
         */
        public boolean valid() {
            return true;
        }

    }


    /**
     * Returns the downloaded PNG only when the input has a recorded entry and a file exists at its
     * fixed path; otherwise it returns a default drawable chosen by input type. Because the path
     * is per input, the decoded file is whatever currently sits there, which can be an earlier
     * download while a new one is still in flight.
     */
    public Bitmap getPreviewBitmap(VideoInput input, Context context) {
        PreviewInfo previewInfo = mPreviewDictionary.get(input);
        if (previewInfo != null && previewInfo.valid()) {
            String filePath = getPreviewFileName(input);
            File previewFile = new File(filePath);
            if (previewFile.exists()) {
                return BitmapFactory.decodeFile(previewFile.getAbsolutePath());
            }
        }

        // Inputs without a case here, such as NONE and OPS1, yield null, so callers must accept a
        // missing bitmap.
        switch (input) {
            case HDMI1:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_hdmi);
            case HDMI2:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_hdmi);
            case HDMI3:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_hdmi);
            case HDMI4:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_hdmi);
            case DP1:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_display_port);
            case VGA1:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_vga);
            case OPS1CC:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_ops_cc);
            case USBC1:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_usbc);
            case USBC2:
                return ImageUtils.drawableResToBitmap(context, R.drawable.ic_usbc);
            default:
                Log.e(TAG, "Input " + input + " has no default preview");
                return null;
        }
    }

    private String getPreviewPath() {
        return "/data/filetransfer/";
    }

}
