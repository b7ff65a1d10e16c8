package com.norletor.homescreen.files.export;

/*
This is used to describe the current state of the ExportService's
finite state machine (FSM).
*/
enum ExportState {
    /**
     * Listed in the usual order of a run. WaitForImageServiceRebind is entered only when the image
     * service dies.
     */
    PickLocation,
    CheckForConflicts,
    ResolveConflict,
    StartExport,
    StartDocument,
    GeneratePageImage,
    FinishDocument,
    Cleanup,
    FinishExport,
    WaitForImageServiceRebind
}
