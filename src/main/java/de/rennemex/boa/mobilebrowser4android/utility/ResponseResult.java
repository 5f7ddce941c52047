/*
 * Pairs an OkHttp Response with an error text so request helpers can return both together.
 */
package de.rennemex.boa.mobilebrowser4android.utility;

import com.squareup.okhttp.Response;

public class ResponseResult{
    public Response response;
    public String error;

    public ResponseResult(Response response, String error) {
        this.response = response;
        this.error = error;
    }
}
