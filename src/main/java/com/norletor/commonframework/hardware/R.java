package com.norletor.commonframework.hardware;

public final class R {
    private R() {}
}
