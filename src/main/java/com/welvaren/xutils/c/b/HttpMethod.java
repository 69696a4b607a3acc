package com.welvaren.xutils.c.b;

public enum HttpMethod {
    GET
}
