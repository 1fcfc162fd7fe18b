/*
 * Captures customer and vehicle details for an order, keeps them in a local ordenes.txt under the
 * app's external files directory, and later merges that file into a remote file on an SMB share.
 * Text watchers on the required fields call comprobarDatosObligatorios, which enables the signing
 * button. A result from the Firmar activity then enables saving. Saving appends one record through
 * crearEscribirFichero. Syncing first checks Wi-Fi and then verificarPagoMantenimiento, which
 * reads and may update a device licence line on the share. After that, the remote file is
 * rewritten as its old content followed by the local content, and the local file is deleted.
 * CADENACONEXION, passed in by the launching intent, prefixes every remote path.
 */
package com.mitalio.clickphotocap;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.json.JSONObject;

public class AperturarOrden extends AppCompatActivity {

    /**
     * Form inputs. nombrerazon, cif, direccion, telefono, matricula, marca and modelo are the
     * required set tested by comprobarDatosObligatorios. marca, modelo, color and bastidor are
     * forced to upper case as the user types.
     */
    public EditText nombrerazon,cif, direccion, cpostal, poblacion, provincia, telefono, matricula, marca,modelo,color,bastidor,demandas;

    /**
     * btn_firmar is enabled only while every required field is non-empty. btn_guardardatos is
     * enabled only by onActivityResult and is disabled again whenever a required field becomes
     * empty.
     */
    public Button btn_guardardatos,btn_firmar;

    public JSONObject obj;

    /**
     * CADENACONEXION is joined directly to "clicktaller/..." with no separator added, so it must
     * carry its own trailing slash for the remote paths to be valid.
     */
    public String CADENACONEXION,RUTAMANTENIMIENTO;

    /**
     * Request code passed to requestPermissions when verificarPagoMantenimiento finds
     * READ_PHONE_STATE missing.
     */
    private static final int PHONE_STATE_PERMISSION = 1112;

    /**
     * Remote orders file that the sync handler reads, creates when absent, and rewrites with the
     * local records appended.
     */
    public String RUTAAPERTURARORDENES;

