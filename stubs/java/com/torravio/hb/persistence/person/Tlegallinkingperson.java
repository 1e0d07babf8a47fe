// Stand-in entity of the platform: the legal link of a person with the company.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONAVINCULACIONLEGAL")
public class Tlegallinkingperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlegallinkingpersonKey pk;
    private String ctipovinculacionlegal;

    public Tlegallinkingperson() {
    }

    public TlegallinkingpersonKey getPk() {
        return pk;
    }

    public void setPk(TlegallinkingpersonKey pPk) {
        this.pk = pPk;
    }

    public String getCtipovinculacionlegal() {
        return ctipovinculacionlegal;
    }
}
