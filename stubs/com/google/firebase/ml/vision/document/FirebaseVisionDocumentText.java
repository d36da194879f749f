package com.google.firebase.ml.vision.document;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import tesseract.TessReader;

/**
 * Stand-in for Firebase ML Kit's FirebaseVisionDocumentText, built from Tesseract's layout: blocks,
 * paragraphs and their words. A word is followed by a SPACE break, the last word of a line by
 * EOL_SURE_SPACE and the last word of a paragraph by LINE_BREAK.
 */
public class FirebaseVisionDocumentText {
    private final String text;
    private final List<Block> blocks = new ArrayList<>();

    FirebaseVisionDocumentText(List<TessReader.Node> nodes) {
        StringBuilder all = new StringBuilder();
        for (TessReader.Node node : nodes) {
            blocks.add(new Block(node));
            all.append(all.length() > 0 ? "\n" : "").append(node.text);
        }
        text = all.toString();
    }

    public String getText() {
        return text;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public static class Block {
        private final List<Paragraph> paragraphs = new ArrayList<>();

        Block(TessReader.Node block) {
            for (TessReader.Node paragraph : block.children) {
                paragraphs.add(new Paragraph(paragraph));
            }
        }

        public List<Paragraph> getParagraphs() {
            return paragraphs;
        }
    }

    public static class Paragraph {
        private final List<Word> words = new ArrayList<>();

        Paragraph(TessReader.Node paragraph) {
            List<TessReader.Node> lines = paragraph.children;
            for (TessReader.Node line : lines) {
                for (TessReader.Node word : line.children) {
                    boolean endsLine = word == line.children.get(line.children.size() - 1);
                    boolean endsParagraph = endsLine && line == lines.get(lines.size() - 1);
                    // This stub only ever produces SPACE, EOL_SURE_SPACE and LINE_BREAK, never
                    // SURE_SPACE or HYPHEN, which ML Kit's document recognizer can report.
                    words.add(new Word(word, endsParagraph ? RecognizedBreak.LINE_BREAK
                            : endsLine ? RecognizedBreak.EOL_SURE_SPACE : RecognizedBreak.SPACE));
                }
            }
        }

        public List<Word> getWords() {
            return words;
        }
    }

    public static class Word {
        private final TessReader.Node node;
        private final RecognizedBreak recognizedBreak;

        Word(TessReader.Node word, int breakType) {
            node = word;
            recognizedBreak = new RecognizedBreak(breakType);
        }

        public String getText() {
            return node.text;
        }

        public Rect getBoundingBox() {
            return node.box;
        }

        public RecognizedBreak getRecognizedBreak() {
            return recognizedBreak;
        }
    }

    public static class RecognizedBreak {
        public static final int UNKNOWN = 0;
        public static final int SPACE = 1;
        public static final int SURE_SPACE = 2;
        public static final int EOL_SURE_SPACE = 3;
        public static final int HYPHEN = 4;
        public static final int LINE_BREAK = 5;

        private final int type;

        RecognizedBreak(int type) {
            this.type = type;
        }

        public int getDetectedBreakType() {
            return type;
        }

        /** The break always follows its word here. */
        public boolean getIsPrefix() {
            // Fixed to false in this stub; in ML Kit it is true when the break comes before its
            // word.
            return false;
        }
    }
}
