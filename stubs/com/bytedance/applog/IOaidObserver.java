package com.bytedance.applog;

/** Stand-in for AppLog's OAID callback (see AppLog). */
public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
