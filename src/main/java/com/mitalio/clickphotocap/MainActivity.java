/*
 * Collects where photos belong, which is a work order (number, year, series), a vehicle plate or a
 * client id as chosen by the "destinofotos" extra, and sends a camera photo or picked gallery
 * images over SMB into a folder under the "CADENACONEXION" extra. Each of the three buttons first
 * checks for a connected Wi-Fi network and then runs verificarPagoMantenimiento, which reads a
 * comma-separated device list on the same share and may append this device to it. Field values are
 * saved to SharedPreferences by text watchers and restored in onCreate, and a scanned
 * "orden/anyo/serie" code fills the order fields and restarts the screen. onActivityResult does
 * the uploads: obtenerStringRuta builds the folder, asignarnombreImagen picks a free name for
 * gallery images, copiar writes the file, and limpiarCarpetaTempFotos removes local files.
 * Single-image uploads run on the UI thread after a one-second pause on a worker thread, while
 * multi-image uploads run wholly on a worker thread.
 */
package com.mitalio.clickphotocap;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.Result;
import com.kosalgeek.android.photoutil.GalleryPhoto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements the scanner's result handler, so handleResult receives the decoded code once
 * leerCodigoBarras has started the camera.
 */
public class MainActivity extends  AppCompatActivity implements  ZXingScannerView.ResultHandler {
        /**
         * Request code for the camera intent, told apart from PICK_IMAGE (33) in onActivityResult.
         */
        static final int REQUEST_TAKE_PHOTO = 1;
        /**
         * Set by hacerFoto before the camera starts and read back in onActivityResult for the file
         * name and local path to upload.
         */
        private File pictureFile = null;
        private EditText orden;
        private EditText anyo;
        private EditText serie;
        private EditText idcliente;
        private EditText matricula;
        private ImageButton btncapturafoto;
        private ImageButton btnabrirgaleria;
        private ImageButton btnescanearcodigo;
        private  ZXingScannerView scannerView;
        /**
         * The app's pictures folder, recorded by getPictureFile so that a successful camera upload
         * can empty it.
         */
        private String picturesFilePath;
        /**
         * Prefix of every SMB path built in obtenerStringRuta; "fotos/" is appended to it
         * directly, so it must end with a separator for that to become a subfolder.
         */
        public  String CADENACONEXION;
        public ProgressDialog progress;
        /**
         * Each field has its own preferences file, and that file's single key is the same string
         * as the file name.
         */
        public static final String OR_CONF = "orden";
        public static final String ANYO_CONF = "anyo";
        public static final String SERIE_CONF = "serie";
        public static final String CLIENTE_CONF = "cliente";
        public static final String MATRICULA_CONF = "matricula";
        /**
         * Request codes for runtime permission prompts; GALLERY_PERMISSION and
         * PHONE_STATE_PERMISSION are the ones passed to requestPermissions here.
         */
        private static final int CAMERA_PERMISSION = 1111;
        private static final int GALLERY_PERMISSION = 1110;
        private static final int PHONE_STATE_PERMISSION = 1112;
        /**
         * One of "OR", "VEHICULOS" or "CLIENTES"; it decides which fields are shown and required,
         * the upload folder, and the photo file name. onCreate overwrites it from the intent.
         */
        public String destinofotos ="OR";
        /**
         * Turns a picked image's content Uri into a file path; a new instance is made for each
         * upload.
         */
        GalleryPhoto galleryPhoto;
        /**
         * Request code for the gallery chooser started by seleccionarImagenes.
         */
        int PICK_IMAGE = 33;

