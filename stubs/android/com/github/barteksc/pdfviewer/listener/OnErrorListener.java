// Part of the PDF viewer stand-in (see PDFView): told a document that can't be opened, and why.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
