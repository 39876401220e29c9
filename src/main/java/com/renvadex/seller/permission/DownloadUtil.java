/*
 * Downloads a URL's body into a byte array. downloadUrlContent opens an HTTP connection with
 * 4-second connect and read timeouts, passes its input stream to getBytesFromInputStream, and then
 * closes the stream and disconnects. getBytesFromInputStream copies the stream in 16 KB reads into
 * a growing ByteBuffer and trims the result to the bytes actually read. Both methods log failures
 * and return null instead of throwing, so callers must check for null.
 */
package com.renvadex.seller.permission;

import com.renvadex.seller.support.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

public class DownloadUtil {

    /**
     * Returns null when the URL is malformed or any IOException occurs. That includes timeouts and
     * an HTTP error status, which makes getInputStream throw. The body is returned only when the
     * whole read succeeds.
     */
    public static byte[] downloadUrlContent(String urlString) {

        AppLogger.logInfo("DownloadUtil", "downloadUrlContent(" + urlString + ")");

        byte[] bResult = null;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(4000);
            urlConnection.setConnectTimeout(4000);

            inputStream = urlConnection.getInputStream();

            bResult = getBytesFromInputStream(inputStream);

        } catch (MalformedURLException e) {
            AppLogger.logError("DownloadUtil", "MalformedURLException", e);
        } catch (IOException e) {
            AppLogger.logError("DownloadUtil", "IOException", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppLogger.logError("DownloadUtil", "IOException", e);
                }
            }
            // Disconnecting releases the connection even when getInputStream threw and no stream
            // was obtained.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return bResult;
    }

    /**
     * Reads until read returns 0 or -1 and returns exactly the bytes read. An empty stream gives a
     * zero-length array and a null stream gives null. A non-null stream is closed before the
     * method returns, so the caller must not reuse it.
     */
    public static byte[] getBytesFromInputStream(InputStream is) {

        if(is == null){
            AppLogger.logWarning("DownloadUtil", "getBytesFromInputStream(InputStream == NULL)");
            return null;
        }

        int intByteBufferSize = 16 * 1024;
        ByteBuffer byteBuffer = ByteBuffer.allocate(intByteBufferSize);    // collects all data read so far
        byte[] byteTempBuffer = new byte[intByteBufferSize];    // reads up to 16 KB at a time

        try {
            AppLogger.logInfo("DownloadUtil", "getBytesFromInputStream(InputStream), available: " + is.available());

            int bytesTotalReadCount = 0;
            int byteReadCount = 0;
            while ((byteReadCount = is.read(byteTempBuffer)) > 0) {

                // The buffer grows only when the next chunk would overflow it. The new capacity is
                // twice the bytes held plus the chunk: with 16384 bytes held and a 4000-byte chunk
                // it becomes 36768.
                if ((byteBuffer.position() + byteReadCount) > byteBuffer.capacity()) {

                    int byteBufferNewSize = byteBuffer.position() * 2 + byteReadCount;
                    ByteBuffer byteBufferForNew = ByteBuffer.allocate(byteBufferNewSize);

                    AppLogger.logInfo("DownloadUtil", "enlarging ByteBuffer, previous capacity: " + byteBuffer.capacity() + ", position: " + byteBuffer.position() + ", new data size: " + byteReadCount
                            + ", create new capacity: " + byteBufferNewSize);

                    // Only the filled part of the old backing array is copied before the new
                    // buffer replaces it, so no bytes already read are lost.
                    byteBufferForNew.put(byteBuffer.array(), 0, byteBuffer.position());
                    byteBuffer = byteBufferForNew;
                }

                byteBuffer.put(byteTempBuffer, 0, byteReadCount);

                bytesTotalReadCount += byteReadCount;
            }

            AppLogger.logInfo("DownloadUtil", "getBytesFromInputStream(InputStream), available: " + is.available() + ", toal read size: " + bytesTotalReadCount);

            // The result is trimmed to position, so the unused tail of the buffer's capacity is
            // not returned.
            byte[] bytesReturn = new byte[byteBuffer.position()];

            System.arraycopy(byteBuffer.array(), 0, bytesReturn, 0, byteBuffer.position());

            return bytesReturn;

        } catch (OutOfMemoryError e) {
            // A download too large for memory is logged and turned into a null result rather than
            // propagated.
            AppLogger.logError("DownloadUtil", "OutOfMemoryError: " + e.getLocalizedMessage(), e);
        } catch (IOException e) {
            AppLogger.logError("DownloadUtil", "IOException: " + e.getLocalizedMessage(), e);
        } finally {

            try {
                is.close();
            } catch (IOException e) {
                AppLogger.logError("DownloadUtil", "IOException", e);
            }
        }

        // after a failed read null is returned
        return null;
    }
}
