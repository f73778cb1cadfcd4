package com.selrorel.adplus.common.http;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpAsyncTask extends AsyncTask<Void, Void, Response> {
    private HttpCallback httpCallback;
    private Exception exception;
    private Request request;
    private HttpURLConnection connection;

    public HttpAsyncTask(Request request, HttpURLConnection connection, HttpCallback httpCallback) {
        this.connection = connection;
        this.request = request;
        this.httpCallback = httpCallback;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        try {
            if (request != null) {
                return request.execute();
            }
        } catch (IOException e) {
            exception = e;
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Throwable error) {
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (httpCallback != null) {
            if (response != null) {
                httpCallback.onComplete(response);
            } else {
                if (exception != null) {
                    httpCallback.onError(exception);
                } else {
                    httpCallback.onError(new Exception("UnKnown Exception"));
                }
            }
        }
    }
}
