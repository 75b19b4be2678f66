/*
 * Callback through which an upload worker reports a failed server request.
 */
package internet.speedtest.networkspeedtest.libspeedtest;

public interface ErrorHandler {
    public void errorServer();
}
