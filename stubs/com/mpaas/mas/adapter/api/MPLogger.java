// Stand-in for mPaaS's MPLogger: a small replacement written from this project's callers.
// Nothing is reported anywhere from here.
package com.mpaas.mas.adapter.api;

public class MPLogger {
    public static void setUserId(String userId) {
    }
}
