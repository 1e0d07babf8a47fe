/*
 * Computes the next check number to issue for an account and looks up the office's product-group
 * '90' account, returning both in a single new record of TCONSULTAREPORTEPARAMETROS. execute reads
 * the account, subsystem and currency from the table criteria and the office and branch from the
 * detail. It then asks for the highest check number used in checkbooks with status 'ENT'. With
 * none used, it takes the first number of the lowest such checkbook. When the highest number is
 * the last of its checkbook, it moves to the first number of the next checkbook; otherwise it adds
 * one. PARAMETRO1 carries the check number, 0 when none is found, and PARAMETRO17 the account.
 */
package com.torravio.view.query.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;

/**
 * Obtiene el siguiente numero de cheque disponible (PARAMETRO1) y la cuenta
 * del grupo de producto '90' de la oficina (PARAMETRO17).
 */
public class ValidateCashierCheck extends QueryCommand
{
  /**
   * Holds the number from the add-one branch. As an instance field, it keeps that value between
   * calls on the same object.
   */
  private Integer newCheck;
  /**
   * Names of the bind parameters :cuenta, :oficina and :sucursal used by the checkbook queries.
   */
  private String cuenta = "cuenta";
  private String oficina = "oficina";
  private String sucursal = "sucursal";
  /**
   * Finds the product-group '90' account for a subsystem, office, branch and currency, limited to
   * the tcuenta row whose fhasta equals the bound date.
   */
  private static final String SQLACCOUTBANK="select ccuenta from tcuenta "+
												" where cgrupoproducto='90' "+
												" and csubsistema=:csubsistema "+
												" and coficina=:coficina "+
												" and csucursal=:csucursal "+
												" and cmoneda=:cmoneda "+
												" and fhasta=:fhasta";

  /**
   * Joins checks to their checkbook by account, branch, office and sequence, and takes the highest
   * check number among 'ENT' checkbooks of the given account. coalesce makes the result 0 when
   * there are none.
   */
  private static final String SQLCHECKNUM=" select coalesce(max(a.NUMEROCHEQUE),0) "+
										 " from TCUENTACHEQUES  a, TCUENTACHEQUERAS b "+
										 " where   "+
										 " a.ccuenta=b.ccuenta "+
										 " and  a.CSUCURSAL=b.CSUCURSAL "+
										 " and a.COFICINA=b.COFICINA "+
						                 " and a.schequera=b.schequera "+
						                 " AND b.CCUENTA= :cuenta " +
						                 " and b.CSUCURSAL= :sucursal " +
						                 " and b.COFICINA= :oficina " +
						                 " and b.CESTATUSCHEQUERA = 'ENT' ";
  /**
   * Returns ultimocheque of the 'ENT' checkbook whose range primercheque to ultimocheque contains
   * :cheque.
   */
  private static final String SQLCHECKBOOK  =" select ultimocheque from TCUENTACHEQUERAS" +
                                             " where CCUENTA= :cuenta " +
                                             " and primercheque <= :cheque " +
                                             " and ultimocheque >= :cheque " +
                                             " and CSUCURSAL = :sucursal " +
                                             " and COFICINA = :oficina " +
                                             " and CESTATUSCHEQUERA = 'ENT'";
  /**
   * The innermost subquery finds the SCHEQUERA of the 'ENT' checkbook holding :cheque, the middle
   * one takes the smallest 'ENT' SCHEQUERA above it, and the outer query returns that checkbook's
   * primercheque. Example: books 1 (checks 1 to 25) and 2 (26 to 50) with :cheque 25 return 26.
   */
  private static final String SQLCHECKBOOKADD ="select coalesce(primercheque,0) from TCUENTACHEQUERAS  "+
                                               "where CCUENTA= :cuenta and CSUCURSAL = :sucursal "+
                                               "and COFICINA= :oficina and CESTATUSCHEQUERA = 'ENT' "+
                                               " and  SCHEQUERA = (select min(SCHEQUERA) from TCUENTACHEQUERAS "+
                                                                 "where CCUENTA= :cuenta " +
                                                                 " and CSUCURSAL = :sucursal and COFICINA= :oficina "+
                                                                 " and CESTATUSCHEQUERA = 'ENT' " +
                                                                 " and  SCHEQUERA > "+
                                                                 "(select SCHEQUERA from TCUENTACHEQUERAS "+
                                                                  "where CCUENTA= :cuenta " +
                                                                  " and primercheque <= :cheque and ultimocheque >= :cheque "+
                                                                 " and CSUCURSAL = :sucursal and COFICINA = :oficina "+
                                                                 "and CESTATUSCHEQUERA = 'ENT')) ";
  /**
   * Returns the primercheque of the 'ENT' checkbook with the smallest SCHEQUERA for the account,
   * branch and office.
   */
  private static final String SQLCHECKNUMADD=" select coalesce(primercheque,0) "+
                                             "from TCUENTACHEQUERAS where CCUENTA= :cuenta " +
                                             " and CSUCURSAL = :sucursal and COFICINA = :oficina " +
                                             " and CESTATUSCHEQUERA = 'ENT' " +
                                             " and SCHEQUERA = (\tselect min(SCHEQUERA) "+
                                                                "from TCUENTACHEQUERAS "+
                                                                "WHERE CCUENTA= :cuenta " +
                                                                " and CSUCURSAL = :sucursal and COFICINA = :oficina " +
                                                                "and CESTATUSCHEQUERA = 'ENT' ) ";

