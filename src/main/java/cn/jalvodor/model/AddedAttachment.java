package cn.jalvodor.model;

import java.io.File;

/**
 * A file uploaded to the server: the server's JSON answer and the local file it came from.
 */
public class AddedAttachment {

    private String jsonString;
    private File file;

    public AddedAttachment(String jsonString, File file) {
        this.jsonString = jsonString;
        this.file = file;
    }

    public String getJsonString() {
        return jsonString;
    }
}
