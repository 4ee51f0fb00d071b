/*
 * Shows a PlanoView full screen, seeded with the polygon list passed under POLIGONOS_PLANO and,
 * when a non-empty file path is given, a bitmap decoded from that file as its image. The menu
 * drives the result: save returns RESULT_OK with the view's measured width, height and current
 * polygon list, while erase clears the drawing and keeps the screen open. Back returns
 * RESULT_CANCELED with no data.
 */
package com.aldatro.partesplantacion.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.partesplantacion.R;
import com.aldatro.partesplantacion.data.wrappers.PoligonoPlano;

import java.util.ArrayList;

public class PlanoActivity extends AppCompatActivity {
    public static final String ANCHO_PLANO = "ANCHO_PLANO";
    public static final String ALTO_PLANO = "ALTO_PLANO";
    public static final String POLIGONOS_PLANO = "POLIGONOS_PLANO";
    public static final String RUTA_FICHERO_PLANO = "RUTA_FICHERO_PLANO";

    private PlanoView mPlanoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The caller must put a list under POLIGONOS_PLANO, because PlanoView iterates it in its
        // constructor.
        mPlanoView = new PlanoView(this, (ArrayList<PoligonoPlano>) intent.getSerializableExtra(POLIGONOS_PLANO));

        String rutaFicheroPlano = intent.getStringExtra(RUTA_FICHERO_PLANO);

        if(rutaFicheroPlano != null && rutaFicheroPlano.length() > 0) {
            // BitmapFactory.decodeFile returns null when the file can't be decoded, which leaves
            // the view with no image.
            mPlanoView.setImageBitmap(BitmapFactory.decodeFile(rutaFicheroPlano));
        }

        setContentView(mPlanoView);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plano, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                Intent intent = new Intent();
                // Points are recorded in view pixels, so this width and height are the frame the
                // returned coordinates refer to.
                intent.putExtra(ANCHO_PLANO, mPlanoView.getMeasuredWidth());
                intent.putExtra(ALTO_PLANO, mPlanoView.getMeasuredHeight());
                intent.putExtra(POLIGONOS_PLANO, mPlanoView.getPoligonosPlano());

                setResult(RESULT_OK, intent);

                finish();

                return true;
            case R.id.action_erase:
                // After erase, a later save returns an empty polygon list.
                mPlanoView.clearPolygons();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
