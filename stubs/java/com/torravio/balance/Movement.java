// Stand-in for the platform's posted movement as its item commands see it: the row it wrote and
// the request, item and account it came from.
package com.torravio.balance;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.acco.Taccount;

import java.math.BigDecimal;
import java.sql.Date;

public interface Movement {

    Taccount getTaccount();

    FinancialRequest getFinancialRequest();

    ItemRequest getItemRequest();

    String getCcuenta();

    Integer getCpersona_compania();

    Integer getCpersona_cliente();

    Integer getSubcuenta();

    String getCmoneda_cuenta();

    BigDecimal getValormonedacuenta();

    String getCsubsistema();

    String getCtransaccion();

    String getCsubsistema_origen();

    String getCtransaccion_origen();

    String getCconcepto();

    String getNumerodocumento();

    Date getFproceso();

    /** The date an authorized overdraft the movement uses begins. */
    void setBeginauthorizedoverdrawdate(Date pDate);
}
