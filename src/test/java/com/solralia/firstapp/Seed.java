package com.solralia.firstapp;

/** Facts of the backend stand-in's seed (stubs/backend/seed.json) that the tests use. */
final class Seed {
    static final String COUNTRY = "255";
    static final String PHONE = "712345678";
    static final String FREE_MEDIA = "101";
    static final String PAID_MEDIA = "102";
    static final String STREAM_KEY = "SOL-LIVE-7F3K";

    private Seed() {}
}