  public Detail execute(Detail pDetail) throws Exception
  {
  	// Office and branch come from the request origin and are converted to Integer for the integer
  	// binds.
  	Integer oficina = (Integer) BeanManager.convertObject(pDetail.getOriginOffice(), Integer.class);
  	Integer sucursal = (Integer) BeanManager.convertObject(pDetail.getOriginBranch(), Integer.class);
  	Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
    // PARAMETRO10 names the account whose checks are examined. These three reads run before the
    // try, so a failure here reaches the caller instead of being caught below.
    String ccheque = table.findCriterionByName("PARAMETRO10").getValue().toString();
    String subsistema = table.findCriterionByName("PARAMETRO5").getValue().toString();
		String moneda = table.findCriterionByName("PARAMETRO8").getValue().toString();

		// Existing records are removed, so the table ends with only the record built here.
		table.clearRecords();
    Record record = new Record();
    Field field = new Field("PARAMETRO1");
    Field field2 = new Field("PARAMETRO17");
    // PARAMETRO1 starts at 0, which stays the answer whenever no check number is found.
    field.setValue(0);

    try {
      Integer checkAccount = getcheckAccount(ccheque,sucursal,oficina);
      // Both lookups run before the branch, although pchequera is used only when no check has been
      // issued.
      Integer pchequera = getcheckAccountadd(ccheque,sucursal,oficina);
    	String acount = getAccount(subsistema, oficina, sucursal, moneda);
    	// PARAMETRO17 is set before the check-number logic, so it keeps its value even if a later
    	// lookup throws.
    	field2.setValue(acount);
      if (checkAccount.intValue() == 0)
      {
        if (pchequera.intValue() == 0)
        {
          //no existe cheques validos del cliente o no tienes mas cheques disponibles
        }
        else
        {
          field.setValue(pchequera);
        }
      }
      else
      {
        // Equality with the end of the checkbook holding the highest used number means that book
        // is used up. Example: in a book covering 1 to 25, 25 used moves on to the next book,
        // while 10 used gives 11.
        Integer checkbooksAccount = getcheckbooksAccount(ccheque, checkAccount,sucursal,oficina);
        if (checkbooksAccount.equals(checkAccount))
        {
          Integer pchequechequera =getcheckbooksAccountadd(ccheque, checkAccount,sucursal,oficina);
          if ( pchequechequera.intValue() == 0)
          {
           //no existe mas cheques en la cuenta
          }
          else
          {
            field.setValue(pchequechequera);
          }
        }
        else
        {
          // The current checkbook still has numbers left, so the next number is the highest used
          // plus one.
          newCheck = checkAccount + 1;
          field.setValue(newCheck);
        }
      }
    }catch(Exception e) {
			e.getMessage();
		}

    record.addField(field);
    record.addField(field2);
    table.addRecord(record);

    return pDetail;
  }
  /**
   * There is no undo work: the detail comes back unchanged.
   */
  public Detail executeReverse(Detail pDetail)
  {
    return pDetail;
  }


