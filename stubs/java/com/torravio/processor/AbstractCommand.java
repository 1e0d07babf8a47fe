// Stand-in for the platform's plain command: the platform calls executeCommand with the request.
package com.torravio.processor;

import com.torravio.dto.management.Detail;

public abstract class AbstractCommand {

    public abstract Detail executeCommand(Detail pDetail) throws Exception;
}
