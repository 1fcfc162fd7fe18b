package com.mitalio.clickphotocap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class MenuPrincipal extends Configuracion {

    private static final int CAMERA_PERMISSION  = 0x457;
    private static final int GALLERY_PERMISSION = 0x456;
    private static final int PHONE_STATE_PERMISSION = 0x458;

    public String CADENACONEXION = "";
    public String RUTAMANTENIMIENTO;

    public Button btnconfiguracion;
    public ImageButton btntickado;
    public ImageButton btnrecogidav;
    public ImageButton btnfotoorden;
    public ImageButton btnfotocliente;
    public ImageButton btnfotovehiculo;
    public ImageButton btnencuesta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        this.setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_menu_principal);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher_round);

        // RUTAMANTENIMIENTO must be built here, before repararArchivoLicencias runs at the end of
        // onCreate. The file name is appended with no separator, so the result is only a valid SMB
        // path if CADENACONEXION ends in "/".
        CADENACONEXION = MontarCadenaConexion();
        RUTAMANTENIMIENTO = CADENACONEXION + "clicktaller/AForge.Math64.dll";

        // Every button passes the connection string to the next screen and then finishes this
        // activity. Because of that, no result ever returns here, and request code 0 is never
        // checked.
        this.btntickado = findViewById(R.id.button_tickado);
        btntickado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, Tickado.class);
                intent.putExtra("CADENACONEXION", CADENACONEXION);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        this.btnrecogidav = findViewById(R.id.button_recogida_v);
        btnrecogidav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, AperturarOrden.class);
                intent.putExtra("CADENACONEXION", CADENACONEXION);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        this.btnfotoorden = findViewById(R.id.button_foto_orden);
        btnfotoorden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("CADENACONEXION", CADENACONEXION);
                // The three photo buttons open the same MainActivity and differ only in the
                // destinofotos value: "OR", "CLIENTES" or "VEHICULOS".
                intent.putExtra("destinofotos", "OR");
                startActivityForResult(intent, 0);
                finish();
            }
        });

        this.btnfotocliente = findViewById(R.id.button_foto_cliente);
        btnfotocliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("CADENACONEXION", CADENACONEXION);
                intent.putExtra("destinofotos", "CLIENTES");
                startActivityForResult(intent, 0);
                finish();
            }
        });

        this.btnfotovehiculo = findViewById(R.id.button_foto_vehiculo);
        btnfotovehiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("CADENACONEXION", CADENACONEXION);
                intent.putExtra("destinofotos", "VEHICULOS");
                startActivityForResult(intent, 0);
                finish();
            }
        });

        this.btnencuesta = findViewById(R.id.button_encuesta);
        btnencuesta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, Encuesta.class);
                intent.putExtra("CADENACONEXION", CADENACONEXION);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        this.btnconfiguracion = findViewById(R.id.button_configuracion);
        btnconfiguracion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, Configuracion.class);
                intent.putExtra("CADENACONEXION", CADENACONEXION);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        asignarPermisoCamaraEstado();
        repararArchivoLicencias();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_salir) {
            // This closes the whole task instead of returning to an earlier screen, and the back
            // button does the same.
            finishAndRemoveTask();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishAndRemoveTask();
    }

    public void asignarPermisoCamaraEstado(){
        // Runtime permissions only exist from API 23. Below that level they are granted at
        // install, so nothing is requested.
        if(Build.VERSION.SDK_INT>=23){
            int permisoCamara=ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            //Permiso del estado del teléfono
            int permisoEstadoTelefono=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            //Permiso de escribir en el almacenamiento externo
            int permisoEscribirExterno=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String [] permisos={
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // If any one of the three permissions is missing, all three are requested together
            // under CAMERA_PERMISSION. GALLERY_PERMISSION and PHONE_STATE_PERMISSION are never
            // requested from this class.
            if(permisoCamara!= PackageManager.PERMISSION_GRANTED || permisoEstadoTelefono!=PackageManager.PERMISSION_GRANTED || permisoEscribirExterno!=PackageManager.PERMISSION_GRANTED)
                requestPermissions(permisos, CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case CAMERA_PERMISSION:
                // Only grantResults[0], the CAMERA entry, decides the outcome. An empty array, as
                // returned when the request is cancelled, counts as denied and closes the task.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    //Permiso concedido
                }else{
                    //Permiso denegado
                    finishAndRemoveTask();
                    Toast.makeText(getApplicationContext(),"No se han concedido todos los permisos para usar la aplicación, por favor acepte los permisos solicitados.",Toast.LENGTH_LONG).show();
                }
                break;

            case GALLERY_PERMISSION:
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    //Permiso concedido
                }else{
                    //Permiso denegado
                    Toast.makeText(getApplicationContext(),"No se han concedido permisos para el acceso a la galería de imágenes, por favor acepte los permisos solicitados.",Toast.LENGTH_LONG).show();
                }
                break;

            case PHONE_STATE_PERMISSION:
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    //Permiso concedido
                }else{
                    //Permiso denegado
                    finishAndRemoveTask();
                    Toast.makeText(getApplicationContext(),"No se han concedido todos los permisos para usar la aplicación, por favor acepte los permisos solicitados.",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void repararArchivoLicencias(){
        try{
            String ruta = RUTAMANTENIMIENTO;
            SmbFile rutamantenimiento=new SmbFile(ruta);
            if(rutamantenimiento.exists()){
                String cadena="";
                String temp;

                // Only the first line of the file is read. For an empty file, cadena is null and
                // the split below throws, which the outer catch swallows.
                try(BufferedReader reader = new BufferedReader(new InputStreamReader(new SmbFileInputStream(rutamantenimiento)));) {
                    cadena = reader.readLine();
                }

                String[] licencias=cadena.split(",");
                // The first field must be an integer. Otherwise NumberFormatException is thrown
                // and the file is left untouched.
                Integer numutilizado=Integer.parseInt(licencias[0]);

                boolean usoarchivo=false;
                for (int i=1;i<=licencias.length;i++){
                    // A field counts as used only when it consists entirely of digits. Setting i
                    // past the end stops the loop at the first match.
                    if(licencias[i].matches("[0-9]+")){
                        usoarchivo=true;
                        i=licencias.length+1;
                    }
                }

                // The file keeps only the first count followed by a comma. For example, "3,17,22"
                // becomes "3,".
                if(usoarchivo){
                    //escribir archivo con licencia sin uso
                    try(BufferedWriter buffer_escritura = new BufferedWriter(new OutputStreamWriter(new SmbFileOutputStream(rutamantenimiento)));) {
                        temp=numutilizado+",";
                        buffer_escritura.write(temp,0,temp.length());
                    }
                }
            }
        }catch (Exception e){
            //Los errores de acceso o de formato del archivo se ignoran
        }
    }
}
