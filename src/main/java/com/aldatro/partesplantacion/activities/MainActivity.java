/*
 * Keeps partes in a local SQLite database and lets the user list them between two dates, create,
 * edit and delete them, and attach polygons drawn on a finca's plan. One activity switches between
 * the list view and the form view. cargarPartes fills the list from mFechaDesde to mFechaHasta,
 * abrirFormulario loads mParte into the spinners and fields, and guardarParte writes it back and
 * returns to the list. The plan editor runs as PlanoActivity, and its result waits in mPlanoInfo
 * until the parte is saved, when guardarPlano replaces the stored polygons. Every statement is
 * built by sql(), which fills @name@ placeholders with literal values.
 */
package com.aldatro.partesplantacion.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.framework.util.Utils;
import com.aldatro.partesplantacion.Const;
import com.aldatro.partesplantacion.R;
import com.aldatro.partesplantacion.data.SQLiteQueries;
import com.aldatro.partesplantacion.data.adapters.AdaptadorPartesPlantacion;
import com.aldatro.partesplantacion.data.wrappers.CoordenadasPoligono;
import com.aldatro.partesplantacion.data.wrappers.PartePlantacion;
import com.aldatro.partesplantacion.data.wrappers.PlanoInfo;
import com.aldatro.partesplantacion.data.wrappers.PoligonoPlano;
import com.aldatro.partesplantacion.listeners.OnPartePlantacionButtonClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Scanner;

