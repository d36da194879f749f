/*
 * Runs 1500 ms after an on-device failure, freeing the scan's in-progress path and reloading the
 * list so Retry works.
 */
package com.dradaza.ocr.english.image.to.text.pro;

class ResetAfterFailure implements Runnable{
    final OcrFailureHandler handler;

    ResetAfterFailure(final OcrFailureHandler handler) {
        this.handler = handler;
    }

    public void run() {
        handler.scans.refreshPending = true;
        handler.scans.inProgressPaths.remove(handler.textFile.getPath());
        handler.scans.refreshList();
    }
}
