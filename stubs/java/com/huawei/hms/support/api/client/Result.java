// Stand-in for the HMS SDK (com.huawei.hms.support.api.client.Result): the answer to an HMS
// request, with its status.
package com.huawei.hms.support.api.client;

public class Result {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
