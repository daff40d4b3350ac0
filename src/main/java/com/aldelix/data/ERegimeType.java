/*
 * Lists six regime types, each pairing a short code string with the string resource id of its
 * display label, returned unchanged by getCode and getLibelleId.
 */
package com.aldelix.data;

import com.aldelix.R;

public enum ERegimeType {
    /**
     * GENERAL uses the word code "DEFAUT", while the other five use single letters.
     */
    GENERAL("DEFAUT", R.string.eregimetype_general_libelle),
    EXPATRIE("E", R.string.eregimetype_expatrie_libelle),
    ALSACE_MOSELLE("A", R.string.eregimetype_alsacemoselle_libelle),
    MONEGASQUE("M", R.string.eregimetype_monegasque_libelle),
    CFE("C", R.string.eregimetype_cfe_libelle),
    DIVERS("D", R.string.eregimetype_divers_libelle);

    private final String code;
    private final int libelleId;

    private ERegimeType(String code, int libelleId) {
        this.code = code;
        this.libelleId = libelleId;
    }

    public String getCode() {
        return code;
    }

    public int getLibelleId() {
        return libelleId;
    }
}
