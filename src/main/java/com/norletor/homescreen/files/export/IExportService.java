/*
 * Contract for an export service: callers register listeners, start exporting a path list with an
 * overwrite flag, and query availability.
 */
package com.norletor.homescreen.files.export;

import java.util.List;

public interface IExportService {

    void setListener(Listener listener);

    void setViewListener(ExportService.ExportServiceViewListener viewListener);

    void removeListeners();

    boolean startExport(List<String> paths, boolean overwrite);

    boolean isServiceAvailable();

    interface Listener {
        void onServiceAvailibityChanged(boolean available);
    }
}
