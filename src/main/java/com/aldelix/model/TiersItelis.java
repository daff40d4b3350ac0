/*
 * Holds one entry's names, categories, address, phone numbers, coordinates and distance, every one
 * as a String with a plain getter and setter and no logic.
 */
package com.aldelix.model;

public class TiersItelis {

    private String mNom;
    private String mPrenom;
    private String mRSociale;
    private String mEnseigne;
    private String mCategorie;
    private String mSsCategorie;
    /**
     * The address is spread over three free lines and none is required, so unused ones stay null.
     */
    private String mAdresse1;
    private String mAdresse2;
    private String mAdresse3;
    /**
     * As a string it keeps leading zeros that an int would drop: "01000" as an int becomes 1000.
     */
    private String mCodePostal;
    private String mVille;
    /**
     * Telephone and fax as strings keep spaces, a leading zero or a plus sign exactly as received.
     */
    private String mTelephone;
    private String mFax;
    /**
     * Coordinates are strings, unlike City which keeps doubles in a Location, so they must be
     * parsed, e.g. with Double.parseDouble, before any numeric use; a null or blank value makes
     * that parse throw.
     */
    private String mLon;
    private String mLat;
    /**
     * Also a string, so sorting entries by it is lexical: "10" comes before "9" unless the values
     * are parsed first.
     */
    private String distance;

    public String getNom() {
        return mNom;
    }

    public void setNom(String mNom) {
        this.mNom = mNom;
    }

    public String getPrenom() {
        return mPrenom;
    }

    public void setPrenom(String mPrenom) {
        this.mPrenom = mPrenom;
    }

    public String getRSociale() {
        return mRSociale;
    }

    public void setRSociale(String mRSociale) {
        this.mRSociale = mRSociale;
    }

    public String getEnseigne() {
        return mEnseigne;
    }

    public void setEnseigne(String mEnseigne) {
        this.mEnseigne = mEnseigne;
    }

    public String getCategorie() {
        return mCategorie;
    }

    public void setCategorie(String mCategorie) {
        this.mCategorie = mCategorie;
    }

    public String getSsCategorie() {
        return mSsCategorie;
    }

    public void setSsCategorie(String mSsCategorie) {
        this.mSsCategorie = mSsCategorie;
    }

    public String getAdresse1() {
        return mAdresse1;
    }

    public void setAdresse1(String mAdresse1) {
        this.mAdresse1 = mAdresse1;
    }

    public String getAdresse2() {
        return mAdresse2;
    }

    public void setAdresse2(String mAdresse2) {
        this.mAdresse2 = mAdresse2;
    }

    public String getAdresse3() {
        return mAdresse3;
    }

    public void setAdresse3(String mAdresse3) {
        this.mAdresse3 = mAdresse3;
    }

    public String getCodePostal() {
        return mCodePostal;
    }

    public void setCodePostal(String mCodePostal) {
        this.mCodePostal = mCodePostal;
    }

    public String getVille() {
        return mVille;
    }

    public void setVille(String mVille) {
        this.mVille = mVille;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public void setTelephone(String mTelephone) {
        this.mTelephone = mTelephone;
    }

    public String getFax() {
        return mFax;
    }

    public void setFax(String mFax) {
        this.mFax = mFax;
    }

    public String getLon() {
        return mLon;
    }

    public void setLon(String mLon) {
        this.mLon = mLon;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String mLat) {
        this.mLat = mLat;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
