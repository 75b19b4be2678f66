/*
 * Measures download speed on its own thread while other threads poll getInstantDownloadRate, then
 * keeps the final rate once run ends.
 */
package internet.speedtest.networkspeedtest.libspeedtest;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the server's test files, smallest first, from the base URL until all are read or
 * TIMEOUT_MILLIS have passed. Rates are in Mbps.
 */
public class HttpDownloadTest extends Thread {
    private static final int[] SIZES = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
    private static final long TIMEOUT_MILLIS = 15000;

    private String fileURL;
    private long startTime;
    private volatile long downloadedBytes = 0;
    private double finalDownloadRate = 0.0;
    private volatile boolean finished = false;

    public HttpDownloadTest(String fileURL) {
        this.fileURL = fileURL;
    }

    /**
     * E.g. 2,500,000 bytes in 2000 ms is 20 megabits over 2 seconds, which is 10 Mbps. Zero or
     * negative time gives 0.
     */
    static double toMbps(double bytes, long millis) {
        return millis <= 0 ? 0.0 : bytes * 8 / 1000000.0 / (millis / 1000.0);
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        byte[] buffer = new byte[10240];
        try {
            // The label lets the timeout check leave both the read loop and the file loop at once.
            files:
            for (int size : SIZES) {
                // fileURL is used as a prefix, so it must end where the file name begins. Each
                // size names a square image, e.g. random350x350.jpg.
                try (InputStream in = new URL(fileURL + "random" + size + "x" + size + ".jpg").openStream()) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        downloadedBytes += len;
                        if (System.currentTimeMillis() - startTime >= TIMEOUT_MILLIS) {
                            break files;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failed file ends the whole test. The rate then covers only the bytes read so far,
            // over all the elapsed time.
            e.printStackTrace();
        }
        finalDownloadRate = getInstantDownloadRate();
        finished = true;
    }

    public double getInstantDownloadRate() {
        return toMbps(downloadedBytes, System.currentTimeMillis() - startTime);
    }

    public double getFinalDownloadRate() {
        return finalDownloadRate;
    }

    public boolean isFinished() {
        return finished;
    }
}
