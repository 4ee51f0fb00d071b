/*
 * Holds a plan's id, width, height, file path and polygons; new instances start with id "0", zero
 * sizes, an empty path and an empty list.
 */
package com.aldatro.partesplantacion.data.wrappers;

import java.util.ArrayList;

public class PlanoInfo {
    public String mId;
    public int mAncho;
    public int mAlto;
    public String mRutaFichero;
    public ArrayList<PoligonoPlano> mPoligonos;

    public PlanoInfo() {
        mId = "0";
        mAncho = 0;
        mAlto = 0;
        mRutaFichero = "";
        mPoligonos = new ArrayList<>();
    }
}
