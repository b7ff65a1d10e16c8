/*
 * Stand-in for the board's file transfer service (getSystemService("SMARTFileTransferService")): it
 * copies files from the scaler's side of the board to Android's, one download at a time on its own
 * thread, and tells the download's listener when it is done or why it failed. A source is a path in
 * the scaler's transfer folder (a folder given to the stand-in); a destination is a path on the
 * board, which the host keeps under another folder (a destination of /data/x is that folder's
 * data/x). An existing destination is replaced. Subscribers are told at once that it is ready.
 */
package com.norletor.standins;

import android.os.ISMARTFileTransfer;
import android.os.ISMARTFileTransferListener;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileTransferService extends ISMARTFileTransfer.Stub {
    public final File scaler;
    public final File board;
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();

    public FileTransferService(File scaler, File board) {
        this.scaler = scaler;
        this.board = board;
    }

    @Override
    public void subscribeOnServiceReady(ISMARTFileTransferListener listener) throws RemoteException {
        listener.serviceReady();
    }

    @Override
    public String enqueueDownloadFile(String source, String destination, boolean overwrite, ISMARTFileTransferListener listener) {
        String uuid = UUID.randomUUID().toString();
        downloads.execute(() -> {
            try {
                synchronized (this) { // a host holding the service keeps the download in progress
                    File target = new File(board, destination);
                    target.getParentFile().mkdirs();
                    Files.copy(new File(scaler, source).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                listener.onComplete(uuid);
            } catch (IOException | RemoteException e) {
                try {
                    listener.onError(uuid, e.toString());
                } catch (RemoteException ignored) {
                    // the listener's process is gone
                }
            }
        });
        return uuid;
    }
}
