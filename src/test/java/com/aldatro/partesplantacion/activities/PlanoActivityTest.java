/*
 * Tests PlanoActivity under Robolectric by sending touch events straight to its PlanoView and
 * reading the result Intent it sets. dibujar and guardar are static so that MainActivityTest can
 * draw and save a plan the same way. Each test starts the activity with an empty polygon list,
 * draws, and then checks the saved polygons, erase or cancelling with back.
 */
package com.aldatro.partesplantacion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.aldatro.partesplantacion.R;
import com.aldatro.partesplantacion.data.wrappers.PoligonoPlano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlanoActivityTest {

    /**
     * Touches the plan as a user would, one polygon per array of x, y pairs, drawing the view after
     * each touch as the screen would.
     */
    static void dibujar(Activity activity, float[]... poligonos) {
        // The PlanoView is the first child of the activity's content view.
        PlanoView planoView = (PlanoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // An off-screen 100x100 bitmap that the view draws into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (float[] xy : poligonos) {
            for (int i = 0; i < xy.length; i += 2) {
                // The first point is a DOWN and the rest are MOVEs; the UP at (0,0) ends the
                // polygon without adding a point, as the three-point test shows.
                int accion = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                planoView.onTouchEvent(MotionEvent.obtain(0, 0, accion, xy[i], xy[i + 1], 0));
                planoView.draw(canvas);
            }
            planoView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            planoView.draw(canvas);
        }
    }

    static Intent guardar(Activity activity) {
        // The save menu item must end with RESULT_OK; its Intent carries the width, the height and
        // the polygons.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static Activity abrir() {
        // An empty list as the polygons extra, as for a parte with no polygons.
        Intent intent = new Intent().putExtra(PlanoActivity.POLIGONOS_PLANO, new ArrayList<PoligonoPlano>());
        return Robolectric.buildActivity(PlanoActivity.class, intent).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void touchesMakeAPolygonThatSaveReturns() {
        Activity activity = abrir();
        dibujar(activity, new float[]{10, 10, 40, 10, 40, 30});

        Intent resultado = guardar(activity);
        // One polygon of three points ending at (40,30), a positive size, and the activity
        // finishing after save.
        assertTrue(resultado.getIntExtra(PlanoActivity.ANCHO_PLANO, 0) > 0);
        assertTrue(resultado.getIntExtra(PlanoActivity.ALTO_PLANO, 0) > 0);
        ArrayList<PoligonoPlano> poligonos = (ArrayList<PoligonoPlano>) resultado.getSerializableExtra(PlanoActivity.POLIGONOS_PLANO);
        assertEquals(1, poligonos.size());
        assertEquals(3, poligonos.get(0).mxy.size());
        assertEquals(40f, poligonos.get(0).mxy.get(2).mx, 0);
        assertEquals(30f, poligonos.get(0).mxy.get(2).my, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void extraRedrawsAddNothingAndMovesBetweenRedrawsAreKept() {
        Activity activity = abrir();
        PlanoView planoView = (PlanoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Two draws after the DOWN add no point, while two MOVEs with no draw between them both
        // count: (10,10), (20,10), (30,20).
        planoView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        planoView.draw(canvas);
        planoView.draw(canvas);
        planoView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 10, 0));
        planoView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 20, 0));
        planoView.draw(canvas);

        ArrayList<PoligonoPlano> poligonos = (ArrayList<PoligonoPlano>) guardar(activity).getSerializableExtra(PlanoActivity.POLIGONOS_PLANO);
        assertEquals(1, poligonos.size());
        assertEquals(3, poligonos.get(0).mxy.size());
        assertEquals(20f, poligonos.get(0).mxy.get(1).mx, 0);
    }

    @Test
    public void eraseClearsThePolygons() {
        Activity activity = abrir();
        dibujar(activity, new float[]{10, 10, 40, 10}, new float[]{50, 50, 60, 70});

        // Erase after two polygons leaves save with none to return.
        shadowOf(activity).clickMenuItem(R.id.action_erase);
        assertEquals(0, ((ArrayList<?>) guardar(activity).getSerializableExtra(PlanoActivity.POLIGONOS_PLANO)).size());
    }

    @Test
    public void backCancels() {
        Activity activity = abrir();
        dibujar(activity, new float[]{10, 10, 40, 10});

        // Back gives RESULT_CANCELED and finishes the activity.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
