/*
 * Records time-clock entries by appending one semicolon-separated line to a text file on an SMB
 * share. Before writing, it checks for Wi-Fi and checks a per-device licence list kept in a second
 * file on the same share. onCreate builds both paths from the connection string passed in the
 * Intent, restores the three form fields from SharedPreferences and wires the send and scan
 * buttons. Sending runs verificarWifi on the UI thread, then verificarPagoMantenimiento and
 * EscribirFichaje on a worker thread, which report back only through mensajeAlerta and
 * limpiarFormFichajes, both posting to the UI thread. Scanning swaps the layout for a camera view,
 * and handleResult fills the first empty field and then relaunches the activity.
 */
package com.mitalio.clickphotocap;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements ZXingScannerView.ResultHandler so the scanner view started in leerCodigoBarras
 * delivers each decoded barcode to handleResult.
 */
public class Tickado extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public EditText codmobra, codoperario, codoranyoserie;
    public Button enviarfichaje;
    public ImageButton escanearcodigo;
    /**
     * Both paths are set in onCreate by appending a fixed relative path to CADENACONEXION with no
     * separator inserted between them, so the Intent extra must already end where the clicktaller
     * folder begins.
     */
    public String RUTAMANTENIMIENTO;
    public String CADENACONEXION;
    public String RUTAARCHIVO;

    /**
     * Request code sent with the READ_PHONE_STATE request in verificarPagoMantenimiento.
     */
    private static final int PHONE_STATE_PERMISSION=1112;

    /**
     * Each of these strings is both the name of a SharedPreferences file and the key used inside
     * it, so every form field has its own preferences file holding a single value.
     */
    public String CODMOBRA_CONF="mobra";
    public String CODOPERARIO_CONF="operario";
    public String CODORANYOSERIE_CONF="oranyoserie";

    /**
     * Stays null until leerCodigoBarras runs, which is why onDestroy tests it before stopping the
     * camera.
     */
    private ZXingScannerView scannerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout is inflated with it.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_tickado);

        //Barra de título
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.ic_launcher);

        //PERMITIR ACCESO A LA RED EN EL HILO PRINCIPAL
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //Desactivar teclado al iniciarse el activity
        findViewById(R.id.layout_focus).requestFocus();

        //OBTENER LA CADENA DE CONEXIÓN DEL INTENT
        CADENACONEXION = getIntent().getStringExtra("CADENACONEXION");

        // These are built from the same extra: the clock-entry file and the licence file both live
        // under clicktaller on the share.
        RUTAARCHIVO = CADENACONEXION+"clicktaller/tickado.txt";
        RUTAMANTENIMIENTO = CADENACONEXION+"clicktaller/AForge.Math64.dll";


        //VERIFICAR SI EL ARCHIVO DE FICHAJES EXISTE, SI NO EXISTE SE CREA (FUERA DEL HILO PRINCIPAL)
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Creates the clock-entry file early on a background thread; any failure here
                    // is ignored because EscribirFichaje repeats the same existence check before
                    // appending.
                    SmbFile archivofichajes = new SmbFile(RUTAARCHIVO);
                    if (!archivofichajes.exists())
                    {
                        archivofichajes.createNewFile();
                    }
                }
                catch (Exception e)
                {

                }
            }
        }).start();

        //region CÓDIGO MANO DE OBRA
        //GUARDAR EL DATO DEL EDITTEXT PARA RECUPERARLO CUANDO SE VUELVA A ABRIR LA APP
        SharedPreferences mobraconf=getSharedPreferences (CODMOBRA_CONF, MODE_PRIVATE );
        // The field is looked up before the watcher is attached, and the watcher is attached
        // before the saved value is restored below, so the restore itself passes through the
        // watcher.
        codmobra = findViewById(R.id.cod_m_obra);

        codmobra.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Stores the whole current text on every change, so the preferences always hold
                // the latest value without waiting for the send button.
                SharedPreferences.Editor editor = mobraconf.edit();
                editor.putString(CODMOBRA_CONF, codmobra.getText().toString());
                editor.apply();
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forces capitals: setText re-enters this watcher once, but the second pass finds
                // the text already upper-case and stops, and onTextChanged then saves the
                // upper-case form. For example, typing "ab" ends with "AB" shown and stored.
                String actual=s.toString();
                if(!actual.equals(actual.toUpperCase()))
                {
                    String upper=actual.toUpperCase();
                    codmobra.setText(upper);
                }

                // The caret is moved to the end because setText resets the selection.
                int pos=codmobra.getText().length();
                codmobra.setSelection(pos);
            }
        });

        // An empty string is the default when nothing was saved; restoring fires the watcher,
        // which re-saves and upper-cases the value.
        String mobrarecuperado=mobraconf.getString(CODMOBRA_CONF,"");
        codmobra.setText(mobrarecuperado,TextView.BufferType.EDITABLE);
        //endregion

        //region CÓDIGO OPERARIO
        //GUARDAR EL DATO DEL EDITTEXT PARA RECUPERARLO CUANDO SE VUELVA A ABRIR LA APP
        SharedPreferences operarioconf=getSharedPreferences (CODOPERARIO_CONF, MODE_PRIVATE );
        // Unlike the other two fields, the operator code has no upper-case conversion and is
        // stored exactly as typed.
        codoperario = findViewById(R.id.cod_operario);

        codoperario.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                SharedPreferences.Editor editor = operarioconf.edit();
                editor.putString(CODOPERARIO_CONF, codoperario.getText().toString());
                editor.apply();
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        String operariorecuperado=operarioconf.getString(CODOPERARIO_CONF,"");
        codoperario.setText(operariorecuperado,TextView.BufferType.EDITABLE);
        //endregion

        //region ORANYOSERIE
        //GUARDAR EL DATO DEL EDITTEXT PARA RECUPERARLO CUANDO SE VUELVA A ABRIR LA APP
        SharedPreferences oranyoserieconf=getSharedPreferences (CODORANYOSERIE_CONF, MODE_PRIVATE );
        codoranyoserie = findViewById(R.id.cod_or_anyo_serie);

        codoranyoserie.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                SharedPreferences.Editor editor = oranyoserieconf.edit();
                editor.putString(CODORANYOSERIE_CONF, codoranyoserie.getText().toString());
                editor.apply();
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String actual=s.toString();
                if(!actual.equals(actual.toUpperCase()))
                {
                    String upper=actual.toUpperCase();
                    codoranyoserie.setText(upper);
                }

                int pos=codoranyoserie.getText().length();
                codoranyoserie.setSelection(pos);
            }
        });

        // Restored the same way as the labour code, so a value that a scan wrote before
        // relaunching the activity reappears here.
        String oranyoserierecuperado=oranyoserieconf.getString(CODORANYOSERIE_CONF,"");
        codoranyoserie.setText(oranyoserierecuperado,TextView.BufferType.EDITABLE);
        //endregion

        enviarfichaje = findViewById(R.id.enviar_fichaje);
        enviarfichaje.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){

                // Nothing is sent until the user confirms; only the "Aceptar" button starts the
                // Wi-Fi, licence and write sequence.
                AlertDialog.Builder alerta = new AlertDialog.Builder(Tickado.this);
                alerta.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        //region VERIFICAR WIFI, PERMISOS Y LICENCIAS
                        //VERIFICAR QUE EL DISPOSITIVO ESTÉ CONECTADO A WIFI
                        //SOLO SE INICIA EL MÉTODO DE ESCRITURA Y SE REALIZA ALGUNA ACCIÓN SI TIENE CONEXIÓN A LA RED WIFI
                        if(verificarWifi())
                        {
                            //LA LICENCIA Y LA ESCRITURA EN EL SERVIDOR SE HACEN FUERA DEL HILO PRINCIPAL
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //VERIFICAR LAS LICENCIAS Y SI SE ACEPTA PERMISO DE LECTURA DEL ESTADO DEL TELÉFONO
                                    Errores resultadoverificarpagomantenimiento = verificarPagoMantenimiento();
                                    // The licence check must succeed before the fields are read;
                                    // its Errores result carries the user-facing reason when it
                                    // fails.
                                    if (resultadoverificarpagomantenimiento.getSinerrores())
                                    {
                                        final String mobra = codmobra.getText().toString();
                                        final String operario = codoperario.getText().toString();
                                        // Only the labour code and the operator code are required;
                                        // an empty OR-year-series field is written as an empty
                                        // last column.
                                        if(mobra.equals("") || operario.equals(""))
                                        {
                                            mensajeAlerta("Error","Introduce código mano de obra y cdigo de operario.");
                                        }
                                        else
                                        {
                                            //APLICAR LOS CAMBIOS EN EL ARCHIVO EN EL SERVIDOR
                                            EscribirFichaje();
                                        }
                                    }
                                    else {
                                        mensajeAlerta("Error", resultadoverificarpagomantenimiento.getDescripcion());
                                    }
                                }
                            }).start();
                        }
                        else
                        {
                            // The Wi-Fi check runs on the UI thread, so when it fails the message
                            // is shown without starting the worker thread.
                            mensajeAlerta("Error", mensajeNoConectado());
                        }
                        //endregion
                    }
                });

                alerta.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alerta.setMessage("Confirmar fichaje de tiempos");
                // setCancelable(false) means the dialog closes only through its two buttons.
                alerta.setCancelable(false).setTitle("Fichaje de Tiempos");
                AlertDialog dialog = alerta.create();
                dialog.show();

            }
        });

        escanearcodigo = findViewById(R.id.scancodigo);
        escanearcodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leerCodigoBarras(v);

            }
        });
    }

    public void leerCodigoBarras(View view)
    {
        // Replaces the whole form layout with the camera view. The form only comes back when
        // handleResult relaunches the activity.
        scannerView = new ZXingScannerView(getApplicationContext());
        setContentView(scannerView);
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The camera is stopped before the form is rebuilt, so it is not left running.
        scannerView.stopCamera();
        String codigo = result.getText();
        // Slashes become hyphens, so a scanned "12/34/A" is stored as "12-34-A".
        String codigoconguiones= codigo.replace("/","-");
        String mensaje;
        // Fills the first empty field in the order labour code, operator code. When both are
        // filled, the OR-year-series field is overwritten even if it already holds a value.
        if(codmobra.getText().toString().equals(""))
        {
            codmobra.setText(codigoconguiones);
            mensaje = "Código Mano Obra "+codigoconguiones;
        }
        else
        {
            if(codoperario.getText().toString().equals(""))
            {
                codoperario.setText(codigoconguiones);
                mensaje = "Código Operario "+codigoconguiones;
            }
            else
            {
                codoranyoserie.setText(codigoconguiones);
                mensaje = "OR - AÑO - SERIE "+codigoconguiones;
            }
        }

        Toast.makeText(getApplicationContext(), mensaje,Toast.LENGTH_LONG).show();
        // Closes this task and relaunches with the same Intent. This keeps the CADENACONEXION
        // extra, and the watchers have already saved the scanned value for the new instance to
        // restore.
        finishAndRemoveTask();
        startActivity(getIntent());
    }

    //MENÚ CON BOTÓN DE SALIR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        if (id == R.id.action_salir) {
            // The exit menu item takes the same route as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back always ends this screen and explicitly opens MenuPrincipal instead of relying on
        // the back stack.
        finish();
        Intent intent = new Intent(this, MenuPrincipal.class);
        startActivity(intent);
    }

    //LA CÁMARA DEL ESCÁNER SE LIBERA AL CERRAR LA PANTALLA, TAMBIÉN SI SE SALE MIENTRAS ESCANEA
    @Override
    protected void onDestroy()
    {
        // scannerView is non-null only if a scan was started.
        if (scannerView != null)
        {
            scannerView.stopCamera();
        }
        super.onDestroy();
    }

    //MÉTODO PARA AÑADIR UNA LÍNEA DE FICHAJE AL FINAL DEL ARCHIVO
    public void EscribirFichaje()
    {
        // The date uses the dd/MM/yyyy pattern and the time uses HH:mm, both in the device's
        // default time zone.
        String fecha = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        String hora = new SimpleDateFormat("HH:mm").format(new Date());

        // Builds the line fecha;hora;labour;operator;series with each field trimmed and the
        // platform line separator at the end; codes MO1 and OP7 with an empty series give
        // "fecha;hora;MO1;OP7;".
        String linea = fecha+";"+hora+";"+codmobra.getText().toString().trim()+";"+codoperario.getText().toString().trim()+";"+codoranyoserie.getText().toString().trim()+System.getProperty("line.separator");


        BufferedWriter escritor = null;
        try
        {
            //COMPROBAR QUE EXISTE EL ARCHIVO, SI NO EXISTE SE CREA
            SmbFile archivofichajes = new SmbFile(RUTAARCHIVO);
            if (!archivofichajes.exists())
            {
                archivofichajes.createNewFile();
            }

            // The true argument opens the SMB file in append mode, so earlier clock entries are
            // kept and the new line goes at the end.
            escritor = new BufferedWriter(new OutputStreamWriter(new SmbFileOutputStream(archivofichajes,true)));

            //SI LA ESCRITURA Y SU ENVÍO AL SERVIDOR NO DAN ERROR SE TOMA COMO QUE HA SIDO GUARDADO EL FICHAJE
            escritor.write(linea);
            escritor.flush();
            // Success is reported and the form cleared only after flush returns without an
            // exception, which is the point where the data has reached the server.
            mensajeAlerta("","Guardado correctamente.");
            limpiarFormFichajes();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, from opening the share to writing, is shown to the user as the
            // exception text and leaves the form untouched for a retry.
            mensajeAlerta("Error",e.toString());
        }
        finally
        {
            try
            {
                //SE CIERRA LA CONEXIÓN CON EL ARCHIVO
                if (escritor != null)
                {
                    // Closing happens in finally so the SMB stream is released on both the success
                    // and the error path.
                    escritor.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    //EL FORMULARIO Y LOS MENSAJES SE CAMBIAN EN EL HILO PRINCIPAL, TAMBIÉN CUANDO LOS PIDE EL HILO QUE ESCRIBE EN EL SERVIDOR
    public void limpiarFormFichajes()
    {
        // Called from the worker thread, so the views are changed on the UI thread. Clearing fires
        // the watchers, which save empty strings, so the next launch also starts empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codoranyoserie.setText("");
                codmobra.setText("");
                codoperario.setText("");
            }
        });
    }

    public void mensajeAlerta(String title,String message)
    {
        // Callable from any thread, because the dialog is always built on the UI thread; an empty
        // title is used for the success message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder= new AlertDialog.Builder(Tickado.this); //Alerta (String titulo, String mensaje)
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setMessage(message);
                builder.setCancelable(false).setTitle(title);
                AlertDialog dialog =builder.create();
                dialog.show();
            }
        });
    }

    public boolean verificarWifi()
    {
        //VERIFICAR SI LA TABLET O COLECTOR TIENE ACTIVA LA CONEXIÓN WIFI
        boolean existendatosconexion = false;
        // Returns true if any network of Wi-Fi type is connected; other network types are ignored,
        // and with no networks at all the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Network[] redes = connectivityManager.getAllNetworks();
        NetworkInfo infodatosconexion;
        for (Network mNetwork : redes)
        {
            infodatosconexion = connectivityManager.getNetworkInfo(mNetwork);
            if (infodatosconexion.getType() == ConnectivityManager.TYPE_WIFI)
            {
                existendatosconexion = (existendatosconexion | infodatosconexion.isConnected());
            }
        }
        return existendatosconexion;

    }

    /**
     * Returns an Errores that is error-free only when the device may write. The licence file's
     * first line holds the licence count, then the registered device IDs, each followed by a
     * comma. For example, "3,idA,idB," splits into ["3","idA","idB"] because split drops the
     * trailing empty entry.
     */
    public Errores verificarPagoMantenimiento()
    {
        //CREAR UN OBJETO TIPO ERRORES PARA QUE SI SE DETECTA UN ERROR SOBRE LA APLICACIÓN O SOBRE EL SERVIDOR FALLE
        Errores resultado = new Errores(true,"");

        //ENTRA EN ESTE ALCANCE PARA COMPROBAR QUE PUEDE ACCEDER A LA SUPUESTA RUTA DEL ARCHIVO DONDE SE ENCUENTRAN LAS LICENCIAS PERMITIDAS
        try {
            //VERIFICA SI EL ARCHIVO DE LICENCIAS EXISTE EN LA CARPETA CORRESPONDIENTE
            SmbFile rutamantenimiento = new SmbFile(RUTAMANTENIMIENTO);
            // A missing licence file ends the check before any permission or device ID is looked
            // at.
            if (!rutamantenimiento.exists())
            {
                resultado.setSinerrores(false);
                resultado.setDescripcion("Licencias no encontradas, contacte con el soporte técnico.");
                return resultado;
            }
            else
            {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                {
                    // The permission request is asynchronous, so this press always fails; once the
                    // user grants the permission, a later press passes this branch.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION);
                    resultado.setSinerrores(false);
                    resultado.setDescripcion("No se ha concedido permiso de acceso al estado del telefono");
                    return resultado;
                }
                else
                {
                    //OBTENER EL IDENTIFICADOR DEL DISPOSITIVO
                    String android_id = Settings.Secure.getString(this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    //LECTURA DEL ARCHIVO CON LAS LICENCIAS PERMITIDAS
                    String fila = "";
                    // Only the first line of the licence file is read. If the file is empty,
                    // readLine returns null and split then throws, which the outer catch turns
                    // into the connection-failure message.
                    try (BufferedReader lector = new BufferedReader(new InputStreamReader(new SmbFileInputStream(rutamantenimiento)))) {
                        fila = lector.readLine();
                    }

                    //CUENTA EL NÚMERO DE DISPOSITIVOS REGISTRADOS EN EL ARCHIVO
                    String[] separador = fila.split(",");
                    // Number of registered device IDs: the split length minus the leading count
                    // field, e.g. 2 for "3,idA,idB,".
                    int numerolineas = separador.length - 1;

                    //CONVIERTIR EN INT EL PRIMER VALOR DEL ARRAY LICENCIAS QUE SERÁ EL NUMERO DE LICENCIAS Y COMPROBAR QUE NO ESTÉ VACÍO O ES NÚMERO
                    int licencias;
                    // A non-numeric or empty count is treated as zero, which is reported as having
                    // no licences.
                    if (esNumero(separador[0]))
                    {
                        licencias = Integer.parseInt(separador[0]);
                    }
                    else
                    {
                        licencias = 0;
                    }

                    if (licencias <= 0)
                    {
                        resultado.setSinerrores(false);
                        resultado.setDescripcion("Sin licencias, contacte con el soporte técnico.");
                        return resultado;
                    }

                    //SI TODAS LAS LICENCIAS ESTÁN OCUPADAS SOLO SE COMPRUEBA QUE EL DISPOSITIVO ESTÉ ENTRE ELLAS
                    if (licencias <= numerolineas)
                    {
                        // With every licence taken, only entries 1 to licencias can match. For
                        // "2,idA,idB,idC," only idA and idB are accepted; idC and the device are
                        // refused.
                        int cuentalicencias = 1;

                        while (cuentalicencias <= licencias)
                        {
                            if (separador[cuentalicencias].equals(android_id))
                            {
                                return resultado;
                            }
                            cuentalicencias++;
                        }

                        resultado.setSinerrores(false);
                        resultado.setDescripcion("Todas las licencias contratadas están en uso, contacte con el soporte técnico.");
                        return resultado;
                    }
                    else
                    {
                        //QUEDAN LICENCIAS LIBRES, SI EL DISPOSITIVO NO ESTÁ REGISTRADO SE GUARDA AL FINAL ENTRE COMAS
                        int cuentalicenciaexcel = 1;

                        // With free licences, all registered IDs are searched, and a device
                        // already in the list is accepted without rewriting the file.
                        while (cuentalicenciaexcel <= numerolineas) {
                            if (separador[cuentalicenciaexcel].equals(android_id)) {
                                return resultado;
                            }
                            cuentalicenciaexcel++;
                        }

                        try
                        {
                            BufferedWriter writer = null;
                            // Opened without append, so the file is replaced by the extended first
                            // line.
                            writer = new BufferedWriter(new OutputStreamWriter(new SmbFileOutputStream(rutamantenimiento)));
                            try
                            {
                                // Relies on the line ending in a comma: "3,idA," becomes
                                // "3,idA,idB," after registering idB, which keeps the format that
                                // split expects.
                                fila = fila + android_id + ",";
                                writer.write(fila, 0, fila.length());
                            }
                            finally
                            {
                                writer.close();
                            }
                            return resultado;

                        } catch (Exception r) {
                        }
                        // Reached only when opening or writing the licence file fails; a
                        // successful write has already returned.
                        resultado.setSinerrores(false);
                        resultado.setDescripcion("Error al registrar la licencia, contacte con el soporte técnico.");
                        return resultado;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
            // Any exception in the outer try ends here, whether from SMB access, reading or
            // splitting, and it is reported as a server connection problem.
            resultado.setSinerrores(false);
            resultado.setDescripcion("Fallo al conectar con el servidor, verifica el nombre del servidor y que la cuenta de invitado del servidor está habilitada o desactiva y vuelve a activar la conexión wifi.");
            return resultado;
    }

    //MÉTODO PARA COMPROBAR SI EL RESULTADO OBTENIDO ES UN NÚMERO
    public static boolean esNumero(String cadena)
    {
        // Accepts anything Integer.parseInt accepts, including a sign, so "-1" counts as a number
        // and is then rejected by the licencias <= 0 check; null or out-of-range text returns
        // false.
        try
        {
            int num = Integer.parseInt(cadena);
            return true;
        }
        catch (NumberFormatException e1) {
            return false;
        }
    }

    /**
     * Fixed message shown when verificarWifi finds no connected Wi-Fi network.
     */
    public String mensajeNoConectado()
    {
        return "No conectado a la red wifi.";
    }
}
