/*
 * Three distinct int codes, 0 to 2, one per named date field.
 */
package com.aldatro.partesplantacion;

public final class Const {
    public static final int WHAT_FECHA_PARTE = 0;

    public static final int WHAT_FECHA_DESDE = 1;
    public static final int WHAT_FECHA_HASTA = 2;
}
