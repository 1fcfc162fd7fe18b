package com.mitalio.clickphotocap;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of README: MenuPrincipal started as the launcher starts it, with the server
 * name (property servidor, default localhost) saved in the settings; prints what the menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
    @Test
    public void arrancar() {
        RuntimeEnvironment.getApplication().getSharedPreferences("servidor", 0).edit()
                .putString("servidor", System.getProperty("servidor", "localhost")).commit();
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mitalio.clickphotocap");
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class, lanzador).setup().get();
        System.out.println("== " + menu.getClass().getSimpleName() + ": " + menu.getTitle());
        imprimir(menu.findViewById(android.R.id.content), "");
        Menu barra = ((Toolbar) menu.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        for (int i = 0; i < barra.size(); i++) {
            System.out.println("barra de acciones: " + barra.getItem(i).getTitle());
        }
        System.out.println("permisos pedidos: " + Arrays.toString(
                shadowOf(menu).getLastRequestedPermission().requestedPermissions));
        System.out.println("dirección SMB: " + menu.CADENACONEXION);
    }

    private static void imprimir(View vista, String sangria) {
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i), sangria);
            }
        } else if (vista.getVisibility() == View.VISIBLE) {
            CharSequence texto = vista instanceof TextView ? ((TextView) vista).getText() : vista.getContentDescription();
            System.out.println(vista.getClass().getSimpleName() + ": " + texto);
        }
    }
}
