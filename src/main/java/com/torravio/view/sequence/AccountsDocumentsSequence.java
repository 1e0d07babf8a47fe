package com.torravio.view.sequence;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;

/**
 * Numbers a document of the accounts: the field the command's parameter names (NUMERODOCUMENTO
 * without one) takes the next value of the sequence of account documents, SCUENTASDOCUMENTOS.
 */
public class AccountsDocumentsSequence
{
	public Detail executeNormal(Detail pDetail, String pParameter) throws Exception
	{
		String campo = (pParameter == null) ? "NUMERODOCUMENTO" : pParameter;
		pDetail.findFieldByNameCreate(campo).setValue(Helper.nextValue("SCUENTASDOCUMENTOS"));
		return pDetail;
	}
}
