/*
 * Repeatedly POSTs a fixed-size buffer to one URL on its own thread, adding each finished upload's
 * size in kilobytes to the shared HttpUploadTest.uploadedKByte counter. The loop ends after ten
 * seconds from the thread's start, or at the first exception, which it reports through the
 * ErrorHandler.
 */
package internet.speedtest.networkspeedtest.libspeedtest;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HandlerUpload extends Thread{

        URL url;
        private ErrorHandler errorHandler;
        public HandlerUpload(URL url, ErrorHandler errorHandler){
            this.url = url;
            this.errorHandler = errorHandler;
        }

        @Override
        public void run() {
            // 300*512 = 153600 bytes, so each completed request adds 150.0 KB to the counter.
            byte[] data = new byte[300*512];
            long start = System.currentTimeMillis();
            do{
                HttpURLConnection conn = null;
                try{
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

                    outputStream.write(data, 0, data.length);
                    outputStream.flush();

                    // Waiting for the response code means bytes are counted only once the server
                    // has answered.
                    conn.getResponseCode();
                    HttpUploadTest.uploadedKByte += data.length/1024.0;
                    // Elapsed time runs from the thread's start and is checked after each request,
                    // so a slow last request can push the total past ten seconds.
                    long diff = System.currentTimeMillis()-start;
                    outputStream.close();
                    conn.disconnect();
                    // stop uploading after 10 seconds
                    if(diff/1000.0>= 10){
                        break;
                    }
                }catch(Exception e){
                    // After an exception the handler is notified, which rejects this server and
                    // searches another, and this thread stops uploading to the rejected one.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    errorHandler.errorServer();
                    e.printStackTrace();
                    break;
                }
            }while(true);
        }
    }
