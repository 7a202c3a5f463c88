package com.vellevia.res;

public final class R {
    private R() {
    }
}
