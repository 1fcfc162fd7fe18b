package com.mitalio.clickphotocap;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Pruebas {
    private static final String SELLO = "_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.jpg";

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", salida);
        return salida.toByteArray();
    }

    private static MainActivity abrirCon(String destino, int[] ids, String... valores) {
        MainActivity m = abrir(MainActivity.class, destino);
        for (int i = 0; i < ids.length; i++) {
            ((EditText) m.findViewById(ids[i])).setText(valores[i]);
        }
        return m;
    }

    /** The camera app's part: it writes a JPEG to the file the intent names and answers RESULT_OK. */
    private void instalarCamara() throws Exception {
        // FileProvider caches its roots statically, and each Robolectric test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ComponentName camara = new ComponentName("com.camara", "com.camara.Camara");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camara);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camara, filtro);
    }

    private byte[] hacerFotoYEnviarla(MainActivity m) throws Exception {
        instalarCamara();
        m.hacerFoto(null);
        ShadowActivity.IntentForResult pedido = shadowOf(m).getNextStartedActivityForResult();
        Uri salida = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mitalio.clickphotocap.fileprovider", salida.getAuthority());
        byte[] foto = jpeg();
        Files.write(new File(m.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment()).toPath(), foto);
        shadowOf(m).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        esperar(() -> "Imagen guardada correctamente.".equals(mensaje()));
        assertEquals("Imagen guardada correctamente.", mensaje());
        assertEquals(0, m.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
        return foto;
    }

    @Test
    public void sinWifiAlVolverDeLaCamaraLaFotoSeQuedaEnElDispositivo() throws Exception {
        MainActivity m = abrirCon("OR", new int[]{R.id.orden, R.id.anyo, R.id.serie}, "15", "7", "A");
        instalarCamara();
        m.hacerFoto(null);
        ShadowActivity.IntentForResult pedido = shadowOf(m).getNextStartedActivityForResult();
        File foto = new File(m.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ((Uri) pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Files.write(foto.toPath(), jpeg());
        sinWifi(m);
        shadowOf(m).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        esperar(() -> "Error al guardar la imagen.".equals(mensaje()));
        assertEquals("Error al guardar la imagen.", mensaje());
        assertTrue(foto.exists());
    }

    private static File unicoArchivo(String carpeta, String patron) {
        File[] archivos = new File(SMB, carpeta).listFiles();
        assertEquals(1, archivos.length);
        assertTrue(archivos[0].getName(), archivos[0].getName().matches(patron));
        return archivos[0];
    }

    @Test
    public void fotoDeOrdenDeReparacion() throws Exception {
        MainActivity m = abrirCon("OR", new int[]{R.id.orden, R.id.anyo, R.id.serie}, "15", "7", "a");
        byte[] foto = hacerFotoYEnviarla(m);
        assertArrayEquals(foto, Files.readAllBytes(unicoArchivo("fotos/OR/15-7-A", "15-7-A" + SELLO).toPath()));
    }

    @Test
    public void fotoDeVehiculo() throws Exception {
        MainActivity m = abrirCon("VEHICULOS", new int[]{R.id.matricula}, "1234abc");
        byte[] foto = hacerFotoYEnviarla(m);
        assertArrayEquals(foto, Files.readAllBytes(unicoArchivo("fotos/VEHICULOS/1234ABC", "1234ABC" + SELLO).toPath()));
    }

    @Test
    public void fotoDeCliente() throws Exception {
        MainActivity m = abrirCon("CLIENTES", new int[]{R.id.id_cliente}, "42");
        byte[] foto = hacerFotoYEnviarla(m);
        assertArrayEquals(foto, Files.readAllBytes(unicoArchivo("fotos/CLIENTES/42", "cliente_42" + SELLO).toPath()));
    }

    private File imagenDeGaleria(String nombre) throws Exception {
        File imagen = new File(app.getCacheDir(), nombre);
        Files.write(imagen.toPath(), jpeg());
        return imagen;
    }

    private static void enviarDeGaleria(MainActivity m, File imagen) throws InterruptedException {
        m.onActivityResult(m.PICK_IMAGE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagen)));
        esperar(() -> !m.progress.isShowing() && mensaje() != null);
    }

    @Test
    public void unaImagenDeLaGaleriaConservaSuNombreYUnChoqueLeDaNumero() throws Exception {
        MainActivity m = abrirCon("VEHICULOS", new int[]{R.id.matricula}, "1234ABC");
        File imagen = imagenDeGaleria("coche.jpg");
        for (File enviada : new File[]{imagen, imagen, imagen, imagenDeGaleria("mi coche.jpg"), imagenDeGaleria("mi coche.jpg"), imagenDeGaleria("mi coche.jpg")}) {
            enviarDeGaleria(m, enviada);
            assertEquals("Imagen guardada correctamente.", mensaje());
        }
        String[] nombres = new File(SMB, "fotos/VEHICULOS/1234ABC").list();
        Arrays.sort(nombres);
        assertArrayEquals(new String[]{"coche (2).jpg", "coche (3).jpg", "coche.jpg", "mi coche (2).jpg", "mi coche (3).jpg", "mi coche.jpg"}, nombres);
        assertArrayEquals(Files.readAllBytes(imagen.toPath()), Files.readAllBytes(new File(SMB, "fotos/VEHICULOS/1234ABC/coche (3).jpg").toPath()));
    }

    @Test
    public void conLaCasillaDeComprimirSeEnviaLaImagenRecodificada() throws Exception {
        VariablesGlobales.setComprimirimagenes(true);
        try {
            MainActivity m = abrirCon("CLIENTES", new int[]{R.id.id_cliente}, "42");
            File imagen = imagenDeGaleria("grande.jpg");
            byte[] original = Files.readAllBytes(imagen.toPath());
            enviarDeGaleria(m, imagen);
            byte[] enviada = Files.readAllBytes(new File(SMB, "fotos/CLIENTES/42/grande.jpg").toPath());
            assertFalse(Arrays.equals(original, enviada));
            assertArrayEquals(Files.readAllBytes(imagen.toPath()), enviada);
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(enviada, 2));
        } finally {
            VariablesGlobales.setComprimirimagenes(false);
        }
    }

    private static void enviarVarias(MainActivity m, File... imagenes) throws InterruptedException {
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(imagenes[0]));
        for (int i = 1; i < imagenes.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(imagenes[i])));
        }
        Intent datos = new Intent();
        datos.setClipData(clip);
        m.onActivityResult(m.PICK_IMAGE, Activity.RESULT_OK, datos);
        esperar(() -> m.progress.isShowing() && !shadowOf(m.progress).getMessage().toString().startsWith("Enviando"));
    }

    @Test
    public void variasImagenesDeLaGaleria() throws Exception {
        MainActivity m = abrirCon("OR", new int[]{R.id.orden, R.id.anyo, R.id.serie}, "15", "7", "A");
        enviarVarias(m, imagenDeGaleria("a.jpg"), imagenDeGaleria("b.jpg"), imagenDeGaleria("c.jpg"));
        assertEquals(3, m.progress.getProgress());
        assertEquals("Imágenes guardadas correctamente.", shadowOf(m.progress).getMessage().toString());
        String[] nombres = new File(SMB, "fotos/OR/15-7-A").list();
        Arrays.sort(nombres);
        assertArrayEquals(new String[]{"a.jpg", "b.jpg", "c.jpg"}, nombres);
    }

    @Test
    public void sinWifiVariasImagenesCuentanSusErrores() throws Exception {
        MainActivity m = abrirCon("OR", new int[]{R.id.orden, R.id.anyo, R.id.serie}, "15", "7", "A");
        sinWifi(m);
        enviarVarias(m, imagenDeGaleria("a.jpg"), imagenDeGaleria("b.jpg"));
        assertTrue(shadowOf(m.progress).getMessage().toString().endsWith(" 2 imágenes contienen errores."));
    }

    @Test
    public void unNombreDeCarpetaQueSaleDeSuSitioSeRechazaYNoSeEnviaNada() throws Exception {
        instalarCamara();
        for (String nombre : new String[]{"..", "A/B"}) {
            MainActivity m = abrirCon("VEHICULOS", new int[]{R.id.matricula}, nombre);
            m.hacerFoto(null);
            assertEquals("Nombre no válido: " + nombre, mensaje());
            assertNull(shadowOf(m).getNextStartedActivityForResult());
            enviarDeGaleria(m, imagenDeGaleria("coche.jpg"));
            assertEquals("Error al enviar la imagen al servidor, verifica la conexión wifi.", mensaje());
        }
        assertEquals(0, new File(SMB, "fotos").list().length);
    }

    @Test
    public void camposObligatoriosDeCadaModo() {
        MainActivity m = abrirCon("OR", new int[]{R.id.orden, R.id.anyo, R.id.serie}, "15", "7", "");
        assertFalse(m.comprobarEdittextVacios());
        ((EditText) m.findViewById(R.id.serie)).setText("A");
        assertTrue(m.comprobarEdittextVacios());
        assertFalse(abrirCon("VEHICULOS", new int[]{R.id.matricula}, "").comprobarEdittextVacios());
        assertFalse(abrirCon("CLIENTES", new int[]{R.id.id_cliente}, "").comprobarEdittextVacios());
    }

    @Test
    public void losCamposSeGuardanEntreAperturasYSerieYMatriculaEnMayusculas() {
        abrirCon("OR", new int[]{R.id.orden, R.id.anyo, R.id.serie, R.id.matricula, R.id.id_cliente}, "15", "7", "a", "12ab", "42");
        MainActivity otra = abrir(MainActivity.class, "OR");
        String[] valores = new String[5];
        int[] ids = {R.id.orden, R.id.anyo, R.id.serie, R.id.matricula, R.id.id_cliente};
        for (int i = 0; i < ids.length; i++) {
            valores[i] = ((EditText) otra.findViewById(ids[i])).getText().toString();
        }
        assertArrayEquals(new String[]{"15", "7", "A", "12AB", "42"}, valores);
    }

    @Test
    public void elCodigoLeidoRellenaLaOrdenYOtroLaVacia() {
        MainActivity m = abrir(MainActivity.class, "OR");
        m.leerCodigoBarras(null);
        m.handleResult(new Result("15/7/A", null, null, BarcodeFormat.CODE_128));
        assertEquals("Código leido, 15-7-A", ShadowToast.getTextOfLatestToast());
        assertTrue(m.isFinishing());
        Intent reinicio = shadowOf(m).getNextStartedActivity();
        assertEquals("OR", reinicio.getStringExtra("destinofotos"));
        MainActivity nueva = abrir(MainActivity.class, "OR");
        assertEquals("15", ((EditText) nueva.findViewById(R.id.orden)).getText().toString());
        assertEquals("A", ((EditText) nueva.findViewById(R.id.serie)).getText().toString());

        nueva.leerCodigoBarras(null);
        nueva.handleResult(new Result("ABC123", null, null, BarcodeFormat.CODE_128));
        assertEquals("", ((EditText) abrir(MainActivity.class, "OR").findViewById(R.id.orden)).getText().toString());
    }
}
