package com.aldatro.partesplantacion.data.wrappers;

import java.io.Serializable;

/**
 * Almacena las coordenadas (x,y) de un punto del poligono
 */
public class CoordenadasPoligono implements Serializable {
    /**
     * Float coordinates, read either with Cursor.getFloat or parsed from "x,y" text.
     */
    public float mx;
    public float my;

    /**
     * Construye un objeto con las coordenadas pasadas por parametro
     * @param x Coordenada x
     * @param y Coordenada y
     */
    public CoordenadasPoligono (float x, float y) {
        mx=x;
        my=y;
    }
}