  /**
   * Binds account, branch and office into SQLCHECKNUM and parses its single value as the highest
   * used check number.
   */
  private Integer getcheckAccount(String pAccount,Integer psucursal,Integer poficina) throws Exception
  {
    SQLQuery sql = Helper.getSession().createSQLQuery(this.SQLCHECKNUM);
    sql.setString(this.cuenta,pAccount);
    sql.setInteger(this.sucursal,psucursal.intValue());
    sql.setInteger(this.oficina,poficina.intValue());
    return Integer.parseInt(ObtainCheckManagementAvailable.firstValue(sql));
  }

  private Integer getcheckbooksAccount(String pAccount,Integer pNumcheck, Integer psucursal, Integer poficina) throws Exception
  {
    SQLQuery sql = Helper.getSession().createSQLQuery(this.SQLCHECKBOOK);
    sql.setString(this.cuenta,pAccount);
    sql.setInteger("cheque",pNumcheck.intValue());
    sql.setInteger(this.sucursal,psucursal.intValue());
    sql.setInteger(this.oficina,poficina.intValue());
    // With no row the value is null and parseInt throws NumberFormatException, which execute catches.
    return Integer.parseInt(ObtainCheckManagementAvailable.firstValue(sql));
  }

  /**
   * pNumcheck must fall inside an 'ENT' checkbook's range, because the innermost subquery locates
   * the current book by it.
   */
  private Integer getcheckbooksAccountadd(String pAccount,Integer pNumcheck, Integer psucursal, Integer poficina) throws Exception
  {
    SQLQuery sql = Helper.getSession().createSQLQuery(this.SQLCHECKBOOKADD);
    sql.setString(this.cuenta,pAccount);
    sql.setInteger("cheque",pNumcheck.intValue());
    sql.setInteger(this.sucursal,psucursal.intValue());
    sql.setInteger(this.oficina,poficina.intValue());
    return Integer.parseInt(ObtainCheckManagementAvailable.firstValue(sql));
  }

  /**
   * Supplies the starting number used when the account has issued no checks yet.
   */
  private Integer getcheckAccountadd(String pAccount,Integer psucursal,Integer poficina) throws Exception
  {
    SQLQuery sql = Helper.getSession().createSQLQuery(this.SQLCHECKNUMADD);
    sql.setString(this.cuenta,pAccount);
    sql.setInteger(this.sucursal,psucursal.intValue());
    sql.setInteger(this.oficina,poficina.intValue());
    return Integer.parseInt(ObtainCheckManagementAvailable.firstValue(sql));
  }


  /**
   * Returns the account code as text without parsing it. The default expiry timestamp is bound to
   * fhasta.
   */
  private String getAccount(String pSubsystem, Integer pOffis,Integer pSucursal,String cmoneda) throws Exception
  {
    SQLQuery sql = Helper.getSession().createSQLQuery(this.SQLACCOUTBANK);
    sql.setString("csubsistema",pSubsystem);
    sql.setInteger("coficina",pOffis.intValue());
    sql.setInteger("csucursal",pSucursal.intValue());
    sql.setString("cmoneda",cmoneda);
    sql.setDate("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
    return ObtainCheckManagementAvailable.firstValue(sql);
  }

}
