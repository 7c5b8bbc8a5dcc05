/*
 * Gets an UpdateConfig for a URI, from the web when possible and otherwise from a local copy. A
 * successful response is parsed from JSON, written to UpdateConfig.json in the app's files
 * directory, and handed to the consumer on Volley's network thread. A network error, a parse
 * failure, or an exception while enqueueing leads to a background task. That task reads the saved
 * file, or else the bundled asset of the same name, which is then saved as the file. The loader
 * has its own request queue.
 */
package de.sydevia.cloud.update;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import de.sydevia.cloud.utilities.Consumer;
import de.sydevia.cloud.utilities.ConsumerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.concurrent.Callable;

class UpdateConfigurationLoader {

   private static final String TAG = UpdateConfigurationLoader.class.getSimpleName();

   /**
    * The same name is used for the bundled asset and for the saved copy in the files directory.
    */
   private static final String FILE_NAME = "UpdateConfig.json";

   private final Context context;
   private final RequestQueue requestQueue;

   UpdateConfigurationLoader(Context context) {
      this.context = context;
      // Each loader creates and starts its own queue, separate from the app's shared
      // VolleyRequestQueue.
      requestQueue = Volley.newRequestQueue(context);
   }

   /**
    * Returns immediately; the consumer is called later on a network or background thread.
    */
   void performOnUpdateConfiguration(String updateConfigUri, Consumer<UpdateConfig> consumer ) {
      Log.i(TAG, "performOnUpdateConfiguration for uri " + updateConfigUri + " thread: " + Thread.currentThread().getId());
      loadFromWeb(updateConfigUri, consumer);
   }

   private UpdateConfig loadFromAssets() {
      Log.i(TAG, "loadFromAssets thread: " + Thread.currentThread().getId());
      // Opening happens inside loadFromInputStream's try block, so a missing asset is logged and
      // yields null.
      return loadFromInputStream(() -> context.getResources().getAssets().open(FILE_NAME));
   }



   /**
    * Returns null on any exception, including a JSON syntax error; the stream is always closed in
    * finally.
    */
   private UpdateConfig loadFromInputStream(Callable<InputStream> ioHandlerCallable) {
      InputStream is = null;
      try {
         is = ioHandlerCallable.call();
         byte[] buffer = new byte[is.available()];
         while (is.read(buffer) > 0) {
         }
         // Bytes are decoded with the platform default charset.
         String jsonString = new String(buffer);
         return getUpdateConfigurationFromJsonString(jsonString);
      } catch (Exception ex) {
         Log.e(TAG, "Couldn't read inputStream", ex);
      } finally {
         if (null != is) {
            try {
               is.close();
            } catch (IOException e) {
               Log.e(TAG, "Failed to close inputStream", e);
            }
         }
      }
      return null;
   }

   private UpdateConfig loadFromFileSystem() {
      File filesDir = getInternalSDCardDir();
      final File localeSettingsFile = new File(filesDir, FILE_NAME);
      Log.i(TAG, "loadFromFileSystem file " + localeSettingsFile.getAbsolutePath() + " thread: " + Thread.currentThread().getId());
      // A missing or unreadable file yields null, which makes getLocalConfig fall back to the
      // assets.
      if (!localeSettingsFile.exists() || !localeSettingsFile.canRead()) {
         return null;
      }
      return loadFromInputStream(() -> new FileInputStream(localeSettingsFile));
   }

   private void updateFileSystemConfig(UpdateConfig config) {
      File filesDir = getInternalSDCardDir();
      final File updateConfigFile = new File(filesDir, FILE_NAME);

      Log.i(TAG, "updateFileSystemConfig to file " + updateConfigFile.getAbsolutePath() + " thread: " + Thread.currentThread().getId());
      // An existing file that cannot be written is left as it is, without a log entry.
      if (updateConfigFile.exists() && !updateConfigFile.canWrite()) {
         return;
      }

      PrintWriter writer;
      try {
         if (!updateConfigFile.exists()) {
            updateConfigFile.createNewFile();
         }
         writer = new PrintWriter(updateConfigFile);
         // The JSON is followed by a line separator, which Gson ignores when the file is read
         // back.
         writer.println(getJsonStringFromUpdateConfiguration(config));
         writer.close();
         Log.i(TAG, "updateFileSystemConfig to file " + updateConfigFile.getAbsolutePath() + " success thread: " + Thread.currentThread().getId());
      } catch (IOException e) {
         Log.w(TAG, "updateFileSystemConfig failed to save UpdateConfiguration", e);
      }

   }

