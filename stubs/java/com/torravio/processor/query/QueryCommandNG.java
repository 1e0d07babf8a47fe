// Stand-in for the platform's newer query command: the processor injects the request into the
// fields marked @In, calls execute, and answers the request the command filled.
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.bijection.In;

import java.io.Serializable;

public abstract class QueryCommandNG implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void execute() throws Exception;

    /** Sets each field marked @In of this command (and its superclasses) that takes a Detail to the request. */
    public void inject(Detail pDetail) throws Exception {
        inject(this, pDetail);
    }

    /** Sets each field marked @In of a newer command (and its superclasses) that takes a Detail to the request. */
    public static void inject(Object pCommand, Detail pDetail) throws Exception {
        for (Class<?> type = pCommand.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(In.class) && field.getType().isAssignableFrom(Detail.class)) {
                    field.setAccessible(true);
                    field.set(pCommand, pDetail);
                }
            }
        }
    }
}
