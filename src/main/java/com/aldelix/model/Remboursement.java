/*
 * Holds one record's values through plain getters and setters with no logic: two dates, five
 * double amounts and rates, three int codes and one string.
 */
package com.aldelix.model;

public class Remboursement {

    /**
     * The two dates stay as unparsed strings, so nothing here checks their format or order;
     * callers must parse them to compare or sort.
     */
    private String mDtSoin;
    private String mDtReglement;
    /**
     * The int codes default to 0 until set and are not checked against any list, so an unknown
     * code is stored as is.
     */
    private int mNatureSoins;
    private int mIdPersonne;
    /**
     * Amounts are binary doubles, so sums can drift, e.g. 0.1 + 0.2 gives 0.30000000000000004;
     * round before display or comparison.
     */
    private double mMtFraisReel;
    private double mTxRembst;
    private double mMtRembstSecu;
    private double mMtRembstMutuelle;
    private double mMtRembstSurcomp;
    /**
     * A free string, null until set.
     */
    private String mTiers;
    private int mType;

    public String getDtSoin() {
        return mDtSoin;
    }

    public void setDtSoin(String mDtSoin) {
        this.mDtSoin = mDtSoin;
    }

    public String getDtReglement() {
        return mDtReglement;
    }

    public void setDtReglement(String mDtReglement) {
        this.mDtReglement = mDtReglement;
    }

    public int getNatureSoins() {
        return mNatureSoins;
    }

    public void setNatureSoins(int mNatureSoins) {
        this.mNatureSoins = mNatureSoins;
    }

    public int getIdPersonne() {
        return mIdPersonne;
    }

    public void setIdPersonne(int mIdPersonne) {
        this.mIdPersonne = mIdPersonne;
    }

    public double getMtFraisReel() {
        return mMtFraisReel;
    }

    public void setMtFraisReel(double mMtFraisReel) {
        this.mMtFraisReel = mMtFraisReel;
    }

    public double getTxRembst() {
        return mTxRembst;
    }

    public void setTxRembst(double mTxRembst) {
        this.mTxRembst = mTxRembst;
    }

    public double getMtRembstSecu() {
        return mMtRembstSecu;
    }

    public void setMtRembstSecu(double mMtRembstSecu) {
        this.mMtRembstSecu = mMtRembstSecu;
    }

    public double getMtRembstMutuelle() {
        return mMtRembstMutuelle;
    }

    public void setMtRembstMutuelle(double mMtRembstMutuelle) {
        this.mMtRembstMutuelle = mMtRembstMutuelle;
    }

    public double getMtRembstSurcomp() {
        return mMtRembstSurcomp;
    }

    public void setMtRembstSurcomp(double mMtRembstSurcomp) {
        this.mMtRembstSurcomp = mMtRembstSurcomp;
    }

    public String getTiers() {
        return mTiers;
    }

    public void setTiers(String mTiers) {
        this.mTiers = mTiers;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
