package com.torravio.view.query.check;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**Query para obtener el siguiente cheque que se permite entregar al cliente **/
public class ObtainCheckManagementAvailable extends QueryCommand {


    private Integer newCheck;

    /**
     * These three strings are the named parameters shared by every query below.
     */
    private String cuenta = "cuenta";

    private String oficina = "oficina";
    
    private String sucursal = "sucursal";

    /**
     * This gives the highest cheque number already recorded in delivered ('ENT') chequebooks of
     * the account, branch and office, or 0 when none exist.
     */
    private static final String SQLCHECKNUM = " select coalesce(max(a.NUMEROCHEQUE),0) "+
    										  " from TCUENTACHEQUES  a, TCUENTACHEQUERAS b "+
                                              " where    a.ccuenta=b.ccuenta "+
    										  " and  a.CSUCURSAL=b.CSUCURSAL "+
    										  " and a.COFICINA=b.COFICINA "+
    										  " and a.schequera=b.schequera "+
    										  " AND b.CCUENTA= :cuenta "+
                                              " and b.CSUCURSAL= :sucursal "+
                                              " and b.COFICINA= :oficina "+
                                              " and b.CESTATUSCHEQUERA = 'ENT' ";

    /**
     * This gives the last cheque of the delivered chequebook whose range contains the given
     * cheque.
     */
    private static final String SQLCHECKBOOK = " select ultimocheque from TCUENTACHEQUERAS where"+
                                               " CCUENTA= :cuenta  and primercheque <= :cheque "+
                                               " and ultimocheque >= :cheque  and CSUCURSAL = :sucursal "+
                                               " and COFICINA = :oficina  and CESTATUSCHEQUERA = 'ENT'";
    
    /**
     * This gives the first cheque of the next delivered chequebook, meaning the lowest SCHEQUERA
     * above the one holding the given cheque.
     */
    private static final String SQLCHECKBOOKADD = "select coalesce(primercheque,0) from TCUENTACHEQUERAS "+
    											 " where CCUENTA= :cuenta and CSUCURSAL = :sucursal and COFICINA= :oficina"+
    											 " and CESTATUSCHEQUERA = 'ENT' "+
    											 " and  SCHEQUERA = (select min(SCHEQUERA) from TCUENTACHEQUERAS where CCUENTA= :cuenta "+
    											 " and CSUCURSAL = :sucursal and COFICINA= :oficina  and CESTATUSCHEQUERA = 'ENT' "+
    											 " and  SCHEQUERA > (select SCHEQUERA from TCUENTACHEQUERAS"+
    											 " where CCUENTA= :cuenta  and primercheque <= :cheque"+
    											 " and ultimocheque >= :cheque  and CSUCURSAL = :sucursal"+
    											 " and COFICINA = :oficina and CESTATUSCHEQUERA = 'ENT')) " ;
    
   
    /**
     * This gives the first cheque of the account's lowest-numbered delivered chequebook.
     */
    private static final String SQLCHECKNUMADD = " select coalesce(primercheque,0) from TCUENTACHEQUERAS where"+
    											 " CCUENTA= :cuenta  and CSUCURSAL = :sucursal and COFICINA = :oficina "+ 
    											 " and CESTATUSCHEQUERA = 'ENT' "+
    											 " and SCHEQUERA = (\tselect min(SCHEQUERA) from TCUENTACHEQUERAS WHERE"+
    											 " CCUENTA= :cuenta  and CSUCURSAL = :sucursal and COFICINA = :oficina"+ 
    											 " and CESTATUSCHEQUERA = 'ENT' ) ";


