/*
 * Measures upload speed: run starts a HandlerUpload thread and waits for it to end. Both rates
 * divide the shared uploadedKByte counter by the time since run began.
 */
package internet.speedtest.networkspeedtest.libspeedtest;

import java.net.URL;

/**
 * Uploads to the server's upload URL through a HandlerUpload thread and turns what it has sent
 * over the elapsed time into rates in Mbps.
 */
public class HttpUploadTest extends Thread {
    // Added to by HandlerUpload, in KB of 1024 bytes; reset when a test starts.
    static volatile double uploadedKByte = 0;

    private URL url;
    private ErrorHandler errorHandler;
    private long startTime;
    private double finalUploadRate = 0.0;
    private volatile boolean finished = false;

    public HttpUploadTest(String fileURL, ErrorHandler errorHandler) throws Exception {
        // A malformed URL fails here in the constructor rather than during the run.
        this.url = new URL(fileURL);
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        // The counter is reset before the clock starts, so a previous test's total is not counted.
        // Because it is static, only one upload test can count at a time.
        uploadedKByte = 0;
        startTime = System.currentTimeMillis();
        HandlerUpload handlerUpload = new HandlerUpload(url, errorHandler);
        handlerUpload.start();
        try {
            handlerUpload.join();
        } catch (InterruptedException e) {
            // Keeps the interrupt that FragmentHome's test loop polls.
            interrupt();
        }
        finalUploadRate = getInstantUploadRate();
        finished = true;
    }

    public double getInstantUploadRate() {
        // E.g. 1280 KB in 1000 ms is 1,310,720 bytes, about 10.5 Mbps.
        return HttpDownloadTest.toMbps(uploadedKByte * 1024, System.currentTimeMillis() - startTime);
    }

    public double getFinalUploadRate() {
        return finalUploadRate;
    }

    public boolean isFinished() {
        return finished;
    }
}
