package cn.ixsario.api.biz.binary;

import java.io.InputStream;

/**
 * One file part of a multipart upload: its data, file name, form field name and content type.
 */
public class FormFile {

    private InputStream data;
    private String fileName;
    private String fieldName;
    private String contentType;

    public FormFile(InputStream data, String fileName, String fieldName, String contentType) {
        this.data = data;
        this.fileName = fileName;
        this.fieldName = fieldName;
        this.contentType = contentType;
    }

    public InputStream getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getContentType() {
        return contentType;
    }
}
