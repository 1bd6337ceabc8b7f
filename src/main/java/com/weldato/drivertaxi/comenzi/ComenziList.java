/*
 * Holds one order's date, address and participants as public strings, which ComenziListAdapter
 * shows as one list row.
 */
package com.weldato.drivertaxi.comenzi;

public class ComenziList {
    public String data;
    public String adresa;
    public String participanti;

    public ComenziList(String data, String adresa, String participanti) {
        this.data = data;
        this.adresa = adresa;
        this.participanti = participanti;
    }

    public ComenziList() {
    }
}
