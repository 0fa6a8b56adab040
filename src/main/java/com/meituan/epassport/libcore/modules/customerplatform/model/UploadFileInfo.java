/*
 * Wraps the file record of an upload reply: one FileInfo with a name, URL and id, all exposed only
 * through getters.
 */
package com.meituan.epassport.libcore.modules.customerplatform.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UploadFileInfo implements Serializable{
    /**
     * No setter or constructor here assigns this, so it stays null until something outside this
     * class fills it.
     */
    private FileInfo file;

    public FileInfo getFile() {
        return file;
    }

    @Keep
    public class FileInfo implements Serializable{

        private String fileName;
        private String fileUrl;
        private String fileId;

        public String getFileName() {
            return fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getFileId() {
            return fileId;
        }
    }
}
