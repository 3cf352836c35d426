package com.melleria.sdk.plug.yidunrisk;

public final class R {
    private R() {}
}
