// Stand-in for the platform's map: keys kept in the order they were first put.
package com.torravio.common;

import java.util.LinkedHashMap;

public class FitMap extends LinkedHashMap<Object, Object> {

    private static final long serialVersionUID = 1L;
}
