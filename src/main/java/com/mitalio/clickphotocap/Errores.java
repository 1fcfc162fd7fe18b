/*
 * Holds a check's outcome as a success flag plus a user-facing message; verificarPagoMantenimiento
 * starts from true with an empty message and changes both on failure.
 */
package com.mitalio.clickphotocap;

public class Errores
{
    private String descripcion;
    private Boolean sinerrores;

    public Errores(boolean sinerrores, String descripcion)
    {
        this.descripcion = descripcion;
        this.sinerrores = sinerrores;
    }

    public String getDescripcion()
    {
        return descripcion;
    }

    public void setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
    }

    public boolean getSinerrores()
    {
        return sinerrores;
    }

    public void setSinerrores(boolean sinerrores)
    {
        this.sinerrores = sinerrores;
    }
}
