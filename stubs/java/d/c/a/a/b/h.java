// Stand-in for the HP Mobile Print SDK's print helper (named d.c.a.a.b.h where the app calls it):
// prints a PrintJobData through Android's print framework (android.print.PrintManager).
package d.c.a.a.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;

import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.PDFAsset;

import java.io.FileOutputStream;
import java.io.IOException;

public final class h {
    private static final String TAG = "PrintUtil";

    /** Set by the app just before it prints; this stand-in does not read it. */
    public static boolean d_4;

    private static PrintJobData printJobData;

    private h() {
    }

    /** Sets the job that b(Activity) prints. */
    public static void c(PrintJobData data) {
        printJobData = data;
    }

    /**
     * Opens the system print dialog for the job set with c(PrintJobData), starting with its print
     * dialog options.
     */
    public static void b(Activity activity) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(printJobData.getJobName(), new JobAdapter(printJobData),
                printJobData.getPrintDialogOptions());
    }

    /**
     * Lays the job out for the paper the user picks: a PDF item is sent as it is; an image item is
     * drawn on one page of that paper, inside the item's margins.
     */
    private static class JobAdapter extends PrintDocumentAdapter {
        private static final float POINTS_PER_MIL = 72f / 1000f;

        private final PrintJobData data;
        private PrintItem item;
        private PrintAttributes attributes;

        JobAdapter(PrintJobData data) {
            this.data = data;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            attributes = newAttributes;
            item = data.getItemFor(newAttributes.getMediaSize());
            boolean pdf = item.getAsset() instanceof PDFAsset;
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(data.getJobName())
                    .setContentType(pdf ? PrintDocumentInfo.CONTENT_TYPE_DOCUMENT : PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                    .setPageCount(pdf ? PrintDocumentInfo.PAGE_COUNT_UNKNOWN : 1)
                    .build();
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal, WriteResultCallback callback) {
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                return;
            }
            try {
                FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                if (item.getAsset() instanceof PDFAsset) {
                    ((PDFAsset) item.getAsset()).writeTo(out);
                } else {
                    writeImagePage(out);
                }
                out.flush();
                callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
            } catch (IOException e) {
                Log.e(TAG, "writing the print document failed: " + e);
                callback.onWriteFailed(e.getMessage());
            }
        }

        private void writeImagePage(FileOutputStream out) throws IOException {
            PrintAttributes.MediaSize paper = attributes.getMediaSize();
            int width = Math.round(paper.getWidthMils() * POINTS_PER_MIL);
            int height = Math.round(paper.getHeightMils() * POINTS_PER_MIL);
            PrintAttributes.Margins margins = item.getMargins();
            RectF pageRect = new RectF(0, 0, width, height);
            if (margins != null) {
                pageRect.set(margins.getLeftMils() * POINTS_PER_MIL, margins.getTopMils() * POINTS_PER_MIL,
                        width - margins.getRightMils() * POINTS_PER_MIL, height - margins.getBottomMils() * POINTS_PER_MIL);
            }
            PdfDocument document = new PdfDocument();
            try {
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
                item.draw(page.getCanvas(), POINTS_PER_MIL, pageRect);
                document.finishPage(page);
                document.writeTo(out);
            } finally {
                document.close();
            }
        }
    }
}
