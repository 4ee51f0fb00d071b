/*
 * Builds the polygons of a plot plan from cursor rows, grouping rows that share the id in column 0
 * into one polygon. getPoligonos expects one point per row, in columns 1 and 2. getPoligonosRaw
 * instead parses a text list of points from column 1. Both keep a Hashtable from id to polygon,
 * append points in cursor order, and close the cursor afterwards unless told not to.
 */
package com.aldatro.partesplantacion.data.wrappers;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Almacena la lista de puntos (x,y) de un poligono cerrado de un plano de una parcela
 */
public class PoligonoPlano implements Serializable {
    /**
     * Points in the order their rows or text entries were read.
     */
    public ArrayList<CoordenadasPoligono> mxy;
    public String mId;

     public static ArrayList<PoligonoPlano> getPoligonos(Cursor cursor) throws Exception {
        return getPoligonos(cursor, true);
     }

    /**
     * Each row's polygon is built first and then dropped if its id is already in the table. For
     * example, rows (A,1,1), (B,0,0), (A,2,2) give A with two points and B with one.
     */
    public static ArrayList<PoligonoPlano> getPoligonos(Cursor cursor, boolean closeCursor) throws Exception {
        PoligonoPlano poligono;
        Hashtable<String, PoligonoPlano> hashPoligonos ;
        try {
            hashPoligonos = new Hashtable<>();
            if(cursor!=null && cursor.moveToFirst()) {
                do {
                    poligono = new PoligonoPlano();
                    poligono.mId = cursor.getString(0);
                    poligono.mxy = new ArrayList<>();
                    if(hashPoligonos.containsKey(poligono.mId)){
                        poligono = hashPoligonos.get(poligono.mId);
                    }else{
                        hashPoligonos.put(poligono.mId,poligono);
                    }
                    poligono.mxy.add(new CoordenadasPoligono(cursor.getFloat(1), cursor.getFloat(2)));
                }while (cursor.moveToNext());
            }

        } finally {
            if(cursor != null && closeCursor) {
                cursor.close();
            }
        }
        // Hashtable values come in no defined order, so the polygons may not follow the cursor
        // order; a null or empty cursor gives an empty list.
        return new ArrayList<>(hashPoligonos.values());
    }

    public static ArrayList<PoligonoPlano> getPoligonosRaw(Cursor cursor) throws Exception {
        return getPoligonosRaw(cursor, true);
     }

    /**
     * Each row holds column 0 polygon id and column 1 text of points "x,y" joined by '#'. For
     * example, "1.5,2#3,4" adds (1.5,2) and (3,4). Rows with a repeated id append to the same
     * polygon. An entry without a comma is skipped.
     */
    public static ArrayList<PoligonoPlano> getPoligonosRaw(Cursor cursor, boolean closeCursor) throws Exception {
        PoligonoPlano poligono;
        Hashtable<String, PoligonoPlano> hashPoligonos ;
        try {
            hashPoligonos = new Hashtable<>();
            if(cursor!=null && cursor.moveToFirst()) {
                do {
                    poligono = new PoligonoPlano();
                    poligono.mId = cursor.getString(0);
                    poligono.mxy = new ArrayList<>();
                    if(hashPoligonos.containsKey(poligono.mId)){
                        poligono = hashPoligonos.get(poligono.mId);
                    }else{
                        hashPoligonos.put(poligono.mId,poligono);
                    }
                    //parsear coordenadas "x,y" separadas por '#'
                    String coordenadas = cursor.getString(1);
                    // Empty text still registers the id, which leaves a polygon with no points.
                    if(coordenadas.length() > 0){
                        String[] coords =TextUtils.split(coordenadas, "#");
                        if(coords.length>0){
                            for (String coord : coords) {
                                String[] xy = TextUtils.split(coord, ",");
                                // Only the first two parts count, so "1,2,3" gives (1,2). A part
                                // that is not a number makes parseFloat throw, which ends the
                                // whole read.
                                if(xy.length > 1){
                                    float x = Float.parseFloat(xy[0]);
                                    float y = Float.parseFloat(xy[1]);
                                    poligono.mxy.add(new CoordenadasPoligono(x,y));
                                }
                            }
                        }
                    }
                }while (cursor.moveToNext());
            }

        } finally {
            if(cursor != null && closeCursor) {
                cursor.close();
            }
        }
        return new ArrayList<>(hashPoligonos.values());
    }


}
