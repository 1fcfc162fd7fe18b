/*
 * Sets up the ground the screen tests stand on, as a JUnit base class run under Robolectric.
 * Before each test it clears the SMB shares under SMB_DIR, adds a connected Wi-Fi network and
 * grants READ_PHONE_STATE. Subclasses then open a screen through abrir with a server and a photo
 * destination. They seed or check share files with escribir and leer. They read or accept the
 * latest dialog with mensaje and confirmar, and use esperar to let background work post back to
 * the main thread.
 */
package com.mitalio.clickphotocap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the shares of scripts/servidor-smb.sh (SMB_DIR), emptied before each test,
 * a connected Wi-Fi network and READ_PHONE_STATE granted, screens opened as MenuPrincipal opens
 * them, and the dialogs they show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Pruebas {
    /**
     * Default connection string that the two-argument abrir passes as the CADENACONEXION extra.
     */
    static final String SERVIDOR = "smb://localhost/";
    /** A name that never resolves (.invalid); the tests' jcifs looks names up by DNS only. */
    static final String SIN_SERVIDOR = "smb://sin-servidor.invalid/";
    /**
     * Read once at class load; if SMB_DIR is unset, new File(null) throws NullPointerException and
     * no test in the class can run.
     */
    static final File SMB = new File(System.getenv("SMB_DIR"));
    /**
     * Relative to SMB, like the ruta that escribir and leer take.
     */
    static final String LICENCIAS = "clicktaller/AForge.Math64.dll";

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepararServidorYWifi() {
        vaciar(new File(SMB, "fotos"));
        vaciar(new File(SMB, "clicktaller"));
        // Network id 9 of type TYPE_WIFI, available and CONNECTED, so the screens see a live Wi-Fi
        // connection from their first lifecycle call.
        shadowOf(app.getSystemService(ConnectivityManager.class)).addNetwork(ShadowNetwork.newInstance(9),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Deletes what the last test left on the shares; the share folders and clicktaller/txt stay. */
    private static void vaciar(File carpeta) {
        // listFiles gives null for a missing folder, so the shares must already exist.
        for (File f : carpeta.listFiles()) {
            // Empties a subfolder first, because File.delete fails on a folder that still has
            // entries.
            if (f.isDirectory()) vaciar(f);
            // Any entry named txt is kept at any depth; a folder named txt is still emptied but
            // stays.
            if (!f.getName().equals("txt")) f.delete();
        }
    }

    static void sinWifi(Activity activity) {
        // Drops every network on the shadowed ConnectivityManager, including the one added before
        // the test.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).clearAllNetworks();
    }

    static <T extends Activity> T abrir(Class<T> pantalla, String destinofotos) {
        return abrir(SERVIDOR, pantalla, destinofotos);
    }

    static <T extends Activity> T abrir(String servidor, Class<T> pantalla, String destinofotos) {
        // Both extras are always set, and destinofotos may be null, as the Tickado tests pass it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra("CADENACONEXION", servidor);
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        return Robolectric.buildActivity(pantalla, intent.putExtra("destinofotos", destinofotos)).setup().get();
    }

    /** Writes a file on a share, writable by the server's guest as the workshop's files are. */
    static void escribir(String ruta, String texto) throws Exception {
        File f = new File(SMB, ruta);
        Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
        // The false argument grants write permission to all users, not only the owner.
        f.setWritable(true, false);
    }

    static String leer(String ruta) throws Exception {
        return new String(Files.readAllBytes(new File(SMB, ruta).toPath()), StandardCharsets.UTF_8);
    }

    static String mensaje() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet; otherwise it reads the dialog's standard message
        // TextView.
        return dialogo == null ? null : ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the positive button ("Aceptar", "Si") of the dialog shown last. */
    static void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper before returning, so callers see its
        // effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what background threads post to the main thread until the condition holds (10 s at most). */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // At most 100 rounds of 100 ms, which is 10 s. The condition is checked first, so a
        // condition that already holds returns without idling. A timeout returns silently, so the
        // caller must assert afterwards.
        for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
