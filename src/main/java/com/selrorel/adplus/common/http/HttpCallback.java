package com.selrorel.adplus.common.http;

public interface HttpCallback {
    public void onComplete(Response response);
    public void onError(Throwable err);
}
