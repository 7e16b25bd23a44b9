/*
 * Turns a buffer of document bytes plus job settings into a print job and starts it, and reports a
 * fixed redirected printer to the session. startPrintTask first builds PrintAttributes from
 * PrintJobInfo (color, duplex, paper size through MediaSizeMapper, orientation). It then chooses
 * an image or PDF path from the last dot-separated part of the file name, builds print items for
 * 4x6, letter and a custom 5x7 size, and hands the job to h. Fields such as fileName, margins,
 * itemAlignment and printAttributes persist between calls, so one task's settings can carry into
 * the next.
 */
package com.huawei.ahdp.print;

import android.app.Activity;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.print.PrintAttributes;
import android.util.TypedValue;

import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PDFPrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.model.asset.PDFAsset;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;

import d.c.a.a.b.b_2;
import d.c.a.a.b.h;
import com.huawei.ahdp.print.PrintCallback;
import com.huawei.ahdp.print.PrintJobInfo;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.UUID;

public class HwPrinterAdapter implements PrintCallback  {

    /**
     * Rebuilt by each call that reaches a print path, which happens only when the split file name
     * yields at least one part.
     */
    private PrintJobData printJobData = null;
    /**
     * Null until a call with non-null jobInfo, after which it keeps the last built attributes; if
     * still null when the job is set up, an A4 no-margin default is used.
     */
    private PrintAttributes printAttributes = null;
    private PrintItem.LayoutOption itemAlignment;
    private boolean started = false;
    private PrintAttributes.MediaSize mediaSize;
    private PrintAttributes.Margins margins;
    private byte[] printBuffer;
    private int dataSize;
    private Activity activity = null;
    private String fileName;

    public HwPrinterAdapter(Activity activity) {
        this.activity = activity;
        itemAlignment = PrintItem.LayoutOption.FIT;
        // PrintAttributes measures sizes in mils, so 5000 x 7000 is a 5 x 7 inch page.
        mediaSize = new PrintAttributes.MediaSize("na_5x7_5x7in", "5 x 7", 5000, 7000);
        // Zero until the image path replaces it with 500-mil (half-inch) margins, which then
        // remain for later PDF jobs.
        margins = new PrintAttributes.Margins(0, 0, 0, 0);
    }

