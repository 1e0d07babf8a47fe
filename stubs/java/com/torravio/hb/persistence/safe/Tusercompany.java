// Stand-in entity of the platform: a user of a company and the branch and office it works at.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANIAUSUARIOS")
public class Tusercompany implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TusercompanyKey pk;
    private Integer csucursal;
    private Integer coficina;
    /** The user's role in the company, read by queries. */
    private Integer crol;

    public Tusercompany() {
    }

    public TusercompanyKey getPk() {
        return pk;
    }

    public void setPk(TusercompanyKey pPk) {
        this.pk = pPk;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer pCsucursal) {
        this.csucursal = pCsucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer pCoficina) {
        this.coficina = pCoficina;
    }

    /** A copy of this row that shares its key. */
    public Object cloneMe() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
