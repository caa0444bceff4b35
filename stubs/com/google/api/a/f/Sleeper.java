/*
 * Stand-in (name chosen here; the code never names this type) for the sleeper of the obfuscated
 * google-api-java-client build, returned by the stand-in credential's getSleeper(): it is a
 * stand-in, not the real library. a(ms) waits that long; DEFAULT uses Thread.sleep.
 */
package com.google.api.a.f;

public interface Sleeper {
    void a(long millis) throws InterruptedException;

    Sleeper DEFAULT = new Sleeper() {
        @Override
        public void a(long millis) throws InterruptedException {
            Thread.sleep(millis);
        }
    };
}
