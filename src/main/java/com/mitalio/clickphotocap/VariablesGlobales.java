/*
 * Holds one process-wide static image-compression flag, readable and settable through static
 * accessors or directly.
 */
package com.mitalio.clickphotocap;

public class VariablesGlobales {
    public static boolean comprimirimagenes= false;


    public static boolean isComprimirimagenes() {
        return comprimirimagenes;
    }

    public static void setComprimirimagenes(boolean comprimir) {
        comprimirimagenes = comprimir;
    }
}
