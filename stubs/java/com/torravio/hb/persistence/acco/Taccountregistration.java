// Stand-in entity of the platform: an account's enrolment.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTAMATRICULA")
public class Taccountregistration implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountregistrationKey pk;
    private String matriculado;

    public Taccountregistration() {
    }

    public TaccountregistrationKey getPk() {
        return pk;
    }

    public String getMatriculado() {
        return matriculado;
    }
}
