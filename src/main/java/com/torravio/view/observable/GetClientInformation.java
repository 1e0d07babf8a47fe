/*
 * Checks that the person named in the detail's PERSONA field exists as a current record, and fails
 * the maintenance when it does not. executeNormal reads the field and calls getPerson;
 * executeReverse does nothing.
 */
package com.torravio.view.observable;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class GetClientInformation extends MaintenanceCommand
{

	public static final String HQL_PERSON = "from com.torravio.hb.persistence.person.Tperson t where t.pk.cpersona=:person and t.pk.fhasta= :v_timestamp ";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		String spersona = null;
		Field fpersona = pDetail.findFieldByName("PERSONA");
		if (fpersona != null)
			spersona = (String) fpersona.getValue();

		// When PERSONA is absent, the lookup runs with a null person and the error message shows
		// null.
		Tperson tperson = this.getPerson(spersona);
		if (tperson == null)
		{
			throw new TorravioException("PER001", "PERSONA {0} NO EXISTE", new Object[]
				{spersona});
		}
		
		// The detail is returned unchanged, because the method only validates.
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}
	
	public Tperson getPerson(String pPerson) throws Exception
	{
		Tperson tperson = null;
		
		// Create the parameter dictionary
		UtilHB utilHB = new UtilHB();

		// Set query
		utilHB.setSentence(HQL_PERSON);

		// Set parameters
		utilHB.setString("person", pPerson);
		// Binding fhasta to the default expiry timestamp selects the current version of the person
		// record.
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

		// Take value
		tperson = (Tperson) utilHB.getObject();
		
		return tperson;
	}
	
}
