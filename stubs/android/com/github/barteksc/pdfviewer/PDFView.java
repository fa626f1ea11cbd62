// Stand-in for the PDF viewer (com.github.barteksc.pdfviewer): the served viewer renders through a
// native library the JVM can't load. This one opens the file or asset with PDFBox on the main thread
// (where the viewer calls back), shows the text of the first page to show, reports that page through
// the page-change listener, and a document that can't be read through the error listener (the
// page-error listener when there is none).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends TextView, so it shows extracted page text; the library's PDFView is a RelativeLayout
 * that draws rendered page bitmaps.
 */
public class PDFView extends TextView {
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(new ScrollingMovementMethod());
    }

    /** Best-quality rendering; the text rendering has no quality levels. */
    public void useBestQuality(boolean bestQuality) {
    }

    public int getPageCount() {
        return pageCount;
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(() -> getContext().getAssets().open(assetName));
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> new FileInputStream(file));
    }

    interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private int defaultPage;
        private String password;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;
        private OnErrorListener onError;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        /** Swiping, double tap, snapping, anti-aliasing and fitting belong to the page renderer. */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        /** Page snapping. */
        public Configurator pageSnap(boolean snap) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        /** Loads on the main thread, whichever thread calls (the viewer decodes in the background and calls back there). */
        public void load() {
            new Handler(Looper.getMainLooper()).post(this::show);
        }

        private void show() {
            try (InputStream in = source.open();
                 PDDocument document = password == null ? PDDocument.load(in) : PDDocument.load(in, password)) {
                pageCount = document.getNumberOfPages();
                int page = Math.max(0, Math.min(defaultPage, pageCount - 1));
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setStartPage(page + 1);
                stripper.setEndPage(page + 1);
                setText(stripper.getText(document));
                // Called once per load here; the library's viewer also calls it each time the user
                // moves to another page.
                if (onPageChange != null)
                    onPageChange.onPageChanged(page, pageCount);
            } catch (IOException e) {
                pageCount = 0;
                setText("");
                if (onError != null)
                    onError.onError(e);
                else if (onPageError != null)
                    onPageError.onPageError(0, e);
            }
        }
    }
}
