package com.mitalio.clickphotocap;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EncuestaTest extends Pruebas {

    @Test
    public void cadaCaraMarcaSuRespuestaYMuestraRegistrarYFinalizar() throws Exception {
        int[][] caras = {{R.id.carita1, R.id.bien}, {R.id.carita2, R.id.regular}, {R.id.carita3, R.id.mal}};
        for (int i = 0; i < caras.length; i++) {
            Encuesta e = abrir(Encuesta.class, null);
            assertEquals(View.GONE, e.findViewById(R.id.registrar_encuesta).getVisibility());
            e.findViewById(caras[i][0]).performClick();
            assertTrue(((RadioButton) e.findViewById(caras[i][1])).isChecked());
            assertEquals(View.VISIBLE, e.findViewById(R.id.registrar_encuesta).getVisibility());
            assertEquals(View.VISIBLE, e.findViewById(R.id.finalizar).getVisibility());
            assertTrue(e.montarCadena(), e.montarCadena().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d," + (i + 1)));
        }
        esperar(() -> new File(SMB, "clicktaller/txt/encuesta.txt").exists());
        assertTrue(new File(SMB, "clicktaller/txt/encuesta.txt").exists());
    }

    @Test
    public void registrarSinListaDeLicenciasOSinWifiLoDiceYNoEscribe() throws Exception {
        Encuesta e = abrir(Encuesta.class, null);
        e.findViewById(R.id.carita1).performClick();
        e.findViewById(R.id.registrar_encuesta).performClick();
        esperar(() -> mensaje() != null);
        assertEquals("Licencias no encontradas, contacte con el soporte técnico.", mensaje());

        ShadowDialog.reset();
        sinWifi(e);
        e.findViewById(R.id.registrar_encuesta).performClick();
        assertEquals("No conectado a la red wifi.", mensaje());
        assertEquals("", leer("clicktaller/txt/encuesta.txt"));
    }

    @Test
    public void finalizarVuelveAlMenu() {
        Encuesta e = abrir(Encuesta.class, null);
        e.findViewById(R.id.finalizar).performClick();
        assertTrue(e.isFinishing());
        assertEquals(MenuPrincipal.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }
}
