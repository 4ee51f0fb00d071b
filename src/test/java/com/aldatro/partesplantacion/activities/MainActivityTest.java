/*
 * Drives MainActivity under Robolectric against its real SQLite file. Each test starts the
 * activity, which creates the schema, then opens the same database by NOMBRE_BASE_DATOS and adds
 * finca, parcela, cultivo, variedad and semillero rows. Helpers click buttons, answer date
 * pickers, pick spinner items by name and run the main looper, so posted selection callbacks and
 * list updates happen before the assertions. Results are checked both in the views and with
 * counting queries on the tables. The plan tests go through a real PlanoActivity and feed its
 * result back to MainActivity.
 */
package com.aldatro.partesplantacion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.aldatro.partesplantacion.R;
import com.aldatro.partesplantacion.app.App;
import com.aldatro.partesplantacion.data.SQLiteQueries;
import com.aldatro.partesplantacion.data.wrappers.CoordenadasPoligono;
import com.aldatro.partesplantacion.data.wrappers.PartePlantacion;
import com.aldatro.partesplantacion.data.wrappers.PoligonoPlano;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private SQLiteDatabase db;

    @Before
    public void iniciar() {
        // setup runs onCreate, so the schema exists before the inserts below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = activity.openOrCreateDatabase(MainActivity.NOMBRE_BASE_DATOS, 0, null);
        // The partes inserted by the tests use finca 10, cultivo 2 and variedad 200, which refer
        // to these rows.
        db.execSQL("INSERT INTO Fincas VALUES (1, 'Norte')");
        db.execSQL("INSERT INTO FincasDetalles VALUES (10, 1)");
        db.execSQL("INSERT INTO Parcelas VALUES (5, 10, 'Parcela A')");
        db.execSQL("INSERT INTO EspeciesBotanicas VALUES (1)");
        db.execSQL("INSERT INTO FamiliasArticuloAgro VALUES (1, 1)");
        db.execSQL("INSERT INTO FamiliasArticulo VALUES (2, 'Tomate', 1)");
        db.execSQL("INSERT INTO Articulos VALUES (100, 2, '1001001', 'Tomate plantel', 'TP'), (200, 2, '801005', 'Raf', '')");
        db.execSQL("INSERT INTO SemilleroVivero VALUES (7, 'S1', 'Sur')");
    }

    /**
     * The picker month is zero-based, so 2 is March 2026; the positive button fires onDateSet, and
     * idling the looper runs the work it posts.
     */
    private void elegirFecha(int boton, int dia) {
        activity.findViewById(boton).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, 2, dia);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A range from 1 to 31 March 2026, which covers every parte the tests insert.
     */
    private ListView listar() {
        elegirFecha(R.id.btnFechaDesde, 1);
        elegirFecha(R.id.btnFechaHasta, 31);
        return activity.findViewById(R.id.lstPartes);
    }

    /**
     * The last item with the name wins, and with no match the selection is left as it was. Idling
     * runs onItemSelected, which reloads the parcela or variedad spinner.
     */
    private void seleccionar(int spinner, String nombre) {
        Spinner spn = activity.findViewById(spinner);
        for (int i = 0; i < spn.getCount(); i++)
            if (nombre.equals(spn.getItemAtPosition(i)))
                spn.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void escribir(int editText, String texto) {
        ((EditText) activity.findViewById(editText)).setText(texto);
    }

    private int contar(String sql) {
        // The first column of the first row, as a long.
        return (int) android.database.DatabaseUtils.longForQuery(db, sql, null);
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startShowsTheListFromANewDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(visible(R.id.llListado));
        assertTrue(!visible(R.id.svFormulario));
        assertEquals(0, contar("SELECT COUNT(*) FROM PartesPlantacion"));
    }

    @Test
    public void listShowsThePartesBetweenTheDates() {
        // Partes 1 and 2 sit on the range ends, parte 3 (1 April) and parte 4 (28 February) fall
        // outside it, and only parte 1 is validated.
        db.execSQL("INSERT INTO PartesPlantacion (Id, Fecha, IdFinca, IdCultivo, IdVariedad, Validado) VALUES "
                + "(1, '2026-03-01', 10, 2, 200, 1), (2, '2026-03-31', 10, 2, 200, 0), (3, '2026-04-01', 10, 2, 200, 0), (4, '2026-02-28', 10, 2, 200, 0)");
        ListView lista = listar();

        // Both range ends are included, and the 31 March parte comes first.
        assertEquals(2, lista.getCount());
        assertEquals("2", ((PartePlantacion) lista.getItemAtPosition(0)).mId);
        assertEquals("Raf", ((PartePlantacion) lista.getItemAtPosition(1)).mNombreVariedad);
        // Row 0 is the unvalidated parte 2, so it shows the buttons and hides the validated mark;
        // row 1 shows the reverse.
        View noValidado = lista.getChildAt(0), validado = lista.getChildAt(1);
        assertEquals(View.VISIBLE, noValidado.findViewById(R.id.llBotones).getVisibility());
        assertEquals(View.GONE, noValidado.findViewById(R.id.llValidado).getVisibility());
        assertEquals(View.GONE, validado.findViewById(R.id.llBotones).getVisibility());
        assertEquals(View.VISIBLE, validado.findViewById(R.id.llValidado).getVisibility());
    }

    /**
     * Finca is chosen before parcela and cultivo before variedad because each selection loads the
     * next list. The apostrophe in the albarán goes through sql()'s escaping, and the empty
     * superficie is read as 0.
     */
    private void rellenar(String finca, String cultivo, String variedad) {
        seleccionar(R.id.spnFinca, finca);
        seleccionar(R.id.spnParcela, "Parcela A");
        seleccionar(R.id.spnCultivo, cultivo);
        seleccionar(R.id.spnVariedad, variedad);
        escribir(R.id.txtAlbaranSemillero, "AL'1");
        escribir(R.id.txtNumeroPlantas, "120");
        escribir(R.id.txtSuperficie, "");
        activity.findViewById(R.id.btnGuardar).performClick();
    }

    @Test
    public void newParteIsStoredAndListed() {
        activity.findViewById(R.id.btnNuevo).performClick();
        assertTrue(visible(R.id.svFormulario));
        rellenar("Norte", "Tomate", "Raf");

        // Saving returns to the list, now reloaded with the parte and its parcela name.
        assertTrue(visible(R.id.llListado));
        ListView lista = activity.findViewById(R.id.lstPartes);
        assertEquals(1, lista.getCount());
        PartePlantacion parte = (PartePlantacion) lista.getItemAtPosition(0);
        assertEquals("Parcela A", parte.mNombreParcela);
        assertEquals("AL'1", parte.mAlbaranSemillero);
        assertEquals(120, parte.mNumeroPlantas);
        assertEquals(0, parte.mSuperficie, 0);
    }

    @Test
    public void formRefusesAParteWithoutFinca() {
        activity.findViewById(R.id.btnNuevo).performClick();
        // With no finca chosen, the save is refused: the form stays, the toast names the missing
        // fields and no row is written.
        rellenar("(...)", "Tomate", "Raf");

        assertTrue(visible(R.id.svFormulario));
        assertEquals(activity.getString(R.string.msg_campos_obligatorios), ShadowToast.getTextOfLatestToast());
        assertEquals(0, contar("SELECT COUNT(*) FROM PartesPlantacion"));
    }

    @Test
    public void modifyChangesTheParteAndCancelChangesNothing() {
        db.execSQL("INSERT INTO PartesPlantacion (Id, Fecha, IdFinca, IdCultivo, IdVariedad, NumPlantas) VALUES (2, '2026-03-05', 10, 2, 200, 50)");
        ListView lista = listar();
        lista.getChildAt(0).findViewById(R.id.btnModificar).performClick();
        assertEquals("50", ((EditText) activity.findViewById(R.id.txtNumeroPlantas)).getText().toString());
        escribir(R.id.txtNumeroPlantas, "70");
        // Cancel writes nothing, so the typed 70 never reaches the table.
        activity.findViewById(R.id.btnCancelar).performClick();
        assertEquals(50, contar("SELECT NumPlantas FROM PartesPlantacion WHERE Id = 2"));

        // Idling lets the list laid out after the reload have its rows again before getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        lista.getChildAt(0).findViewById(R.id.btnModificar).performClick();
        rellenar("Norte", "Tomate", "Raf");
        // The same id and date with the new values, and still one row, show the save was an
        // update, not an insert.
        assertEquals(1, contar("SELECT COUNT(*) FROM PartesPlantacion WHERE Id = 2 AND NumPlantas = 120 AND IdParcela = 5 AND Fecha = '2026-03-05'"));
        assertEquals(1, contar("SELECT COUNT(*) FROM PartesPlantacion"));
    }

    @Test
    public void deleteRemovesTheParteAndItsPolygons() {
        db.execSQL("INSERT INTO PartesPlantacion (Id, Fecha, IdFinca, IdCultivo, IdVariedad) VALUES (2, '2026-03-05', 10, 2, 200)");
        // One polygon of parte 2, with one coordinate row and one raw row.
        db.execSQL("INSERT INTO PartesPlantacionPoligonos VALUES (1, 2, NULL)");
        db.execSQL("INSERT INTO PartesPlantacionCoordenadasPoligonos VALUES (1, 1, 2, 0, NULL)");
        db.execSQL("INSERT INTO PartesPlantacionCoordenadasPoligonosRaw VALUES (1, 1, '1,2', NULL)");
        ListView lista = listar();
        lista.getChildAt(0).findViewById(R.id.btnEliminar).performClick();

        assertEquals(0, lista.getCount());
        // The four counts are summed, so 0 means every table is empty.
        assertEquals(0, contar("SELECT (SELECT COUNT(*) FROM PartesPlantacion) + (SELECT COUNT(*) FROM PartesPlantacionPoligonos)"
                + " + (SELECT COUNT(*) FROM PartesPlantacionCoordenadasPoligonos) + (SELECT COUNT(*) FROM PartesPlantacionCoordenadasPoligonosRaw)"));
    }

    private Intent abrirPlano() {
        activity.findViewById(R.id.btnPlano).performClick();
        // The Intent that MainActivity started for a result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * With no polygons, erase clears those loaded from the parte. The result is delivered to
     * MainActivity's onActivityResult.
     */
    private void guardarPlano(Intent plano, float[]... poligonos) {
        Activity planoActivity = Robolectric.buildActivity(PlanoActivity.class, plano).setup().get();
        PlanoActivityTest.dibujar(planoActivity, poligonos);
        if (poligonos.length == 0)
            shadowOf(planoActivity).clickMenuItem(R.id.action_erase);
        shadowOf(activity).receiveResult(plano, Activity.RESULT_OK, PlanoActivityTest.guardar(planoActivity));
    }

    /** The points of each polygon, in polygon id order. */
    private static String puntos(ArrayList<PoligonoPlano> poligonos) {
        // Sorts the list in place so the two stored forms are compared in the same order.
        poligonos.sort(Comparator.comparing(poligono -> poligono.mId));
        StringBuilder texto = new StringBuilder();
        for (PoligonoPlano poligono : poligonos) {
            for (CoordenadasPoligono xy : poligono.mxy)
                texto.append(xy.mx).append(',').append(xy.my).append(' ');
            texto.append('|');
        }
        return texto.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void planPolygonsAreStoredAndShownAgain() throws Exception {
        // A 20x20 PNG in the files folder is plan 3 of finca 10, named 'plano' and '.png'; the
        // parameter holds its folder so abrirPlano can build the file path.
        File fichero = new File(activity.getFilesDir(), "plano.png");
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(fichero));
        db.execSQL("INSERT INTO PlanosFincas VALUES (3, 10, 'plano', '.png', '2026-01-01')");
        db.execSQL("INSERT INTO Parametros VALUES ('PartesPlantacionBandejaServicioWebArchivos', ?)", new Object[]{fichero.getParent()});

        activity.findViewById(R.id.btnNuevo).performClick();
        seleccionar(R.id.spnFinca, "Norte");
        Intent plano = abrirPlano();
        // A new parte has no stored polygons yet.
        assertEquals(0, ((ArrayList<?>) plano.getSerializableExtra(PlanoActivity.POLIGONOS_PLANO)).size());
        // Two polygons, of three and two points.
        guardarPlano(plano, new float[]{10, 10, 40, 10, 40, 30}, new float[]{50, 50, 60, 70});
        rellenar("Norte", "Tomate", "Raf");

        // The plan id and a positive size were written to the parte.
        assertEquals(1, contar("SELECT COUNT(*) FROM PartesPlantacion WHERE IdPlano = 3 AND AnchoPlano > 0 AND AltoPlano > 0"));
        // The only parte, so this is its id.
        String idParte = String.valueOf(contar("SELECT Id FROM PartesPlantacion"));
        String dibujados = "10.0,10.0 40.0,10.0 40.0,30.0 |50.0,50.0 60.0,70.0 |";
        // The ordered coordinate rows and the raw text must both give back the drawn points.
        assertEquals(dibujados, puntos(PoligonoPlano.getPoligonos(db.rawQuery(
                SQLiteQueries.SelectCoordenadasPoligonosPlanoParte.replace("@idParte@", idParte), null))));
        assertEquals(dibujados, puntos(PoligonoPlano.getPoligonosRaw(db.rawQuery(
                SQLiteQueries.SelectCoordenadasPoligonosRawPlanoParte.replace("@idParte@", idParte), null))));

        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) activity.findViewById(R.id.lstPartes)).getChildAt(0).findViewById(R.id.btnModificar).performClick();
        // Reopening the plan of the saved parte passes the file path and the stored polygons to
        // the editor.
        plano = abrirPlano();
        assertEquals(fichero.getPath(), plano.getStringExtra(PlanoActivity.RUTA_FICHERO_PLANO));
        assertEquals(dibujados, puntos((ArrayList<PoligonoPlano>) plano.getSerializableExtra(PlanoActivity.POLIGONOS_PLANO)));

        // Saving with no polygons leaves both polygon tables empty.
        guardarPlano(plano);
        activity.findViewById(R.id.btnGuardar).performClick();
        assertEquals(0, contar("SELECT (SELECT COUNT(*) FROM PartesPlantacionPoligonos) + (SELECT COUNT(*) FROM PartesPlantacionCoordenadasPoligonos)"));
    }
}
