// Stand-in for the Huawei print service (the app bound with action
// com.huawei.print.PRINT_MANAGER_SERVICE): one printer that "prints" each job into a file in the
// app's files folder.
package com.huawei.print;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.print.PrintAttributes;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Discovery finds the one printer (status 0); tracking it reports it ready with its capabilities
 * (state 2). Printing hands the job adapter, for each document, the file
 * files/print-&lt;time&gt;-&lt;document name&gt; to write its bytes into, and reports the job
 * completed (5) once the adapter has closed them all, or failed (6) when a file fails. As with a
 * real service, every callback comes later on the main thread. Declared in the manifest with
 * meta-data support_app_release_cloudpc=cloudPC, which the app looks for.
 */
public class HwPrintManagerService extends Service {
    private static final String TAG = "HwPrintManagerService";
    private static final int PRINTER_CONNECTED = 0;
    private static final int PRINTER_READY = 2;
    private static final int JOB_COMPLETED = 5;
    private static final int JOB_FAILED = 6;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HwPrinterInfo printer = newPrinter();

    private final IHwPrintManager.Stub binder = new IHwPrintManager.Stub() {
        @Override
        public void startDiscovery(final IHwPrintDiscoveryCallback callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onPrinterStatusChange(PRINTER_CONNECTED, printer);
                    } catch (RemoteException e) {
                        Log.e(TAG, "discovery callback failed: " + e);
                    }
                }
            });
        }

        /**
         * Discovery is a single report, so there is nothing to stop.
         */
        @Override
        public void stopDiscovery(IHwPrintDiscoveryCallback callback) {
        }

        @Override
        public void startTrackDevice(HwPrinterInfo printerInfo, int timeoutMillis,
                final ITrackedDeviceInfoChange callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onDeviceInfoChange(PRINTER_READY, printer);
                    } catch (RemoteException e) {
                        Log.e(TAG, "track callback failed: " + e);
                    }
                }
            });
        }

        /**
         * Tracking is a single report, so there is nothing to stop.
         */
        @Override
        public void stopTrackDevice(HwPrinterInfo printerInfo, ITrackedDeviceInfoChange callback) {
        }

        /**
         * Each document's file is opened and handed to the adapter, which writes the bytes and
         * closes it; when every document is closed the job is reported.
         */
        @Override
        public void print(final HwPrintJob job, HwPrinterInfo printerInfo, IHwPrintJobAdapter adapter,
                final IHwPrintJobChangeCallback callback) throws RemoteException {
            final List<FileInfo> files = job.getFiles();
            final int[] openDocuments = {files.size()};
            final boolean[] failed = {false};
            for (final FileInfo fileInfo : files) {
                final File out = new File(getFilesDir(), "print-" + System.currentTimeMillis() + "-"
                        + new File(String.valueOf(fileInfo.getName())).getName());
                ParcelFileDescriptor descriptor;
                try {
                    descriptor = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY
                            | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE, mainHandler,
                            new ParcelFileDescriptor.OnCloseListener() {
                                @Override
                                public void onClose(IOException e) {
                                    if (e != null) {
                                        Log.e(TAG, "writing " + out + " failed: " + e);
                                        failed[0] = true;
                                    } else {
                                        Log.i(TAG, "printed " + fileInfo + " to " + out);
                                    }
                                    if (--openDocuments[0] == 0) {
                                        report(callback, failed[0] ? JOB_FAILED : JOB_COMPLETED, job);
                                    }
                                }
                            });
                } catch (IOException e) {
                    Log.e(TAG, "cannot create " + out + ": " + e);
                    report(callback, JOB_FAILED, job);
                    return;
                }
                adapter.transferFileContent(fileInfo, descriptor);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void report(final IHwPrintJobChangeCallback callback, final int state, final HwPrintJob job) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onStatus(state, job);
                } catch (RemoteException e) {
                    Log.e(TAG, "job callback failed: " + e);
                }
            }
        });
    }

    private static HwPrinterInfo newPrinter() {
        HwPrintAttributes.MediaSize a4 = new HwPrintAttributes.MediaSize(PrintAttributes.MediaSize.ISO_A4);
        HwPrintAttributes defaults = new HwPrintAttributes(300, PrintAttributes.COLOR_MODE_COLOR,
                PrintAttributes.DUPLEX_MODE_NONE, a4);
        HwCapabilitiesInfo capabilities = new HwCapabilitiesInfo(defaults, Arrays.asList(a4,
                new HwPrintAttributes.MediaSize(PrintAttributes.MediaSize.ISO_A3),
                new HwPrintAttributes.MediaSize(PrintAttributes.MediaSize.ISO_A5),
                new HwPrintAttributes.MediaSize(PrintAttributes.MediaSize.JIS_B4),
                new HwPrintAttributes.MediaSize(PrintAttributes.MediaSize.JIS_B5),
                new HwPrintAttributes.MediaSize(PrintAttributes.MediaSize.NA_LETTER),
                new HwPrintAttributes.MediaSize(PrintAttributes.MediaSize.NA_LEGAL),
                new HwPrintAttributes.MediaSize(PrintAttributes.MediaSize.NA_LEDGER)));
        return new HwPrinterInfo(new HwPrinterId("local-printer-000001"), "Print to app files", "Local",
                Arrays.asList("PDF", "JPEG", "PNG", "BMP", "WEBP", "WBMP", "HEIC", "GIF", "DNG"), capabilities);
    }
}
