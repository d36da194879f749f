package tesseract;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI1;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared by the stand-ins for tess-two's TessBaseAPI and ML Kit's text recognizers: reads an
 * Android Bitmap with the machine's Tesseract (Debian's libtesseract5) through tess4j's TessAPI1.
 */
public final class TessReader {

    /** One piece of the page layout: its text, its box in image pixels and the pieces inside it. */
    public static final class Node {
        public final String text;
        public final Rect box;
        public final List<Node> children = new ArrayList<>();

        Node(String text, Rect box) {
            this.text = text;
            this.box = box;
        }
    }

    private final ITessAPI.TessBaseAPI api;

    private TessReader(ITessAPI.TessBaseAPI api) {
        this.api = api;
    }

    /** The machine's tessdata folder: TESSDATA_PREFIX when set, else Debian's. */
    public static File tessdataDir() {
        String prefix = System.getenv("TESSDATA_PREFIX");
        return new File(prefix != null ? prefix : "/usr/share/tesseract-ocr/5/tessdata");
    }

    /** Every language with a .traineddata in tessdataDir(), joined with "+", e.g. "eng+guj". */
    public static String installedLanguages() {
        String[] names = tessdataDir().list();
        Arrays.sort(names);
        StringBuilder langs = new StringBuilder();
        for (String name : names) {
            if (name.endsWith(".traineddata")) {
                langs.append(langs.length() > 0 ? "+" : "").append(name, 0, name.length() - 12);
            }
        }
        return langs.toString();
    }

    /**
     * Starts an engine on datapath, the folder holding the .traineddata files, with fully automatic
     * page segmentation; null when it can't start. Debian's data holds only the LSTM engine, so
     * that is the one used.
     */
    public static TessReader open(String datapath, String lang) {
        ITessAPI.TessBaseAPI api = TessAPI1.TessBaseAPICreate();
        if (TessAPI1.TessBaseAPIInit2(api, datapath, lang,
                ITessAPI.TessOcrEngineMode.OEM_LSTM_ONLY) != 0) {
            TessAPI1.TessBaseAPIDelete(api);
            return null;
        }
        TessAPI1.TessBaseAPISetPageSegMode(api, ITessAPI.TessPageSegMode.PSM_AUTO);
        TessAPI1.TessBaseAPISetVariable(api, "user_defined_dpi", "300");
        return new TessReader(api);
    }

    /** Reads bitmap in lang with tessdataDir()'s data: the blocks, each with paragraphs, lines, words. */
    public static List<Node> read(Bitmap bitmap, String lang) throws IOException {
        if (bitmap == null) {
            throw new IOException("the image could not be decoded");
        }
        TessReader reader = open(tessdataDir().getPath(), lang);
        if (reader == null) {
            throw new IOException("Tesseract could not start for " + lang);
        }
        try {
            reader.setImage(bitmap);
            return reader.getBlocks();
        } finally {
            reader.end();
        }
    }

    public void setPageSegMode(int mode) {
        TessAPI1.TessBaseAPISetPageSegMode(api, mode);
    }

    /** Hands the bitmap's pixels to Tesseract as grey bytes; see-through pixels count as white. */
    public void setImage(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        ByteBuffer grey = ByteBuffer.allocateDirect(w * h);
        for (int p : argb) {
            int a = p >>> 24;
            int lum = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            grey.put((byte) ((lum * a + 255 * (255 - a)) / 255));
        }
        grey.flip();
        TessAPI1.TessBaseAPISetImage(api, grey, w, h, 1, w);
    }

    public String getText() {
        return take(TessAPI1.TessBaseAPIGetUTF8Text(api));
    }

    /** Walks the result word by word, opening a block, paragraph and line where one begins. */
    public List<Node> getBlocks() {
        TessAPI1.TessBaseAPIRecognize(api, null);
        List<Node> blocks = new ArrayList<>();
        ITessAPI.TessResultIterator ri = TessAPI1.TessBaseAPIGetIterator(api);
        if (ri == null) {
            return blocks;
        }
        ITessAPI.TessPageIterator pi = TessAPI1.TessResultIteratorGetPageIterator(ri);
        Node[] open = new Node[ITessAPI.TessPageIteratorLevel.RIL_WORD + 1];
        IntBuffer left = IntBuffer.allocate(1), top = IntBuffer.allocate(1);
        IntBuffer right = IntBuffer.allocate(1), bottom = IntBuffer.allocate(1);
        do {
            for (int level = ITessAPI.TessPageIteratorLevel.RIL_BLOCK; level < open.length; level++) {
                if (TessAPI1.TessPageIteratorIsAtBeginningOf(pi, level) != 0) {
                    TessAPI1.TessPageIteratorBoundingBox(pi, level, left, top, right, bottom);
                    Node node = new Node(take(TessAPI1.TessResultIteratorGetUTF8Text(ri, level)).trim(),
                            new Rect(left.get(0), top.get(0), right.get(0), bottom.get(0)));
                    (level == ITessAPI.TessPageIteratorLevel.RIL_BLOCK ? blocks : open[level - 1].children).add(node);
                    open[level] = node;
                }
            }
        } while (TessAPI1.TessPageIteratorNext(pi, ITessAPI.TessPageIteratorLevel.RIL_WORD) != 0);
        TessAPI1.TessResultIteratorDelete(ri);
        return blocks;
    }

    public void end() {
        TessAPI1.TessBaseAPIEnd(api);
        TessAPI1.TessBaseAPIDelete(api);
    }

    private static String take(Pointer text) {
        String s = text.getString(0, "UTF-8");
        TessAPI1.TessDeleteText(text);
        return s;
    }
}
