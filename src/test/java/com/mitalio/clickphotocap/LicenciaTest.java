package com.mitalio.clickphotocap;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each screen's own licence check, through its button, with lists that give this device no seat.
 */
public class LicenciaTest extends Pruebas {

    private String pulsar(Activity pantalla, Consumer<Activity> boton) throws Exception {
        ShadowDialog.reset();
        boton.accept(pantalla);
        // The time clock's answer comes from a worker thread after its confirmation dialog.
        esperar(() -> mensaje() != null && !mensaje().equals("Confirmar fichaje de tiempos"));
        return mensaje();
    }

    private void rehusa(Function<String, Activity> abrir, Consumer<Activity> boton) throws Exception {
        assertEquals("Licencias no encontradas, contacte con el soporte técnico.", pulsar(abrir.apply(SERVIDOR), boton));

        escribir(LICENCIAS, "0,");
        assertEquals("Sin licencias, contacte con el soporte técnico.", pulsar(abrir.apply(SERVIDOR), boton));

        escribir(LICENCIAS, "1,otro-id,");
        assertEquals("Todas las licencias contratadas están en uso, contacte con el soporte técnico.", pulsar(abrir.apply(SERVIDOR), boton));
        assertEquals("1,otro-id,", leer(LICENCIAS));

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity pantalla = abrir.apply(SERVIDOR);
        assertEquals("No se ha concedido permiso de acceso al estado del telefono", pulsar(pantalla, boton));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(pantalla).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        assertTrue(pulsar(abrir.apply(SIN_SERVIDOR), boton).startsWith("Fallo al conectar con el servidor, "));

        assertEquals(0, new File(SMB, "fotos").list().length);
        for (File f : new File(SMB, "clicktaller").listFiles()) {
            assertTrue(f.getName(), f.getName().equals("AForge.Math64.dll") || f.isDirectory() || f.length() == 0);
        }
        assertEquals(0, new File(SMB, "clicktaller/txt/encuesta.txt").length());
    }

    @Test
    public void fotos() throws Exception {
        rehusa(s -> abrir(s, MainActivity.class, "VEHICULOS"), m -> {
            m.findViewById(R.id.capturar).performClick();
        });
    }

    @Test
    public void fichaje() throws Exception {
        rehusa(s -> abrir(s, Tickado.class, null), t -> {
            ((Tickado) t).codmobra.setText("MO1");
            ((Tickado) t).codoperario.setText("op");
            t.findViewById(R.id.enviar_fichaje).performClick();
            confirmar();
        });
    }

    @Test
    public void sincronizarOrdenes() throws Exception {
        rehusa(s -> abrir(s, AperturarOrden.class, null), a -> {
            ((AperturarOrden) a).crearFichero();
            ((AperturarOrden) a).crearEscribirFichero("nombrerazon\nTaller\n");
            a.findViewById(R.id.button_sincronizar).performClick();
            confirmar();
        });
    }

    @Test
    public void encuesta() throws Exception {
        rehusa(s -> abrir(s, Encuesta.class, null), e -> {
            e.findViewById(R.id.carita2).performClick();
            e.findViewById(R.id.registrar_encuesta).performClick();
        });
    }
}
