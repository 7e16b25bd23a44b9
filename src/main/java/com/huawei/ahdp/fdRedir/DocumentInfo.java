package com.huawei.ahdp.fdRedir;

import java.io.FileDescriptor;

/**
 * An opened document of a granted tree, as a file command response reports it: its document id
 * and the descriptor it was opened on.
 */
public interface DocumentInfo {
    String getDocumentId();

    FileDescriptor getFileDescriptor();
}
