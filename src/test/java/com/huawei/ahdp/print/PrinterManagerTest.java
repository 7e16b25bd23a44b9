/*
 * Runs print jobs end to end. The test looks up the service declared for the print-manager intent
 * and makes bindService to it return the binder of an in-process print service. It then hands that
 * service to a PrinterManager, which offers its printer. Jobs are fed through PrintJobInfo.write
 * in chunks, and the output is read back from the activity's files directory as a file named
 * print-…-<fileName>. Output arrives asynchronously, so each test polls until the file holds the
 * full length before comparing bytes.
 */
package com.huawei.ahdp.print;

import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.huawei.print.HwPrintManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Printing through the print service that the session finds (here the stand-in service and its printer). */
@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {
    private static File printed(File dir, String name) {
        // listFiles gives null when the directory cannot be listed; the helper then returns null,
        // as it does with no match, and otherwise returns the first match.
        File[] files = dir.listFiles((d, n) -> n.startsWith("print-") && n.endsWith("-" + name));
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The session's printers: the stand-in print service bound, its printer found and offered. */
    private static PrinterManager printers(Activity activity) {
        System.loadLibrary("AhdpBase"); // the log natives, as SessionState loads them
        // get(0) assumes the manifest declares at least one service for this action.
        ServiceInfo service = activity.getPackageManager().queryIntentServices(
                new Intent("com.huawei.print.PRINT_MANAGER_SERVICE"), PackageManager.GET_META_DATA).get(0).serviceInfo;
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service.packageName, service.name),
                Robolectric.buildService(HwPrintManagerService.class).create().get().onBind(null));
        PrinterManager printers = new PrinterManager(activity);
        printers.onPrintServiceFound(service);
        shadowOf(Looper.getMainLooper()).idle(); // bound; the printer is found and offered
        return printers;
    }

    @Test
    public void printJobInChunksReachesThePrinterAsOneFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrinterManager printers = printers(activity);
        PrintJobInfo job = new PrintJobInfo();
        job.printerName = "Local000001 Print to app files";
        job.fileName = "report.pdf";
        // 9 is the A4 id in the paper mapping.
        job.paperSize = 9;
        byte[] pdf = "%PDF-1.4 one page\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        // The desktop sends it in two chunks: one job, one file.
        job.write(Arrays.copyOf(pdf, 9), 9, printers);
        // The PDF is 24 bytes: the first chunk holds the 9 bytes "%PDF-1.4 " and this one the
        // other 15, each passed with its length.
        job.write(Arrays.copyOfRange(pdf, 9, pdf.length), pdf.length - 9, printers);

        waitFor(() -> {
            File out = printed(activity.getFilesDir(), "report.pdf");
            return out != null && out.length() >= pdf.length;
        });
        File out = printed(activity.getFilesDir(), "report.pdf");
        assertNotNull(out);
        // Exactly one print file shows the two chunks were joined into one job.
        assertEquals(1, activity.getFilesDir().list((d, n) -> n.startsWith("print-")).length);
        assertArrayEquals(pdf, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void anUnfinishedJobIsDroppedWhenTheNextIsAnnounced() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrinterManager printers = printers(activity);
        PrintJobInfo job = new PrintJobInfo();
        job.printerName = "Local000001 Print to app files";
        job.fileName = "notes.pdf";
        job.write(new byte[] {'n', 'o', 't', 'e', 's'}, 5, printers); // a text job: no %%EOF ever comes
        // Announcing the next job must drop the 5 text bytes, so small.pdf holds only the PDF.
        job.newJob();
        job.fileName = "small.pdf";
        byte[] pdf = "%PDF-1.4 one page\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        job.write(pdf, pdf.length, printers);

        waitFor(() -> {
            File out = printed(activity.getFilesDir(), "small.pdf");
            return out != null && out.length() >= pdf.length;
        });
        assertArrayEquals(pdf, Files.readAllBytes(printed(activity.getFilesDir(), "small.pdf").toPath()));
    }
}
