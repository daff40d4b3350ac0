/*
 * Holds a year and month, an edited flag, and a file name and URI, all set and read through plain
 * accessors.
 */
package com.aldelix.model;

public class Decompte {

    private int mAnnee;
    private int mMois;
    /**
     * Starts false and changes only through setEdited.
     */
    private boolean edited;
    private String mFileName;
    private String mUri;

    public int getAnnee() {
        return mAnnee;
    }

    public void setAnnee(int annee) {
        this.mAnnee = annee;
    }

    public int getMois() {
        return mMois;
    }

    public void setMois(int mois) {
        this.mMois = mois;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String mUri) {
        this.mUri = mUri;
    }
}
