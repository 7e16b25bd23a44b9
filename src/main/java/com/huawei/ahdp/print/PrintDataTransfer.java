/*
 * Supplies print data over a binder interface. When the print side asks for file content, it
 * checks the stored length, then writes the byte array to the supplied descriptor on a background
 * thread, closing the descriptor afterwards.
 */
package com.huawei.ahdp.print;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.huawei.ahdp.utils.Log;
import com.huawei.print.FileInfo;
import com.huawei.print.HwLog;
import com.huawei.print.IHwPrintJobAdapter;

import java.io.FileOutputStream;
import java.io.IOException;

public class PrintDataTransfer extends IHwPrintJobAdapter.Stub {

    private final static String TAG = PrintDataTransfer.class.getSimpleName();
    private Context context;
    private byte[] data;
    private int dataLength;

    /**
     * Keeps the application context, which lives as long as the process; a null context stays null
     * and later makes the write task skip writing.
     */
    public PrintDataTransfer(Context context, byte[] data, int dataLength) {
        if(null != context){
            this.context = context.getApplicationContext();
        }
        this.data = data;
        this.dataLength = dataLength;
    }

    @Override
    public void transferFileContent(FileInfo fileInfo, ParcelFileDescriptor descriptor) {
        Log.d(TAG, "transferFileContent: fileInfo = " + fileInfo.toString());
        // The whole array is written, so dataLength must equal data.length. On a mismatch, this
        // closes the descriptor and returns before starting a task.
        if(data.length != dataLength) {
            HwLog.e(TAG, "Data and data length do not match!");
            try {
                descriptor.close();
            } catch (IOException e) {
                HwLog.e(TAG, e.getLocalizedMessage());
            }
            return;
        }

        // Write the print data to the descriptor in the background.
        new WriteTask(context, descriptor, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, so it holds no reference to the enclosing stub, only the context, descriptor and
     * data array.
     */
    static class WriteTask extends AsyncTask<Void, Void, Void> {
        private final Context appContext;
        private final ParcelFileDescriptor descriptor;
        private byte[] payload;
        WriteTask(Context appContext, ParcelFileDescriptor descriptor, byte[] data) {
            this.appContext = appContext;
            this.descriptor = descriptor;
            this.payload = data;
        }
        @Override
        protected Void doInBackground(Void... params) {
            HwLog.i(TAG, "[BEGIN WRITE]");
            FileOutputStream fileOutputStream = null;
            try {
                // Returning here still runs the finally block, so the descriptor is closed even
                // when nothing is written.
                if (appContext == null) {
                    HwLog.i(TAG, "context == null");
                    return null;
                } else {
                    fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());

                    fileOutputStream.write(payload);
                    fileOutputStream.flush();
                }
                // finish successfully
            } catch (IOException ex) {
                // Write errors are only logged; the task still closes both stream and descriptor
                // and ends normally.
                HwLog.e(TAG, "Error writing print job data!" + ex.getLocalizedMessage());
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        HwLog.e(TAG, e.getLocalizedMessage());
                    }
                }
                // The descriptor is closed apart from the stream, in every outcome, including the
                // null-context return.
                try {
                    descriptor.close();
                } catch (IOException e) {
                    HwLog.e(TAG, e.getLocalizedMessage());
                }
            }
            HwLog.i(TAG, "[END WRITE]");
            return null;
        }
    }
}
