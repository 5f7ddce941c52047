package de.rennemex.boa.mobilebrowser4android.utility;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class NetworkUrilities {

    public enum HttpMethod { GET, DELETE }

    public static class HttpStatusUtil {
        private static final OkHttpClient client = new OkHttpClient();

        /**
         * Sends a request with the token as bearer authorization.
         *
         * @return the response, or the failure's message in error when none came.
         */
        public static ResponseResult doRequest(String url, String token, HttpMethod method) {
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + token)
                    .method(method.name(), null)
                    .build();
            try {
                return new ResponseResult(client.newCall(request).execute(), null);
            } catch (IOException ex) {
                return new ResponseResult(null, ex.getMessage());
            }
        }
    }
}
