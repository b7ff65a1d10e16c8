package com.norletor.homescreen.clientapi;

public final class R {
    private R() {
        // prevents instantiation
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131755059;
    }
}
