/*
 * The list and the downloads share three fields. codes and names are parallel arrays read once in
 * onCreate, so row i, codes[i] and names[i] all describe one language. A language counts as
 * installed only when its traineddata file exists, and both the row labels and the tap handler
 * check that file. A tap on an installed row goes straight to choose. Otherwise DownloadTask
 * fetches the file on a background thread, then on the main thread relabels the rows and calls
 * choose, as a tap would have.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lists the languages of iso6393/languagenames, marks those whose traineddata is in
 * MainActivity.DATA_PATH/tessdata, and downloads a missing one on tap. Opened with "isforother",
 * the tapped language, once installed, is stored under "lang" and the screen closes.
 */
public class ManageLanguages extends AppCompatActivity {
    /**
     * codes and names must have the same length and order, because showLanguages indexes names by
     * positions in codes.
     */
    String[] codes = null;
    String[] names = null;
    ListView list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Languages");
        codes = getResources().getStringArray(R.array.iso6393);
        names = getResources().getStringArray(R.array.languagenames);
        list = new ListView(this);
        setContentView(list);
        // Rows are rebuilt from scratch on each call, so this can run again after a download to
        // refresh the labels.
        showLanguages();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataFile(position).exists()) {
                    choose(position);
                } else {
                    new DownloadTask(position).execute();
                }
            }
        });
    }

    /**
     * For example, code "fra" gives DATA_PATH + "tessdata/fra.traineddata". The file's existence
     * is the only record that a language is installed.
     */
    File dataFile(int i) {
        return new File(MainActivity.DATA_PATH + "tessdata/" + codes[i] + ".traineddata");
    }

    void showLanguages() {
        String[] rows = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            rows[i] = names[i] + (dataFile(i).exists() ? "  (installed)" : "");
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Without "isforother", choosing does nothing: the screen stays open and only the
     * "(installed)" label shows the result. commit writes synchronously, so "lang" is stored
     * before finish returns to the caller.
     */
    void choose(int i) {
        if (getIntent().getBooleanExtra("isforother", false)) {
            getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("lang", codes[i]).commit();
            finish();
        }
    }

    /**
     * Downloads one traineddata file from the same address as MainActivity's OcrInitAsyncTask,
     * with a horizontal progress dialog.
     */
    class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * A new task is made per tap, so each keeps its own index and dialog.
         */
        final int index;
        ProgressDialog dialog = null;

        DownloadTask(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ManageLanguages.this);
            dialog.setMessage("Downloading data for " + names[index] + "...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back cannot dismiss the dialog, so it stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String code = codes[index];
            File file = dataFile(index);
            try {
                URL url = new URL("https://raw.githubusercontent.com/tesseract-ocr/tessdata/master/"
                        + code + ".traineddata");
                if (code.equals("guj")) {
                    url = new URL("https://github.com/tesseract-ocr/tessdata/blob/master/"
                            + code + ".traineddata?raw=true");
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 returns false before the output file is opened, so
                // nothing is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // getContentLength is -1 when the server gives no length. Progress is then never
                // published, and the bar stays at 0.
                int fileLength = connection.getContentLength();
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(file);
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    if (fileLength > 0) {
                        // Percent of bytes so far: for example, 2,048,000 of 4,096,000 gives 50.
                        // total is a long, so total * 100 cannot overflow an int.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                }
                output.close();
                input.close();
                connection.disconnect();
                return true;
            } catch (IOException e) {
                // A partial file would pass for an installed language.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            dialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the list adapter can be replaced here.
            dialog.dismiss();
            if (result) {
                // The rows are rebuilt before choose, so the new "(installed)" label shows if the
                // screen stays open.
                showLanguages();
                choose(index);
            } else {
                Toast.makeText(ManageLanguages.this,
                        "Download failed. Check the network and try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
