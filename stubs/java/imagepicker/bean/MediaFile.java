// Stand-in for the "imagepicker" library (no published artifact): one picked image or video.
package imagepicker.bean;

import java.io.Serializable;

public class MediaFile implements Serializable {
    private String path;
    private String mime;

    public MediaFile(String path, String mime) {
        this.path = path;
        this.mime = mime;
    }

    public String getPath() {
        return path;
    }

    public String getMime() {
        return mime;
    }
}