    /**
     * Builds the form for the chosen destination, restores saved field values, and wires the three
     * action buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher_round);
        // Allows network calls on the main thread, which the SMB work in
        // verificarPagoMantenimiento and in the single-image uploads depends on, since both run on
        // the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Gives focus to the layout itself, so that none of the text fields is focused when the
        // screen opens.
        findViewById(R.id.main_layout).requestFocus();

        // Both values come from the launching screen; handleResult restarts with the same intent
        // so they survive a scan.
        CADENACONEXION = getIntent().getStringExtra("CADENACONEXION");
        destinofotos = getIntent().getStringExtra("destinofotos");

        // Exactly one of the three blocks below applies. INVISIBLE hides a group but keeps its
        // space, and a value matching none of them leaves the layout's own visibility untouched.
        if (destinofotos.equals("OR")){
            findViewById(R.id.texto_orden).setVisibility(View.VISIBLE);
            findViewById(R.id.texto_cliente).setVisibility(View.INVISIBLE);
            findViewById(R.id.texto_matricula).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_text_ordenes).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_ordenes).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_text_matricula).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_matricula).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_cliente).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_text_cliente).setVisibility(View.INVISIBLE);

        }

        if (destinofotos.equals("VEHICULOS")){
            findViewById(R.id.texto_orden).setVisibility(View.INVISIBLE);
            findViewById(R.id.texto_cliente).setVisibility(View.INVISIBLE);
            findViewById(R.id.texto_matricula).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_text_ordenes).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_ordenes).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_text_matricula).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_matricula).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_cliente).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_text_cliente).setVisibility(View.INVISIBLE);
        }

        if (destinofotos.equals("CLIENTES")){
            findViewById(R.id.texto_orden).setVisibility(View.INVISIBLE);
            findViewById(R.id.texto_cliente).setVisibility(View.VISIBLE);
            findViewById(R.id.texto_matricula).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_matricula).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_text_matricula).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_text_ordenes).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_ordenes).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_cliente).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_text_cliente).setVisibility(View.VISIBLE);
        }

        // The watcher is added before the saved value is restored, so the restoring setText fires
        // onTextChanged and writes the same value back. The same pattern repeats for every field
        // below.
        final SharedPreferences ordenconf = getSharedPreferences(OR_CONF,Context.MODE_PRIVATE);
        orden=findViewById(R.id.orden);
        this.orden.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each change stores the whole current text under the field's key, so the
                // preferences always hold the latest value, including an empty one.
                SharedPreferences.Editor miEditor = ordenconf.edit();
                miEditor.putString(OR_CONF, orden.getText().toString());
                miEditor.apply();
                miEditor.commit();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        String ordenrecuperada = ordenconf.getString(OR_CONF, "");
        orden.setText(ordenrecuperada, TextView.BufferType.EDITABLE);

        final SharedPreferences anyoconf = getSharedPreferences(ANYO_CONF,Context.MODE_PRIVATE);
        anyo=findViewById(R.id.anyo);
        anyo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                SharedPreferences.Editor miEditor = anyoconf.edit();
                miEditor.putString(ANYO_CONF, anyo.getText().toString());
                miEditor.apply();
                miEditor.commit();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        String annorecuperado = anyoconf.getString(ANYO_CONF, "");
        anyo.setText(annorecuperado, TextView.BufferType.EDITABLE);

        final SharedPreferences serieconf = getSharedPreferences(SERIE_CONF,Context.MODE_PRIVATE);
        serie=findViewById(R.id.serie);
        serie.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                SharedPreferences.Editor miEditor = serieconf.edit();
                miEditor.putString(SERIE_CONF, serie.getText().toString());
                miEditor.apply();
                miEditor.commit();
            }
            // Upper-cases the series. Calling setText here runs the watchers again, and on that
            // second pass the text is already upper case, so the recursion stops and the
            // upper-case value is saved. Typing "a" ends as "A".
            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (!str.equals(str.toUpperCase())) {
                    str = str.toUpperCase();
                    serie.setText(str);
                }
                // setText puts the cursor back at the start, so it is moved to the end to let
                // typing continue in order.
                serie.setSelection(serie.getText().length());
            }
        });
        String serierecuperada = serieconf.getString(SERIE_CONF, "");
        serie.setText(serierecuperada, TextView.BufferType.EDITABLE);

        final SharedPreferences clienteconf = getSharedPreferences(CLIENTE_CONF,Context.MODE_PRIVATE);
        idcliente=findViewById(R.id.id_cliente);
        idcliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                SharedPreferences.Editor miEditor = clienteconf.edit();
                miEditor.putString(CLIENTE_CONF, idcliente.getText().toString());
                miEditor.apply();
                miEditor.commit();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        String clienterecuperado = clienteconf.getString(CLIENTE_CONF, "");
        idcliente.setText(clienterecuperado, TextView.BufferType.EDITABLE);

        final SharedPreferences matriculaconf = getSharedPreferences(MATRICULA_CONF,Context.MODE_PRIVATE);
        matricula=findViewById(R.id.matricula);
        matricula.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                SharedPreferences.Editor miEditor = matriculaconf.edit();
                miEditor.putString(MATRICULA_CONF, matricula.getText().toString());
                miEditor.apply();
                miEditor.commit();
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Same upper-casing and cursor handling as the series field, applied to the plate,
                // for example "1234abc" becomes "1234ABC".
                String str = editable.toString();
                if (!str.equals(str.toUpperCase())) {
                    str = str.toUpperCase();
                    matricula.setText(str);
                }
                matricula.setSelection(matricula.getText().length());
            }
        });
        String matricularecuperada = matriculaconf.getString(MATRICULA_CONF, "");
        matricula.setText(matricularecuperada, TextView.BufferType.EDITABLE);

        // The scan button requires Wi-Fi and a passing license check before the scanner opens;
        // otherwise an alert shows the reason.
        btnescanearcodigo=findViewById(R.id.leercodigo);
        btnescanearcodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(verificarWifi()) {
                    Errores  errores = verificarPagoMantenimiento();
                    if (errores.getSinerrores()==true) {
                        leerCodigoBarras(view);
                    }else {
                        mensajeAlerta("Error", errores.getDescripcion());
                    }
                }else {
                    mensajeAlerta("Error", mensajeNoConectado());
                }
            }
        });

        // The gallery button has the same checks as the scan button; verGaleria may then still
        // stop to ask for storage permission.
        btnabrirgaleria=findViewById(R.id.imageButton);
        btnabrirgaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (verificarWifi()) {
                    Errores errores =verificarPagoMantenimiento();
                    if(errores.getSinerrores()==true) {
                        verGaleria(view);
                    }else {
                        mensajeAlerta("Error", errores.getDescripcion());
                    }
                }else {
                    mensajeAlerta("Error", mensajeNoConectado());
                }
            }
        });

        // The photo button also requires the fields of the current destination to be filled,
        // because they name both the folder and the file.
        btncapturafoto=findViewById(R.id.capturar);
        btncapturafoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (verificarWifi()) {
                    Errores errores = verificarPagoMantenimiento();
                    if(errores.getSinerrores()==true) {
                        if (comprobarEdittextVacios()) {
                            hacerFoto(view);
                        } else {
                            mensajeAlerta("Error", "Debe rellenar todos los campos");
                        }
                    }else{
                        mensajeAlerta("Error", errores.getDescripcion());
                    }

                }else {
                    mensajeAlerta("Error", mensajeNoConectado());
                }
            }
        });
            }

    /**
     * Returns true only when every field required by destinofotos is non-empty: orden, anyo and
     * serie for "OR", the plate for "VEHICULOS", the client id for "CLIENTES". The text is not
     * trimmed, so a field holding only spaces counts as filled. Example: "OR" with orden "15" and
     * anyo "" gives false.
     */
    public boolean comprobarEdittextVacios(){
        if (destinofotos.equals("OR") && !orden.getText().toString().equals("") && !anyo.getText().toString().equals("") && !serie.getText().toString().equals("")){
            return true;
        }else
        if (destinofotos.equals("VEHICULOS") && !matricula.getText().toString().equals("")){
            return true;
        }else
        if (destinofotos.equals("CLIENTES") && !idcliente.getText().toString().equals("")){
            return true;
        }
        else
        return false;
    }

