/*
 * Runs 1500 ms after on-device success, freeing the scan's in-progress path and reloading the list
 * to show its text.
 */
package com.dradaza.ocr.english.image.to.text.pro;

class ResetAfterSuccess implements Runnable{
    final OcrSuccessHandler handler;

    ResetAfterSuccess(final OcrSuccessHandler handler) {
        this.handler = handler;
    }

    public void run() {
        handler.scans.refreshPending = true;
        handler.scans.inProgressPaths.remove(handler.textFile.getPath());
        handler.scans.refreshList();
    }
}
