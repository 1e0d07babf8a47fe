// Stand-in for the platform's user of the security subsystem: the role the user holds in a company
// (TCOMPANIAUSUARIOS) and its open sessions at the terminals of a branch and office
// (TUSUARIOSESIONES, TTERMINALES), current rows.
package com.torravio.general.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;

public class User {

    private final String user;

    public User(String pUser) {
        this.user = pUser;
    }

    /** The user's role in the company, or null when the user has none there. */
    public Integer getRol(Integer pCompany) throws Exception {
        UtilHB utilHB = new UtilHB("select t.crol from com.torravio.hb.persistence.safe.Tusercompany t where t.pk.cusuario = :user"
                + " and t.pk.cpersona_compania = :company and t.pk.fhasta = :v_timestamp");
        utilHB.setString("user", user);
        utilHB.setInteger("company", pCompany);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        return (Integer) utilHB.getObject();
    }

    /** Whether the user has a session open at a terminal of the branch and office. */
    @SuppressWarnings("deprecation")
    public boolean verifyOpenSession(Integer pBranch, Integer pOffice) throws Exception {
        return !com.torravio.common.Helper.createSQLQuery("SELECT S.CUSUARIO FROM TUSUARIOSESIONES S, TTERMINALES T WHERE S.CUSUARIO = :user"
                + " AND S.CTERMINAL = T.CTERMINAL AND S.FHASTA = :v_timestamp AND T.FHASTA = :v_timestamp AND T.CSUCURSAL = :branch"
                + " AND T.COFICINA = :office").setParameter("user", user).setParameter("branch", pBranch).setParameter("office", pOffice)
                .setParameter("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp()).list().isEmpty();
    }
}
