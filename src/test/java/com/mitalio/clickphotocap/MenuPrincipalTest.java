package com.mitalio.clickphotocap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuPrincipalTest extends Pruebas {

    private MenuPrincipal arrancar() {
        app.getSharedPreferences("servidor", 0).edit().putString("servidor", "localhost").commit();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MenuPrincipal.class, lanzador).setup().get();
    }

    @Test
    public void arrancaConSusBotonesLosPermisosYLaDireccionGuardada() {
        MenuPrincipal menu = arrancar();

        for (int id : new int[]{R.id.button_tickado, R.id.button_recogida_v, R.id.button_foto_orden,
                R.id.button_foto_cliente, R.id.button_foto_vehiculo, R.id.button_encuesta}) {
            assertTrue(((ImageButton) menu.findViewById(id)).getContentDescription().length() > 0);
        }
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        assertEquals("smb://localhost/", menu.CADENACONEXION);
        assertEquals("smb://localhost/" + LICENCIAS, menu.RUTAMANTENIMIENTO);
    }

    @Test
    public void alArrancarLaListaDeLicenciasEnUsoQuedaSinUsoYOtraSeDejaComoEsta() throws Exception {
        escribir(LICENCIAS, "0,17,22");
        arrancar();
        assertEquals("0,", leer(LICENCIAS));

        escribir(LICENCIAS, "3,otro-id,");
        arrancar();
        assertEquals("3,otro-id,", leer(LICENCIAS));
    }

    @Test
    public void permisosDenegadosCierranLaApp() {
        MenuPrincipal menu = arrancar();
        menu.onRequestPermissionsResult(0x457, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(menu.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se han concedido todos los permisos"));
    }

    @Test
    public void cadaBotonAbreSuPantallaYAtrasOSalirVuelvenAlMenu() {
        Object[][] botones = {
                {R.id.button_tickado, Tickado.class, null},
                {R.id.button_recogida_v, AperturarOrden.class, null},
                {R.id.button_foto_orden, MainActivity.class, "OR"},
                {R.id.button_foto_cliente, MainActivity.class, "CLIENTES"},
                {R.id.button_foto_vehiculo, MainActivity.class, "VEHICULOS"},
                {R.id.button_encuesta, Encuesta.class, null},
                {R.id.button_configuracion, Configuracion.class, null}};
        for (Object[] boton : botones) {
            MenuPrincipal menu = arrancar();
            menu.findViewById((Integer) boton[0]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) boton[1]).getName(), intent.getComponent().getClassName());
            assertEquals("smb://localhost/", intent.getStringExtra("CADENACONEXION"));
            assertEquals(boton[2], intent.getStringExtra("destinofotos"));
            assertTrue(menu.isFinishing());

            android.app.Activity pantalla = Robolectric.buildActivity((Class<? extends android.app.Activity>) boton[1], intent).setup().get();
            if (boton[1] == Tickado.class) {
                shadowOf(pantalla).clickMenuItem(R.id.action_salir);
            } else {
                pantalla.onBackPressed();
            }
            assertTrue(pantalla.isFinishing());
            assertEquals(MenuPrincipal.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        }

        MenuPrincipal menu = arrancar();
        shadowOf(menu).clickMenuItem(R.id.action_salir);
        assertTrue(menu.isFinishing());
        for (Intent siguiente; (siguiente = shadowOf(menu).getNextStartedActivity()) != null; ) {
            assertNull(siguiente.getComponent());
        }
    }
}
