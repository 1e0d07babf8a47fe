/*
 * Fills TPRODUCTOSCLIENTE with one page of a person's accounts in the request's company whose
 * operative condition is NORMAL and whose status is ACTIVE. execute acts only when CODIGOPERSONA
 * is set, and it clears the table first. process then fetches the page through the Vviewaccount
 * query, and addViewProduct turns each account into a record. Each record carries the product
 * codes, the effective balance as of the accounting date, and the product description in the
 * request language.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Vviewaccount;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.OperativeConditionsTypes;

import java.sql.Date;
import java.util.List;

public class ObtainViewProductByPerson extends QueryCommand {

    private static final String HQL_VIEWPRODUCT = "from com.torravio.hb.persistence.acco.view.Vviewaccount vacc "
        + "where vacc.pk.cpersona_compania=:vcompany and vacc.pk.cpersona=:vcpersona "
        + "and vacc.ccondicionoperativa=:vcondicionoperativa and vacc.cestatuscuenta=:vestatus ";

    public Detail execute(Detail detail) throws Exception {
        Integer cperson = detail.findFieldByNameCreate("CODIGOPERSONA").getIntegerValue();
        if (cperson != null) {
            Table tproducts = detail.findTableByName("TPRODUCTOSCLIENTE");
            // The table is cleared only when a person code is given. Without one, its records stay
            // as they were.
            tproducts.clearRecords();
            process(cperson, detail.getCompany(), tproducts, detail.getAccountingDate(), detail
                    .getLanguage());
        }
        return detail;
    }

    private void process(Integer cperson, Integer company, Table tproducts, Date fcontable, String idioma)
            throws Exception {
        List<Vviewaccount> tviewproducts = obtainProducts(cperson, company, tproducts);
        if (!tviewproducts.isEmpty()) {
            addViewProduct(tviewproducts, company, tproducts, fcontable, idioma);
            // The flag is "1" whenever this page returned any rows, and "0" when it returned none.
            // It is not based on whether a further page exists.
            tproducts.setHasMorePages("1");
        } else {
            tproducts.setHasMorePages("0");
        }
    }

    private void addViewProduct(List<Vviewaccount> tviewproducts, Integer company, Table tproducts,
            Date fcontable, String idioma) throws Exception {
        AccountHelper acch = new AccountHelper();
        for (Vviewaccount vviewaccount : tviewproducts) {
            
            
            // Each account gets new TransactionData and BalanceData instances, installed through
            // the static setters before AccountBalances is built. Both are cleaned once the record
            // has been added.
            TransactionData transactionData=new TransactionData();
        	BalanceData balanceData=new BalanceData();
            
        	TransactionHelper.setTransactionData(transactionData) ;
            TransactionBalance.setBalanceData(balanceData);
            
            String ccuenta = vviewaccount.getPk().getCcuenta();
            Taccount account = acch.getAccount(company, ccuenta);
            // SEFECTIVO is taken from getEffective on balances computed for the request's
            // accounting date.
            AccountBalances accb = new AccountBalances(account, fcontable);
            Record rproduct = new Record();
            rproduct.findFieldByNameCreate("CGRUPOPRODUCTO").setValue(
				vviewaccount.getCgrupoproducto());
            rproduct.findFieldByNameCreate("CSUBSISTEMA").setValue(
				vviewaccount.getPk().getCsubsistema());
            rproduct.findFieldByNameCreate("CPRODUCTO").setValue(
				vviewaccount.getCproducto());
            rproduct.findFieldByNameCreate("CCUENTA").setValue(ccuenta);
            rproduct.findFieldByNameCreate("SEFECTIVO").setValue(
				accb.getEffective());
            // The product description is looked up by language, company, subsystem, product group,
            // product and the default expiry timestamp.
            TproductKey tpkey = new TproductKey(idioma, company, vviewaccount
                        .getPk().getCsubsistema(), vviewaccount
                        .getCgrupoproducto(), vviewaccount.getCproducto(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

            Tproduct tproduct = (Tproduct) Helper.getBean(Tproduct.class,
                    tpkey);
            rproduct.findFieldByNameCreate("DPRODUCTO").setValue(
                    tproduct.getDescripcion());
            tproducts.addRecord(rproduct);
            balanceData.clean();
            transactionData.clean();
        }

    }

    private List<Vviewaccount> obtainProducts(Integer cperson, Integer company, Table tproducts)
            throws Exception {
        UtilHB utilhb = new UtilHB();
        utilhb.setPage(tproducts.getPageNumber());
        Integer recordsByPage = tproducts.getRequestedRecords();
        // UtilHB is given one less than the requested record count. For example, a request for 11
        // records sets 10 per page on page getPageNumber().
        utilhb.setRecordperpage(recordsByPage - 1);
        utilhb.setSentence(ObtainViewProductByPerson.HQL_VIEWPRODUCT);
        utilhb.setInteger("vcpersona", cperson);
        utilhb.setInteger("vcompany", company);
        // Only accounts with NORMAL operative condition and ACTIVE status, for the given person
        // and company, are selected.
        utilhb.setString("vcondicionoperativa", OperativeConditionsTypes.NORMAL.getStatus());
        utilhb.setString("vestatus", AccountStatusTypes.ACTIVE.getStatus());
        return utilhb.getList(false);
    }

}
