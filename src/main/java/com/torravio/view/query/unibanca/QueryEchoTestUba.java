/*
 * Answers an echo query by setting STATUS_ECHO to "ON" on the incoming Detail and returning it.
 */
package com.torravio.view.query.unibanca;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

public class QueryEchoTestUba extends QueryCommand {

	public Detail execute(Detail pDetail) throws Exception {
		 pDetail.findFieldByNameCreate("STATUS_ECHO").setValue("ON");
		return pDetail;
	}

}
