package com.valbedex.conductor4000taxi;

/**
 * Row model holding a drawable resource id and two text blocks (see ServicioCustomAdapter).
 */
public class ItemServicio {
    int image;
    String linea1;
    String linea2;

    public ItemServicio(int imagen, String linea1, String linea2) {
        this.image=imagen;
        this.linea1=linea1;
        this.linea2=linea2;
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

    public String getLinea2() {
        return linea2;
    }

    public void setLinea2(String linea2) {
        this.linea2 = linea2;
    }
}
