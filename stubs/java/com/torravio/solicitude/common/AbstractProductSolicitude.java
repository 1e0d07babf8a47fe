// Stand-in for the platform's product part of an account-opening request, which the request engine calls with the request.
package com.torravio.solicitude.common;

public abstract class AbstractProductSolicitude {

    public abstract void process(AbstractSolicitude pAbstractSolicitude) throws Exception;
}
