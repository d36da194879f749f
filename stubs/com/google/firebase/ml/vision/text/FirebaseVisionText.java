/*
 * Builds the text result from Tesseract's block tree, with the page text as the block texts joined
 * by newlines; unlike ML Kit, blocks, lines and elements give only text and box, with no corner
 * points, confidence or languages.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import tesseract.TessReader;

/**
 * Stand-in for Firebase ML Kit's FirebaseVisionText, built from Tesseract's layout: blocks, their
 * lines (Tesseract's paragraphs flattened) and the lines' words as elements, boxes in image pixels.
 */
public class FirebaseVisionText {
    private final String text;
    private final List<TextBlock> blocks = new ArrayList<>();

    FirebaseVisionText(List<TessReader.Node> nodes) {
        StringBuilder all = new StringBuilder();
        for (TessReader.Node node : nodes) {
            blocks.add(new TextBlock(node));
            all.append(all.length() > 0 ? "\n" : "").append(node.text);
        }
        text = all.toString();
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    abstract static class TextBase {
        private final TessReader.Node node;

        TextBase(TessReader.Node node) {
            this.node = node;
        }

        public String getText() {
            return node.text;
        }

        public Rect getBoundingBox() {
            return node.box;
        }
    }

    public static class TextBlock extends TextBase {
        private final List<Line> lines = new ArrayList<>();

        TextBlock(TessReader.Node block) {
            super(block);
            for (TessReader.Node paragraph : block.children) {
                for (TessReader.Node line : paragraph.children) {
                    lines.add(new Line(line));
                }
            }
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line extends TextBase {
        private final List<Element> elements = new ArrayList<>();

        Line(TessReader.Node line) {
            super(line);
            for (TessReader.Node word : line.children) {
                elements.add(new Element(word));
            }
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element extends TextBase {
        Element(TessReader.Node word) {
            super(word);
        }
    }
}
