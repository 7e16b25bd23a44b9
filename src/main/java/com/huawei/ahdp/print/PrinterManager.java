/*
 * Connects to a remote print manager service, finds printers and runs queued print jobs on them.
 * onPrintServiceFound stores the service info and binds, and discovery starts once the binding
 * completes. In direct-print mode each newly connected or disconnected printer is sent to the
 * session as a key=value string and kept in discoveredPrinters. startPrintTask queues a job and
 * leaves that mode, so a connect event for the first queued task's printer stops discovery and
 * starts tracking it. Tracking state 2 prints the task; a job end or a tracking error removes it
 * and restarts discovery while tasks remain.
 */
package com.huawei.ahdp.print;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;
import com.huawei.print.Common;
import com.huawei.print.FileInfo;
import com.huawei.print.HwLog;
import com.huawei.print.HwPrintAttributes;
import com.huawei.print.HwPrintJob;
import com.huawei.print.HwPrinterInfo;
import com.huawei.print.IHwPrintDiscoveryCallback;
import com.huawei.print.IHwPrintJobChangeCallback;
import com.huawei.print.IHwPrintManager;
import com.huawei.print.ITrackedDeviceInfoChange;

import com.huawei.ahdp.print.PrintCallback;
import com.huawei.ahdp.print.PrintJobInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterManager implements PrintCallback
{
    private static final String TAG = "HwPrinterManager";

    /**
     * Printers announced in direct-print mode. Connect events skip a printer whose local id is
     * already present. A CopyOnWriteArrayList lets binder-thread callbacks add and remove entries
     * while startPrintTask iterates.
     */
    private List<HwPrinterInfo> discoveredPrinters;

    /**
     * 要打印的任务.
     */
    private ArrayList<PrintTaskInfo> printTasks;

    /**
     * 当前是否在执行监控打印机的任务.
     */
    private boolean trackingActive = false;

    /**
     * Passed with every print call; its terminal statuses remove the finished task from the queue.
     */
    private IHwPrintJobChangeCallback jobChangeCallback;

    private Context context;
    /**
     * Remote service proxy. It is null until onServiceConnected and again after a disconnect or
     * handleDestroy, and while it is null startDiscoveryPrinter binds instead of discovering.
     */
    private IHwPrintManager printManager;
    /**
     * Set by onPrintServiceFound; without it startDiscoveryPrinter cannot build the bind intent
     * and returns.
     */
    private ServiceInfo serviceInfo;
    /**
     * The OR at the bind call keeps this true across repeated bind attempts, so handleDestroy
     * unbinds whenever any bind succeeded.
     */
    private boolean serviceBound = false;
    /**
     * True after onPrintServiceFound and false after startPrintTask. It chooses whether a connect
     * event announces the printer to the session or tries to start tracking for the queued task.
     */
    private boolean directPrint;
    /**
     * The same instance is passed to startTrackDevice and stopTrackDevice.
     */
    private ITrackedDeviceInfoChange deviceInfoCallback;
    /**
     * Receives tracking error states 3 to 9; set through setTrackListener.
     */
    private TrackCallback trackListener;

    /**
     * Printer monitoring callback class.
     */
    private class DeviceInfoCallback extends ITrackedDeviceInfoChange.Stub
    {
        /**
         * HwPrintManager进程打印机状态回调
         *
         * @param state      state of the printer
         * @param printerInfo printer information
         */
        @Override
        public void onDeviceInfoChange(int state, HwPrinterInfo printerInfo)
        {
            HwLog.d(TAG, "onDeviceInfoChange, reason = " + state + " info = " + printerInfo);
            // State 2 refreshes capabilities and prints the task for this printer. States 3 to 9
            // report an error and drop that task, and any other state is ignored.
            switch (state)
            {
                case 2:
                    // The task holds the same object taken from discoveredPrinters, so copying the
                    // new capabilities into that entry is what gives buildPrintAttributes its
                    // data.
                    PrinterManager.updateCapabilities(PrinterManager.this, printerInfo);

                    if (!printTasks.isEmpty())
                    {
                        // Matches on local id and takes the first queued task for this printer.
                        int index = PrinterManager.findTaskIndex(PrinterManager.this, printerInfo);
                        if (-1 != index)
                        {
                            printerInfo.getHwCapabilitiesInfo();
                            printTasks.get(index).getExtra();

                            // Printing also schedules StopTrackTask, which ends tracking of this
                            // printer 300 ms later.
                            PrinterManager.printWithNoPreview(PrinterManager.this, printTasks.get(index));
                        }
                        else
                        {
                            HwLog.d(TAG, "onDeviceInfoChange, this printer has not jop! ");
                        }
                    }

                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                {
                    PrinterManager.this.trackListener.onTrackError(state, printerInfo);
                    Log.i(TAG, "onDeviceInfoChange: track error: " + state);

                    // If no task matches, index is -1 and removeTaskAt removes nothing, but it
                    // still restarts discovery when other tasks remain.
                    int index = PrinterManager.findTaskIndex(PrinterManager.this, printerInfo);
                    PrinterManager.this.removeTaskAt(index);

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Job callback interface class.
     */
    private class JobChangeCallback extends IHwPrintJobChangeCallback.Stub
    {
        @Override
        public void onStatus(int state, HwPrintJob job)
        {
            Log.d(TAG, "HwPrintJobChangeCallback onStatus: " + state);

            // The logs name 5, 6 and 7 as completed, failed and canceled. Each removes the task
            // whose job equals the reported one, and other statuses leave the queue alone.
            switch (state)
            {
                case 5:
                    PrinterManager.removeTaskByJob(PrinterManager.this, job);
                    HwLog.i(TAG, "HwPrintJobChangeCallback STATE_COMPLETED");
                    break;
                case 6:
                    PrinterManager.removeTaskByJob(PrinterManager.this, job);
                    HwLog.i(TAG, "HwPrintJobChangeCallback STATE_FAILED");
                    break;
                case 7:
                    PrinterManager.removeTaskByJob(PrinterManager.this, job);
                    HwLog.i(TAG, "HwPrintJobChangeCallback STATE_CANCELED");
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * Registered by startDiscovery and removed by stopDiscovery, always with this same instance.
     */
    IHwPrintDiscoveryCallback discoveryCallback = new IHwPrintDiscoveryCallback.Stub()
    {
        /**
         * 打印机状态改变回调.
         *
         * @param status 打印机状态.
         * @param info   打印机信息.
         */
        @Override
        public void onPrinterStatusChange(int status, HwPrinterInfo info)
        {
            Log.i(TAG, "onPrinterStatusChange begin...");

            String printerId = info.getId().getLocalId();
            boolean printerExists = false;
            for (HwPrinterInfo discoveredInfo : PrinterManager.this.discoveredPrinters)
            {
                if (null != discoveredInfo && (null != printerId)
                        && printerId.equals(discoveredInfo.getId().getLocalId()))
                {
                    printerExists = true;
                    break;
                }
            }

            String suffixPrinterId = "";
            // Builds the display name that startPrintTask compares with PrintJobInfo.printerName:
            // the type, the last six characters of a local id longer than six, a space, then the
            // name. For example, type "X", id "abcdefgh" and name "P" give "Xcdefgh P". A shorter
            // id gives "X P", and trim removes outer spaces.
            if (printerId.length() > 6)
            {
                suffixPrinterId = printerId.substring(printerId.length() - 6);
                suffixPrinterId = info.getPrinterType() + suffixPrinterId + " " + info.getName();
            }
            else
            {
                suffixPrinterId = info.getPrinterType() + " " + info.getName();
            }

            suffixPrinterId = suffixPrinterId.trim();

            if (status == 0)
            {
                Log.i(TAG, "Connect one printer device.");

                if (PrinterManager.this.directPrint)
                {
                    if (printerExists)
                    {
                        return;
                    }

                    // actionType=0 marks a connect. The disconnect branch sends the same fields
                    // with actionType=1.
                    String printerDeviceInfo = "actionType=0;printerID="
                            + printerId + ";printerName=" + suffixPrinterId + ";supportFileType="
                            + info.getSupportFileType() + ";printerType=" + info.getPrinterType();

                    SessionState.getInstance().sendPrinterList(0, printerDeviceInfo);

                    PrinterManager.this.discoveredPrinters.add(info);

                    Log.i(TAG, "printerDeviceInfo:" + printerDeviceInfo);
                    return;
                }
                else
                {
                    Log.i(TAG, "Begin print task.");

                    // Only the first queued task's printer starts tracking. Tasks for other
                    // printers wait until that task is removed and discovery restarts.
                    if (!PrinterManager.this.printTasks.isEmpty())
                    {
                        String firstTaskPrinterID = PrinterManager.this.printTasks.get(0).getPrinterInfo().getId()
                                .getLocalId();

                        if (firstTaskPrinterID.equals(printerId))
                        {
                            // startTrackPrinter stops discovery, so further connect events are not
                            // received until removeTaskAt restarts it.
                            startTrackPrinter(PrinterManager.this, info);
                        }
                    }
                }
            }
            else if (status == 1)
            {
                Log.i(TAG, "Disconnect one printer device.");

                // Disconnects are announced only for printers that were announced on connect.
                if (!printerExists)
                {
                    return;
                }

                String printerDeviceInfo = "actionType=1;printerID="
                        + printerId + ";printerName=" + suffixPrinterId + ";supportFileType="
                        + info.getSupportFileType() + ";printerType=" + info.getPrinterType();

                SessionState.getInstance().sendPrinterList(1, printerDeviceInfo);

                PrinterManager.this.discoveredPrinters.remove(info);

                Log.i(TAG, "printerDeviceInfo:" + printerDeviceInfo);
            }
            else if (status == 2)
            {
                // not to handle;
                Log.w(TAG, "status unHandle");
            }
            else if (status == 3)
            {
                Log.w(TAG, "status unHandle");
            }
            else
            {
                Log.w(TAG, "status unHandle");
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder)
        {
            // Discovery starts here because startDiscoveryPrinter only binds when the proxy is
            // null.
            PrinterManager.this.printManager = IHwPrintManager.Stub.asInterface(binder);
            Log.i(TAG, "onPrintServiceConnected " + component.getPackageName() + " " + component.getClassName()
                    + ",mBinder = " + PrinterManager.this.printManager);
            try
            {
                printManager.startDiscovery(discoveryCallback);
            }
            catch (RemoteException ex)
            {
                Log.e(TAG, "startDiscovery print" + ex.getLocalizedMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component)
        {
            Log.i(TAG, "onPrintServiceDisconnected " + component.getPackageName() + " " + component.getClassName());
            // Clearing the proxy makes the next startDiscoveryPrinter bind again.
            PrinterManager.this.printManager = null;
        }
    };

    public void setTrackListener(TrackCallback trackListener)
    {
        this.trackListener = trackListener;
    }

    public interface TrackCallback
    {
        void onTrackError(int reason, HwPrinterInfo printerInfo);
    }

    /**
     * 设置打印任务参数.
     *
     * @param info 打印机的相关信息
     * @return 打印任务参数
     */
    private HwPrintAttributes buildPrintAttributes(PrintTaskInfo info)
    {
        // Starts from the printer's default attributes and overrides pixels, color, duplex and
        // media size from the task's extra settings. It returns null when capabilities are
        // missing.
        if (info.getPrinterInfo() == null || info.getPrinterInfo().getHwCapabilitiesInfo() == null)
        {
            Log.i(TAG, "CapabilitiesInfo is null");
            return null;
        }

        HwPrintAttributes attributes = info.getPrinterInfo().getHwCapabilitiesInfo().getDefaults();
        if (info.getPrinterInfo().getHwCapabilitiesInfo().getDefaultPixels() != null)
        {
            attributes.setPixels(info.getPrinterInfo().getHwCapabilitiesInfo().getDefaultPixels());
        }
        // 设置颜色模式
        if (info.getExtra().colorMode == 2)
        {
            // Extra colorMode 2 is passed through, and any other value becomes 1.
            attributes.setColorMode(2);
        }
        else
        {
            attributes.setColorMode(1);
        }

        // 设置双面打印模式
        if (info.getExtra().duplexMode == 2)
        {
            // Extra duplexMode 2 maps to 2, 3 maps to 4, and anything else maps to 1.
            attributes.setDuplexMode(2);
        }
        else if (info.getExtra().duplexMode == 3)
        {
            attributes.setDuplexMode(4);
        }
        else
        {
            attributes.setDuplexMode(1);
        }

        // 设置纸张大小
        boolean hasMatchMediaSize = false;
        // If the mapper returns the unknown-portrait id, there is no mapping, so the exact-id
        // search is skipped and the nearest-size fallback runs.
        String mediaSizeId = MediaSizeMapper.getInstance(context).getMediaSizeId(info.getExtra().paperSize);
        if (!mediaSizeId.equals(HwPrintAttributes.MediaSize.UNKNOWN_PORTRAIT.getId()))
        {
            List<HwPrintAttributes.MediaSize> mediaSizes = new ArrayList<>(info.getPrinterInfo()
                    .getHwCapabilitiesInfo().getMediaSizes());
            for (int size = 0, len = mediaSizes.size(); size < len; size ++)
            {
                if (mediaSizes.get(size).getId().equals(mediaSizeId))
                {
                    hasMatchMediaSize = true;
                    attributes.setMediaSize(mediaSizes.get(size));
                    break;
                }
            }
        }

        // 没有匹配的纸张时, 选择宽高最接近的纸张
        if (!hasMatchMediaSize)
        {
            // Picks the supported size with the smallest squared distance in width and height from
            // the requested size, and on a tie the earlier entry wins. For example, a request of
            // 8000x11000 gives 8267x11692 a distance of 71289+478864=550153 and 8500x11000 a
            // distance of 250000, so the second is chosen.
            int width = info.getExtra().paperWidth;
            int height = info.getExtra().paperHeight;
            List<HwPrintAttributes.MediaSize> mediaSizes = new ArrayList<>(info.getPrinterInfo().getHwCapabilitiesInfo()
                    .getMediaSizes());
            int matchItemId = 0;
            int minDistance = 0;

            for (int i = 0, len = mediaSizes.size(); i < len; i++)
            {
                HwPrintAttributes.MediaSize mediaSize = mediaSizes.get(i);
                int tempDistance = (mediaSize.getWidthMils() - width) * (mediaSize.getWidthMils() - width)
                        + (mediaSize.getHeightMils() - height) * (mediaSize.getHeightMils() - height);

                Log.e(TAG, "i = " + i + "; tempDistance = " + tempDistance);
                // Index 0 seeds the minimum, because minDistance starts at 0 and no distance is
                // below it.
                if ((0 == i) || (tempDistance < minDistance))
                {
                    matchItemId = i;
                    minDistance = tempDistance;
                }
            }

            // Needs at least one supported media size; with none, get(0) throws
            // IndexOutOfBoundsException.
            Log.e(TAG, "matchItemId = " + matchItemId + mediaSizes.get(matchItemId).toString());
            attributes.setMediaSize(mediaSizes.get(matchItemId));
        }
        return attributes;
    }

    /**
     * 删除完成的任务，如果任务列表为空就结束跟踪.
     *
     * @param index 任务在列表中对应索引.
     */
    private void removeTaskAt(int index)
    {
        // An index of -1 or one out of range removes nothing. Remaining tasks restart discovery so
        // the next first task's printer can be tracked, and an empty queue clears trackingActive
        // so startPrintTask starts discovery again.
        if (-1 != index)
        {
            if (this.printTasks.size() > index)
            {
                this.printTasks.remove(index);
            }
        }

        if (!this.printTasks.isEmpty())
        {
            startDiscoveryPrinter();
        }
        else
        {
            trackingActive = false;
            HwLog.d(TAG, "finish all task");
        }
    }

    /**
     * 直接执行打印任务.
     *
     * @param info 打印任务.
     */
    static void printWithNoPreview(PrinterManager printerManager, PrintTaskInfo info)
    {
        // Without a connected service nothing is sent, and the task stays queued.
        if (printerManager.printManager != null)
        {
            try
            {
                HwPrinterInfo printerInfo = info.getPrinterInfo();
                // The task's whole buffer is handed over as the print data.
                PrintDataTransfer transfer = new PrintDataTransfer(printerManager.context, info.getData(), info.getData().length);
                HwPrintJob hwPrintJob = info.getPrintJob();
                hwPrintJob.setPrintAttributes(printerManager.buildPrintAttributes(info));
                // A copy count of zero or less is raised to one.
                if (hwPrintJob.getCopies() <= 0)
                {
                    hwPrintJob.setCopies(1);
                }
                // jobChangeCallback later removes this task when the job reaches status 5, 6 or 7.
                printerManager.printManager.print(hwPrintJob, printerInfo, transfer, printerManager.jobChangeCallback);

                // 延长300ms停止track
                new Handler(Looper.getMainLooper()).postDelayed(new StopTrackTask(printerManager, printerInfo), 300);
            }
            catch (RemoteException ex)
            {
                Log.e(TAG, "printWithNoPreview " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * 删除任务列表中的某一任务，如果任务列表为空就结束跟踪.
     *
     * @param hwPrintJob 某一打印任务.
     */
    static void removeTaskByJob(PrinterManager printerManager, HwPrintJob hwPrintJob)
    {
        // Matches with HwPrintJob.equals. No match leaves -1, which removeTaskAt treats as nothing
        // to remove.
        int index = -1;
        for (int i = 0; i < printerManager.printTasks.size(); i++)
        {
            PrintTaskInfo tempInfo = printerManager.printTasks.get(i);
            if (tempInfo.getPrintJob().equals(hwPrintJob))
            {
                index = i;
                break;
            }
        }
        printerManager.removeTaskAt(index);
    }

    /**
     * 更新打印机的能力信息.
     *
     * @param printerInfo 新的打印机信息.
     */
    static void updateCapabilities(PrinterManager printerManager, HwPrinterInfo printerInfo)
    {
        // Only the first entry with the same local id is updated; a printer that is not in the
        // list is ignored.
        for (int i = 0; i < printerManager.discoveredPrinters.size(); i++)
        {
            HwPrinterInfo info = printerManager.discoveredPrinters.get(i);
            if (info.getId().getLocalId().equals(printerInfo.getId().getLocalId()))
            {
                info.setHwCapabilitiesInfo(printerInfo.getHwCapabilitiesInfo());
                break;
            }
        }
    }

    /**
     * 停止监控某打印机.
     *
     * @param hwPrinterInfo 要停止监控的打印机.
     */
    final void stopTrackPrinter(HwPrinterInfo hwPrinterInfo)
    {
        try
        {
            // Called before each start of tracking and again 300 ms after a print. A
            // RemoteException is only logged.
            printManager.stopTrackDevice(hwPrinterInfo, deviceInfoCallback);
        }
        catch (RemoteException ex)
        {
            Log.e(TAG, "stop track printer" + ex.getLocalizedMessage());
        }
    }

    public PrinterManager(Activity context)
    {
        // Each callback is created once, so the same instances serve every register and unregister
        // call.
        super();
        this.context = context;
        deviceInfoCallback = new DeviceInfoCallback();
        jobChangeCallback = new JobChangeCallback();
        printTasks = new ArrayList<>();
        discoveredPrinters = new CopyOnWriteArrayList<>();
    }

    /**
     * 找到打印任务.
     *
     * @param printerInfo，某打印机信息.
     * @return 返回此打印机对应的打印任务在列表中的索引.
     */
    static int findTaskIndex(PrinterManager printerManager, HwPrinterInfo printerInfo)
    {
        // Returns the index of the first task whose printer local id equals the given one, or -1
        // for an empty queue or no match.
        if (printerManager.printTasks != null && !printerManager.printTasks.isEmpty())
        {
            for (int i = 0; i < printerManager.printTasks.size(); i++)
            {
                PrintTaskInfo info = printerManager.printTasks.get(i);
                if (info.getPrinterInfo().getId().getLocalId().equals(printerInfo.getId().getLocalId()))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 开始扫描打印机.
     */
    private void startDiscoveryPrinter()
    {
        Log.i(TAG, "startDiscoveryPrinter begin.");
        // Without a proxy this only binds, and discovery then starts in onServiceConnected.
        // Binding needs both context and serviceInfo; otherwise nothing happens.
        if (printManager == null)
        {
            Log.d(TAG, "printService is null, start bind");
            if (context != null)
            {
                Log.d(TAG, "startBindPrintService");

                if (this.serviceInfo == null)
                {
                    Log.i(TAG, "startBindService: mServiceInfo is null");
                    return;
                }
                Intent intent = new Intent("com.huawei.print.PRINT_MANAGER_SERVICE");
                intent.setClassName(this.serviceInfo.packageName, this.serviceInfo.name);
                // A failed rebind does not clear an earlier successful bind.
                serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) || serviceBound;
            }
        }
        else
        {
            try
            {
                printManager.startDiscovery(discoveryCallback);
            }
            catch (RemoteException ex)
            {
                Log.e(TAG, "startDiscovery printer exception: " + ex.getMessage());
            }
        }
    }

    /**
     * 开始监控某打印机.
     *
     * @param printerInfo 需要被监控的打印机.
     */
    static void startTrackPrinter(PrinterManager printerManager, HwPrinterInfo printerInfo)
    {
        Log.i(TAG, "Begin start track printer.");
        // Discovery stops first, and any existing tracking of this printer with the same callback
        // is stopped before tracking starts again.
        printerManager.stopDiscoveryPrinter();
        printerManager.stopTrackPrinter(printerInfo);
        try
        {
            // Set before the call, so a failing call still leaves it true until removeTaskAt
            // empties the queue.
            printerManager.trackingActive = true;
            printerManager.printManager.startTrackDevice(printerInfo, 30000, printerManager.deviceInfoCallback);
        }
        catch (RemoteException ex)
        {
            Log.e(TAG, "start track printer" + ex.getLocalizedMessage());
        }
    }

    /**
     * 停止扫描打印机.
     */
    private void stopDiscoveryPrinter()
    {
        Log.i(TAG, "stopDiscoveryPrinter begin.");
        try
        {
            // Skipped while unbound. Every exception is logged and swallowed, so callers always
            // continue.
            if (this.printManager != null)
            {
                this.printManager.stopDiscovery(discoveryCallback);
            }
        }
        catch (RemoteException ex)
        {
            Log.e(TAG, "stopDiscovery printer exception: " + ex.getMessage());
        }
        catch (Exception ex)
        {
            Log.e(TAG, "stopDiscovery printer exception: " + ex.getMessage());
        }
        Log.i(TAG, "stopDiscoveryPrinter end.");
    }

    public void handleDestroy()
    {
        Log.i(TAG, "onHandleDestroy begin...");
        // Unbinds while a bind is held. Afterwards printManager is null, so a later start binds
        // again.
        if (printManager != null)
        {
            stopDiscoveryPrinter();
        }
        if (serviceBound && context != null)
        {
            this.context.unbindService(serviceConnection);
        }
        serviceBound = false;
        printManager = null;
    }

    @Override
    public void onPrintServiceFound(ServiceInfo serviceInfo)
    {
        // Enters direct-print mode, so discovered printers are announced to the session rather
        // than used for a queued task.
        this.serviceInfo = serviceInfo;
        directPrint = true;
        startDiscoveryPrinter();
    }

    @Override
    public void startPrintTask(byte[] printBuffer, int length, PrintJobInfo info)
    {
        Log.i(TAG, "startPrintTask: Begin start a print task..");
        if (printBuffer == null)
        {
            HwLog.e(TAG, "printBuffer is null!");
            return;
        }

        // A length that differs from the buffer size rejects the task.
        if (printBuffer.length != length)
        {
            HwLog.e(TAG, "Data and data length do not match!");
            return;
        }

        // A job needs a discovered printer. Without one it is dropped, and connect events keep
        // announcing printers.
        if (discoveredPrinters.isEmpty())
        {
            HwLog.e(TAG, "No printer found!");
            return;
        }

        // Leaves direct-print mode, so connect events now start tracking for queued tasks instead
        // of announcing printers.
        directPrint = false;

        // Falls back to the first discovered printer when no display name, built as in the
        // discovery callback, equals info.printerName.
        HwPrinterInfo printerInfo = discoveredPrinters.get(0);
        for (HwPrinterInfo discoveredPrinter : discoveredPrinters)
        {
            String hardwarePrinterId = discoveredPrinter.getId().getLocalId();
            String suffixPrinterId = "";
            if (hardwarePrinterId.length() > 6)
            {
                String printerId = hardwarePrinterId.substring(hardwarePrinterId.length() - 6);
                suffixPrinterId = discoveredPrinter.getPrinterType() + printerId + " " + discoveredPrinter.getName();
            }
            else
            {
                suffixPrinterId = discoveredPrinter.getPrinterType() + " " + discoveredPrinter.getName();
            }

            suffixPrinterId = suffixPrinterId.trim();

            if (suffixPrinterId.equals(info.printerName))
            {
                printerInfo = discoveredPrinter;
                break;
            }
        }

        FileInfo docInfo = Common.newFileInfo(info.fileName, printBuffer.length);
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        fileInfos.add(docInfo);
        // The job carries one file named info.fileName, sized to the buffer, for the chosen
        // printer with info.copies copies.
        HwPrintJob printJob = HwPrintJob.create(fileInfos, printerInfo.getId(), info.copies);
        printJob.setForcePrint(false);
        PrintTaskInfo task = new PrintTaskInfo(printJob, printerInfo, printBuffer, info);
        this.printTasks.add(task);

        // While a printer is being tracked, the new task just waits in the queue; removeTaskAt
        // restarts discovery when the current task ends.
        if (!trackingActive)
        {
            startDiscoveryPrinter();
        }
    }
}
