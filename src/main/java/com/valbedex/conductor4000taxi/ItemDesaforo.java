/*
 * Holds one row for a desaforo list: an image resource id plus a single text line, both readable
 * and replaceable through getters and setters.
 */
package com.valbedex.conductor4000taxi;

public class ItemDesaforo {
    int image;
    String linea1;

    public ItemDesaforo(int imagen, String linea1) {
        this.image=imagen;
        this.linea1=linea1;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int imagen) {
        this.image = imagen;
    }

    public String getLinea1() {
        return linea1;
    }

    public void setLinea1(String linea1) {
        this.linea1 = linea1;
    }
}
