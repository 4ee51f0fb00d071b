/*
 * Holds one plantation report (parte) as public fields and builds arrays of them from database
 * cursor rows. A new instance starts with id "0", today's date, "0" for every reference id, empty
 * names and zero numbers. getEsNuevoParte treats id "0" as a report not yet stored.
 * getPartesPlantacion reads each row by fixed column position, so the query feeding it must return
 * its columns in exactly that order.
 */
package com.aldatro.partesplantacion.data.wrappers;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

public class PartePlantacion {

    public String mId;
    public Date mFecha;
    public String mIdFinca;
    public String mNombreFinca;
    public String mIdParcela;
    public String mNombreParcela;
    public String mIdCultivo;
    public String mNombreCultivo;
    public String mIdVariedad;
    public String mNombreVariedad;
    public int mNumeroPlantas;
    public double mSuperficie;
    public int mNumRios;
    public String mIdSemillero;
    public String mNombreSemillero;
    public String mAlbaranSemillero;
    /**
     * Validation flag stored as an int; the adapter treats any non-zero value as validated.
     */
    public int mValidado;

    /**
     * Prepara una nueva instancia que representa un objeto PartePlantacion, su fecha de parte se
     * ajustará automatica al dia actual y su id de parte será "0" para denotar que es nuevo
     */
    public PartePlantacion(){

        mId = "0";
        mFecha = com.aldatro.framework.util.Utils.getCurrentDate();
        mIdFinca = "0";
        mNombreFinca = "";
        mIdParcela = "0";
        mNombreParcela = "";
        mIdCultivo = "0";
        mNombreCultivo = "";
        mIdVariedad = "0";
        mNombreVariedad = "";
        mNumeroPlantas = 0;
        mSuperficie = 0;
        mNumRios = 0;
        mIdSemillero = "0";
        mNombreSemillero = "";
        mAlbaranSemillero = "";
        mValidado = 0;
    }

    /**
     * True only while mId still holds the constructor's "0"; any other id read from a cursor makes
     * it false.
     */
    public boolean getEsNuevoParte(){
        return this.mId.equals("0");
    }

    public static PartePlantacion[] getPartesPlantacion(Cursor cursor) throws Exception {
        // Always closes the cursor once it has been read.
        return getPartesPlantacion(cursor,true);
    }

    /**
     * Returns an empty array, not null, when the cursor is null or has no rows. If a date parse or
     * column read throws, the exception reaches the caller, and the cursor is still closed in
     * finally when closeCursor is true.
     */
    public static PartePlantacion[] getPartesPlantacion(Cursor cursor,boolean closeCursor) throws Exception{
        PartePlantacion parte;
        PartePlantacion[] arrayPartes = null;
        ArrayList<PartePlantacion> listPartes;
        try {
            listPartes = new ArrayList<>();
            if(cursor!=null && cursor.moveToFirst()) {
                do {
                    parte = new PartePlantacion();
                    parte.mId = cursor.getString(0);
                    // Column 1 must be text in yyyy-MM-dd form. Columns 10 to 13 are numbers, and
                    // column 13 (validated) comes before the seed-bed columns 14 to 16.
                    parte.mFecha = com.aldatro.framework.util.Utils.convertStringToDate(cursor.getString(1),"yyyy-MM-dd");
                    parte.mIdFinca = cursor.getString(2);
                    parte.mNombreFinca = cursor.getString(3);
                    parte.mIdParcela = cursor.getString(4);
                    parte.mNombreParcela = cursor.getString(5);
                    parte.mIdCultivo = cursor.getString(6);
                    parte.mNombreCultivo = cursor.getString(7);
                    parte.mIdVariedad = cursor.getString(8);
                    parte.mNombreVariedad = cursor.getString(9);
                    parte.mNumeroPlantas = cursor.getInt(10);
                    parte.mSuperficie = cursor.getDouble(11);
                    parte.mNumRios = cursor.getInt(12);
                    parte.mValidado = cursor.getInt(13);
                    parte.mIdSemillero = cursor.getString(14);
                    parte.mNombreSemillero = cursor.getString(15);
                    parte.mAlbaranSemillero = cursor.getString(16);

                    listPartes.add(parte);

                }while (cursor.moveToNext());
            }
            arrayPartes = new PartePlantacion[listPartes.size()];
            listPartes.toArray(arrayPartes);
        } finally {
            if(cursor != null && closeCursor) {
                cursor.close();
            }
        }
        return arrayPartes;
    }
}
