/*
 * Runs HTTP requests against a single URL on a pool of four worker threads shared by every
 * instance, and reports each outcome on the Android main thread. A caller sets the endpoint and
 * form parameters, then starts work with call or downloadPicture. These submit asyncCall or
 * asyncDownload to the executor, which do the blocking I/O and finish by posting to the matching
 * handler through fireResponseHandler or fireDownloadHandler. asyncCall expects a JSON object with
 * exactly one top-level attribute and unwraps its value into the requested class. Parameters are
 * read only when the job runs, so an addParam made after submitting may still reach that request.
 */
package com.miterix.turismo.services;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service {

    /**
     * Callback pair for downloadPicture; a download that runs to the end finishes with one call to
     * either method, made on the main thread.
     */
    public interface DownloadHandler {

        public void onPictureDownloaded(Drawable response);

        public void onError(Throwable error);
    }

    /**
     * Callback pair for call; T is the class passed to call, and the value given to onResponse is
     * cast to it without a runtime check.
     */
    public interface ResponseHandler<T> {

        public void onResponse(T response);

        public void onError(Throwable error);
    }

    /**
     * Static, so all Service objects share these four threads; a fifth request submitted while
     * four are running waits in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Form parameters sent as the request body; being a HashMap, their order in the body need not
     * follow the addParam calls, and a repeated name keeps only its last value.
     */
    private HashMap<String, String> params;
    /**
     * Null when the constructor got a malformed URL; asyncCall and asyncDownload then report an
     * IllegalStateException instead of connecting.
     */
    private URL endpoint;
    /**
     * Holds only the most recently submitted job, so cancel reaches just that one.
     */
    private Future<?> task;

    public Service(String endpoint) {
        try {
            this.endpoint = new URL(endpoint);
        } catch (MalformedURLException e) {
            this.endpoint = null;
        }
        this.params = new HashMap<String, String>();
        this.task = null;
    }

    public void addParam(String name, String value) {
        this.params.put(name, value);
    }

    public URL getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(URL endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Same as the three-argument call with POST as the method.
     */
    public <T> void call(final Class<T> clazz, final ResponseHandler<T> responseHandler) {
        task = executor.submit(new Runnable() {
            @Override
            public void run() {
                asyncCall("POST", clazz, responseHandler);
            }
        });
    }

    public <T> void call(final String method, final Class<T> clazz, final ResponseHandler<T> responseHandler) {
        task = executor.submit(new Runnable() {
            @Override
            public void run() {
                asyncCall(method, clazz, responseHandler);
            }
        });
    }

    public <T> void downloadPicture(final DownloadHandler downloadHandler) {
        task = executor.submit(new Runnable() {
            @Override
            public void run() {
                asyncDownload(downloadHandler);
            }
        });
    }

    /**
     * Passing true interrupts the thread of a job that is already running; clearing task makes a
     * second cancel do nothing.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private <T> void asyncCall(String method, Class<T> clazz, ResponseHandler<T> responseHandler) {
        if (endpoint == null) {
            fireResponseHandler(responseHandler,
                    new IllegalStateException("Endpoint is null"));
        } else {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) endpoint.openConnection();
                urlConnection.setRequestMethod(method);
                // Only methods other than GET and DELETE, compared case-insensitively, carry the
                // parameter body; for GET and DELETE any added params are not sent.
                if ((method != null) && (!"GET".equals(method.toUpperCase())) && (!"DELETE".equals(method.toUpperCase()))) {
                    byte[] postParams = getPostParameters();
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(postParams);
                    wr.flush();
                    wr.close();
                }
                // Sends the request and blocks until the status line arrives.
                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200, including other 2xx codes, goes to onError with the
                // code in the message.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    fireResponseHandler(responseHandler,
                            new Exception("Http error code: " + responseCode));
                } else { // success
                    // Lines are joined without their line breaks, which JSON parsing tolerates.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // The reply must hold exactly one attribute, e.g. {"items": [...]}; an empty
                    // object makes names() return null, and the resulting exception reaches
                    // onError through the catch below.
                    if (jsonObject.names().length() == 1) {
                        String mainAttrName = jsonObject.names().getString(0);
                        // Primitive and String targets receive the raw attribute value, so
                        // {"token":"abc"} with String.class yields "abc".
                        if (clazz.isPrimitive() || clazz.equals(String.class)) {
                            fireResponseHandler(responseHandler, (T) jsonObject.get(mainAttrName));
                        } else if (clazz.isArray()) {
                            JSONArray jsonArray = jsonObject.getJSONArray(mainAttrName);
                            fireResponseHandler(responseHandler, (T) Mapper.map(jsonArray, clazz));
                        } else {
                            jsonObject = jsonObject.getJSONObject(mainAttrName);
                            fireResponseHandler(responseHandler, (T) Mapper.map(jsonObject, clazz));
                        }
                    } else {
                        fireResponseHandler(responseHandler,
                                new Exception("Unrecognized response format"));
                    }
                }
            } catch (Exception e) {
                // Connection failures, JSON parse errors and mapping errors all end up here and
                // reach onError.
                fireResponseHandler(responseHandler, e);
            }
        }
    }

    /**
     * Uses the same endpoint, always as a POST with the form parameters as its body; the raw
     * response bytes are decoded as an image.
     */
    private <T> void asyncDownload(DownloadHandler downloadHandler) {
        if (endpoint == null) {
            fireDownloadHandler(downloadHandler,
                    new IllegalStateException("Endpoint is null"));
        } else {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) endpoint.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(getPostParameters());
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    DataInputStream input = new DataInputStream(urlConnection.getInputStream());
                    byte[] buffer = new byte[4096];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    int readBytes;
                    // Reads until read returns -1 at end of stream; a zero-byte read writes
                    // nothing but does not end the loop.
                    do {
                        readBytes = input.read(buffer);
                        if (readBytes > 0) {
                            dos.write(buffer, 0, readBytes);
                        }
                    } while (readBytes >= 0);
                    input.close();
                    // Decodes the whole buffered body at once; the drawable is built with the
                    // system resources, not the app's.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                    fireDownloadHandler(downloadHandler, new BitmapDrawable(Resources.getSystem(), bitmap));
                } else {
                    fireDownloadHandler(downloadHandler,
                            new Exception("Http error code: " + responseCode));
                }
            } catch (Exception e) {
                fireDownloadHandler(downloadHandler, e);
            }
        }
    }

    /**
     * Joins params as name=value pairs separated by "&", e.g. {a=1, b=2} gives "a=1&b=2" in map
     * order; names and values are written as given, without URL encoding, and an empty map gives
     * an empty array.
     */
    private byte[] getPostParameters() {
        String parameters = "";
        for (String key : params.keySet()) {
            if (!parameters.isEmpty()) {
                parameters += "&";
            }
            parameters += key + "=" + params.get(key);
        }
        byte[] postParams = null;
        try {
            // UTF-8 is supported on every Java platform, so the null return is not expected in
            // practice.
            postParams = parameters.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return postParams;
    }

    /**
     * Posts onResponse to the main looper so the handler can touch UI directly; the worker thread
     * does not wait for it to run.
     */
    private <T> void fireResponseHandler(final ResponseHandler<T> responseHandler, final T response) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onResponse(response);
            }
        });
    }

    /**
     * Error overload, chosen at compile time when the argument's static type is Throwable.
     */
    private <T> void fireResponseHandler(final ResponseHandler<T> responseHandler, final Throwable error) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onError(error);
            }
        });
    }

    /**
     * Download counterparts of the two methods above, using the same main-thread posting.
     */
    private void fireDownloadHandler(final DownloadHandler downloadHandler, final Drawable response) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadHandler.onPictureDownloaded(response);
            }
        });
    }

    private void fireDownloadHandler(final DownloadHandler downloadHandler, final Throwable error) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadHandler.onError(error);
            }
        });
    }
}
