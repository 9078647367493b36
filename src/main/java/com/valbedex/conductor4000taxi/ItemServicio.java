package com.valbedex.conductor4000taxi;

/**
 * Row model of ServicioCustomAdapter: ItemDesaforo's drawable id and first text block, plus a
 * second text block.
 */
public class ItemServicio extends ItemDesaforo {
    String linea2;

    public ItemServicio(int imagen, String linea1, String linea2) {
        super(imagen, linea1);
        this.linea2=linea2;
    }
}
