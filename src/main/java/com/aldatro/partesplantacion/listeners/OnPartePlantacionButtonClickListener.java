/*
 * Receives a row's position when its modify or delete button is tapped.
 */
package com.aldatro.partesplantacion.listeners;

public interface OnPartePlantacionButtonClickListener {
    public abstract void onModifyClick(int position);
    public abstract void onDeleteClick(int position);
}
