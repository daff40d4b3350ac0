/*
 * Holds a few contract values with plain getters and setters and no logic.
 */
package com.aldelix.model;

public class ContratData {

    /**
     * The boxed Double and Boolean fields stay null until set, so unboxing one into a primitive
     * double or boolean before its setter runs throws a NullPointerException.
     */
    private Double mlpoin;

    private Boolean isResumeGarantieRenseigne;

    private String option;

    private String typeContrat;

    public Double getMlpoin() {
        return mlpoin;
    }

    public String getOption() {
        return option;
    }

    public Boolean getResumeGarantieRenseigne() {
        return isResumeGarantieRenseigne;
    }

    public void setMlpoin(Double mlpoin) {
        this.mlpoin = mlpoin;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setResumeGarantieRenseigne(Boolean resumeGarantieRenseigne) {
        isResumeGarantieRenseigne = resumeGarantieRenseigne;
    }

    public String getTypeContrat()
    {
        return typeContrat;
    }
    public void setTypeContrat(String typeContrat)
    {
        this.typeContrat = typeContrat;
    }
}
