// Stand-in for the HP Mobile Print SDK (com.hp.mss.hpprint.model.PrintJobData): what to print (one
// item per paper size), the job's name and the print dialog's starting options.
package com.hp.mss.hpprint.model;

import android.content.Context;
import android.print.PrintAttributes;

import java.util.ArrayList;
import java.util.List;

public class PrintJobData {
    private final List<PrintItem> items = new ArrayList<PrintItem>();
    private String jobName;
    private PrintAttributes printDialogOptions;

    /**
     * defaultItem is printed when no added item is for the chosen paper size.
     */
    public PrintJobData(Context context, PrintItem defaultItem) {
        items.add(defaultItem);
    }

    /** Adds an item for another paper size. */
    public void c(PrintItem item) {
        items.add(item);
    }

    /** Sets the job's name, as the print dialog and queue show it. */
    public void d(String jobName) {
        this.jobName = jobName;
    }

    /** Sets the options the print dialog starts with. */
    public void b(PrintAttributes printDialogOptions) {
        this.printDialogOptions = printDialogOptions;
    }

    public String getJobName() {
        return jobName;
    }

    public PrintAttributes getPrintDialogOptions() {
        return printDialogOptions;
    }

    /**
     * The first item for the given paper size (by id, either orientation), else the default item.
     */
    public PrintItem getItemFor(PrintAttributes.MediaSize mediaSize) {
        for (PrintItem item : items) {
            if (mediaSize != null && item.getMediaSize() != null
                    && item.getMediaSize().getId().equals(mediaSize.getId())) {
                return item;
            }
        }
        return items.get(0);
    }
}
