package com.dradaza.ocr.english.image.to.text.pro;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One tile of the AllScans and SingleGroup lists: a scan (a .txt file with its .jpg of the same
 * name beside it) or a folder of scans. The text is read once, when the item is made.
 */
public class ScanItem extends AbstractItem<ScanItem, ScanItem.ViewHolder> {
    /**
     * The scan's .txt file; null for a folder.
     */
    public File textFile = null;
    /**
     * The folder; null for a scan.
     */
    public File folder = null;
    /**
     * A scan's text, which may still be an "inprogress[...]" or "tryagain[...]" marker; a
     * folder's name.
     */
    public String content = "";
    /**
     * A scan's date, shown as its tile's title. For a folder, the text of the scans in it, so that
     * a search finds the folder by what its scans say.
     */
    public String details = "";

    public ScanItem(File f) {
        if (f.isDirectory()) {
            folder = f;
            content = f.getName();
            File[] files = f.listFiles();
            if (files != null) {
                for (File child : files) {
                    try {
                        if (child.getName().endsWith(".txt")) {
                            details += readFile(child);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            textFile = f;
            try {
                content = readFile(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
            details = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(new Date(f.lastModified()));
        }
    }

    /**
     * Every line, the last included, ends with "\n".
     */
    public String readFile(File f) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public void setId(int id) {
        withIdentifier(id);
    }

    @Override
    public int getType() {
        return R.layout.item_scan;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_scan;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        // The super call marks the tile selected or not; its background shows that state.
        super.bindView(holder, payloads);
        if (folder != null) {
            // A recycled tile may still be loading a scan's image.
            ImageLoader.getInstance().cancelDisplayTask(holder.thumb);
            holder.thumb.setImageResource(R.drawable.ic_history_folder);
            holder.title.setText(content);
            holder.preview.setText("");
        } else {
            holder.thumb.setImageDrawable(null);
            String jpgPath = textFile.getAbsolutePath().replace(".txt", ".jpg");
            ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(new File(jpgPath)).toString()), holder.thumb);
            holder.title.setText(details);
            // A pending or failed scan shows its state instead of its marker line.
            if (content.startsWith("inprogress[")) {
                holder.preview.setText(R.string.history_scan_in_progress);
            } else if (content.startsWith("tryagain[")) {
                holder.preview.setText(R.string.history_scan_failed);
            } else {
                holder.preview.setText(content.trim());
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;
        TextView preview;

        ViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.scan_thumb);
            title = (TextView) view.findViewById(R.id.scan_title);
            preview = (TextView) view.findViewById(R.id.scan_preview);
        }
    }
}
