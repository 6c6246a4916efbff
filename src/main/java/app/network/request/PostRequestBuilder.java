/*
 * Builds a POST request that sends the given body to this builder's url with its tag, starting
 * from the base builder's setup for that body.
 */
package app.network.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import http.BaseRequestBuilder;

public class PostRequestBuilder<T> extends BaseRequestBuilder<T, PostRequestBuilder<T>> {

    public PostRequestBuilder(String url) {
        super(url);

    }


    @Override
    public Request buildRequest(RequestBody requestBody) {
        return createRequestBuilder(requestBody)
                .post(requestBody)
                .url(url)
                .tag(tag)
                .build();
    }
}
