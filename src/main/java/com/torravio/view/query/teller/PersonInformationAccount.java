/*
 * Adds two things to the first record of VPERSONASINFORMACIONGENERAL: the account's current
 * informative comments and its available balance. It reads the account and person from that
 * table's CCUENTA and CPERSONA criteria. getAccountComment and isEmployee run HQL through UtilHB,
 * and getBalance loads the account and computes balances. The balance is set to null when the
 * person works for the requesting company. Nothing is added when the table has no record or the
 * account is null or empty.
 */
package com.torravio.view.query.teller;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Tcommentaccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.HibernateException;

public class PersonInformationAccount extends QueryCommand {

    /**
     * Selects comments of type 'I' on current rows whose expiry is on or after the accounting date
     * passed in.
     */
    private static final String HQL_ACCOUNT_COMMENT =
        " FROM com.torravio.hb.persistence.acco.Tcommentaccount t "
        + "WHERE t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :expiredate "
        + "and t.ctipocomentario = 'I' and t.fcaducidad >= :dateexpire";

    /**
     * Counts current work records that name the requesting company as the person's employer.
     */
    private static final String HQL_PERSON_WORK =
        "select count(pk.cpersona) from com.torravio.hb.persistence.person.natural.Tworknatural "
        + "where pk.cpersona = :person and pk.fhasta = :expiredate and cpersona_empleadora = :company";

    @Override
    public Detail execute(Detail pDetail)
        throws Exception
    {
        Integer company = pDetail.getCompany();
        Date accdate = pDetail.getAccountingdate();
        Table tperson = pDetail.findTableByName("VPERSONASINFORMACIONGENERAL");
        String account = (String) tperson.findCriterionByName("CCUENTA").getValue();
        // CPERSONA must be a numeric string even when no account is given, because Integer.valueOf
        // throws NumberFormatException otherwise.
        Integer person = Integer.valueOf((String) tperson.findCriterionByName("CPERSONA").getValue());
        Record rec = null;
        // Only the first record is enriched. Any further records are left unchanged.
        if (tperson.getRecords().iterator().hasNext()) {
            rec = tperson.getRecords().iterator().next();
        }

        if (rec != null && account != null && account.length() > 0) {
            String accountcomment = getAccountComment(account, company, accdate);
            // getAccountComment never returns null, so the field is always added, with an empty
            // string when there are no comments.
            if (accountcomment != null) {
                rec.addField(new Field("COMENTARIOS_CUENTA", accountcomment));
            }

            // For an employee the field is present but null, and getBalance is not called.
            if (isEmployee(person, company)) {
                rec.addField(new Field("SALDO_DISPONIBLE", null));
            } else {
                rec.addField(new Field("SALDO_DISPONIBLE", getBalance(account, company)));
            }
        }

        return pDetail;
    }

    /**
     * Obtiene los comentarios informativos vigentes de la cuenta
     */
    private String getAccountComment(String pAccount, Integer pCompany, Date pDate)
        throws HibernateException,
        Exception
    {
        String comment = "";
        List<Tcommentaccount> lcomment = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNT_COMMENT);
        utilHB.setString("account", pAccount);
        utilHB.setInteger("company", pCompany);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setDate("dateexpire", pDate);
        utilHB.setReadonly(true);
        lcomment = utilHB.getList(false);
        for (Tcommentaccount obj : lcomment) {
            // Each non-null comment is followed by "<BR>", and null comments add nothing. For
            // example, "A", null, "B" gives "A<BR>B<BR>".
            comment += obj.getComentario() == null ? "" : obj.getComentario() + "<BR>";
        }
        return comment;
    }

    /**
     * Obtiene el balance disponible de una cuenta
     */
    private BigDecimal getBalance(String pAccount, Integer pCompany)
        throws HibernateException,
        Exception
    {
        BigDecimal balance = null;
        // The key is account, default expiry timestamp and company. A missing account stops the
        // request with DVI192.
        TaccountKey taccountKey = new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), pCompany);
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        if (taccount == null) {
            throw new TorravioException("DVI192", "EL CUENTA  {0} NO EXISTE", new Object[] { pAccount });
        }
        // A fresh BalanceData is set in TransactionBalance before AccountBalances is built.
        TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
        if (accountBalances != null)
            balance = accountBalances.getAvailable() == null ? Constant.BD_ZERO : accountBalances.getAvailable();
        return balance;
    }

    /**
     * Verifica si la persona es empleado de la compañia
     */
    private Boolean isEmployee(Integer pPerson, Integer pCompany)
        throws HibernateException,
        Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSON_WORK);
        utilHB.setInteger("person", pPerson);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("company", pCompany);
        utilHB.setReadonly(true);
        Long result = (Long) utilHB.getObject();
        // Returns true only when the count is positive. A null or zero count means the person is
        // not an employee.
        if ((result != null) && (result > 0)) {
            return true;
        }
        return false;
    }
}
