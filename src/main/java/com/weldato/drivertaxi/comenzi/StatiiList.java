/*
 * Holds one taxi station row as private strings: the station name, the distance, the car count, an
 * in-station flag and the cars in the station. Paired getters and setters give access to them. The
 * getter and setter names differ from the field names: getStatie and setStatie use numestatie.
 * StatiiListAdapter reads the flag with getInStatie and compares it to "1", so a row it draws
 * needs that value set.
 */
package com.weldato.drivertaxi.comenzi;

public class StatiiList {
    private String numestatie;
    private String distanta;
    private String masini;
    private String in_statie;
    private String masini_in_statie;

    public StatiiList(String numestatie, String distanta, String masini, String in_statie, String masini_in_statie) {
        this.numestatie = numestatie;
        this.distanta = distanta;
        this.masini = masini;
        this.in_statie = in_statie;
        this.masini_in_statie = masini_in_statie;
    }

    /**
     * Leaves every field null. getInStatie then returns null, which makes StatiiListAdapter's "1"
     * comparison throw.
     */
    public StatiiList() {
    }

    // Getter Methods
    public String getStatie() {
        // Returns numestatie, which setStatie sets.
        return this.numestatie;
    }
    /**
     * Returns masini_in_statie, which setMasiniInStatie sets.
     */
    public String getMasiniInStatie() {
        return this.masini_in_statie;
    }

    public String getDistanta() {
        return this.distanta;
    }

    public String getMasini() {
        return this.masini;
    }

    /**
     * Returns in_statie, which setInStatie sets and StatiiListAdapter compares case-insensitively
     * with "1".
     */
    public String getInStatie() {
        return this.in_statie;
    }

    // Setter Methods

    public void setStatie(String statie) {
        this.numestatie = statie;
    }

    public void setDistanta(String distanta) {
        this.distanta = distanta;
    }

    public void setMasini(String masini) {
        this.masini = masini;
    }

    public void setInStatie(String in_statie) {
        this.in_statie = in_statie;
    }

    public void setMasiniInStatie(String masini_in_statie) {
        this.masini_in_statie = masini_in_statie;
    }
}
