/*
 * Records or expires the correspondence address links between a person and their accounts, taken
 * from the rows of the E-CUENPERDIRECCION table. executeNormal hands the detail to
 * obtainInfDetail, which reads the person and the timestamps once. It then copies each row into
 * the instance fields and, for that row, either expires the current link or saves a new one.
 * saveAddressPersonAccount and caducarAddressPersonAccount take their values from those fields, so
 * they rely on obtainInfDetail having filled them for the row in hand.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Taddresspersonaccount;
import com.torravio.hb.persistence.acco.view.TaddresspersonaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;
import java.util.Iterator;

public class AddressPersonAccount extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	private Integer cpersona;
	private String ccuenta;
	private Integer cpersonaCompania;
	private String ctipoCorrespondencia;
	private String desripcionCorrespondencia;
	
	private String ctipoDireccion;
	private String desripcionDireccion;
	private String direccion;
	private String inmueble;
	private String numero;
	
	private Timestamp fdesde;
	private Timestamp fhasta;
    
	private Integer numDireccion ;
	private Integer versionControl ;
	
	private String cidioma;

	public void obtainInfDetail(Detail pDetail) throws Exception{
		cidioma=pDetail.getLanguage();
		// fhasta is the default expiry timestamp that marks a row as current, and fdesde is the
		// database time used as the start of validity of saved rows.
		fhasta=ApplicationDates.getDefaultExpiryTimestamp();	
		fdesde=ApplicationDates.getInstance().getDataBaseTimestamp();
		cpersona=pDetail.findFieldByName("CPERSONA").getIntegerValue();
		Table tabla=null;
		tabla =pDetail.findTableByAlias("E-CUENPERDIRECCION");
		Iterator<Record> iterator = null;
		Record r = null;
		// Without the table nothing is saved or expired.
		if(tabla!=null){
			iterator = tabla.getRecords().iterator();
			while (iterator.hasNext()) {
				r = (Record) iterator.next();
				ccuenta= r.findFieldByName("CCUENTA").getStringValue();
				cpersonaCompania=r.findFieldByName("CPERSONACOMPANIA").getIntegerValue();
				ctipoCorrespondencia=r.findFieldByName("CODTIPCORRESP").getStringValue();
				desripcionCorrespondencia=r.findFieldByName("DESCRIPCORRESP").getStringValue();
				ctipoDireccion=r.findFieldByName("CODTIPDIREC").getStringValue();
				desripcionDireccion=r.findFieldByName("DESCRIPDIREC").getStringValue();
				direccion=r.findFieldByName("CALLEPRINCIPAL").getStringValue();
				inmueble=r.findFieldByName("CALLESECUNDARIA").getStringValue();
				numero=r.findFieldByName("CALLENUMERO").getStringValue();
				numDireccion=r.findFieldByName("NUMDIRECCION").getIntegerValue();
				versionControl=r.findFieldByName("VERCONTROL").getIntegerValue();
							
			
     			// A VERCONTROL of -1 expires the current link; any other value, including null,
     			// saves the row, for example 0 or 3.
     			if(this.versionControl != null && versionControl.compareTo(-1) == 0)				
					this.caducarAddressPersonAccount();
				else
					this.saveAddressPersonAccount();
			}
	   }
	}

	
	public void saveAddressPersonAccount() throws Exception {
		
		// The key combines person, account, the default expiry, company and correspondence type,
		// so the saved row is the current one for that combination; saveOrUpdate stores it with
		// its address number and version control.
		TaddresspersonaccountKey taddressPersonAccountKey=new TaddresspersonaccountKey(cpersona, ccuenta, fhasta, cpersonaCompania, ctipoCorrespondencia);
		Taddresspersonaccount taddressPersonAccount=new Taddresspersonaccount(taddressPersonAccountKey, fdesde);
		taddressPersonAccount.setNumerodireccion(numDireccion);
		taddressPersonAccount.setVersioncontrol(versionControl);
		Helper.saveOrUpdate(taddressPersonAccount);
	}
	
	/**
	 * Selects the current link, the one whose fhasta equals the default expiry timestamp, for a
	 * person, account, correspondence type and company.
	 */
	private final String HQL_TRANSACCION_CADUCIDAD="from Taddresspersonaccount tapa where tapa.pk.cpersona=:cpersona and tapa.pk.ccuenta=:ccuenta and tapa.pk.ctipocorrespondencia=:ctipoCorrespondencia and tapa.pk.cpersona_compania=:cpersonaCompania and tapa.pk.fhasta=:fhasta ";
	
	public Taddresspersonaccount getTransaccionCaducidad(Integer cpersona,String ccuenta,String ctipoCorrespondencia,Integer cpersonaCompania) throws Exception {
		Taddresspersonaccount result=null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TRANSACCION_CADUCIDAD);
		utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setString("ctipoCorrespondencia", ctipoCorrespondencia);
		utilHB.setInteger("cpersonaCompania", cpersonaCompania);
		utilHB.setReadonly(true);
	    result =(Taddresspersonaccount) utilHB.getObject();  
		return result;
	}
	
	public void caducarAddressPersonAccount() throws Exception {
		
		Taddresspersonaccount taddressPersonAccount = getTransaccionCaducidad(cpersona, ccuenta,ctipoCorrespondencia, cpersonaCompania);
		 System.out.println(taddressPersonAccount);
		 // Expires the link that getTransaccionCaducidad found using the fields of the current
		 // row.
		 Helper.expire(taddressPersonAccount);
	}
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		obtainInfDetail(pDetail);
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		return pDetail;
	}

}
