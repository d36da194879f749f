/*
 * Lets the user mark rectangles over an image loaded from the "image-path" intent extra, then
 * append them to a text file stored beside that image. Each drag's start and end touch points are
 * mapped from view coordinates to bitmap pixels. The current rectangle is previewed as a blue
 * outline on a copy of the source, and a finished drag is pushed onto a list kept newest first.
 * Redrawing always rebuilds the copy from the source plus every stored rectangle. Apply writes the
 * list as "left,top,right,bottom" lines and closes the screen, while Back deletes both the image
 * and its text file.
 */
package com.dradaza.ocr.english.image.to.text.pro;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

public class FingerPaint extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Stroke widths given for a 480 px wide image, indexed by the same position as SizeList and
     * the size dialog's items.
     */
    int[] RadiusSize = new int[] { 16, 22, 38 };
    String[] SizeList ={"Small","Mediam","Large"};
    ImageView drawView;
    Paint currentPaint;
    Bitmap sourceImage;
    Bitmap resultImage;
    Canvas imageCanvas;
    Matrix imageMatrix;

    ImageView shaderView;

    Canvas brushCanvas;
    Matrix brushMatrix;
    /**
     * Finished rectangles in bitmap pixel coordinates, newest at index 0, each normalised so left
     * <= right and top <= bottom.
     */
    ArrayList<Rect> eraserMaskHolder = new ArrayList<Rect>();
    LinearLayout effectsDialog=null;
    int currentSizeIndex=2;
    float density=1;
    BitmapShader shader = null;
    Paint paint = null;

     String imagePath="";
     /**
      * Bitmap coordinates of the current gesture's start and of the last previewed end point;
      * upPoint stays null until a preview has been drawn.
      */
     float downPoint[]=null,upPoint[]=null;
    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 50 dp at density
     * 2.75 gives 137.5 + 0.5 = 138.
     */
    public int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(getResources().getConfiguration().orientation);
        setContentView(R.layout.finger_paint);
            eraserMaskHolder.clear();
        shaderView = (ImageView) findViewById(R.id.shaderimg);
        setTitle("Touch & Erase");
        effectsDialog = (LinearLayout) findViewById(R.id.effectsdialog);
        effectsDialog.setVisibility(View.GONE);

        density = getResources().getDisplayMetrics().density;

        drawView = (ImageView) findViewById(R.id.drawimg);
        Bundle k = getIntent().getExtras();
        if ( k != null )
        {
            imagePath = k.getString("image-path");
            sourceImage = loadBitmap(imagePath);
        }

        // The working copy takes the source's size and config, and the source is drawn unscaled
        // with an identity matrix; redraw() repeats these same steps.
        resultImage = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), sourceImage.getConfig());
        imageCanvas = new Canvas(resultImage);
        currentPaint = new Paint();
        currentPaint.setColor(Color.BLUE);
        currentPaint.setAntiAlias(true);
        currentPaint.setDither(true);
        // Starts with the "Large" width, e.g. an image 1080 px wide gives 1080 * 38 / 480 = 85.
        currentPaint.setStrokeWidth(scaleToImageWidth(RadiusSize[currentSizeIndex]));
        currentPaint.setStyle(Paint.Style.STROKE);

        imageMatrix = new Matrix();
        imageCanvas.drawBitmap(sourceImage, imageMatrix, currentPaint);

        shader = new BitmapShader(resultImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushMatrix = new Matrix();

        paint = new Paint();
        paint.setShader(shader);

        Bitmap shaderImage = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

        brushCanvas = new Canvas(shaderImage);
        brushCanvas.drawBitmap(shaderImage, brushMatrix, paint);
        shaderView.setImageBitmap(shaderImage);

        drawView.setImageBitmap(resultImage);
        drawView.setOnTouchListener(this);

          findViewById(R.id.clear_draw).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  // Index 0 holds the newest rectangle, so this undoes the last drag only.
                  if ( eraserMaskHolder.size() > 0 )eraserMaskHolder.remove(0);
                  redraw();
              }
          });
         findViewById(R.id.draw_size).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 AlertDialog.Builder builder1 = new AlertDialog.Builder(FingerPaint.this);
                 builder1.setTitle("Select Eraser Size");
                 builder1.setItems(SizeList, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int item) {
                         dialog.dismiss();
                         // The dialog's item position selects the width, so the order of SizeList
                         // and RadiusSize must stay aligned.
                         currentPaint.setStrokeWidth(scaleToImageWidth(RadiusSize[item]));
                         ImageView sizebtn = (ImageView) findViewById(R.id.draw_size);
                         if (item == 0) {
                             sizebtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_esizesmall));
                         }
                         else if (item == 1) {
                             sizebtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_erasersizemediam));
                         }
                         else if (item == 2) {
                             sizebtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_erasesizelarge));
                         }
                     }
                 });
                 builder1.show();
             }
         });
    }

    // Scales a value given for a 480 px wide image to the current image width (integer arithmetic)
    float scaleToImageWidth(int value) {
        // The product is computed before the division, so with a width of 720 and value 16 it
        // gives 11520 / 480 = 24, and any fraction is dropped.
        return resultImage.getWidth() * value / 480;
    }

  @Override
    public void onBackPressed() {

      File tempFile = new File(imagePath);
      // The text file's path is the image path with ".jpg" replaced by ".txt"; without ".jpg" in
      // the path both File objects name the same file.
      File textFile = new File(imagePath.replace(".jpg", ".txt") );
      if ( tempFile.exists() )
          tempFile.delete();
      if ( textFile.exists() )
          textFile.delete();

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("apply").setIcon(R.drawable.ic_action_apply).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is recognised by the title given in onCreateOptionsMenu, so the two strings
        // must match.
        if (item.getTitle().equals("apply")) {
            if ( eraserMaskHolder.size() > 0 ) {
                StringBuilder rect = new StringBuilder();
                File file = new File(imagePath.replace(".jpg", ".txt") );
                try {
                    // Existing lines are read first because the write below replaces the file's
                    // contents; if the read fails, only the new rectangles are written.
                    rect.append(readFile( file ));
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // Reversing turns the newest-first list into drawing order, so rectangles are
                // appended oldest first.
                Collections.reverse(eraserMaskHolder);
                for (int a = 0; a < eraserMaskHolder.size(); a++) {
                    Rect r = eraserMaskHolder.get(a);
                    rect.append(r.left);
                    rect.append(",");
                    rect.append(r.top);
                    rect.append(",");
                    rect.append(r.right);
                    rect.append(",");
                    rect.append(r.bottom);
                    rect.append("\n");

                }
                try {
                    FileOutputStream outf = new FileOutputStream(file);
                    OutputStreamWriter out = new OutputStreamWriter(outf);
                    out.append(rect.toString());
                    out.close();
                    outf.flush();
                    outf.close();
                } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                    Crashlytics.log("ERROR: ioexception while save image and tet file");
                }
            }
                // Apply closes the screen even when no rectangle was drawn.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilding from the untouched source clears any earlier preview outline before the stored
     * rectangles are drawn again.
     */
    private void redraw() {
        resultImage = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), sourceImage.getConfig());
        imageCanvas = new Canvas(resultImage);
        imageMatrix = new Matrix();
        imageCanvas.drawBitmap(sourceImage, imageMatrix, currentPaint);
        //apply masks to canvas
        if ( eraserMaskHolder.size() > 0 ) {
            for (Rect rect : eraserMaskHolder) {
                imageCanvas.drawRect(rect, currentPaint);
            }
        }
        // A new bitmap is made on every call, so the view must be pointed at it again.
        drawView.setImageBitmap(resultImage);
    }



    float lastX = 0, lastY=0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = mapTouchToImage(drawView,event);
                // a new gesture has no end point until it moves
                upPoint = null;
                drawView.invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // lastX of 0 means no earlier move in this gesture, so the first move only records
                // its position and draws nothing.
                if ( lastX != 0 ) {
                    // The preview ends at the previous move's position, not at this event's, so it
                    // trails the finger by one event.
                    int left = (int)lastX; int top = (int)lastY;
                    redraw();
                    upPoint = mapPointToImage(drawView, left, top);
                    // Drawn on top of the freshly rebuilt bitmap, so only the current drag's
                    // outline appears alongside the stored ones.
                    imageCanvas.drawRect(downPoint[0],downPoint[1],upPoint[0],upPoint[1],currentPaint );
                }
                lastX = event.getX();
                lastY = event.getY();
                drawView.invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // a tap without a drag has no end point yet
                if ( downPoint != null && upPoint != null ) {
                    // Casting to int truncates, e.g. a drag from (300.7, 50.2) to (100.4, 20.9)
                    // becomes (300, 50, 100, 20) and then (100, 20, 300, 50) after sort().
                    Rect eraserMask = new Rect();
                    eraserMask.left = (int) downPoint[0];
                    eraserMask.top = (int) downPoint[1];
                    eraserMask.right = (int) upPoint[0];
                    eraserMask.bottom = (int) upPoint[1];
                    // a rectangle dragged up or left is stored the right way round
                    eraserMask.sort();
                    eraserMaskHolder.add(0, eraserMask);
                }
                lastX = event.getX();
                lastY = event.getY();
                drawView.invalidate();
                // Resetting to 0 ensures the next gesture's first move draws no preview.
                lastX = 0;
                lastY = 0;
                break;

        }
        // Returning true consumes the down event, so the view keeps receiving the gesture's move
        // and up events.
        return true;
    }


    /**
     * Returns null when the file can't be opened or read.
     */
    private Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        Uri uri = Uri.fromFile(new File(url));
        InputStream in = null;
        ContentResolver cr = this.getContentResolver();
        try {

            in = cr.openInputStream(uri);
            Bitmap bitmap = null;
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass reads only the image bounds into options and consumes the stream, which is
            // why the stream is reopened before the full decode.
            BitmapFactory.decodeStream(in, null, options);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int reqHeight = metrics.heightPixels - dpToPx(50);
            int reqWidth = metrics.widthPixels;

            in.close();
            in = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();

            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e("FingerPaint", "file " + url + " not found");
        } catch (IOException e) {
            Log.e("FingerPaint", "file " + url + " not found");
        }
        return bm;
    }


    /**
     * Closing the reader inside readStream already closes this stream as well.
     */
    public String readFile(File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        String everything = readStream(is);
        is.close();
        return everything;
    }


    public String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        // Every line, including the last, is given a trailing "\n", so the text appended after it
        // begins on a new line.
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        reader.close();
        return stringBuilder.toString();
    }

    /**
     * Maps motion event coordinates to coordinates in the image matrix
     *
     * @param imageView view to map points from
     * @param event     motion event containing currently active pointers
     * @return pixel point for the event's action pointer
     */
    final float[] mapTouchToImage(ImageView imageView, MotionEvent event) {
        // Map touch point to bitmap pixel location
        int pointerIndex = event.getActionIndex();
        float[] point = {event.getX(pointerIndex),  event.getY(pointerIndex)};
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap pixels to view positions, so its inverse maps a touch back,
        // e.g. with a scale of 0.5 and an offset of 20 px, x = 120 maps to (120 - 20) * 2 = 200.
        imageView.getImageMatrix().invert(inverse);
        inverse.postTranslate(imageView.getScrollX(), imageView.getScrollY());
        inverse.mapPoints(point);
        return point;
    }
    /**
     * Does the same mapping as mapTouchToImage but takes raw view coordinates, which lets onTouch
     * map a position saved from an earlier event.
     */
    final float[] mapPointToImage(ImageView imageView, int x,int y) {
        // Map touch point to bitmap pixel location
        float[] point = {x, y};
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.postTranslate(imageView.getScrollX(), imageView.getScrollY());
        inverse.mapPoints(point);
        return point;
    }
}
