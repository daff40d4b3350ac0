package com.aldelix.model;

/**
 * The fields have no setters but are package-private, so the constructor and classes in
 * com.aldelix.model are the only writers.
 */
public class ResumeGarantie {


    public ResumeGarantie(String pTypeResume, String pURI, String pFileName) {
        super();
        this.typeResume = pTypeResume;
        this.URI = pURI;
        this.filename = pFileName;
    }

    String typeResume;

    String URI;


    String filename;

    public String getURI(){
        return URI;
    }

    public String getTypeResume() {
        return typeResume;
    }

    public String getFilename() {
        return filename;
    }
}
