package com.mivorio.dev677982.app698301;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, each one new, so that two intents that differ only in
 * extras never match one another.
 */
final class PendingIntentIds {
    private static final AtomicInteger lastId = new AtomicInteger(1000);

    private PendingIntentIds() {
    }

    static int next() {
        return lastId.incrementAndGet();
    }
}
