/*
 * Checks the Tickado screen against the shares and its form. Opening the screen creates
 * clicktaller/tickado.txt. Each saved punch appends a date;time;MO;operario;OR line and clears the
 * fields. Typed codes carry over to the next opening. Scanned codes fill the fields in order.
 */
package com.mitalio.clickphotocap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TickadoTest extends Pruebas {

    @Test
    public void cadaFichajeAnadeSuLineaYVaciaElFormulario() throws Exception {
        Tickado t = abrir(Tickado.class, null);
        // The file is created off the main thread, so the test waits up to 10 s before the
        // assertion on the next line.
        esperar(() -> new File(SMB, "clicktaller/tickado.txt").exists());
        assertTrue(new File(SMB, "clicktaller/tickado.txt").exists());
        // The empty OR checks that a line still ends with its separator when the last field is
        // blank.
        for (String or : new String[]{"15-7-a", ""}) {
            t.codmobra.setText("mo1");
            t.codoperario.setText("op");
            t.codoranyoserie.setText(or);
            t.EscribirFichaje();
            assertEquals("Guardado correctamente.", mensaje());
            assertEquals("", t.codmobra.getText().toString() + t.codoperario.getText() + t.codoranyoserie.getText());
        }
        String[] lineas = leer("clicktaller/tickado.txt").split("\n");
        assertEquals(2, lineas.length);
        // The MO and OR codes come back upper-cased (mo1 as MO1, 15-7-a as 15-7-A), while the
        // operario stays as typed.
        assertTrue(lineas[0], lineas[0].matches("\\d\\d/\\d\\d/\\d{4};\\d\\d:\\d\\d;MO1;op;15-7-A"));
        assertTrue(lineas[1], lineas[1].matches("\\d\\d/\\d\\d/\\d{4};\\d\\d:\\d\\d;MO1;op;"));
    }

    @Test
    public void losCodigosSeGuardanEntreAperturasEnMayusculas() {
        Tickado t = abrir(Tickado.class, null);
        t.codmobra.setText("mo1");
        t.codoperario.setText("op");
        t.codoranyoserie.setText("15-7-a");
        // The first screen is neither saved nor closed, so the codes reach the second one from the
        // typing alone.
        Tickado otra = abrir(Tickado.class, null);
        assertEquals("MO1 op 15-7-A", otra.codmobra.getText() + " " + otra.codoperario.getText() + " " + otra.codoranyoserie.getText());
    }

    @Test
    public void elCodigoLeidoRellenaElPrimerCampoVacio() {
        Tickado t = abrir(Tickado.class, null);
        // The scanner stub decodes nothing, so each scan is fed straight to handleResult.
        t.leerCodigoBarras(null);
        t.handleResult(new Result("MO/1", null, null, BarcodeFormat.CODE_128));
        t.handleResult(new Result("OP7", null, null, BarcodeFormat.CODE_128));
        t.handleResult(new Result("15/7/A", null, null, BarcodeFormat.CODE_128));
        // Each scan fills the next empty field, and every slash becomes a hyphen.
        assertEquals("MO-1 OP7 15-7-A", t.codmobra.getText() + " " + t.codoperario.getText() + " " + t.codoranyoserie.getText());
        assertEquals("OR - AÑO - SERIE 15-7-A", ShadowToast.getTextOfLatestToast());
        // Filling the third field ends the scan: a toast shows the OR and the screen finishes.
        assertTrue(t.isFinishing());
    }
}
