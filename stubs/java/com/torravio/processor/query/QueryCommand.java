// Stand-in for the platform's query command: the platform calls execute with the request.
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;

public abstract class QueryCommand {

    public abstract Detail execute(Detail pDetail) throws Exception;
}
