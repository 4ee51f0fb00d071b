/*
 * Callback that receives the list position of a row's modify or delete click.
 */
package com.aldatro.partesplantacion.listeners;

public interface OnPartePlantacionButtonClickListener {
    void onModifyClick(int position);
    void onDeleteClick(int position);
}
