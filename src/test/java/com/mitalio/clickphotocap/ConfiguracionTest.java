package com.mitalio.clickphotocap;

import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;

import java.io.File;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfiguracionTest extends Pruebas {

    private static int color(Configuracion c) {
        Drawable fondo = c.btn_acceso_servidor.getBackground();
        return fondo instanceof ColorDrawable ? ((ColorDrawable) fondo).getColor() : 0;
    }

    @Test
    public void guardaElServidorYLoMuestraAlVolverYElBotonDiceSiHayListaDeLicencias() throws Exception {
        escribir(LICENCIAS, "0,");
        Configuracion c = abrir(Configuracion.class, null);
        c.srvr.setText("localhost");
        c.usuario.setText("taller");
        c.contrase.setText("clave");
        c.dominio.setText("DOM");

        Configuracion otra = abrir(Configuracion.class, null);
        assertEquals("smb://DOM;taller:clave@localhost/", otra.MontarCadenaConexion());
        otra.usuario.setText("");
        otra.contrase.setText("");
        otra.dominio.setText("");
        esperar(() -> color(otra) == Color.GREEN);
        assertEquals(Color.GREEN, color(otra));

        new File(SMB, LICENCIAS).delete();
        otra.btn_acceso_servidor.performClick();
        esperar(() -> color(otra) == Color.RED);
        assertEquals(Color.RED, color(otra));
    }

    @Test
    public void sinServidorElBotonSePoneRojo() throws Exception {
        escribir(LICENCIAS, "0,");
        Configuracion c = abrir(Configuracion.class, null);
        c.srvr.setText("localhost");
        esperar(() -> color(c) == Color.GREEN);
        c.srvr.setText(Uri.parse(SIN_SERVIDOR).getHost());
        esperar(() -> color(c) == Color.RED);
        assertEquals(Color.RED, color(c));
    }

    @Test
    public void montaLaCadenaDeConexionDeCadaForma() throws Exception {
        Configuracion c = abrir(Configuracion.class, null);
        String[][] formas = {
                {"", "u", "p", "D", ""},
                {"srv", "", "", "", "smb://srv/"},
                {"srv", "", "p", "D", "smb://srv/"},
                {"srv", "u", "", "", "smb://u@srv/"},
                {"srv", "u", "p", "", "smb://u:p@srv/"},
                {"srv", "u", "", "D", "smb://D;u@srv/"},
                {" srv ", "u", "p", "D", "smb://D;u:p@srv/"},
                {"srv", "u@x", "p/q%r#s", "", "smb://u%40x:p%2Fq%25r%23s@srv/"}};
        for (String[] f : formas) {
            c.srvr.setText(f[0]);
            c.usuario.setText(f[1]);
            c.contrase.setText(f[2]);
            c.dominio.setText(f[3]);
            assertEquals(f[4], c.MontarCadenaConexion());
        }
        NtlmPasswordAuthentication cuenta = (NtlmPasswordAuthentication) new SmbFile(c.MontarCadenaConexion()).getPrincipal();
        assertEquals("u@x p/q%r#s srv", cuenta.getUsername() + " " + cuenta.getPassword() + " " + new SmbFile(c.MontarCadenaConexion()).getServer());
    }

    @Test
    public void laCasillaDeComprimirSeGuardaYSeAplica() {
        Configuracion c = abrir(Configuracion.class, null);
        c.chbx_comp_img.performClick();
        assertTrue(VariablesGlobales.comprimirimagenes);
        assertTrue(abrir(Configuracion.class, null).chbx_comp_img.isChecked());

        c.chbx_comp_img.performClick();
        assertFalse(VariablesGlobales.comprimirimagenes);
        assertFalse(abrir(Configuracion.class, null).chbx_comp_img.isChecked());
    }
}
