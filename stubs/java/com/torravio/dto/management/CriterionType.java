// Stand-in for the platform's kind of query criterion.
package com.torravio.dto.management;

public enum CriterionType {
    NORMAL, ORDER
}
