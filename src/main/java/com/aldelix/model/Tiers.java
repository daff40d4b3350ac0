/*
 * A plain mutable holder with no constructor logic: each field starts null and is set one by one
 * through its setter, stored exactly as given with no parsing or validation.
 */
package com.aldelix.model;

/**
 * A health professional found by getGPSAdresse. Every field is a String, coordinates included.
 */
public class Tiers {

    private String mNom;
    private String mTelephone;
    private String mAdresse1;
    private String mAdresse2;
    /**
     * The address is kept as up to five separate lines, any of which stays null when never set.
     */
    private String mAdresse3;
    private String mAdresse4;
    private String mAdresse5;
    private String mCodePostal;
    private String mVille;
    /**
     * Altitude and coordinates are text; a caller needing a number must parse them, e.g.
     * Double.parseDouble("48.85") gives 48.85, and a null or non-numeric value throws.
     */
    private String mAlt;
    private String mLat;
    private String mLon;

    public String getNom() {
        return mNom;
    }

    /**
     * Stores the value as given, null included, with no trimming.
     */
    public void setNom(String mNom) {
        this.mNom = mNom;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public void setTelephone(String mTelephone) {
        this.mTelephone = mTelephone;
    }

    public void setAdresse1(String mAdresse1) {
        this.mAdresse1 = mAdresse1;
    }

    public void setAdresse2(String mAdresse2) {
        this.mAdresse2 = mAdresse2;
    }

    public void setAdresse3(String mAdresse3) {
        this.mAdresse3 = mAdresse3;
    }

    public void setAdresse4(String mAdresse4) {
        this.mAdresse4 = mAdresse4;
    }

    public void setAdresse5(String mAdresse5) {
        this.mAdresse5 = mAdresse5;
    }

    public void setCodePostal(String mCodePostal) {
        this.mCodePostal = mCodePostal;
    }

    public void setVille(String mVille) {
        this.mVille = mVille;
    }

    public void setAlt(String mAlt) {
        this.mAlt = mAlt;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String mLat) {
        this.mLat = mLat;
    }

    public String getLon() {
        return mLon;
    }

    public void setLon(String mLon) {
        this.mLon = mLon;
    }
}
