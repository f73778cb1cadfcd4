package com.selrorel.adplus.common.http;

public enum HttpMethod {
    GET, POST, HEAD
}
