/*
 * Volley HTTP stack whose connections do not follow redirects, so a redirect response reaches the
 * caller as it is. performRequest also turns the IOException with the message "No authentication
 * challenges found" into a synthetic HTTP/1.0 401 response. The caller then sees an authentication
 * status instead of an I/O failure. Every other IOException is rethrown unchanged.
 */
package de.sydevia.cloud.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpResponse;

public class NonRedirectingHurlStack extends HurlStack {
    private static final String TAG = NonRedirectingHurlStack.class.getSimpleName();

    public NonRedirectingHurlStack() {
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // Overrides HttpURLConnection's default of following redirects, for this connection only.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        try {
            return super.performRequest(request, additionalHeaders);
        } catch (IOException e) {
            String msg = e.getMessage();
            // this exception is turned into a 401 response
            if("No authentication challenges found".equals(msg)) {
                Log.i(TAG, "IOException performing request: returning 401 " + msg);
                // The synthetic response carries no headers and no entity, with the exception
                // message as its reason phrase. A lookup of a header such as X-UI-Enhanced-Status
                // on it finds nothing.
                return new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 0), 401, msg);
            } else {
                throw e;
            }
        }
    }
}
