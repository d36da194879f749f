/*
 * Drops the task's file from inProgressPaths and reloads the list, so a scan whose content still
 * reads as pending has its OCR started again.
 */
package com.dradaza.ocr.english.image.to.text.pro;

class ReloadRunnable implements Runnable {
    final OcrTask task;

    ReloadRunnable(OcrTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.group.needsReload = true;
        task.group.inProgressPaths.remove(task.file.getPath());
        task.group.loadScans();

    }
}
