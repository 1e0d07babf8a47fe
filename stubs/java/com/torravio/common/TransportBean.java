// Stand-in for the platform's common type of the entities a part of the platform hands over.
package com.torravio.common;

public interface TransportBean {
}
