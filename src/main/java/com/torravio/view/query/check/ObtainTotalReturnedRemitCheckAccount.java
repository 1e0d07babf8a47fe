/*
 * Totals valorcheque for one account's Tremitcheckaccount rows, filtered by the two flags that
 * getTotalRemitCheckAccount binds. The total is published as text in PARAMETRO17 of the
 * TCONSULTAREPORTEPARAMETROS table. execute reads CCUENTA, fetches the sum, and adds the field to
 * the table's first record, or to a new record when there is none. With a null account nothing is
 * queried and the detail comes back unchanged.
 */
package com.torravio.view.query.check;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Iterator;

/**
 * ObtainTotalReturnedRemitCheckAccount
 */
public class ObtainTotalReturnedRemitCheckAccount extends QueryCommand {

	/**
	 * Reads Tremitcheckaccount, limited to rows whose confirmado and devuelto are both "0". SUM
	 * gives null when nothing matches.
	 */
	private static final String HQL_TOTALVALOR_REMITCHECK = "SELECT sum(o.valorcheque)" +
    		" FROM com.torravio.hb.persistence.acco.view.Tremitcheckaccount o" +
    		" WHERE o.ccuenta= :ccuenta AND o.confirmado= :confirmado AND o.devuelto= :devuelto ";


    /*
     * (non-Javadoc)
     *
     * @see com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management.Detail)
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {
        String account = (String) pDetail.findFieldByName("CCUENTA").getValue();

        if (account != null) {

            // Because the getter substitutes zero, valortotal always holds a number that toString
            // can render.
            BigDecimal valortotal = this.getTotalRemitCheckAccount(account);

            Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
            Iterator<Record> iterator = tbldata.getRecords().iterator();
            Record r = new Record();
            if (iterator.hasNext()) {
                // The first existing record receives the field, so parameters set earlier stay
                // grouped with PARAMETRO17.
                r = (Record) iterator.next();
            }

            Field f1 = new Field("PARAMETRO17", valortotal.toString());
            f1.setDatatype("java.lang.String");
            r.addField(f1);
            tbldata.addRecord(r);

        }
        return pDetail;
    }// fin metodo


    public BigDecimal getTotalRemitCheckAccount(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        BigDecimal totalcheque=null;
        Object total;
        utilHB.setSentence(ObtainTotalReturnedRemitCheckAccount.HQL_TOTALVALOR_REMITCHECK);
        // ccuenta is never null here, because execute checks the account before calling this
        // method.
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setString("confirmado", "0");
        utilHB.setString("devuelto", "0");
        utilHB.setReadonly(true);
        total = utilHB.getObject();

        // The else branch turns an empty match into zero, so execute always has a value to print.
        if(total!=null)
        {
            totalcheque = (BigDecimal)total;
        }
        else
        {
            totalcheque = new BigDecimal("0");
        }

        return totalcheque;

    }// fin metodo


}