	public Detail execute(Detail pDetail) throws Exception {


    	/**
    	 * Obtener la sucursal y la oficina del detail
    	 */
        Integer oficina = (Integer) BeanManager.convertObject(pDetail.getOriginOffice(), Integer.class); 
        Integer sucursal = (Integer) BeanManager.convertObject(pDetail.getOriginBranch(), Integer.class);
        
    	/**
    	 *Agregamos la tabla TCONSULTAREPORTEPARAMETROS para escribir el siguiente cheque a entregar al usuario
    	 */
        Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        // PARAMETRO10 carries the account number that is bound as :cuenta in every query.
        String ccheque = table.findCriterionByName("PARAMETRO10").getValue().toString();
        // The response table is cleared so it holds exactly one record, whose PARAMETRO1 is the
        // next cheque, or 0 when none can be found.
        table.clearRecords();
        Record record = new Record();
        Field field = new Field("PARAMETRO1");
        field.setValue(0);
        // Any failure, including Integer.parseInt on a query that returned no row, leaves
        // PARAMETRO1 at 0. For example, this happens when there is no delivered chequebook, or
        // when the current book is full and no later one exists.
        try {
			Integer checkAccount = getcheckAccount(ccheque, sucursal, oficina);
			Integer pchequera = getcheckAccountadd(ccheque, sucursal, oficina);
			// When no cheque has been used yet, the answer is the first cheque of the first
			// delivered book.
			if (checkAccount == 0){
				if (pchequera != 0){
					field.setValue(pchequera);
				}
			}else{
				Integer checkbooksAccount = getcheckbooksAccount(ccheque, checkAccount, sucursal, oficina);
				// When the highest used cheque is the last of its book, the answer moves to the
				// next book's first cheque. For example, with books 1-50 and 51-100, a highest
				// used cheque of 50 gives 51, and 20 gives 21.
				if (checkbooksAccount.equals(checkAccount)) {
					Integer pchequechequera = getcheckbooksAccountadd(ccheque, checkAccount, sucursal, oficina);
					if (pchequechequera != 0){
						field.setValue(pchequechequera);
					}
				}else{
					newCheck = checkAccount+1;
					field.setValue(newCheck);
				}
				
			}
		} catch (Exception e) {
			e.getMessage();
		}
        
		
        record.addField(field);
        table.addRecord(record);

       
        return pDetail;
    }
    
	/**
	 * The reverse operation returns the Detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	
	
    /**
     * Obtiene el ultimo numero de cheque de la cuenta para devolver el siguiente
     * @param pAccount
     * @param psucursal 
     * @param poficina 
     * @return
     * @throws Exception
     */
    private Integer getcheckAccount(String pAccount, Integer psucursal, Integer poficina) throws Exception {

        SQLQuery sql = Helper.getSession().createSQLQuery(ObtainCheckManagementAvailable.SQLCHECKNUM);
        sql.setString(this.cuenta, pAccount);
        sql.setInteger(this.sucursal, psucursal); 
        sql.setInteger(this.oficina, poficina);
        return Integer.parseInt(firstValue(sql));
    }
  
    
	
    
    /**
     * Obtiene el ultimo cheque de la chequera entregada que contiene el cheque indicado
     * @param pAccount
     * @param pNumcheck
     * @param psucursal 
     * @param poficina 
     * @return
     * @throws Exception
     */
    private Integer getcheckbooksAccount(String pAccount, Integer pNumcheck, Integer psucursal, Integer poficina) throws Exception {

        SQLQuery sql = Helper.getSession().createSQLQuery(ObtainCheckManagementAvailable.SQLCHECKBOOK);
        sql.setString(this.cuenta, pAccount);
        sql.setInteger("cheque", pNumcheck);
        sql.setInteger(this.sucursal, psucursal); 
        sql.setInteger(this.oficina, poficina);
        return Integer.parseInt(firstValue(sql));
    }
    
    
    
    /**
     * Obtiene el primer cheque de la chequera entregada que sigue a la que contiene el cheque indicado
     * @param pAccount
     * @param pNumcheck
     * @param psucursal
     * @param poficina
     * @return
     * @throws Exception
     */
    private Integer getcheckbooksAccountadd(String pAccount, Integer pNumcheck, Integer psucursal, Integer poficina) throws Exception {

        SQLQuery sql = Helper.getSession().createSQLQuery(ObtainCheckManagementAvailable.SQLCHECKBOOKADD);
        sql.setString(this.cuenta, pAccount);
        sql.setInteger("cheque", pNumcheck);
        sql.setInteger(this.sucursal, psucursal); 
        sql.setInteger(this.oficina, poficina);
        return Integer.parseInt(firstValue(sql));
    }
    
    
    
    /**
     * Obtiene el primer cheque de la primera chequera entregada de la cuenta
     * @param pAccount
     * @param psucursal 
     * @param poficina 
     * @return
     * @throws Exception
     */
    private Integer getcheckAccountadd(String pAccount, Integer psucursal, Integer poficina) throws Exception {

        SQLQuery sql = Helper.getSession().createSQLQuery(ObtainCheckManagementAvailable.SQLCHECKNUMADD);
        sql.setString(this.cuenta, pAccount);
        sql.setInteger(this.sucursal, psucursal); 
        sql.setInteger(this.oficina, poficina);
        return Integer.parseInt(firstValue(sql));
    }
    
    
    
	
    /**
     * The first column of the query's first row as text, or null when no row comes back. The
     * cursor is closed either way. ValidateCashierCheck reads its lookups through it too.
     */
    static String firstValue(SQLQuery sql) throws Exception {
        ScrollableResults rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        try {
            if (rs.next()) {
                return rs.get()[0].toString();
            }
            return null;
        } finally {
            rs.close();
        }
    }
}