    @Override
    public void startPrintTask(byte[] buffer, int bufferSize, PrintJobInfo jobInfo) {
        Log.i("HwPrinterUtil", "Begin setPrintBufferInfo.. bufferSize=" + bufferSize);
        dataSize = bufferSize;
        printBuffer = buffer;
        Log.i("HwPrinterUtil", "setPrintJobInfo begin.");
        if (jobInfo != null) {
            PrintAttributes.Builder builder = new PrintAttributes.Builder()
                    .setResolution(new PrintAttributes.Resolution("resolution-300-dpi", "300", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS);
            // Kept in a field, so a later call with null jobInfo still uses this name to choose a
            // path.
            this.fileName = jobInfo.fileName;
            // PrintAttributes uses 2 for color and 1 for monochrome, so any code other than 2
            // prints monochrome.
            if (jobInfo.colorMode == 2) {
                builder.setColorMode(2);
            } else {
                builder.setColorMode(1);
            }
            // Codes map to PrintAttributes duplex values: 2 becomes 2 (long edge), 3 becomes 4
            // (short edge), and anything else becomes 1 (none).
            if (jobInfo.duplexMode == 2) {
                builder.setDuplexMode(2);
            } else if (jobInfo.duplexMode == 3) {
                builder.setDuplexMode(4);
            } else {
                builder.setDuplexMode(1);
            }
            MediaSizeMapper mapper = MediaSizeMapper.getInstance(this.activity);
            PrintAttributes.MediaSize paperSize = null;
            // A code with no entry yields the unknown-portrait ID, which matches none of the tests
            // below and so falls through to ISO A4.
            String mediaSizeId = mapper.getMediaSizeId(jobInfo.paperSize);
            if ("ISO_A3".equals(mediaSizeId)) {
                paperSize = PrintAttributes.MediaSize.ISO_A3;
            } else if ("ISO_A5".equals(mediaSizeId)) {
                paperSize = PrintAttributes.MediaSize.ISO_A5;
            } else if ("JIS_B4".equals(mediaSizeId)) {
                paperSize = PrintAttributes.MediaSize.JIS_B4;
            } else if ("JIS_B5".equals(mediaSizeId)) {
                paperSize = PrintAttributes.MediaSize.JIS_B5;
            } else if ("NA_LETTER".equals(mediaSizeId)) {
                paperSize = PrintAttributes.MediaSize.NA_LETTER;
            } else if ("NA_LEGAL".equals(mediaSizeId)) {
                paperSize = PrintAttributes.MediaSize.NA_LEGAL;
            } else if ("NA_LEDGER".equals(mediaSizeId)) {
                paperSize = PrintAttributes.MediaSize.NA_LEDGER;
            } else {
                paperSize = PrintAttributes.MediaSize.ISO_A4;
            }
            // Orientation 1 means portrait; every other value, including 0, gives landscape.
            if (jobInfo.orientation == 1) {
                builder.setMediaSize(paperSize.asPortrait());
            } else {
                builder.setMediaSize(paperSize.asLandscape());
            }
            printAttributes = builder.build();
        }
        Log.i("HwPrinterUtil", "Begin start a print task..");
        Log.i("HwPrinterUtil", "Begin createPrintJobData...");
        boolean b = false;
        // Example: "scan.v2.PNG" splits into three parts and the suffix is "PNG"; a null name
        // gives no parts, so nothing is built or started.
        String[] strings = fileName == null ? new String[0] : fileName.split("[.]");
        if (strings.length != 0) {
            String fileSuffix = strings[strings.length - 1];
            // This is a case-insensitive substring test, so "png" and "PNG" both match.
            if (".jpg;.jpeg;.bmp;.png;.gif;.tif".contains(fileSuffix.toLowerCase(Locale.ROOT))) {
                Log.i("HwPrinterUtil", "Begin createImagePrintJobData...");
                Bitmap bitmap = null;
                try {
                    // If decoding fails, decodeStream returns null and getWidth throws; the catch
                    // then returns without building a job or setting started.
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(printBuffer));
                    int iWidth = bitmap.getWidth();
                    int iHeight = bitmap.getHeight();
                    // Halve the image before printing when it is large.
                    if (iWidth * iHeight > 5000) {
                        // Example: 2000 x 1500 pixels become 1000 x 750.
                        iWidth = iWidth / 2;
                        iHeight = iHeight / 2;
                        bitmap = Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, true);
                    }
                    Resources r = this.activity.getResources();
                    // Pixels divided by the screen's dots per inch give the asset size in inches;
                    // for example, 1000 px at an xdpi of 400 is 2.5 in.
                    float iPrintWidth = iWidth / r.getDisplayMetrics().xdpi;
                    float iPrintHeight = iHeight / r.getDisplayMetrics().ydpi;
                    // The string returned by b_2.b for this bitmap and a random UUID name becomes
                    // the ImageAsset's first argument.
                    String lastUseTemp = b_2.b(this.activity, bitmap, UUID.randomUUID().toString());
                    ImageAsset image = new ImageAsset(lastUseTemp, ImageAsset.LengthUnit.INCHES, iPrintWidth, iPrintHeight);
                    // These assignments change fields, so a later PDF job reuses CENTER_TOP and
                    // half-inch margins instead of FIT and zero margins.
                    itemAlignment = PrintItem.LayoutOption.CENTER_TOP;
                    margins = new PrintAttributes.Margins(500, 500, 500, 500);
                    // The 4x6 item seeds the PrintJobData; the letter and 5x7 custom items are
                    // added through c.
                    PrintItem item4x6 = new ImagePrintItem(PrintAttributes.MediaSize.NA_INDEX_4X6, margins, itemAlignment, image);
                    PrintItem letterItem = new ImagePrintItem(PrintAttributes.MediaSize.NA_LETTER, margins, itemAlignment, image);
                    PrintItem customItem = new ImagePrintItem(mediaSize, margins, itemAlignment, image);
                    printJobData = new PrintJobData(activity, item4x6);
                    printJobData.c(letterItem);
                    printJobData.c(customItem);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                Log.i("HwPrinterUtil", "Begin createPDFPrintJobData...");
                // Any suffix outside the image list, including a name with no dot, is sent as a
                // PDF built from the raw buffer and dataSize.
                PDFAsset pdf = new PDFAsset(dataSize, printBuffer);
                printJobData = new PrintJobData(activity, new PDFPrintItem(PrintAttributes.MediaSize.NA_INDEX_4X6, margins, itemAlignment, pdf));
                printJobData.c(new PDFPrintItem(PrintAttributes.MediaSize.NA_LETTER, margins, itemAlignment, pdf));
                printJobData.c(new PDFPrintItem(mediaSize, margins, itemAlignment, pdf));
            }
            b = true;
        }
        // b is true only after one of the two paths has assigned printJobData, because a failing
        // image path returns first.
        if (b) {
            printJobData.d(fileName);
            if (printAttributes == null) {
                // Fallback for calls that never supplied jobInfo: A4 with no minimum margins and
                // no color, duplex or resolution settings.
                printAttributes = new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build();
            }
            printJobData.b(printAttributes);
            h.c(printJobData);
        }
        if (b) {
            // The only place started is set, so isStarted stays false after a null file name or a
            // decode failure; nothing in this class resets it.
            h.d_4 = true;
            this.started = true;
            h.b(this.activity);
        }
    }

    @Override
    public void onPrintServiceFound(ServiceInfo serviceInfo) {
        // Fixed description of the redirected printer reported to the session.
        String str = "actionType=0;printerID=A6A283BB-66A6-4466-A5F7-6C10D640271E;printerName=Acme Redirect Printer;supportFileType=[PDF, JPEG, PNG, BMP, WEBP, WBMP, HEIC, GIF, DNG];printerType=Acme";
        // The printer description goes to the session with code 0 each time a print service is
        // found.
        SessionState.getInstance().sendPrinterList(0, str);
        Log.i("HwPrinterUtil", "printerDeviceInfo:" + str);
    }

    /**
     * True once any task has reached the hand-off to h.
     */
    public boolean isStarted() {
		return started;
	}
}
