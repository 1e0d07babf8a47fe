// Stand-in for the platform's query command: the platform calls execute with the request; a query
// may also answer a reversal (executeReverse).
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;

public abstract class QueryCommand {

    public abstract Detail execute(Detail pDetail) throws Exception;

    /** A query that undoes nothing answers the request as it came. */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
