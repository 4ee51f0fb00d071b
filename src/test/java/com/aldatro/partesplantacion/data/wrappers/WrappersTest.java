/*
 * Checks, under Robolectric so that Android's MatrixCursor runs on the JVM, how the wrapper
 * classes turn cursor rows into objects. One test maps a seventeen-column row into a
 * PartePlantacion. The other two group point rows into PoligonoPlano lists by IdPoligono, reading
 * either separate X and Y columns or packed text.
 */
package com.aldatro.partesplantacion.data.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WrappersTest {

    /**
     * Finds a polygon by id so the tests don't depend on list order; throwing AssertionError makes
     * a missing id fail the test with a clear message.
     */
    private static PoligonoPlano poligono(ArrayList<PoligonoPlano> poligonos, String id) {
        for (PoligonoPlano poligono : poligonos)
            if (poligono.mId.equals(id))
                return poligono;
        throw new AssertionError("no polygon " + id);
    }

    @Test
    public void partesMapEachColumnAndANullCursorGivesNone() throws Exception {
        // All seventeen column names are null, so this test passes only if the mapping reads
        // columns by position.
        MatrixCursor cursor = new MatrixCursor(new String[17]);
        cursor.addRow(new Object[]{"7", "2026-03-05", "10", "Norte", "5", "A", "2", "Tomate", "200", "Raf",
                120, 1.5, 3, 1, "8", "S1 - Sur", "ALB-1"});

        PartePlantacion parte = PartePlantacion.getPartesPlantacion(cursor)[0];
        assertEquals("7", parte.mId);
        assertEquals("2026-03-05", com.aldatro.framework.util.Utils.convertDateToString(parte.mFecha, "yyyy-MM-dd"));
        assertEquals("Norte", parte.mNombreFinca);
        assertEquals("A", parte.mNombreParcela);
        assertEquals("200", parte.mIdVariedad);
        assertEquals(120, parte.mNumeroPlantas);
        assertEquals(1.5, parte.mSuperficie, 0);
        assertEquals(3, parte.mNumRios);
        assertEquals(1, parte.mValidado);
        assertEquals("8", parte.mIdSemillero);
        assertEquals("S1 - Sur", parte.mNombreSemillero);
        assertEquals("ALB-1", parte.mAlbaranSemillero);
        // The parser closes the cursor it was given.
        assertTrue(cursor.isClosed());

        // A null cursor gives an empty array, not an exception.
        assertEquals(0, PartePlantacion.getPartesPlantacion(null).length);
    }

    @Test
    public void pointRowsAreGroupedByPolygonInCursorOrder() throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[]{"IdPoligono", "X", "Y"});
        cursor.addRow(new Object[]{"1", 1.5f, 2f});
        cursor.addRow(new Object[]{"2", 5f, 6f});
        // Polygon 1 reappears after polygon 2, yet its points must stay in cursor order, so get(1)
        // is (3, 4).
        cursor.addRow(new Object[]{"1", 3f, 4f});

        ArrayList<PoligonoPlano> poligonos = PoligonoPlano.getPoligonos(cursor);
        assertEquals(2, poligonos.size());
        assertEquals(2, poligono(poligonos, "1").mxy.size());
        assertEquals(3f, poligono(poligonos, "1").mxy.get(1).mx, 0);
        assertEquals(6f, poligono(poligonos, "2").mxy.get(0).my, 0);
    }

    @Test
    public void rawTextIsParsedAndEmptyTextKeepsThePolygon() throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[]{"IdPoligono", "RawXY"});
        // Points are split on '#' and coordinates on ','.
        cursor.addRow(new Object[]{"1", "1.5,2#3,4"});
        cursor.addRow(new Object[]{"2", ""});
        // "5,6#7" adds only (5, 6); the lone "7" is dropped, giving 2 + 1 = 3 points.
        cursor.addRow(new Object[]{"1", "5,6#7"});

        ArrayList<PoligonoPlano> poligonos = PoligonoPlano.getPoligonosRaw(cursor, false);
        assertEquals(3, poligono(poligonos, "1").mxy.size());
        assertEquals(1.5f, poligono(poligonos, "1").mxy.get(0).mx, 0);
        assertEquals(4f, poligono(poligonos, "1").mxy.get(1).my, 0);
        assertEquals(5f, poligono(poligonos, "1").mxy.get(2).mx, 0);
        assertEquals(0, poligono(poligonos, "2").mxy.size());
        // With false, getPoligonosRaw leaves the cursor open.
        assertTrue(!cursor.isClosed());
    }
}
