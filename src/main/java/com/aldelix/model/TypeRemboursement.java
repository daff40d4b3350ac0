/*
 * Pairs an int id with a label string via plain accessors; the id defaults to 0 and the label to
 * null until set.
 */
package com.aldelix.model;

public class TypeRemboursement {

    private int mIdTypeRemb;
    private String mLibelleTypeRemb;

    public int getIdTypeRemb() {
        return mIdTypeRemb;
    }

    public void setIdTypeRemb(int mIdTypeRemb) {
        this.mIdTypeRemb = mIdTypeRemb;
    }

    public String getLibelleTypeRemb() {
        return mLibelleTypeRemb;
    }

    public void setLibelleTypeRemb(String mLibelleTypeRemb) {
        this.mLibelleTypeRemb = mLibelleTypeRemb;
    }
}
