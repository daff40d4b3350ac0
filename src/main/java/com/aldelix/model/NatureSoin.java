/*
 * Pairs an int id with a text label through plain getters and setters, with no checks on either
 * value.
 */
package com.aldelix.model;

public class NatureSoin {

    private int mIdSoin;
    private String mLibelleSoin;

    public int getIdSoin() {
        return mIdSoin;
    }

    public void setIdSoin(int mIdSoin) {
        this.mIdSoin = mIdSoin;
    }

    public String getLibelleSoin() {
        return mLibelleSoin;
    }

    public void setLibelleSoin(String mLibelleSoin) {
        this.mLibelleSoin = mLibelleSoin;
    }
}