    /**
     * Serves as both the request code for Firmar and the result code expected back. Firmar must
     * call setResult(1): the standard RESULT_OK (-1) or RESULT_CANCELED (0) would leave saving
     * disabled.
     */
    public int permitir_guardar_datos=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_aperturar_orden);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // Allowing everything on the main-thread policy lets the SMB reads and writes in the
        // dialog handlers run on the UI thread without a NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy );

        // Moves initial focus to a layout element so that none of the text fields holds focus when
        // the form opens.
        findViewById(R.id.layout_focus).requestFocus();

        Intent intent = getIntent();
        CADENACONEXION=intent.getStringExtra("CADENACONEXION");

        // For a prefix P, this becomes P + "clicktaller/ordenes.txt".
        RUTAAPERTURARORDENES=CADENACONEXION+"clicktaller/ordenes.txt";

        // verificarPagoMantenimiento reads this file as a comma-separated licence line.
        RUTAMANTENIMIENTO=CADENACONEXION+"clicktaller/AForge.Math64.dll";

        nombrerazon=findViewById(R.id.nombre_razon);
        // Each required field re-evaluates the button states after every edit. The same watcher
        // pattern is repeated for cif, direccion, telefono and matricula.
        nombrerazon.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                comprobarDatosObligatorios();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        cif=findViewById(R.id.cif);
        cif.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                comprobarDatosObligatorios();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        direccion=findViewById(R.id.direccion);
        direccion.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                comprobarDatosObligatorios();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // Postal code, town and province are optional, so they have no watcher and do not affect
        // the buttons.
        cpostal=findViewById(R.id.cpostal);
        poblacion=findViewById(R.id.poblacion);
        provincia=findViewById(R.id.provincia);

        telefono=findViewById(R.id.telefono);
        telefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                comprobarDatosObligatorios();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });


        matricula=findViewById(R.id.matricula);
        matricula.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                comprobarDatosObligatorios();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });


        marca=findViewById(R.id.marca);
        marca.addTextChangedListener(new TextWatcher() {
            // Calling setText inside afterTextChanged fires this watcher again. On the second pass
            // the text is already upper case, so isUpper is true and the recursion stops. For
            // example, typing "a" gives "A", then the watcher runs once more and does nothing.
            public void afterTextChanged(Editable s) {
                comprobarDatosObligatorios();

                String input = s.toString();
                boolean isUpper = input.equals(input.toUpperCase());
                if(!isUpper){
                    String output = input.toUpperCase();
                    marca.setText(output);
                }

                // setText puts the cursor back at the start, so it is moved to the end to let
                // typing continue naturally.
                marca.setSelection(marca.getText().length());

            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        modelo=findViewById(R.id.modelo);
        modelo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Same upper-casing as marca. modelo is also required, so it first re-evaluates
                // the buttons.
                comprobarDatosObligatorios();

                String input = s.toString();
                boolean isUpper = input.equals(input.toUpperCase());
                if(!isUpper){
                    String output = input.toUpperCase();
                    modelo.setText(output);
                }

                modelo.setSelection(modelo.getText().length());

            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        color=findViewById(R.id.color);
        color.addTextChangedListener(new TextWatcher() {
            // color and bastidor are only upper-cased. They are optional, so they never call
            // comprobarDatosObligatorios.
            public void afterTextChanged(Editable s) {

                String input = s.toString();
                boolean isUpper = input.equals(input.toUpperCase());
                if(!isUpper){
                    String output = input.toUpperCase();
                    color.setText(output);
                }

                color.setSelection(color.getText().length());

            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        bastidor=findViewById(R.id.bastidor);
        bastidor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String input = s.toString();
                boolean isUpper = input.equals(input.toUpperCase());
                if(!isUpper){
                    String output = input.toUpperCase();
                    bastidor.setText(output);
                }

                bastidor.setSelection(bastidor.getText().length());

            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        demandas=findViewById(R.id.demandas);

        btn_guardardatos=findViewById(R.id.button_aperturar_orden);
        // One builder is shared by all clicks. Each click sets the title, message and buttons
        // again before show builds a new dialog from it.
        AlertDialog.Builder builder_aperturar_or = new AlertDialog.Builder(AperturarOrden.this);

        btn_guardardatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder_aperturar_or.setTitle("");
                builder_aperturar_or.setMessage("Desea grabar los datos de recogida de vehículo?");

                builder_aperturar_or.setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // A record is 13 key/value line pairs: a line with the field name,
                                // then a line with its trimmed value. An empty field is written as
                                // "*". For example, an empty cif contributes "cif\n*\n".
                                String linea="";
                                String sin_valor="*";

                                //ESCRIBIR EN EL FICHERO DE TEXTO

                                linea+="nombrerazon"+"\n";
                                linea+=(nombrerazon.getText().toString().equals("")?"*":nombrerazon.getText().toString().trim())+"\n";

                                linea+="cif"+"\n";
                                linea+=(cif.getText().toString().equals("")?"*":cif.getText().toString().trim())+"\n";

                                linea+="direccion"+"\n";
                                linea+=(direccion.getText().toString().equals("")?"*":direccion.getText().toString().trim())+"\n";

                                linea+="cpostal"+"\n";
                                linea+=(cpostal.getText().toString().equals("")?"*":cpostal.getText().toString().trim())+"\n";

                                linea+="poblacion"+"\n";
                                linea+=(poblacion.getText().toString().equals("")?"*":poblacion.getText().toString().trim())+"\n";

                                linea+="provincia"+"\n";
                                linea+=(provincia.getText().toString().equals("")?"*":provincia.getText().toString().trim())+"\n";

                                linea+="telefono"+"\n";
                                linea+=(telefono.getText().toString().equals("")?"*":telefono.getText().toString().trim())+"\n";

                                linea+="matricula"+"\n";
                                linea+=(matricula.getText().toString().equals("")?"*":matricula.getText().toString().trim())+"\n";

                                linea+="marca"+"\n";
                                linea+=(marca.getText().toString().equals("")?"*":marca.getText().toString().trim())+"\n";

                                linea+="modelo"+"\n";
                                linea+=(modelo.getText().toString().equals("")?"*":modelo.getText().toString().trim())+"\n";

                                linea+="color"+"\n";
                                linea+=(color.getText().toString().equals("")?"*":color.getText().toString().trim())+"\n";

                                linea+="bastidor"+"\n";
                                linea+=(bastidor.getText().toString().equals("")?"*":bastidor.getText().toString().trim())+"\n";

                                linea+="demandas"+"\n";

                                // Trimming removes surrounding spaces and line breaks, so demands
                                // made only of whitespace count as empty and are written as the
                                // sin_valor marker.
                                String demandas_modificadas = demandas.getText().toString().trim().replaceAll("\n"," ");
                                linea+=(demandas_modificadas.equals("")?sin_valor:demandas.getText().toString().trim())+"\n";

                                // Makes sure ordenes.txt exists, because crearEscribirFichero
                                // reads the file before writing and would return false on a
                                // missing file. This runs before the required-field check, so an
                                // empty file can be created even when nothing is saved.
                                crearFichero();

                                // If any listed field is empty, nothing is appended and the form
                                // keeps its contents.
                                if (nombrerazon.getText().toString().equals("") ||cif.getText().toString().equals("") || direccion.getText().toString().equals("")
                                        || direccion.getText().toString().equals("") || matricula.getText().toString().equals("") || marca.getText().toString().equals("")||modelo.getText().toString().equals("")){
                                    mensajeAlerta("Error","La razón social, el CIF, la dirección, el telefono, la matricula, la marca o el modelo no pueden estar vacíos.");
                                }
                                else {
                                    // Clearing the form after a successful save fires the
                                    // required-field watchers. These disable both buttons, so the
                                    // next record must be signed again before it can be saved.
                                    if(crearEscribirFichero(linea)){
                                        mensajeToast("Datos almacenados correctamente");
                                        nombrerazon.setText("");
                                        cif.setText("");
                                        direccion.setText("");
                                        cpostal.setText("");
                                        poblacion.setText("");
                                        provincia.setText("");
                                        telefono.setText("");
                                        matricula.setText("");
                                        marca.setText("");
                                        modelo.setText("");
                                        color.setText("");
                                        bastidor.setText("");
                                        demandas.setText("");

                                    }
                                    else{
                                        mensajeAlerta("Error","Error al registrar recogida de vehículo");
                                    }
                                }
                            }
                        });
                builder_aperturar_or.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                builder_aperturar_or.setCancelable(false);
                builder_aperturar_or.show();
            }
        });

        Button btn_sincronizar=findViewById(R.id.button_sincronizar);
        AlertDialog.Builder builder_sincro = new AlertDialog.Builder(AperturarOrden.this);

        btn_sincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               builder_sincro.setTitle("");
               builder_sincro.setMessage("Desea sincronizar datos con el servidor de clicktaller?");

               builder_sincro.setPositiveButton("Si",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           // LineaLeida collects the remote file and LineaLeida_local collects the
                           // local file. Both are rebuilt with "\n" after every line.
                           SmbFile smbfile;

                           String LineaLeida="";
                           String LineaLeida_local="";

                           //VERIFICAR CONEXION WIFI
                           if(verificarWifi()){

                               // The licence check runs before any order data is moved. If it
                               // fails, its description is shown and both files are left
                               // untouched.
                               Errores errores=verificarPagoMantenimiento();

                               if(errores.getSinerrores()){
                                   try {
                                       File dir = new File(getExternalFilesDir("mis_ordenes").toString());

                                       File archivo_local = new File(dir, "ordenes.txt");
                                       String ruta_archivo_local=dir+"/ordenes.txt";

                                       String ruta_archivo_remoto=RUTAAPERTURARORDENES;
                                       // Creating a missing remote file lets the read below
                                       // succeed with empty content on the first sync.
                                       smbfile=new SmbFile(ruta_archivo_remoto);
                                       if(!smbfile.exists()){
                                           smbfile.createNewFile();
                                       }
                                       //UN FALLO AL LEER O ESCRIBIR EL ARCHIVO REMOTO DETIENE LA SINCRONIZACION Y DEJA EL LOCAL
                                       try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new SmbFileInputStream(ruta_archivo_remoto)))) {
                                           String Linea_temp;
                                           while ((Linea_temp = bufferedReader.readLine()) != null) {
                                               LineaLeida+=Linea_temp+"\n";
                                           }
                                       } catch (Exception e) {
                                           mensajeAlerta("Error",e.getMessage());
                                           return;
                                       }
                                       // A missing local file (nothing saved since the last sync)
                                       // is silently treated as empty.
                                       try (BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(new FileInputStream(ruta_archivo_local)))) {
                                           String Linea_temp2;
                                           while ((Linea_temp2 = bufferedReader2.readLine()) != null) {
                                               LineaLeida_local+=Linea_temp2+"\n";
                                           }
                                       } catch (Exception e2) {}
                                       // Remote content comes first and local records are appended
                                       // after it. For example, remote "a\nb" and local "c\n"
                                       // produce "a\nb\nc\n". The remote read must finish before
                                       // this output stream is opened, because writing replaces
                                       // the remote contents.
                                       try (BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(new SmbFileOutputStream(smbfile)))) {
                                           bufferedwriter.write(LineaLeida + LineaLeida_local);
                                       } catch (Exception e3) {
                                           mensajeAlerta("Error",e3.getMessage());
                                           return;
                                       }
                                       // This runs only when the remote file was read and
                                       // rewritten. A failed read of the local file still counts
                                       // as no local records.
                                       archivo_local.delete();
                                       mensajeToast("Sincronizado correctamente");
                                   } catch (Exception e4) {
                                       mensajeAlerta("Error",e4.getMessage());
                                   }
                               }
                               else{
                                   mensajeAlerta("Error",errores.getDescripcion());
                               }
                           }
                           else{
                               mensajeAlerta("Error", mensajeNoConectado());
                           }
                       }
                   });
               builder_sincro.setNegativeButton("No",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                       }
                   });

               builder_sincro.setCancelable(false);
               builder_sincro.show();
            }
        });

        Button btn_vaciar_formulario=findViewById(R.id.button_vaciar_formulario);
        // Clearing every field also fires the required-field watchers, which disable both buttons.
        AlertDialog.Builder builder_vaciar = new AlertDialog.Builder(AperturarOrden.this);

        btn_vaciar_formulario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder_vaciar.setTitle("");
                builder_vaciar.setMessage("Desea vaciar el formulario?");

                builder_vaciar.setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                nombrerazon.setText("");
                                cif.setText("");
                                direccion.setText("");
                                cpostal.setText("");
                                poblacion.setText("");
                                provincia.setText("");
                                telefono.setText("");
                                matricula.setText("");
                                marca.setText("");
                                modelo.setText("");
                                color.setText("");
                                bastidor.setText("");
                                demandas.setText("");
                            }
                        });
                builder_vaciar.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                builder_vaciar.setCancelable(false);
                builder_vaciar.show();
            }
        });

        btn_firmar=findViewById(R.id.button_firmar);
        btn_firmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AperturarOrden.this,Firmar.class);
                // The result comes back in onActivityResult.
                startActivityForResult(intent, permitir_guardar_datos);
            }
        });

        // Fields start empty, so this first call disables both buttons. It must come after both
        // buttons are assigned, because it dereferences them.
        comprobarDatosObligatorios();
    }

    /**
     * If any required field is empty, both buttons are disabled. Otherwise only signing is enabled
     * and the save button keeps its current state. This means saving is unlocked solely by a
     * returned signature, and clearing a required field after signing forces a new signature.
     */
    public void comprobarDatosObligatorios(){
        if(nombrerazon.getText().toString().equals("") || cif.getText().toString().equals("") || direccion.getText().toString().equals("")
                || telefono.getText().toString().equals("") || matricula.getText().toString().equals("") || marca.getText().toString().equals("")||modelo.getText().toString().equals("")){
            btn_firmar.setEnabled(false);
            btn_guardardatos.setEnabled(false);
        }
        else{
            btn_firmar.setEnabled(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == permitir_guardar_datos) {
            btn_guardardatos.setEnabled(true);
        }
    }

    /**
     * Appends a record by reading the whole local file and writing back its old lines plus the new
     * text. For example, file "x" plus record "y\n" becomes "x\ny\n". Returns false on any
     * exception, including a missing file, which is why crearFichero runs first.
     */
    public boolean crearEscribirFichero(String linea){
        try {
            File dir = new File(getExternalFilesDir("mis_ordenes").toString());

            File archivo = new File(dir,"ordenes.txt");

            String Linea_temp="";

            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(archivo)))) {
                while (true) {
                    String Linea_leida = bufferedReader.readLine();

                    if (Linea_leida == null) {
                        break;
                    } else {
                        Linea_temp += Linea_leida + "\n";
                    }
                }
            }

            // Opening FileOutputStream without append truncates the file, so the read above must
            // complete first.
            try (BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(archivo)))) {
                bufferedwriter.write(Linea_temp + linea);
            }

            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Creates an empty ordenes.txt only when it is absent. Errors are swallowed and only surface
     * later when crearEscribirFichero returns false.
     */
    public void crearFichero(){
        try{
            File dir = new File(getExternalFilesDir("mis_ordenes").toString());
            File archivo = new File(dir,"ordenes.txt");
            if (!archivo.exists()){
                BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(archivo));
                bufferedwriter.write("");
                bufferedwriter.close();
            }
        }
        catch (Exception e){
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the action menu that holds the exit item handled below.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The exit menu item and the back key share one path, which returns to the main menu.
            case R.id.action_salir:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this,MenuPrincipal.class);
        startActivity(intent);
    }

    public void mensajeToast(String mensaje){
        // A long toast centred on screen, built with the application context.
        Toast toast=Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A modal alert whose only button just dismisses it. Because it is not cancelable, the back
     * key cannot close it.
     */
    public void mensajeAlerta(String titulo, String mensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                //Evento por si el usuario acepto
            }
        });
        builder.setMessage(mensaje);
        builder.setCancelable(false).setTitle(titulo);
        builder.create().show();
    }

    /**
     * Checks every network the ConnectivityManager knows about and ORs together the connected
     * state of each Wi-Fi one. The result is true if at least one Wi-Fi network is connected, and
     * false when there are no networks at all.
     */
    public boolean verificarWifi(){
        ConnectivityManager connectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo;
        boolean wifiActivado=false;

        Network[] network = connectionManager.getAllNetworks();
        for (Network net : network){
            netInfo= connectionManager.getNetworkInfo(net);
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI){
                wifiActivado|=netInfo.isConnected();
            }
        }
        return wifiActivado;
    }

    /**
     * Expects the first line of the remote licence file to be "N,id1,id2,...," where N is the
     * number of contracted licences. A device already listed within the counted slots passes. If
     * slots remain, an unlisted device is appended and passes. Every other case returns sinerrores
     * false with a Spanish description.
     */
    public Errores verificarPagoMantenimiento(){
        String Linea_temp="";
        String ruta_archivo=RUTAMANTENIMIENTO;
        String device_id="";
        int numero_licencias_contratadas=0;
        int contador=0;
        SmbFile smbfile;

        // Starts as success. Each failure path sets sinerrores to false and a description before
        // returning.
        Errores error=new Errores(true,"");

        try {
            smbfile = new SmbFile(ruta_archivo);
            if(!smbfile.exists()){
                error.setSinerrores(false);
                error.setDescripcion("Licencias no encontradas, contacte con el soporte técnico.");
                return error;
            }
            else{
                // The first call without permission only shows the prompt and fails this attempt,
                // so the user must sync again after granting.
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                            PHONE_STATE_PERMISSION);
                    error.setSinerrores(false);
                    error.setDescripcion("No se ha concedido permiso de acceso al estado del telefono");
                    return error;
                }
                else{
                    // The device is identified by Settings.Secure.ANDROID_ID.
                    device_id= Settings.Secure.getString(AperturarOrden.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new SmbFileInputStream (smbfile)))) {
                    // Only the first line is read. If the file is empty, readLine returns null,
                    // and the split below throws; the outer catch reports that as a connection
                    // failure.
                    Linea_temp = bufferedReader.readLine();
                }
                String[] cadena_temp=Linea_temp.split(",");

                // split drops trailing empty strings. For example, "2,idA,idB," becomes
                // ["2","idA","idB"], which gives contador = 2 registered ids.
                contador=cadena_temp.length-1;

                if(esNumero(cadena_temp[0])) {
                    numero_licencias_contratadas=Integer.parseInt(cadena_temp[0]);
                }
                else{
                    // A non-numeric count is treated as zero, which leads to the "Sin licencias"
                    // message.
                    numero_licencias_contratadas=0;
                }

                if(numero_licencias_contratadas>0){
                    // When every contracted slot is taken, only ids at positions 1..N are checked.
                    // For example, with "2,idA,idB,", only idA or idB pass; any other device is
                    // refused.
                    if(numero_licencias_contratadas<=contador){
                        for (int i=1; i<=numero_licencias_contratadas; i++){
                            if(cadena_temp[i].equals(device_id)){
                                return error;
                            }
                        }
                        error.setSinerrores(false);
                        error.setDescripcion("Todas las licencias contratadas están en uso, contacte con el soporte técnico.");
                        return error;
                    }
                    else{
                        // Free slots remain. For example, with "3,idA,", contador is 1 and N is 3,
                        // so a new device is registered after the id check.
                        for (int i=1; i<=contador; i++){
                            if(cadena_temp[i].equals(device_id)){
                                return error;
                            }
                        }

                        //SE REGISTRA EL DISPOSITIVO EN UNA LICENCIA LIBRE
                        try {
                            try (BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(new SmbFileOutputStream(smbfile)))) {
                                // The existing line already ends with a comma, so appending the id
                                // plus "," keeps the format. For example, "3,idA," becomes
                                // "3,idA,idB,". This write replaces the whole remote file with
                                // that single line.
                                String data = Linea_temp + device_id + ",";
                                int Len = data.length();
                                bufferedwriter.write(data, 0, Len);
                            }
                            return error;
                        }
                        catch (Exception e2){
                            error.setSinerrores(false);
                            error.setDescripcion("Error al registrar la licencia, contacte con el soporte técnico.");
                            return error;
                        }
                    }
                }
                else{
                    error.setSinerrores(false);
                    error.setDescripcion("Sin licencias, contacte con el soporte técnico.");
                    return error;
                }
            }
        } catch (Exception e) {
            error.setSinerrores(false);
            error.setDescripcion("Fallo al conectar con el servidor, verifica el nombre del servidor y que la cuenta de invitado del servidor está habilitada o desactiva y vuelve a activar la conexión wifi.");
            return error;
        }
    }

    /**
     * Returns true only if Integer.parseInt accepts the text. For example, "2" and "-1" pass,
     * while " 2", "" and "3000000000" fail; a negative count then falls into the no-licences
     * branch.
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
     * Fixed text shown when verificarWifi returns false.
     */
    public String mensajeNoConectado(){
        return "No conectado a la red wifi.";
    }
}
