/*
 * Holds the IBAN, mCodeBIC_SWIFT and mNomBanque as strings through plain accessors; nothing checks
 * their format, so any value, null included, is stored as given.
 */
package com.aldelix.model;

public class RIB {

    private String mIBAN;
    private String mCodeBIC_SWIFT;
    private String mNomBanque;

    public String getIBAN() {
        return mIBAN;
    }

    public void setIBAN(String mIBAN) {
        this.mIBAN = mIBAN;
    }

    public String getCodeBIC_SWIFT() {
        return mCodeBIC_SWIFT;
    }

    public void setCodeBIC_SWIFT(String mCodeBIC_SWIFT) {
        this.mCodeBIC_SWIFT = mCodeBIC_SWIFT;
    }

    public String getNomBanque() {
        return mNomBanque;
    }

    public void setNomBanque(String mNomBanque) {
        this.mNomBanque = mNomBanque;
    }
}
