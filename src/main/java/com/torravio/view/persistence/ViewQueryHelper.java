/*
 * Singleton helper that runs read-only HQL lookups for persons, their accounts and account views.
 * Every lookup is limited to current records, whose fhasta equals the default expiry date. Each
 * method creates its own UtilHB, sets the query text and named parameters, and returns a list or a
 * single object. No query state is shared between calls. obtainAccounts builds its IN list at run
 * time, with one named parameter per comma-separated account, and strips SQL-style quotes from
 * each value through unquote.
 */
package com.torravio.view.persistence;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.person.Tperson;

import java.util.List;

/**
 * Query helper to access the database
 *
 *
 */
@SuppressWarnings({ "unchecked" })
public class ViewQueryHelper {

    // Shared instance, created on the first getInstance call and then returned on every later
    // call.
    private static ViewQueryHelper me = null;

    // Selects only account numbers. It keeps links with relation 'PRI', and links with relation
    // 'COT' only when titularidad is 'Y'.
    private static final String HQL_PERSON_ACCOUNTS
            = "select pk.ccuenta from com.torravio.hb.persistence.acco.person.Tpersonaccount"
            + " where pk.cpersona=:person"
            + " and pk.cpersona_compania=:company"
            + " and pk.fhasta=:todate"
            + " and (crelacionproducto in ('PRI') or ( crelacionproducto in ('COT') and titularidad = 'Y'))";

    // The text ends in "in " so that obtainAccounts can append a parenthesised list of
    // placeholders.
    private static final String HQL_ACCOUNTS
            = "from com.torravio.hb.persistence.acco.Taccount"
            + " where pk.fhasta=:todate "
            + " and pk.cpersona_compania=:company"
            + " and pk.ccuenta in ";

    private static final String HQL_PERSON
            = "from com.torravio.hb.persistence.person.Tperson where pk.cpersona=:person and pk.fhasta=:todate";

    private static final String HQL_VIEWACCOUNT
            = "from com.torravio.hb.persistence.acco.view.Tviewaccount where pk.cpersona_compania = :company and pk.ccuenta = :account and pk.fhasta = :expiredate";

    public static ViewQueryHelper getInstance() throws Exception {
        // The class lock makes concurrent first calls create a single instance.
        synchronized (ViewQueryHelper.class) {
            if (me == null) {
                me = new ViewQueryHelper();
            }
            return me;
        }
    }

    /**
     * Return the principal client accounts
     *
     * @param pPerson
     *
     * @return List of String accounts
     *
     * @throws Exception
     */
    public List<String> obtainPersonAccounts(Integer pPerson, Integer pCompany) throws Exception {

        // The result is a list of account number strings, not entities, because the query selects
        // pk.ccuenta.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSON_ACCOUNTS);
        utilHB.setInteger("person", pPerson);
        utilHB.setInteger("company", pCompany);
        utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
        return (List<String>) utilHB.getList();

    }

    /**
     * Bring list of accounts
     *
     * @param pAccounts
     * @param pCompany
     *
     * @return List of Taccount
     *
     * @throws Exception
     */
    public List<Taccount> obtainAccounts(String pAccounts, Integer pCompany) throws Exception {

        // Example: "'A1','B''2'" splits into two tokens. The clause becomes
        // "(:account0,:account1)", and the values bound are A1 and B'2.
        String[] accounts = pAccounts.split(",");
        StringBuilder in = new StringBuilder("(");
        for (int i = 0; i < accounts.length; i++) {
            if (i > 0) {
                in.append(",");
            }
            in.append(":account").append(i);
        }
        in.append(")");

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNTS + in.toString());
        utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("company", pCompany);
        // Each token is bound to its own placeholder, so only the generated names account0,
        // account1 and so on enter the query text.
        for (int i = 0; i < accounts.length; i++) {
            utilHB.setString("account" + i, unquote(accounts[i]));
        }
        return (List<Taccount>) utilHB.getList();

    }

    // Trims the value and removes the outer quotes only when it both starts and ends with one.
    // Doubled inner quotes become single. For example " 'O''B' " gives "O'B", while "'x" only
    // loses its spaces.
    private static String unquote(String pValue) {
        String value = pValue.trim();
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }

    /**
     * Return a Tperson
     *
     *
     * @param pPerson
     *
     * @return a Tperson
     *
     * @throws Exception
     */
    public Tperson obtainPerson(Integer pPerson) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSON);
        utilHB.setInteger("person", pPerson);
        utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
        // Returns the current person record for the given code, matched by pk.cpersona and the
        // expiry date.
        return (Tperson) utilHB.getObject();
    }

    /**
     * Return the view account information
     *
     *
     * @param pCompany
     * @param pAccount
     *
     * @return Tviewaccount
     *
     * @throws Exception
     */
    public Tviewaccount obtainViewAccount(Integer pCompany, String pAccount) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VIEWACCOUNT);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        // Looks up the current view record for one account of a company.
        return (Tviewaccount) utilHB.getObject();
    }
}
