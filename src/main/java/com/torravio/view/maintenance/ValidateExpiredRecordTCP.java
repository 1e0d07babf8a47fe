/*
 * Validates a change to an account's participants by loading each stored participant's
 * participation share for the account, overlaying the shares from the request's tcuentaspersona0
 * rows, and requiring the total to equal exactly 100. Rows whose VERSIONCONTROL is "-1" are being
 * expired: their share counts as zero, and each one must not have product relation "PRI". When the
 * request carries no such table, nothing is checked and the detail passes through unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidateExpiredRecordTCP extends MaintenanceCommand {

  public Detail executeNormal(Detail pdetail) throws Exception {
      String Relacion=null;
      BigDecimal Participacion=BigDecimal.ZERO;
      String ccuenta=null;
      Integer cpersona=0;

      ccuenta = (String) pdetail.findFieldByNameCreate("CCUENTA").getStringValue();
      // Starting from the stored shares means participants the request does not mention still
      // count toward the total.
      Map<Object,BigDecimal> m = lista(ccuenta);

      Table tabla = pdetail.findTableByAlias("tcuentaspersona0");
      TorravioLogger.getLogger().warn("tabla tcuentapersona" + tabla);
      if(tabla != null){
          for (Record rec : tabla.getRecords()) {
              String versionControl = String.valueOf(rec.findFieldByNameCreate("VERSIONCONTROL").getStringValue());
              ccuenta = (String) rec.findFieldByNameCreate("CCUENTA").getStringValue();

              // A request row replaces the stored share under the same CPERSONA key, so an edited
              // share is counted once instead of being added to the old one.
              if (!"-1".equals(versionControl))
              {
                  cpersona = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
                  Participacion = rec.findFieldByNameCreate("PARTICIPACION").getBigDecimalValue();
                  m.put(cpersona,Participacion);
              }
              TorravioLogger.getLogger().warn("version control" +  versionControl);

              if("-1".equals(versionControl))
              {
                  cpersona = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
                  Relacion = (String) rec.findFieldByNameCreate("CRELACIONPRODUCTO").getValue();
                  // Zeroing instead of removing keeps the expired participant in the map at zero,
                  // so it cannot fall back to its stored share.
                  m.put(cpersona,BigDecimal.ZERO);
                  verificartitular(Relacion);
              }
          }
          // Example: stored {10: 60, 20: 40}; expiring 20 alone gives {10: 60, 20: 0}, total 60,
          // which throws; expiring 20 while setting 10 to 100 gives total 100 and passes.
          verificar(m);
          return pdetail;
      }
      else
      {
          return pdetail;
      }

  }

  public Boolean verificar(Map<Object,BigDecimal> result) throws Exception
  {
	  Boolean find=false;
      BigDecimal suma= BigDecimal.ZERO;

	  for(BigDecimal valor : result.values())
      {
          suma = suma.add(valor);
      }
      // compareTo ignores scale, so a total of 100.00 counts as equal to 100.
      if (suma.compareTo(new BigDecimal("100")) != 0){
		  throw new TorravioException("PER0099","LA SUMA DE PORCENTAJE DE PARTICIPACION ES DIFERENTE DE 100%");
	  }
	  else
      {
        find = true;
        return find;
      }
  }

  public Boolean verificartitular(String Relacion) throws Exception
  {
      Boolean find1=false;
      if(Relacion.compareTo("PRI")==0)
      {
          throw new TorravioException("PER0099","NO SE PUEDE CADUCAR EL TITULAR DE UNA CUENTA");
      }
      else
      {
          find1 = true;
          return find1;
      }
  }
  
  /**Realiza una Lista
   * Retorna la cpersona con el Porcentaje Correspondiente a cada una de ellas
   * **/
  private Map lista(String ccuenta) throws Exception {
	  // Only current rows, those whose fhasta equals the default expiry date, are loaded; the
	  // result maps CPERSONA to PARTICIPACION.
	  String hqlsumt="SELECT t.pk.cpersona, t.participacion FROM com.torravio.hb.persistence.acco.person.Tpersonaccount t WHERE t.pk.fhasta =:fhasta " +
	  " and t.pk.ccuenta =:ccuenta";

      UtilHB utilHB = new UtilHB();
      utilHB.setSentence(hqlsumt);
      utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
      utilHB.setString("ccuenta",ccuenta);
      utilHB.setReadonly(true);
      List<Object[]> lista = utilHB.getList();
      Map<Object,BigDecimal> m = new HashMap<Object,BigDecimal>();
      
      for(Object[] obj : lista){
    	  Integer cper = (Integer) BeanManager.convertObject(obj[0],Integer.class);
          m.put(cper, (BigDecimal) BeanManager.convertObject(obj[1],BigDecimal.class));

      }
      
	  return m;
  }
  
  @Override
  public Detail executeReverse(Detail pDetail) throws Exception {
    return pDetail;
  }

}
