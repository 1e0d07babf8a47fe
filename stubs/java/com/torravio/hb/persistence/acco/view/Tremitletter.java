// Stand-in entity of the platform: a remittance letter, its correspondent bank and date of sending.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCARTASREMESAS")
public class Tremitletter implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TremitletterKey pk;
    private Integer cpersona_bancocorresponsal;
    private Date fenvio;
    private String numerocartacorresponsal;

    public Tremitletter() {
    }

    public TremitletterKey getPk() {
        return pk;
    }

    public void setPk(TremitletterKey pPk) {
        this.pk = pPk;
    }

    public void setCpersona_bancocorresponsal(Integer pCpersona_bancocorresponsal) {
        this.cpersona_bancocorresponsal = pCpersona_bancocorresponsal;
    }

    public void setFenvio(Date pFenvio) {
        this.fenvio = pFenvio;
    }

    public void setNumerocartacorresponsal(String pNumerocartacorresponsal) {
        this.numerocartacorresponsal = pNumerocartacorresponsal;
    }
}
