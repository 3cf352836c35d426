package com.melleria.demo;

public final class R {
    private R() {}
}
