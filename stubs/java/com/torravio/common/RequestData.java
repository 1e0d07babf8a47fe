// Stand-in for the platform's request context: the detail that the thread is serving.
package com.torravio.common;

import com.torravio.dto.management.Detail;

public final class RequestData {

    private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

    private RequestData() {
    }

    public static Detail getDetail() {
        return DETAIL.get();
    }

    public static void setDetail(Detail pDetail) {
        if (pDetail == null) {
            DETAIL.remove();
        } else {
            DETAIL.set(pDetail);
        }
    }

    /** Binds the request to the thread that runs it, as setDetail does. */
    public static void setSession(Detail pDetail) {
        setDetail(pDetail);
    }
}