/**
 * The list of partes between two dates and the parte form share this activity: PartePlantacion is
 * not Serializable, and the three date pickers are dispatched here by their Const code.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener,
        OnPartePlantacionButtonClickListener {
    /**
     * Public so the tests can open the same database file by name.
     */
    public static final String NOMBRE_BASE_DATOS = "partesplantacion.db";
    /**
     * Dates are written to and queried in the database in this form; FORMATO_FECHA_VISTA is only
     * for button labels.
     */
    private static final String FORMATO_FECHA = "yyyy-MM-dd";
    private static final String FORMATO_FECHA_VISTA = "dd/MM/yyyy";
    private static final int REQUEST_PLANO = 1;

    private SQLiteDatabase mDb;
    private Date mFechaDesde;
    private Date mFechaHasta;
    /**
     * Const code of the date picker now open: set by mostrarDatePicker, read by onDateSet to
     * decide which date to change.
     */
    private int mWhatFecha;
    /**
     * Rows shown by the list adapter, so a list position is an index into this array.
     */
    private PartePlantacion[] mPartes;
    /**
     * Parte open in the form, null until abrirFormulario first runs; the form's date button and
     * onItemSelected read it.
     */
    private PartePlantacion mParte;
    // The plan handed to PlanoActivity, and the one its RESULT_OK filled (null until then).
    private PlanoInfo mPlanoAbierto;
    private PlanoInfo mPlanoInfo;

    private View llListado;
    private View svFormulario;
    private ListView lstPartes;
    private Button btnFechaDesde;
    private Button btnFechaHasta;
    private Button btnFechaParte;
    private Spinner spnFinca;
    private Spinner spnParcela;
    private Spinner spnCultivo;
    private Spinner spnVariedad;
    private Spinner spnSemillero;
    private EditText txtAlbaranSemillero;
    private EditText txtNumeroPlantas;
    private EditText txtSuperficie;
    private EditText txtNumRios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDb = openOrCreateDatabase(NOMBRE_BASE_DATOS, MODE_PRIVATE, null);
        // Version 0 marks a database with no tables yet, so the schema runs once and version 1
        // records that it ran.
        if (mDb.getVersion() == 0) {
            // Every ';' ends a statement, so none may appear inside a statement of the schema; the
            // empty piece after the last ';' is skipped by the length check.
            Scanner schema = new Scanner(getResources().openRawResource(R.raw.schema)).useDelimiter(";");
            while (schema.hasNext()) {
                String sentencia = schema.next().trim();
                if (sentencia.length() > 0)
                    mDb.execSQL(sentencia);
            }
            mDb.setVersion(1);
        }

        llListado = findViewById(R.id.llListado);
        svFormulario = findViewById(R.id.svFormulario);
        lstPartes = findViewById(R.id.lstPartes);
        btnFechaDesde = findViewById(R.id.btnFechaDesde);
        btnFechaHasta = findViewById(R.id.btnFechaHasta);
        btnFechaParte = findViewById(R.id.btnFechaParte);
        spnFinca = findViewById(R.id.spnFinca);
        spnParcela = findViewById(R.id.spnParcela);
        spnCultivo = findViewById(R.id.spnCultivo);
        spnVariedad = findViewById(R.id.spnVariedad);
        spnSemillero = findViewById(R.id.spnSemillero);
        txtAlbaranSemillero = findViewById(R.id.txtAlbaranSemillero);
        txtNumeroPlantas = findViewById(R.id.txtNumeroPlantas);
        txtSuperficie = findViewById(R.id.txtSuperficie);
        txtNumRios = findViewById(R.id.txtNumRios);

        // All seven buttons share onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.btnFechaDesde, R.id.btnFechaHasta, R.id.btnNuevo, R.id.btnFechaParte,
                R.id.btnPlano, R.id.btnGuardar, R.id.btnCancelar})
            findViewById(id).setOnClickListener(this);
        // Only finca and cultivo have dependent spinners (parcela and variedad).
        spnFinca.setOnItemSelectedListener(this);
        spnCultivo.setOnItemSelectedListener(this);

        // Both ends of the range start at today, so the first list shows only today's partes.
        mFechaDesde = Utils.getCurrentDate();
        mFechaHasta = mFechaDesde;
        cargarPartes();
    }

    @Override
    protected void onDestroy() {
        mDb.close();
        super.onDestroy();
    }

    /**
     * Fills the @name@ placeholders of a statement: numbers as they are, anything else as an
     * escaped SQL string.
     */
    private static String sql(String sentencia, Object... nombresValores) {
        // Names and values alternate, so an odd count throws ArrayIndexOutOfBoundsException, and
        // toString is called on each value, so none may be null. Every occurrence of a placeholder
        // is replaced and absent ones are ignored; e.g. "Id = @id@ AND A = @a@" with "id", 2, "a",
        // "AL'1" gives "Id = 2 AND A = 'AL''1'".
        for (int i = 0; i < nombresValores.length; i += 2) {
            Object valor = nombresValores[i + 1];
            sentencia = sentencia.replace("@" + nombresValores[i] + "@", valor instanceof Number
                    ? valor.toString() : DatabaseUtils.sqlEscapeString(valor.toString()));
        }
        return sentencia;
    }

    /**
     * Column 0 of the first row, or null when there is none.
     */
    private String consultarValor(String sentencia) {
        Cursor cursor = mDb.rawQuery(sentencia, null);
        String valor = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return valor;
    }

    private void cargarPartes() {
        // The range labels are refreshed on every load, including after a picker changes a date.
        btnFechaDesde.setText(getString(R.string.desde, Utils.convertDateToString(mFechaDesde, FORMATO_FECHA_VISTA)));
        btnFechaHasta.setText(getString(R.string.hasta, Utils.convertDateToString(mFechaHasta, FORMATO_FECHA_VISTA)));
        // On any failure the list is emptied and the message shown, so mPartes is never null when
        // a row button indexes it.
        try {
            mPartes = PartePlantacion.getPartesPlantacion(mDb.rawQuery(sql(SQLiteQueries.SelectPartesPlantacion,
                    "fechaDesde", Utils.convertDateToString(mFechaDesde, FORMATO_FECHA),
                    "fechaHasta", Utils.convertDateToString(mFechaHasta, FORMATO_FECHA)), null));
        } catch (Exception e) {
            mPartes = new PartePlantacion[0];
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // A new adapter on each load, with this activity as listener, so row buttons reach
        // onModifyClick and onDeleteClick with positions in the new mPartes.
        AdaptadorPartesPlantacion adaptador = new AdaptadorPartesPlantacion(this, mPartes);
        adaptador.setOnPartePlantacionButtonClickListener(this);
        lstPartes.setAdapter(adaptador);
    }

    /**
     * Reloading from the database also drops edits made to an in-memory PartePlantacion when the
     * form is cancelled.
     */
    private void mostrarListado() {
        com.aldatro.framework.ui.util.Utils.setViewVisible(svFormulario, false);
        com.aldatro.framework.ui.util.Utils.setViewVisible(llListado, true);
        cargarPartes();
    }

    private void mostrarDatePicker(int what, Date fecha) {
        mWhatFecha = what;
        // Calendar.MONTH is zero-based, as DatePickerDialog expects.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is zero-based: (2026, 2, 5) gives 5 March 2026 at midnight.
        Date fecha = new GregorianCalendar(year, month, dayOfMonth).getTime();
        switch (mWhatFecha) {
            // The parte date goes only into mParte and its button; returning here skips reloading
            // the list, which is hidden behind the form.
            case Const.WHAT_FECHA_PARTE:
                mParte.mFecha = fecha;
                btnFechaParte.setText(Utils.convertDateToString(fecha, FORMATO_FECHA_VISTA));
                return;
            // Both range dates fall through to cargarPartes, so the list follows the new range at
            // once.
            case Const.WHAT_FECHA_DESDE:
                mFechaDesde = fecha;
                break;
            case Const.WHAT_FECHA_HASTA:
                mFechaHasta = fecha;
                break;
        }
        cargarPartes();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFechaDesde:
                mostrarDatePicker(Const.WHAT_FECHA_DESDE, mFechaDesde);
                break;
            case R.id.btnFechaHasta:
                mostrarDatePicker(Const.WHAT_FECHA_HASTA, mFechaHasta);
                break;
            case R.id.btnFechaParte:
                // This button is on the form, so abrirFormulario has already set mParte.
                mostrarDatePicker(Const.WHAT_FECHA_PARTE, mParte.mFecha);
                break;
            case R.id.btnNuevo:
                // A fresh PartePlantacion, for which getEsNuevoParte later chooses the insert
                // statement.
                abrirFormulario(new PartePlantacion());
                break;
            case R.id.btnPlano:
                abrirPlano();
                break;
            case R.id.btnGuardar:
                guardarParte();
                break;
            case R.id.btnCancelar:
                mostrarListado();
                break;
        }
    }

    @Override
    public void onModifyClick(int position) {
        // The form edits the same object held in mPartes, not a copy of it.
        abrirFormulario(mPartes[position]);
    }

    @Override
    public void onDeleteClick(int position) {
        // The parte's polygons are deleted before the parte row, then the list is reloaded so
        // positions match the new array.
        borrarPoligonos(mPartes[position].mId);
        mDb.execSQL(sql(SQLiteQueries.DeletePartePlantacion, "id", mPartes[position].mId));
        cargarPartes();
    }

    /**
     * Also called by guardarPlano before inserting the new polygons; coordinate and raw rows are
     * removed before the polygon rows.
     */
    private void borrarPoligonos(String idParte) {
        mDb.execSQL(sql(SQLiteQueries.DeleteCoordenadasPoligonosParte, "id", idParte));
        mDb.execSQL(sql(SQLiteQueries.DeleteCoordenadasPoligonosRawParte, "id", idParte));
        mDb.execSQL(sql(SQLiteQueries.DeletePoligonosParte, "id", idParte));
    }

    private void abrirFormulario(PartePlantacion parte) {
        mParte = parte;
        // Cleared so that a plan edited for an earlier form is not saved with this parte.
        mPlanoInfo = null;
        btnFechaParte.setText(Utils.convertDateToString(parte.mFecha, FORMATO_FECHA_VISTA));
        // Selecting the finca and the cultivo loads the parcelas and the variedades.
        cargarSpinner(spnFinca, SQLiteQueries.SelectFincas, parte.mIdFinca);
        cargarSpinner(spnCultivo, SQLiteQueries.SelectCultivos, parte.mIdCultivo);
        cargarSpinner(spnSemillero, SQLiteQueries.SelectSemilleros, parte.mIdSemillero);
        txtAlbaranSemillero.setText(parte.mAlbaranSemillero);
        txtNumeroPlantas.setText(String.valueOf(parte.mNumeroPlantas));
        txtSuperficie.setText(String.valueOf(parte.mSuperficie));
        txtNumRios.setText(String.valueOf(parte.mNumRios));
        com.aldatro.framework.ui.util.Utils.setViewVisible(llListado, false);
        com.aldatro.framework.ui.util.Utils.setViewVisible(svFormulario, true);
    }

    /**
     * Loads the Id, Nombre rows of a statement and selects the row of idSeleccionado, or the empty
     * choice (Id 0) when it is not among them. The ids are kept as the spinner's tag.
     */
    private void cargarSpinner(Spinner spinner, String sentencia, String idSeleccionado) {
        // ids and nombres stay index-aligned, which is what lets getIdSeleccionado map a position
        // back to an id.
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> nombres = new ArrayList<>();
        Cursor cursor = mDb.rawQuery(sentencia, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            nombres.add(cursor.getString(1));
        }
        cursor.close();
        spinner.setTag(ids);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nombres));
        // E.g. ids ["0", "10"] with idSeleccionado "10" selects position 1; an id not in the list
        // selects the position of "0".
        spinner.setSelection(ids.contains(idSeleccionado) ? ids.indexOf(idSeleccionado) : ids.indexOf("0"));
    }

    @SuppressWarnings("unchecked")
    private String getIdSeleccionado(Spinner spinner) {
        // Relies on the ids list that cargarSpinner stored as the tag, so the spinner must have
        // been loaded first.
        return ((ArrayList<String>) spinner.getTag()).get(spinner.getSelectedItemPosition());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only spnFinca and spnCultivo have this listener, so the else branch is cultivo. The
        // parte's stored parcela or variedad is reselected, falling back to the empty choice when
        // the new finca or cultivo lacks it.
        if (parent == spnFinca)
            cargarSpinner(spnParcela, sql(SQLiteQueries.SelectParcelas, "idFinca", getIdSeleccionado(spnFinca)), mParte.mIdParcela);
        else
            cargarSpinner(spnVariedad, sql(SQLiteQueries.SelectVariedades, "idCultivo", getIdSeleccionado(spnCultivo)), mParte.mIdVariedad);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private static double leerNumero(EditText editText) {
        String texto = editText.getText().toString();
        // Empty text reads as 0; other non-numeric text throws NumberFormatException, which is not
        // caught here. Callers that cast to int truncate, e.g. "120.9" gives 120.
        return texto.length() == 0 ? 0 : Double.parseDouble(texto);
    }

    private void guardarParte() {
        // The ids are copied into mParte before the check, so a refused save leaves them in mParte
        // while the form stays open.
        mParte.mIdFinca = getIdSeleccionado(spnFinca);
        mParte.mIdParcela = getIdSeleccionado(spnParcela);
        mParte.mIdCultivo = getIdSeleccionado(spnCultivo);
        mParte.mIdVariedad = getIdSeleccionado(spnVariedad);
        // The list's inner joins would hide a parte without finca, cultivo or variedad.
        if (mParte.mIdFinca.equals("0") || mParte.mIdCultivo.equals("0") || mParte.mIdVariedad.equals("0")) {
            Toast.makeText(this, R.string.msg_campos_obligatorios, Toast.LENGTH_SHORT).show();
            return;
        }
        // Semillero and parcela may stay at the empty choice "0".
        mParte.mIdSemillero = getIdSeleccionado(spnSemillero);
        mParte.mAlbaranSemillero = txtAlbaranSemillero.getText().toString();
        mParte.mNumeroPlantas = (int) leerNumero(txtNumeroPlantas);
        mParte.mSuperficie = leerNumero(txtSuperficie);
        mParte.mNumRios = (int) leerNumero(txtNumRios);
        // One timestamp is shared by the parte row and every plan row written with it.
        String fechaModificacion = Utils.convertDateToString(Utils.getCurrentDate(), "yyyy-MM-dd HH:mm:ss");

        // Insert and update get the same pairs; sql() ignores the placeholders a statement does
        // not use.
        mDb.execSQL(sql(mParte.getEsNuevoParte() ? SQLiteQueries.InsertPartePlantacion : SQLiteQueries.UpdatePartePlantacion,
                "fecha", Utils.convertDateToString(mParte.mFecha, FORMATO_FECHA),
                "idFinca", mParte.mIdFinca, "idParcela", mParte.mIdParcela, "idCultivo", mParte.mIdCultivo,
                "idVariedad", mParte.mIdVariedad, "numPlantas", mParte.mNumeroPlantas,
                "superficie", mParte.mSuperficie, "numRios", mParte.mNumRios, "idSemillero", mParte.mIdSemillero,
                "albaranSemillero", mParte.mAlbaranSemillero, "fechaModificacion", fechaModificacion, "id", mParte.mId));
        // Checked before mId is filled; the new row's id is read back so guardarPlano links the
        // polygons to it.
        if (mParte.getEsNuevoParte())
            mParte.mId = consultarValor(SQLiteQueries.SelectUltimoIdentificadorPartes);
        // Only when the plan editor returned RESULT_OK since this form was opened.
        if (mPlanoInfo != null)
            guardarPlano(fechaModificacion);
        mostrarListado();
    }

    private void abrirPlano() {
        mPlanoAbierto = new PlanoInfo();
        // A new parte has no plan of its own yet, so the plan of the finca selected in the form is
        // used.
        Cursor cursor = mDb.rawQuery(mParte.getEsNuevoParte()
                ? sql(SQLiteQueries.SelectPlanoFinca, "idFinca", getIdSeleccionado(spnFinca))
                : sql(SQLiteQueries.SelectPlanoParte, "idParte", mParte.mId), null);
        // A missing row or an id of 0 means no plan: mId and mRutaFichero keep the values a new
        // PlanoInfo has.
        if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
            mPlanoAbierto.mId = cursor.getString(0);
            // The path is the folder read from the parameter plus name plus extension, e.g. folder
            // "/files", "plano" and ".png" give "/files/plano.png".
            mPlanoAbierto.mRutaFichero = new File(consultarValor(SQLiteQueries.SelectBandejaServicioWebArchivos),
                    cursor.getString(1) + cursor.getString(2)).getPath();
        }
        cursor.close();
        Intent intent = new Intent(this, PlanoActivity.class);
        // On a failure while reading the stored polygons, a toast is shown and the editor is not
        // opened.
        try {
            intent.putExtra(PlanoActivity.POLIGONOS_PLANO, PoligonoPlano.getPoligonos(mDb.rawQuery(
                    sql(SQLiteQueries.SelectCoordenadasPoligonosPlanoParte, "idParte", mParte.mId), null)));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra(PlanoActivity.RUTA_FICHERO_PLANO, mPlanoAbierto.mRutaFichero);
        // REQUEST_PLANO lets onActivityResult pick out this reply.
        startActivityForResult(intent, REQUEST_PLANO);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor changes nothing, so any plan accepted earlier in this form stays in
        // mPlanoInfo.
        if (requestCode == REQUEST_PLANO && resultCode == RESULT_OK) {
            // Width and height read 0 when the extras are absent.
            mPlanoAbierto.mAncho = data.getIntExtra(PlanoActivity.ANCHO_PLANO, 0);
            mPlanoAbierto.mAlto = data.getIntExtra(PlanoActivity.ALTO_PLANO, 0);
            mPlanoAbierto.mPoligonos = (ArrayList<PoligonoPlano>) data.getSerializableExtra(PlanoActivity.POLIGONOS_PLANO);
            mPlanoInfo = mPlanoAbierto;
        }
    }

    /**
     * Replaces the parte's stored polygons with those of mPlanoInfo, each point with its Orden and
     * all of them again as "x,y#x,y" text.
     */
    private void guardarPlano(String fechaModificacion) {
        // The plan id and size go into the parte row, and the old polygons are deleted so the new
        // set replaces them; an empty mPoligonos leaves the parte with none.
        mDb.execSQL(sql(SQLiteQueries.UpdatePlanoPartePlantacion, "idPlano", mPlanoInfo.mId,
                "anchoPlano", mPlanoInfo.mAncho, "altoPlano", mPlanoInfo.mAlto,
                "fechaModificacion", fechaModificacion, "id", mParte.mId));
        borrarPoligonos(mParte.mId);
        for (PoligonoPlano poligono : mPlanoInfo.mPoligonos) {
            // Each polygon row is inserted first so its id can be read back for its coordinates.
            mDb.execSQL(sql(SQLiteQueries.InsertPoligonoParte, "idParte", mParte.mId, "fechaModificacion", fechaModificacion));
            String idPoligono = consultarValor(SQLiteQueries.SelectUltimoIdentificadorPoligono);
            StringBuilder select = new StringBuilder();
            StringBuilder rawXY = new StringBuilder();
            for (int i = 0; i < poligono.mxy.size(); i++) {
                CoordenadasPoligono xy = poligono.mxy.get(i);
                // One SELECT fragment per point, with the point's index as its orden: three points
                // get 0, 1 and 2.
                select.append(sql(SQLiteQueries.SelectInsertSelectCoordenadaPoligonoParte, "idPoligono", idPoligono,
                        "X", xy.mx, "Y", xy.my, "orden", i, "fechaModificacion", fechaModificacion));
                // With float coordinates, points (10,10) and (40,10) give "10.0,10.0#40.0,10.0".
                rawXY.append(i == 0 ? "" : "#").append(xy.mx).append(',').append(xy.my);
            }
            // The last fragment's trailing "UNION " is cut so that the fragments join into a
            // single INSERT that writes all of the polygon's points.
            mDb.execSQL(SQLiteQueries.InsertSelectCoordenadaPoligonoParte.replace("@select@",
                    select.substring(0, select.length() - "UNION ".length())));
            mDb.execSQL(sql(SQLiteQueries.InsertSelectCoordenadaPoligonoRawParte, "idPoligono", idPoligono,
                    "rawXY", rawXY.toString(), "fechaModificacion", fechaModificacion));
        }
    }
}