   private void loadFromWeb(String statusInfoUri, Consumer<UpdateConfig> consumer) {
      Log.i(TAG, "loadFromWeb to updateInfoUri " + statusInfoUri + " thread: " + Thread.currentThread().getId());
      try {
         UpdateConfigurationRequest request = new UpdateConfigurationRequest(statusInfoUri, consumer);
         request.setShouldCache(false);
         // Sets a 5000 ms timeout, zero retries and a backoff multiplier of 1, so a single timeout
         // goes straight to the error listener.
         request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
         requestQueue.add(request);
      } catch (Exception ex) {
         Log.w(TAG, "failed to load " + statusInfoUri, ex);
         // Exceptions while building or enqueueing the request take the same local fallback as a
         // network error.
         continueWithLocalConfiguration(consumer);
      }
   }

   private void continueWithLocalConfiguration(Consumer<UpdateConfig> consumer) {
      // The file and asset reads happen off the calling thread, and the consumer runs on that
      // background thread.
      ConsumerUtil.runInBackgroundThread(() -> consumer.consume(getLocalConfig()));
   }


   private UpdateConfig getUpdateConfigurationFromJsonString(String configJsonString) {
      return new Gson().fromJson(configJsonString, UpdateConfig.class);
   }

   private String getJsonStringFromUpdateConfiguration(UpdateConfig config) {
      return new Gson().toJson(config);
   }

   /**
    * Prefers the saved copy, which holds the last config received from the web or copied from the
    * assets.
    */
   private UpdateConfig getLocalConfig() {
      Log.i(TAG, "getLocalConfig thread: " + Thread.currentThread().getId());
      UpdateConfig localConfig = loadFromFileSystem();
      if (null == localConfig) {
         localConfig = loadFromAssets();
         // If the asset read also fails, localConfig is null, and Gson writes it as the text null.
         // That text reads back as null, so later calls repeat the asset fallback.
         updateFileSystemConfig(localConfig);
      }
      return localConfig;
   }

   private File getInternalSDCardDir() {
      return context.getFilesDir();
   }


   /**
    * An inner class, so its callbacks can reach the loader's fallback, parse and save methods.
    */
   private class UpdateConfigurationRequest extends Request<UpdateConfig> {

      private final Consumer<UpdateConfig> consumer;

      public UpdateConfigurationRequest(String updateConfigUri, Consumer<UpdateConfig> consumer) {
         super(Method.GET, updateConfigUri, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // Any VolleyError, including the 5000 ms timeout, leads to the local fallback.
               continueWithLocalConfiguration(consumer);
            }
         });
         this.consumer = consumer;
      }

      @Override
      protected Response<UpdateConfig> parseNetworkResponse(NetworkResponse response) {
         Log.i(TAG, "loadFromWeb parseNetworkResponse thread: " + Thread.currentThread().getId());

         String json = new String(response.data);

         // A Gson exception thrown here is turned into an error by Volley's network dispatcher,
         // and that error reaches the local fallback.
         UpdateConfig config = getUpdateConfigurationFromJsonString(json);
         updateFileSystemConfig(config);
         // The consumer runs here on Volley's network thread, after the config has been saved.
         consumer.consume(config);
         return Response.success(config, HttpHeaderParser.parseCacheHeaders(response));
      }

      @Override
      protected void deliverResponse(UpdateConfig response) {
         // the consumer is already notified in parseNetworkResponse
      }
   }

}
