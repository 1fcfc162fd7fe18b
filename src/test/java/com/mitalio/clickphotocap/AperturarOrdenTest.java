package com.mitalio.clickphotocap;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AperturarOrdenTest extends Pruebas {

    private static void rellenar(AperturarOrden a, String nombre) {
        EditText[] obligatorios = {a.nombrerazon, a.cif, a.direccion, a.telefono, a.matricula, a.marca, a.modelo};
        String[] valores = {nombre, "B1", "Calle 1", "600", "1234ABC", "seat", "ibiza"};
        for (int i = 0; i < obligatorios.length; i++) {
            obligatorios[i].setText(valores[i]);
        }
    }

    private static void trazo(View lienzo, int accion, float x) {
        lienzo.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), accion, x, 10, 0));
    }

    /** Firmar as the customer uses it: accept is enabled by a stroke, and the result goes back. */
    private static void firmar(AperturarOrden a) {
        a.btn_firmar.performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        Firmar firmar = Robolectric.buildActivity(Firmar.class, pedido.intent).setup().get();
        assertFalse(firmar.btn_aceptar.isEnabled());
        View lienzo = firmar.findViewById(R.id.lienzo);
        trazo(lienzo, MotionEvent.ACTION_DOWN, 10);
        trazo(lienzo, MotionEvent.ACTION_MOVE, 60);
        trazo(lienzo, MotionEvent.ACTION_UP, 60);
        firmar.btn_aceptar.performClick();
        assertTrue(firmar.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(firmar).getResultCode());
        shadowOf(a).receiveResult(pedido.intent, shadowOf(firmar).getResultCode(), null);
    }

    private static String registro(String nombre) {
        return "nombrerazon\n" + nombre + "\ncif\nB1\ndireccion\nCalle 1\ncpostal\n*\npoblacion\n*\nprovincia\n*\ntelefono\n600\n"
                + "matricula\n1234ABC\nmarca\nSEAT\nmodelo\nIBIZA\ncolor\n*\nbastidor\n*\ndemandas\n*\n";
    }

    @Test
    public void firmadaSeGuardaLaRecogidaEnElArchivoLocalYSeVaciaElFormulario() throws Exception {
        AperturarOrden a = abrir(AperturarOrden.class, null);
        assertFalse(a.btn_firmar.isEnabled());
        for (String nombre : new String[]{"Taller Uno", "Taller Dos"}) {
            rellenar(a, nombre);
            assertTrue(a.btn_firmar.isEnabled());
            assertFalse(a.btn_guardardatos.isEnabled());
            firmar(a);
            assertTrue(a.btn_guardardatos.isEnabled());
            a.btn_guardardatos.performClick();
            confirmar();
            assertEquals("", a.nombrerazon.getText().toString() + a.marca.getText());
            assertFalse(a.btn_firmar.isEnabled());
        }
        File local = new File(a.getExternalFilesDir("mis_ordenes"), "ordenes.txt");
        assertEquals(registro("Taller Uno") + registro("Taller Dos"), new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void vaciarLimpiaElFormularioYUnCampoVacioDesactivaFirmar() {
        AperturarOrden a = abrir(AperturarOrden.class, null);
        rellenar(a, "Taller Uno");
        a.demandas.setText("ruido");
        a.telefono.setText("");
        assertFalse(a.btn_firmar.isEnabled());
        a.findViewById(R.id.button_vaciar_formulario).performClick();
        confirmar();
        assertEquals("", a.nombrerazon.getText().toString() + a.cif.getText() + a.direccion.getText() + a.matricula.getText()
                + a.marca.getText() + a.modelo.getText() + a.demandas.getText());
    }

    @Test
    public void sincronizarSinListaDeLicenciasOSinWifiDejaLasOrdenesLocales() throws Exception {
        AperturarOrden a = abrir(AperturarOrden.class, null);
        File local = new File(a.getExternalFilesDir("mis_ordenes"), "ordenes.txt");
        Files.write(local.toPath(), registro("Taller Uno").getBytes(StandardCharsets.UTF_8));
        a.findViewById(R.id.button_sincronizar).performClick();
        confirmar();
        assertEquals("Licencias no encontradas, contacte con el soporte técnico.", mensaje());

        sinWifi(a);
        a.findViewById(R.id.button_sincronizar).performClick();
        confirmar();
        assertEquals("No conectado a la red wifi.", mensaje());
        assertTrue(local.exists());
        assertFalse(new File(SMB, "clicktaller/ordenes.txt").exists());
    }
}
