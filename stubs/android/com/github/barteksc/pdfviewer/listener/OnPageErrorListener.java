// Part of the PDF viewer stand-in (see PDFView): told a page that can't be shown, and why.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
