package com.melleria.sdk.plug.europe;

public final class R {
    private R() {
    }
}