        //CREAR MENU CON OPCIÓN PARA VOLVER A LA PANTALLA PRINCIPAL
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu holding action_salir, which returns to the main menu.
        getMenuInflater().inflate(R.menu.main_activity_actions,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_salir goes through onBackPressed, so the menu item and the back key leave the
        // screen the same way.
        switch (item.getItemId()){
            case R.id.action_salir:
                onBackPressed();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the default back behaviour: this screen is finished and MenuPrincipal is started
     * fresh rather than resumed from the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent inicio = new Intent(this,MenuPrincipal.class);
        startActivity(inicio);
    }

    //LA CÁMARA DEL ESCÁNER SE LIBERA AL CERRAR LA PANTALLA, TAMBIÉN SI SE SALE MIENTRAS ESCANEA
    @Override
    protected void onDestroy() {
        // scannerView exists only after leerCodigoBarras has run, hence the null check.
        if (scannerView != null) {
            scannerView.stopCamera();
        }
        super.onDestroy();
    }

    //CONSTRUCCIÓN DE LAS CADENAS PERSONALIZADAS PARA CREAR LAS CARPETAS Y GUARDAR LAS FOTOS EN LA RUTA CORRESPONDIENTE
    public String obtenerStringRuta(String destino){
        String nombreruta="" , nombreruta2 = "" , nombreruta3 ="";
        if (destino.equals("OR")){
            nombreruta = CADENACONEXION + "fotos/" + destinofotos + "/" + nombreCarpeta(orden.getText().toString().trim() + "-" + anyo.getText().toString().trim() + "-" + serie.getText().toString().toUpperCase().trim())+"/";
        }
        if (destino.equals("VEHICULOS")){
            nombreruta2 = CADENACONEXION + "fotos/" + destinofotos + "/" + nombreCarpeta(matricula.getText().toString().trim())+"/";
        }else{
            nombreruta2 = nombreruta;
        }
        if (destino.equals("CLIENTES")){
            nombreruta3 = CADENACONEXION + "fotos/" + destinofotos + "/" + nombreCarpeta(idcliente.getText().toString().trim())+"/";
        }else{
            nombreruta3 = nombreruta2;
        }
        // Overrides every branch above; verificarPagoMantenimiento uses this fixed file on the
        // share as the device list.
        if (destino.equals("MANTENIMIENTO")){
            nombreruta3 = CADENACONEXION + "clicktaller/AForge.Math64.dll";
        }
        return nombreruta3 ;
    }

    /**
     * Keeps a user-typed value to one path segment by rejecting ".", ".." and any slash or
     * backslash with IllegalArgumentException; other values, the empty string included, are
     * returned unchanged. getNombreImagen uses it for file names too.
     */
    private String nombreCarpeta(String nombre) {
        if (nombre.equals(".") || nombre.equals("..") || nombre.contains("/") || nombre.contains("\\")) {
            throw new IllegalArgumentException("Nombre no válido: " + nombre);
        }
        return nombre;
    }

        //CAPTURAR FOTO CON LA CAMARA
    public void hacerFoto(View view){
        try {
            // Asks the system for any app that can take a picture; the photo is written to the Uri
            // passed as EXTRA_OUTPUT instead of being returned in the result.
            Intent tomarfoto = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            //Se asegura de que se encuentre alguna actividad de cámara disponible:
            if( tomarfoto.resolveActivity(getPackageManager()) != null ){
                try{
                    //crea el fichero donde se guardará la foto
                    pictureFile = getPictureFile();
                    //si si podemos crear el file comenzamos la captura de la foto:
                    if (pictureFile != null) {
                        //indicamos la ruta donde guardará la foto:
                        tomarfoto.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this, "com.mitalio.clickphotocap.fileprovider", pictureFile));
                        // The result arrives in onActivityResult under REQUEST_TAKE_PHOTO, where
                        // pictureFile is uploaded.
                        startActivityForResult(tomarfoto, REQUEST_TAKE_PHOTO);
                        onPause();
                    }

                    //si no podemos crear el fichero lo notificamos con un mensaje de alerta:
                }catch( IOException e ){
                    // Reached only by an IOException from getPictureFile.
                    mensajeAlerta("Error","Error guardando la imagen en el servidor.");
                }
            }
        }catch (Exception err){
            // Catches everything else, for example the IllegalArgumentException that nombreCarpeta
            // throws through getNombreImagen for a name like "..", and shows its message.
            mensajeAlerta("Error capturando la imagen",err.getMessage());
        }
    }

        //VER IMAGENES DE LA GALERÍA DEL OBJETO
    public void verGaleria(View view) {
        // When permission is missing, it is requested and nothing opens; after it is granted the
        // gallery opens on a later tap.
        if(consultarPermisoGaleria()) {
            seleccionarImagenes();
        }
    }

    /**
     * Opens a chooser for any image type with multiple selection allowed; onActivityResult under
     * PICK_IMAGE handles a single Uri and a clip of several alike.
     */
    public void seleccionarImagenes(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selección de imágenes"),PICK_IMAGE);
    }

    /**
     * Returns the first counter whose name is not in listadodenombres, starting from the picked
     * name. The counter goes up on each match and the method recurses with the new name; break
     * stops the outer loop once the deeper call returns. Example: list {"foto.jpg", "foto
     * (2).jpg"} and "foto.jpg" give 3, so the caller writes "foto (3).jpg". The base and extension
     * split at the first dot, the same way callers build the name, and a name with no dot makes
     * substring throw into the caller's catch.
     */
    public int asignarnombreImagen(String [] listadodenombres, String nombreimagen, int numero){
        for  (int i=0 ; i < listadodenombres.length; i++) {
            if (listadodenombres[i].equals(nombreimagen)) {
                numero++;
                // The first call has the name as picked, which may hold spaces of its own. Later
                // calls have the name made here, whose last " (n)" is replaced rather than stacked,
                // so each try is the name that the caller builds from the same counter.
                if (numero == 2)
                    nombreimagen = nombreimagen.substring(0, nombreimagen.indexOf(".")) + " (" + numero + ")" + nombreimagen.substring(nombreimagen.indexOf("."));
                else
                    nombreimagen = nombreimagen.substring(0, nombreimagen.lastIndexOf(" (")) + " (" + numero + ")" + nombreimagen.substring(nombreimagen.indexOf("."));
                numero = asignarnombreImagen(listadodenombres, nombreimagen, numero);
                break;
            }
        }
        // Stays 1 when the given name is absent; callers only ask after finding that the name
        // exists.
        return numero;
    }

        //CAPTURAR IMAGENES DE LA GALERIA O LA CÁMARA Y GUARDARLAS EN LA RUTA DEL SERVIDOR CON SU NOMBRE E INFORMAR DE LAS ACCIONES DURANTE EL PROCESO
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, final Intent data){

        // A new dialog for every result, kept in the progress field so that the worker threads and
        // posted Runnables below can update and dismiss it. For a cancelled result it is created
        // but never shown.
        progress = new ProgressDialog(this);

        // A single picked image arrives in getData(), and several arrive in getClipData() with
        // getData() null.
        if ((requestCode== PICK_IMAGE) && (resultCode==RESULT_OK)) {
            // Single-image path: the spinner is shown first, then a worker waits one second and
            // posts the upload to the UI thread, giving the dialog time to appear before the
            // blocking SMB work begins.
            if (data.getData() != null) {
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                progress.setMessage("Enviando imagen al servidor");
                progress.setProgress(0);
                progress.setMax(1);
                progress.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    boolean copiada = true;
                                    galleryPhoto = new GalleryPhoto(getApplicationContext());
                                    galleryPhoto.setPhotoUri(data.getData());
                                    // The file name is the text after the last slash of the
                                    // resolved path.
                                    String picturePath = galleryPhoto.getPath();
                                    String nombrearchivogaleria = (picturePath.substring(picturePath.lastIndexOf("/") + 1));
                                    SmbFile smbcarpeta;

                                    String mensaje = "";

                                    try {
                                        // The folder comes from the field values at upload time,
                                        // not at the time the images were picked; a name rejected
                                        // by nombreCarpeta ends in the catch below.
                                        String ruta = obtenerStringRuta(destinofotos);
                                        smbcarpeta = new SmbFile(ruta);

                                        // mkdirs creates any missing parent folders as well.
                                        if (!smbcarpeta.exists()) {
                                            smbcarpeta.mkdirs();
                                        }

                                        SmbFile smbFileDest = new SmbFile(ruta + nombrearchivogaleria);

                                        // On a clash the current folder listing decides the
                                        // counter. Example: with "IMG_1.jpg" and "IMG_1 (2).jpg"
                                        // present, the image is stored as "IMG_1 (3).jpg".
                                        if (smbFileDest.exists()) {
                                            String[] listadodenombres = smbcarpeta.list();
                                            int numero = 1;
                                            numero = asignarnombreImagen(listadodenombres, nombrearchivogaleria, numero);
                                            String nombre = nombrearchivogaleria.substring(0, nombrearchivogaleria.indexOf(".")) + " (" + numero + ")" + nombrearchivogaleria.substring(nombrearchivogaleria.indexOf("."));
                                            smbFileDest = new SmbFile(ruta + nombre);
                                            smbFileDest.createNewFile();
                                        } else {
                                            smbFileDest.createNewFile();
                                        }
                                        // copiar returns false when Wi-Fi has dropped or the write
                                        // fails; errors while opening the streams are thrown into
                                        // the catch instead.
                                        copiada = copiar(smbFileDest, picturePath);

                                        if (copiada == true) {
                                            mensaje = "Imagen guardada correctamente.";
                                        } else {
                                            mensaje = "Error al guardar la imagen.";
                                        }

                                        // limpiarCarpetaTempFotos only empties directories, so
                                        // given this file path it leaves the picked image in
                                        // place.
                                        limpiarCarpetaTempFotos(picturePath);

                                    } catch (Exception e) {
                                        mensaje = "Error al enviar la imagen al servidor, verifica la conexión wifi.";
                                    }

                                    try {
                                        Thread.sleep(1250);
                                    } catch (InterruptedException e) {

                                    }
                                    // Dismisses the spinner and reports the outcome in an alert
                                    // that must be acknowledged.
                                    progress.dismiss();
                                    mensajeAlerta("", mensaje);
                                }});
                        } catch (
                                Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }else {
                // Dismissing a dialog that was never shown has no effect; it is then set up as a
                // bar whose maximum is the number of picked images, so 3 images give a scale of 0
                // to 3.
                progress.dismiss();
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setMessage("Enviando imágenes ");
                progress.setProgress(0);
                progress.setMax(data.getClipData().getItemCount());
                progress.setCancelable(false);
                progress.show();

                // onActivityResult already runs on the UI thread, so this Runnable runs at once
                // and only starts the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The multi-image upload runs entirely on this background thread and
                        // updates the dialog through the UI thread. The dialog is never dismissed
                        // here. At the end it only becomes closable by touching outside it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    boolean copiada = false;
                                    galleryPhoto = new GalleryPhoto(getApplicationContext());
                                    String nombrearchivogaleria;
                                    // The folder is computed once for all images, so every image
                                    // of one pick lands in the same folder.
                                    String ruta = obtenerStringRuta(destinofotos);
                                    SmbFile smbcarpeta;
                                    String mensaje = "";
                                    int contador = 0;
                                    boolean algunerror=false;
                                    int errores =0;

                                    try {
                                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                            galleryPhoto.setPhotoUri(data.getClipData().getItemAt(i).getUri());
                                            String picturePath = galleryPhoto.getPath();
                                            nombrearchivogaleria = (picturePath.substring(picturePath.lastIndexOf("/") + 1));
                                            // The folder check repeats for each image, so a folder
                                            // removed during the loop is created again.
                                            smbcarpeta = new SmbFile(ruta);
                                            if (!smbcarpeta.exists()) {
                                                smbcarpeta.mkdirs();
                                            }
                                            SmbFile smbFileDest = new SmbFile(ruta + nombrearchivogaleria);

                                            // The listing is taken fresh for each image, so an
                                            // earlier image of the same batch counts: two picked
                                            // files both named "a.jpg" are stored as "a.jpg" and
                                            // "a (2).jpg".
                                            if (smbFileDest.exists()) {
                                                String[] listadodenombres = smbcarpeta.list();
                                                int numero = 1;
                                                numero = asignarnombreImagen(listadodenombres, nombrearchivogaleria, numero);
                                                String nombre = nombrearchivogaleria.substring(0, nombrearchivogaleria.indexOf(".")) + " (" + numero + ")" + nombrearchivogaleria.substring(nombrearchivogaleria.indexOf("."));
                                                smbFileDest = new SmbFile(ruta + nombre);
                                                smbFileDest.createNewFile();
                                            } else {
                                                smbFileDest.createNewFile();
                                            }
                                            // copiada only reflects the last image. algunerror and
                                            // errores record whether any earlier copy failed.
                                            copiada = copiar(smbFileDest, picturePath);
                                            // contador counts attempts, successful or not, so the
                                            // bar always reaches the total; errores counts only
                                            // failures. Example: 5 images with 2 failed copies end
                                            // at 5 of 5 with "2 imágenes contienen errores".
                                            if (copiada == true) {
                                                contador++;
                                            } else {
                                                contador++;
                                                errores++;
                                                algunerror = true;
                                            }
                                            // A final copy is needed because the posted Runnable
                                            // captures the value, and contador keeps changing.
                                            final int enviadas = contador;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setMessage("Enviando imagen " + enviadas + " de " + data.getClipData().getItemCount());
                                                    progress.setProgress(enviadas);
                                                }
                                            });

                                            // As in the single-image path, a file path is passed,
                                            // which this method does not delete.
                                            limpiarCarpetaTempFotos(picturePath);
                                        }

                                        // Success is reported only when the last copy worked and
                                        // no earlier copy failed.
                                        if (copiada == true && algunerror == false) {
                                            mensaje = "Imágenes guardadas correctamente.";
                                        } else {
                                            mensaje = "Error de conexión enviando imágenes, no se han podido enviar todas las imágenes, reviselas. "+errores+" imágenes contienen errores.";
                                        }
                                    } catch (Exception e) {
                                        // An exception stops the loop; errores holds only failures
                                        // before it, so after 2 good copies a throw on the third
                                        // reports 0.
                                        mensaje = "Error de conexión enviando imágenes, no se han podido enviar todas las imágenes, reviselas. " +errores+" imágenes contienen errores.";
                                    }

                                    try {
                                        Thread.sleep(1250);
                                    } catch (InterruptedException e) {

                                    }
                                    // The outcome is written into the progress dialog itself
                                    // rather than shown in a separate alert.
                                    final String mensajeFinal = mensaje;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.setMessage(mensajeFinal);
                                            progress.setCanceledOnTouchOutside(true);
                                        }
                                    });

                                } catch (Exception e) {
                                    // Covers failures outside the inner try, such as
                                    // obtenerStringRuta rejecting a field value through
                                    // nombreCarpeta.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.setMessage("Error enviando imágenes al servidor.");
                                            progress.setCanceledOnTouchOutside(true);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }});
            }
        }

        // Camera path: same spinner and one-second pause as a single gallery image, then the
        // upload runs on the UI thread.
        if(requestCode== REQUEST_TAKE_PHOTO && resultCode == RESULT_OK){
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(false);
            progress.setMessage("Enviando imagen al servidor");
            progress.setProgress(0);
            progress.setMax(1);
            progress.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean copiada=true;
                                SmbFile smbcarpeta;
                                String mensaje="";

                                try {
                                    String ruta = obtenerStringRuta(destinofotos) ;
                                    smbcarpeta = new SmbFile(ruta);
                                    if (!smbcarpeta.exists()) {
                                        smbcarpeta.mkdirs();
                                    }
                                    // The server file keeps the local name, for example "15-7-A_"
                                    // followed by the seconds-level timestamp and ".jpg", so there
                                    // is no clash check here.
                                    SmbFile smbFileDest = new SmbFile(ruta+pictureFile.getName());
                                    smbFileDest.createNewFile();
                                    copiada = copiar(smbFileDest,pictureFile.getAbsolutePath());

                                    if (copiada==true){
                                        mensaje="Imagen guardada correctamente.";
                                    }else{
                                        mensaje="Error al guardar la imagen.";
                                    }

                                    // picturesFilePath is the app's pictures folder, so every file
                                    // in it is deleted, including the photo just sent. A photo that
                                    // was not stored on the server is kept.
                                    if (copiada==true){
                                        limpiarCarpetaTempFotos(picturesFilePath);
                                    }
                                } catch (Exception e) {
                                    // On any exception the local folder is not cleared, so the
                                    // photo stays on the device.
                                    mensaje="Error de conexión con el wifi al enviar la imagen al servidor.";
                                }

                                try {
                                    Thread.sleep(1250);
                                } catch (InterruptedException e) {

                                }
                                progress.dismiss();
                                mensajeAlerta("",mensaje);
                            }});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Below API 23 the permission is granted at install and this returns true. Otherwise, if it is
     * missing, it is requested and false is returned right away, so the caller does nothing this
     * time.
     */
    public boolean consultarPermisoGaleria() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_PERMISSION);
            return false;
        }

        return true;
    }


        //VERIFICAR CONEXION WIFI
    public boolean verificarWifi(){
        // Checks every network of Wi-Fi type and ORs their connected states, so one connected
        // Wi-Fi network is enough and mobile data alone gives false.
        boolean haywifi = false;
        ConnectivityManager connmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] redes = connmanager.getAllNetworks();
        for(int i=0 ; i < redes.length; i++){
            NetworkInfo infored = connmanager.getNetworkInfo(redes[i]);
            if (infored.getType() == ConnectivityManager.TYPE_WIFI){
                haywifi= haywifi | infored.isConnected();
            }
        }
        return haywifi;
    }

    //FUNCIÓN PARA COMPRIMIR IMAGENES ANTES DE ENVIARLAS DESDE LA APP AL SERVIDOR
    public void comprimir(String ruta) {

        // Rewrites the file in place as JPEG at quality 85. An inSampleSize of 0 is treated as 1,
        // so the image keeps its full resolution. The name is kept, so a PNG source would end up
        // holding JPEG data.
        File outFile = new File(ruta);

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inSampleSize = 0;
            Bitmap bitmap = BitmapFactory.decodeFile(ruta, options);
            // An image that cannot be decoded is left as it is, and is sent uncompressed.
            if (bitmap == null) {
                return;
            }

            // Opening the stream empties the file before compress writes it; try-with-resources
            // closes the stream.
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
            }

        } catch (Exception e) {
            // Failures are only logged, and copiar goes on to send whatever the file then holds.
            e.printStackTrace();

        }
    }

    //FUNCIÓN PARA ENVIAR LA IMAGEN AL SERVIDOR, COMPRIMIÉNDOLA ANTES SI ESTÁ ACTIVADO EN LA CONFIGURACIÓN
    public boolean copiar(SmbFile rutaD, String rutaOrigen) throws Exception {
        // Returns false without touching the file when no Wi-Fi is connected. When
        // VariablesGlobales.comprimirimagenes is set, the source file itself is compressed first,
        // so a picked gallery image is changed on the device as well.
        if (verificarWifi()) {
            if (VariablesGlobales.comprimirimagenes) {
                comprimir(rutaOrigen);
            }

            // If the SMB output cannot be opened, the input is closed and the exception is thrown
            // again, and the callers report a connection error.
            InputStream ficheroRecibido = new FileInputStream(rutaOrigen);
            OutputStream salida;
            try {
                salida = new SmbFileOutputStream(rutaD);
            } catch (Exception e) {
                ficheroRecibido.close();
                throw e;
            }
            // Each read moves up to 2 MiB (2,097,152 bytes), so most photos go in one or two
            // writes.
            byte[] buffer = new byte[1024 * 1024 * 2];
            int longitud;

            try{
                while ((longitud = ficheroRecibido.read(buffer)) != -1) {
                    synchronized (buffer) {
                        salida.write(buffer, 0, longitud);
                    }
                }
            } catch (Exception e) {
                // A read or write failure returns false; finally still closes both streams, and an
                // exception from close would propagate to the caller.
                return false;
            } finally {
                ficheroRecibido.close();
                salida.close();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Base of the photo file name: order as "orden-anyo-SERIE", the plate as typed, or "cliente_"
     * plus the id, each checked by nombreCarpeta. Any other destination gets a timestamp alone.
     * Example: "VEHICULOS" with "1234ABC" gives "1234ABC".
     */
    private String getNombreImagen() {
        if (destinofotos.equals("OR")){
            return nombreCarpeta(orden.getText().toString().trim() + "-" + anyo.getText().toString().trim() + "-" + serie.getText().toString().toUpperCase().trim());
        }else
        if (destinofotos.equals("VEHICULOS")){
            return nombreCarpeta(matricula.getText().toString().trim());
        }else
       if (destinofotos.equals("CLIENTES")){
           return  "cliente_" + nombreCarpeta(idcliente.getText().toString().trim());
       }else{
            String nombreimagen = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date());
            return nombreimagen;
        }
    }

    //NOMBRAR FICHERO IMAGEN
    private File getPictureFile() throws IOException {
        // The timestamp has one-second resolution, so two photos of the same item within one
        // second would share a name.
        String nombreimagen = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date());
        String concatenado = getNombreImagen();
        String imageFileName = concatenado +"_"+ nombreimagen;
        // Also records the folder in picturesFilePath as a side effect, which the camera branch of
        // onActivityResult empties after a successful upload. The file itself is not created here;
        // the camera app writes it.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir.toString() + "/" + imageFileName + ".jpg");
        picturesFilePath = storageDir.toString();
        return image;
    }

    /**
     * The alert cannot be dismissed by back or an outside touch; its "Aceptar" button closes it,
     * since AlertDialog buttons dismiss by default even with the empty listener.
     */
    public void mensajeAlerta(String titulo, String mensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setMessage(mensaje).setCancelable(false).setTitle(titulo);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes each entry directly inside a directory, ignoring failures; subfolders with content
     * are not removed. A path that is not an existing directory does nothing.
     */
    private void limpiarCarpetaTempFotos(String ruta) {
        File carpeta = new File(ruta);
        if (carpeta.isDirectory())
        {
            String[] archivos = carpeta.list();
            for (int i = 0; i < archivos.length; i++)
            {
                new File(carpeta, archivos[i]).delete();
            }
        }
    }

    /**
     * Starts as success and returns a failure with a message at the first check that fails. The
     * share file's first line is read as "max,id1,id2,...": the first field is the licence count
     * and the rest are device ids (ANDROID_ID). This device passes if its id is among them, or is
     * added when free slots remain. Run before every action, so the device list on the share is
     * read on each tap.
     */
    public Errores verificarPagoMantenimiento() {
        Errores errores = new Errores(true, "");

        try {
            String ruta = obtenerStringRuta("MANTENIMIENTO");
            SmbFile smbfichero = new SmbFile(ruta);
            if (smbfichero.exists() == false) {
                errores.setSinerrores(false);
                errores.setDescripcion("Licencias no encontradas, contacte con el soporte técnico.");
                return errores;
            }else{
                // Without READ_PHONE_STATE the permission is requested and this attempt fails; the
                // next tap checks again once it is granted.
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE }, PHONE_STATE_PERMISSION);
                    errores.setSinerrores(false);
                    errores.setDescripcion("No se ha concedido permiso de acceso al estado del telefono");
                    return errores;
                } else {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new SmbFileInputStream(smbfichero)))) {

                        // Only the first line is read, and an empty file gives null here, which
                        // the outer catch reports as a server failure.
                        String contenidofichero = reader.readLine();
                        String lineas[] = contenidofichero.split(",");
                        int licmax = 0;
                        // limite counts the ids after the first field. split drops trailing empty
                        // strings, so "2,aaa,bbb," gives ["2","aaa","bbb"] and limite 2.
                        int limite = lineas.length - 1;
                        // A non-numeric first field leaves licmax at 0, which leads to "Sin
                        // licencias".
                        if (esNumero(lineas[0]) == true) {
                            licmax = Integer.parseInt(lineas[0]);
                        }
                        boolean terminal = false;
                        if (licmax > 0) {
                            // All slots are taken: only the first licmax ids are compared. With
                            // "2,aaa,bbb," the id "bbb" passes and "ccc" is rejected.
                            if (licmax <= limite) {
                                for (int i = 1; i <= licmax; i++) {
                                    if (lineas[i].equals(android_id)) {
                                        terminal = true;
                                        break;
                                    }
                                }
                                if (terminal == false) {
                                    errores.setSinerrores(false);
                                    errores.setDescripcion("Todas las licencias contratadas están en uso, contacte con el soporte técnico.");
                                    return errores;
                                }
                            } else {
                                // Free slots remain, so every listed id is compared and an unknown
                                // device falls through to registration.
                                for (int i = 1; i <= limite; i++) {
                                    if (lineas[i].equals(android_id)) {
                                        terminal = true;
                                        break;
                                    }
                                }
                            }
                            if (terminal == false) {
                                // Writes back the first line with the id and a comma appended, so
                                // "3,aaa," becomes "3,aaa,ccc,". The line is expected to end in a
                                // comma, and any further lines of the file are not written back.
                                try (BufferedWriter bw2 = new BufferedWriter(new OutputStreamWriter(new SmbFileOutputStream(smbfichero)))) {
                                    contenidofichero = contenidofichero + android_id + ",";
                                    bw2.write(contenidofichero, 0, contenidofichero.length());
                                    bw2.close();
                                } catch (Exception e) {
                                    errores.setSinerrores(false);
                                    errores.setDescripcion("Error al registrar la licencia, contacte con el soporte técnico.");
                                    return errores;
                                }
                            }
                        } else {
                            errores.setSinerrores(false);
                            errores.setDescripcion("Sin licencias, contacte con el soporte técnico.");
                            return errores;
                        }

                    }
                }
            }
        }catch (Exception e) {
            // Any exception, including SMB connection errors and the null first line, ends here
            // with the same server message.
            errores.setSinerrores(false);
            errores.setDescripcion("Fallo al conectar con el servidor, verifica el nombre del servidor y que la cuenta de invitado del servidor está habilitada o desactiva y vuelve a activar la conexión wifi.");
            return errores;
        }
        return errores;
    }

    /**
     * True when Integer.parseInt accepts the text; null, empty, decimals and values beyond int
     * range give false. Negative numbers pass, and such a licmax then fails the "licmax > 0" test.
     */
    public static boolean esNumero(String cadena) {
        boolean resultado;
        try {
            Integer.parseInt(cadena);
            resultado = true;
        } catch (NumberFormatException excepcion) {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Replaces the whole screen with the scanner view; the form comes back only through the
     * restart in handleResult.
     */
    public void leerCodigoBarras(View view) {
        scannerView = new ZXingScannerView(getApplicationContext());
        setContentView(scannerView);
        scannerView.setResultHandler(MainActivity.this);
        scannerView.startCamera();
    }

    /**
     * Expects a code of the form "orden/anyo/serie", for example "15/7/A". Setting the fields
     * saves them to preferences through the watchers. The activity is then restarted with the same
     * intent, which keeps both extras, so the new instance restores the values in place of the
     * scanner view. The camera is stopped first, so the new instance finds it free.
     */
    @Override
    public void handleResult(Result result) {
        scannerView.stopCamera();
        // Splitting "15/7/A" gives three parts, while "15/7" gives two and takes the invalid
        // branch.
        String [] valores = result.getText().split("/");

        // Exactly three parts are required, so "15/7/A/B" is rejected while "15//A" is accepted
        // with an empty year.
        if (valores.length == 3)
        {
            orden.setText(valores[0]);
            anyo.setText(valores[1]);
            serie.setText(valores[2]);
            finishAndRemoveTask();
            startActivity(getIntent());
            // The toasts use the application context, so they still show while this instance is
            // finishing.
            Toast.makeText(getApplicationContext(), "Código leido, " + codigoLeido(valores), Toast.LENGTH_LONG).show();
        }else {
            // Clearing the fields also saves the empty values through the watchers, so the
            // restarted screen shows empty order fields.
            orden.setText("");
            anyo.setText("");
            serie.setText("");
            finishAndRemoveTask();
            startActivity(getIntent());
            Toast.makeText(getApplicationContext(), "Código de barras no válido", Toast.LENGTH_LONG).show();
            // Both toasts are queued and shown one after the other, the second with the raw parts
            // joined by dashes.
            Toast.makeText(getApplicationContext(), "Código leido, " + codigoLeido(valores), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Joins the parts with "-" between them and none at the end: ["15","7","A"] gives "15-7-A",
     * and a single part is returned unchanged.
     */
    public String codigoLeido(String[] valores){

        String cadena_codigo_barra = "";

        for (int i = 0; i <= valores.length-1; i++){
            if (i < valores.length-1){
                cadena_codigo_barra = cadena_codigo_barra + valores[i] + "-";
            }else {
                cadena_codigo_barra = cadena_codigo_barra +valores[i];
            }
        }
        return  cadena_codigo_barra;
    }

    /**
     * The alert text used by all three buttons when verificarWifi finds no connected Wi-Fi
     * network.
     */
    public String mensajeNoConectado(){
        return "No conectado a la red wifi.";
    }
}
