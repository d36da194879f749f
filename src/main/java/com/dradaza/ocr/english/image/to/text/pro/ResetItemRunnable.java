/*
 * Clears the in-progress entry for the listener's file and replaces that file's row in the adapter
 * with a new ScanItem. This refreshes the list without rescanning the folder or starting OCR. A
 * row matches when its absolute path equals the file's stored path, and only the first match is
 * replaced.
 */
package com.dradaza.ocr.english.image.to.text.pro;

class ResetItemRunnable implements Runnable {
    final OcrResultListener listener;

    ResetItemRunnable(OcrResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.group.inProgressPaths.remove(listener.file.getPath());
        for (int ix=0;ix<listener.group.scanAdapter.getItemCount();ix++){
            ScanItem item3 = listener.group.scanAdapter.getItem(ix);
            if(item3.textFile!=null && item3.textFile.getAbsolutePath().equals(listener.file.getPath())) {
                ScanItem si = new ScanItem(listener.file);
                listener.group.scanAdapter.set(ix, si);
                listener.group.scanAdapter.notifyDataSetChanged();
                break;
            }
        }

    }
}
