/*
 * Binds an array of PartePlantacion records to list rows inflated from lstpartes_item_layout, and
 * reuses recycled rows through a ViewHolder kept in each row's tag. Each row shows the record's
 * fields and takes a background chosen by whether its position is even or odd. Unvalidated records
 * show modify and delete buttons that pass the row position to the listener registered through
 * setOnPartePlantacionButtonClickListener. Validated records hide those buttons and show the
 * validated panel instead. The click handlers read the listener field when clicked, so the
 * listener can be set before or after rows are bound.
 */
package com.aldatro.partesplantacion.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.partesplantacion.R;
import com.aldatro.partesplantacion.data.wrappers.PartePlantacion;
import com.aldatro.partesplantacion.listeners.OnPartePlantacionButtonClickListener;

public class AdaptadorPartesPlantacion extends ArrayAdapter<PartePlantacion> {
    /**
     * This is the same array handed to super, and getView reads it by position, so positions sent
     * to the listener index into this array.
     */
    private PartePlantacion[] mPartesPlantacion;

    public void setOnPartePlantacionButtonClickListener(OnPartePlantacionButtonClickListener l){mOnPartePlantacionButtonClickListener=l;}

    private OnPartePlantacionButtonClickListener mOnPartePlantacionButtonClickListener;

    public AdaptadorPartesPlantacion(Context context, PartePlantacion[] partesPlantacion) {
        super(context, R.layout.lstpartes_item_layout, partesPlantacion);
        this.mPartesPlantacion = partesPlantacion;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ViewHolder holder = null;
        // Only a freshly inflated row looks up its views. A recycled row reuses the holder from
        // its tag, so every view that getView writes must be cached here.
        if (item == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With a null parent, the layout parameters on the XML root element are not applied to
            // the row.
            item = inflater.inflate(R.layout.lstpartes_item_layout, null, false);
            holder = new ViewHolder();
            holder.lblNumeroParte = item.findViewById(R.id.lblNumeroParte);
            holder.lblAlbaranSemillero = item.findViewById(R.id.lblAlbaranSemillero);
            holder.lblFecha = item.findViewById(R.id.lblFecha);
            holder.lblFinca = item.findViewById(R.id.lblFinca);
            holder.lblParcela = item.findViewById(R.id.lblParcela);
            holder.lblCultivo = item.findViewById(R.id.lblCultivo);
            holder.lblVariedad = item.findViewById(R.id.lblVariedad);
            holder.lblNumRios = item.findViewById(R.id.lblNumRios);
            holder.lblNumeroPlantas = item.findViewById(R.id.lblNumeroPlantas);
            holder.lblSuperficie = item.findViewById(R.id.lblSuperficie);
            holder.llBotones = item.findViewById(R.id.llBotones);
            holder.llValidado = item.findViewById(R.id.llValidado);
            holder.btnModificar = item.findViewById(R.id.btnModificar);
            holder.btnEliminar = item.findViewById(R.id.btnEliminar);
            item.setTag(holder);
        }else{
            holder = (ViewHolder) item.getTag();
        }
        PartePlantacion parte = this.mPartesPlantacion[position];
        // The background is set on every bind because a recycled row may still carry the other
        // colour.
        item.setBackgroundResource(getItemBackground(position));
        holder.lblNumeroParte.setText(parte.mId);
        holder.lblAlbaranSemillero.setText(parte.mAlbaranSemillero);
        holder.lblFecha.setText(com.aldatro.framework.util.Utils.convertDateToString(parte.mFecha, "dd/MM/yyyy"));
        holder.lblFinca.setText(parte.mNombreFinca);
        holder.lblParcela.setText(parte.mNombreParcela);
        holder.lblCultivo.setText(parte.mNombreCultivo);
        holder.lblVariedad.setText(parte.mNombreVariedad);
        holder.lblNumRios.setText(String.valueOf(parte.mNumRios));
        holder.lblNumeroPlantas.setText(String.valueOf(parte.mNumeroPlantas));
        // String.format uses the default locale, so the comma is replaced to always show a dot.
        // For example, 3.456 becomes "3,46" in a comma locale and then "3.46".
        holder.lblSuperficie.setText(String.format("%.2f", parte.mSuperficie).replace(',','.'));
        // Any nonzero mValidado counts as validated. Both panels' visibility is set in each branch
        // because a recycled row keeps its previous state.
        if(parte.mValidado!=0){
            com.aldatro.framework.ui.util.Utils.setViewVisible(holder.llBotones, false);
            com.aldatro.framework.ui.util.Utils.setViewVisible(holder.llValidado, true);
        }
        else{
            com.aldatro.framework.ui.util.Utils.setViewVisible(holder.llBotones, true);
            com.aldatro.framework.ui.util.Utils.setViewVisible(holder.llValidado, false);
            // The handlers are replaced on every unvalidated bind so a click reports this row's
            // current position, not the position the recycled row had before.
            holder.btnModificar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until a listener is set, clicks do nothing.
                    if(mOnPartePlantacionButtonClickListener!=null)
                        mOnPartePlantacionButtonClickListener.onModifyClick(position);
                }
            });
            holder.btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnPartePlantacionButtonClickListener!=null)
                        mOnPartePlantacionButtonClickListener.onDeleteClick(position);
                }
            });
        }

        return item;
    }

    private int getItemBackground(int position){
        // Alternates by parity: position 0 gets white, position 3 gets the blue drawable.
        if(position % 2 == 0)
            return R.drawable.rectangle_white_round_with_shadow;
        else
            return R.drawable.rectangle_sad_blue_round_with_shadow;
    }

    private class ViewHolder {
        protected TextView lblNumeroParte;
        protected TextView lblAlbaranSemillero;
        protected TextView lblFecha;
        protected TextView lblFinca;
        protected TextView lblParcela;
        protected TextView lblCultivo;
        protected TextView lblVariedad;
        protected TextView lblNumRios;
        protected TextView lblNumeroPlantas;
        protected TextView lblSuperficie;
        protected LinearLayout llBotones;
        protected LinearLayout llValidado;
        protected Button btnModificar;
        protected Button btnEliminar;
    }
}
