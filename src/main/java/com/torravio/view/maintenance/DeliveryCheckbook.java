/*
 * Records who received a checkbook and when, for each checkbook record whose status has just
 * changed. executeNormal looks up the person by the record's identification through getPerson and
 * writes that person's code and the database timestamp into the record. It rejects the request
 * when that person is unknown or when no record changed status.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class DeliveryCheckbook extends MaintenanceCommand
{
	public static final String HQL_PERSON = " SELECT o" + 
											"   FROM com.torravio.hb.persistence.person.Tperson o" + 
											"  WHERE o.identificacion =:identificacion" + 
											"    AND o.pk.fhasta =:fhasta ";
	private static final String CESTATUSCHEQUERA = "CESTATUSCHEQUERA";
										
	/**
	 * A record counts only when its CESTATUSCHEQUERA value is non-null, non-empty and different
	 * from its old value. identificacion is assigned only for such records, so if it is still null
	 * after the loop, no checkbook was selected for delivery.
	 */
	public Detail executeNormal(Detail detail) throws Exception 
	{
		Table table = detail.findTableByName("TCUENTACHEQUERAS");
		String identificacion = null;
		
		for (Record record : table.getRecords())
		{
			if (record.findFieldByName(CESTATUSCHEQUERA).getValue() != null) 
			{
				if (record.findFieldByName("CESTATUSCHEQUERA").getValue().toString().compareTo( "")!=0)
				{
					if( record.findFieldByName("CESTATUSCHEQUERA").getValue().toString().compareTo( record.findFieldByName("CESTATUSCHEQUERA").getOldValue().toString() )  != 0){
												
						identificacion = record.findFieldByName( "IDENTIFICACION" ).getValue().toString();
						Tperson person = getPerson(identificacion);
						// A person whose code is 0 is handled the same as one not found.
						if(person!=null && person.getPk().getCpersona().intValue()!=0)
						{
							// Both delivery fields are created if absent, then given a value and a
							// null old value.
							record.findFieldByNameCreate("CPERSONA_ENTREGA").setValue(person.getPk().getCpersona());
							record.findFieldByNameCreate("CPERSONA_ENTREGA").setOldValue(null);
							record.findFieldByNameCreate("FENTREGACLIENTE").setValue(ApplicationDates.getInstance().getDataBaseTimestamp());
							record.findFieldByNameCreate("FENTREGACLIENTE").setOldValue(null);
						}
						else
						{
							throw new TorravioException("<*>", "PERSONA A RECIBIR CHEQUERA NO ENCONTRADA", new Object[0]); 					
						}					
					}
				}			
			}
		}
		
		if (identificacion == null) 
		{
			throw new TorravioException("<*>", "CHEQUERA A ENTREGAR NO SELECCIONADA", new Object[0]);
		}
		System.out.println("Solicitud de Chequera: "+detail.toXml());
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception 
	{
		return detail;
	}

	/**
	 * Returns the person with this identification whose row carries the default expiry timestamp,
	 * or null when there is none.
	 */
	public Tperson getPerson(String identificacion) throws Exception 
	{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_PERSON);
		utilHB.setString("identificacion", identificacion);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		return (Tperson) utilHB.getObject();
	}
}
