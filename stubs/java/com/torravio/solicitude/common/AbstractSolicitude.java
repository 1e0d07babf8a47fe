// Stand-in for the platform's base of an account-opening request: the request, its number and a log.
package com.torravio.solicitude.common;

import com.torravio.dto.management.Detail;

import org.apache.log4j.Logger;

public abstract class AbstractSolicitude {

    private final Logger log = Logger.getLogger(getClass());

    private Detail request;

    private Long solicitudenumber;

    public Logger getLog() {
        return log;
    }

    public Detail getRequest() {
        return request;
    }

    public void setRequest(Detail pRequest) {
        this.request = pRequest;
    }

    public Long getSolicitudenumber() {
        return solicitudenumber;
    }

    public void setSolicitudenumber(Long pSolicitudenumber) {
        this.solicitudenumber = pSolicitudenumber;
    }
}
