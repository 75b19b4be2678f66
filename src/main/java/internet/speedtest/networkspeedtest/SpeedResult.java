/*
 * Holds one result; only the note can change after construction.
 */
package internet.speedtest.networkspeedtest;

/**
 * One saved speed test: when it ran, its rates in Mbps and the user's note.
 */
public class SpeedResult {
    /**
     * Milliseconds since the epoch, since the result screen formats it with new Date.
     */
    private long timeStamp;
    private float download;
    private float upload;
    /**
     * TinyDB stores this class through Gson, which reads and writes the private fields by name, so
     * renaming a field loses its value in lists already saved.
     */
    private String note;

    public SpeedResult(long timeStamp, float download, float upload, String note) {
        this.timeStamp = timeStamp;
        this.download = download;
        this.upload = upload;
        this.note = note;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public float getDownload() {
        return download;
    }

    public float getUpload() {
        return upload;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
