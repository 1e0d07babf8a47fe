// Stand-in for the platform's injection mark: the processor sets a field so marked to the request
// (a field of type Detail) before it calls the command.
package com.torravio.processor.bijection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface In {
}
