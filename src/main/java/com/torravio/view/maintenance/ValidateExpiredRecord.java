package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Tsignatoryaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Cuando se da de baja a un firmante, verificar que por lo menos exista uno firmante activo, igual cuando se actualice la información 
 * 
 * */
public class ValidateExpiredRecord extends MaintenanceCommand {

	private static final String HQLREGISTROSPORCUENTA="SELECT count(t.pk.ccuenta) FROM com.torravio.hb.persistence.acco.view.Tsignatoryaccount t " +
      "WHERE t.pk.fhasta =:fhasta  and t.pk.ccuenta =:ccuenta";
	
  /**
   * Counts the account's stored signatories and the records being expired. If some stored rows
   * would remain, at least one row not being expired by this request must be active. pdetail is returned
   * unchanged on every path; a failed check throws TorravioException.
   */
  public Detail executeNormal(Detail pdetail) throws Exception {
    String ccuenta = null;
    TorravioLogger.getLogger().warn("INICIO");
    TorravioLogger.getLogger().warn(pdetail.toErrorXml());
    Table tbl = pdetail.findTableByAlias("tcuentafirmantes0");
    if (tbl != null){
        // Only the last record's CCUENTA survives this loop, so all records are expected to belong
        // to one account.
        for (Record rec : tbl.getRecords()){
        ccuenta = (String) BeanManager.convertObject(rec.findFieldByNameCreate("CCUENTA").getValue(),String.class);
        }
        if (ccuenta!=null){
        	///BUSCAR CUANTOS REGISTROS HAY DE UNA CIERTA CUENTA
        	UtilHB utilHB = new UtilHB();
    		utilHB.setSentence(HQLREGISTROSPORCUENTA);
    		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
    		utilHB.setString("ccuenta",ccuenta);
    		utilHB.setReadonly(true);
    		Object obj = utilHB.getObject();
    		int contador = Integer.parseInt(obj.toString());
	        int cont=0;
	        
	        TorravioLogger.getLogger().warn("tabla tcuentafirmantes " + tbl);
	        List<Integer> cpersonaVector = new ArrayList();
	        Boolean nom = false;
	
	        if (tbl != null) {
	            for (Record rec : tbl.getRecords()){
	                String versionControl = String.valueOf(rec.findFieldByNameCreate("VERSIONCONTROL").getStringValue());
	                Integer cpersona = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
	                // Only CPERSONA values expired, or given a status other than "A", are collected, so
	                // the active check sees every stored signatory this request leaves active.
	                // VERSIONCONTROL "-1" marks a record being expired.
	                String estatus = rec.findFieldByName("ESTATUSFIRMA") == null ? null : rec.findFieldByName("ESTATUSFIRMA").getStringValue();
	                if ("-1".equals(versionControl)){	
	                	cpersonaVector.add(cpersona); //Almacena las cpersona dadas de baja
	                	cont++;
	                } else if (estatus != null && !"A".equals(estatus)) {
	                	cpersonaVector.add(cpersona);
	                }
	            }
	           	// Example: 3 stored and 2 expired leaves 1, so the remaining rows are checked. 2
	           	// stored and 2 expired throws.
	           	nom = verifica(contador, cont);
		            if(nom)
		            {
		            	verificarActivos(cpersonaVector , ccuenta);
		            }
	              return pdetail;
	        }
	        else
	        {
	            return pdetail;
	        }
    
        }
        else
        {
    	  return pdetail;
        }
    }
    else
    {
    	return pdetail;
    }
  }
  /**
   * Se envia dos parametros, el conteo de registros por cuenta
   * y tambien la cantidad de registros que se estan dando de baja
   * la pregunta es si, la cantidad de registros que se estan dando de baja son solamente uno
   * y en la consulta solo hay uno, no podemos dar de baja a este registro
   * */
  public Boolean verifica(Integer contador, Integer cont) throws Exception
  {
  	Boolean find=false;
  	// With no stored rows there is nothing to protect. One stored row with nothing expired also
  	// returns false; without that branch, 1 - 0 would send it to the active check.
  	if (contador==0){
  		find = false;
  		return find;
  	}
      else if (contador==1 && cont==0)
      {
          find = false;
          return find;
      }
      else if (contador-cont>=1)
      {
          find = true;
          return find;
      }
      throw new TorravioException("PER0099","DEBE HABER MINIMO UN FIRMANTE ACTIVO");
  }
  
  /**
   * Funcion que busca activos excepto los que estan siendo dados de baja
   * */
  public void verificarActivos(List<Integer> cpersona ,String ccuenta ) throws Exception
  {

  	UtilHB utilHB1 = new UtilHB();
  	// The list may be empty when nothing is expired or deactivated; the "not in" clause is then omitted.
  	String hqlvalor=	"SELECT e FROM com.torravio.hb.persistence.acco." +
  						"view.Tsignatoryaccount e WHERE e.pk.fhasta =:fhasta" +
			        	" and e.pk.ccuenta =:ccuenta";
      if (!cpersona.isEmpty()) {
          hqlvalor=hqlvalor+" and e.pk.cpersona not in (";
      }
      int cont=1;
      int cont1=0;
      boolean bandera=true;
      String estatus=null;
      for (Integer lis: cpersona)
      {
          if(bandera)
          {
              // Three persons give "not in (:p1,:p2,:p3)".
              hqlvalor=hqlvalor+":p"+cont;
              bandera = false;
          }
          else
          {
              hqlvalor=hqlvalor+","+":p"+cont;
          }
          cont++;
      }
      if (!cpersona.isEmpty()) {
          hqlvalor=hqlvalor+")";
      }
      utilHB1.setSentence(hqlvalor);
      utilHB1.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
      utilHB1.setString("ccuenta",ccuenta);
      // Restart at 1 so each binding matches the placeholder built for the same list position.
      cont=1;
      for(Integer lis1 : cpersona)
      {
          utilHB1.setInteger("p"+cont,lis1);
          cont++;
      }
      utilHB1.setReadonly(true);
      List<Tsignatoryaccount> registro = (List<Tsignatoryaccount>) utilHB1.getList();
      for (Tsignatoryaccount tsa: registro){
          estatus = tsa.getEstatusfirma();
          int bool = estatus.compareTo("A");
          //el firmante esta ACTIVO
          if (bool==0){
              cont1++;
          }
      }
      if (cont1==0){
          
          throw new TorravioException("PER0099","DEBE HABER MINIMO UN FIRMANTE ACTIVO");
      }
      else
      {
          return;
      }
  }
  
  @Override
  public Detail executeReverse(Detail pDetail) throws Exception {
    return pDetail;
  }

	
}
