package com.mitalio.clickphotocap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jcifs.smb.SmbFile;

public class Configuracion extends AppCompatActivity {
    /**
     * Each of these strings is used both as the name of a SharedPreferences file and as the key
     * inside that file, so each field lives alone in its own file.
     */
    public String SRV_CONF = "servidor";
    public String USU_CONF = "usu";
    public String CONTRA_CONF = "contra";
    public String DOMI_CONF = "dominio";

    /**
     * Starts as the value passed in the intent, then every check overwrites it with the address
     * built from the fields; RUTAARCHIVO is always this value plus the clicktaller file path.
     */
    public String CADENACONEXION;
    public String RUTAARCHIVO;

    public Button btn_acceso_servidor;

    public EditText srvr;
    public EditText usuario;
    public EditText contrase;
    public EditText dominio;

    public Button colorconectado;
    public Button colornoconectado;

    public CheckBox chbx_comp_img;

    //NÚMERO DE LA ÚLTIMA COMPROBACIÓN PEDIDA; SOLO ESA PINTA EL BOTÓN
    private int ultimacomprobacion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_configuracion);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        // Gives the first focus to this layout view rather than to the first EditText.
        findViewById(R.id.layout_focus).requestFocus();

        //RECIBIR LA CADENA DE CONEXION
        CADENACONEXION = getIntent().getStringExtra("CADENACONEXION");
        RUTAARCHIVO = CADENACONEXION + "clicktaller/AForge.Math64.dll";

        btn_acceso_servidor = findViewById(R.id.button_chek_online);
        btn_acceso_servidor.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ActualizarColor();
            }
        });

        colorconectado = findViewById(R.id.color_conectado);
        colornoconectado = findViewById(R.id.color_no_conectado);

        // These two buttons only act as a colour legend: green means the file was found and red
        // means it was not or the check failed.
        colorconectado.setBackgroundColor(Color.GREEN);
        colornoconectado.setBackgroundColor(Color.RED);

        SharedPreferences srvr_conf = getSharedPreferences(SRV_CONF,MODE_PRIVATE);

        srvr = findViewById(R.id.editText_serv);
        // The watcher is added before the saved value is restored below, so the setText call runs
        // this watcher too: it saves the same value again and starts a check.
        srvr.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is saved on every keystroke, and every keystroke starts a
                // new check thread.
                SharedPreferences.Editor editors = srvr_conf.edit();
                editors.putString(SRV_CONF,srvr.getText().toString());
                editors.apply();
                editors.commit();
                ActualizarColor();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        srvr.setText(srvr_conf.getString(SRV_CONF,""), TextView.BufferType.EDITABLE);

        SharedPreferences usuario_conf = getSharedPreferences(USU_CONF,MODE_PRIVATE);

        usuario = findViewById(R.id.editText_usu);
        usuario.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SharedPreferences.Editor editors = usuario_conf.edit();
                editors.putString(USU_CONF,usuario.getText().toString());
                editors.apply();
                editors.commit();
                ActualizarColor();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        usuario.setText(usuario_conf.getString(USU_CONF,""), TextView.BufferType.EDITABLE);

        SharedPreferences contrase_conf = getSharedPreferences(CONTRA_CONF,MODE_PRIVATE);

        contrase = findViewById(R.id.editText_contra);
        contrase.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SharedPreferences.Editor editors = contrase_conf.edit();
                editors.putString(CONTRA_CONF,contrase.getText().toString());
                editors.apply();
                editors.commit();
                ActualizarColor();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        contrase.setText(contrase_conf.getString(CONTRA_CONF,""), TextView.BufferType.EDITABLE);

        SharedPreferences dominio_conf = getSharedPreferences(DOMI_CONF,MODE_PRIVATE);

        dominio = findViewById(R.id.editText_dominio);
        dominio.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SharedPreferences.Editor editors = dominio_conf.edit();
                editors.putString(DOMI_CONF,dominio.getText().toString());
                editors.apply();
                editors.commit();
                ActualizarColor();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        dominio.setText(dominio_conf.getString(DOMI_CONF,""), TextView.BufferType.EDITABLE);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        chbx_comp_img = findViewById(R.id.checkBox_comprimir_imagenes);

        final SharedPreferences.Editor editor = sharedPref.edit();

        // A missing key counts as unchecked, so the first run starts with compression off, and
        // VariablesGlobales is set to match the box either way.
        if (sharedPref.contains("checked_comprimir_imagenes") && sharedPref.getBoolean("checked_comprimir_imagenes", false)) {
            chbx_comp_img.setChecked(true);
            VariablesGlobales.setComprimirimagenes(true);
        } else {
            chbx_comp_img.setChecked(false);
            VariablesGlobales.setComprimirimagenes(false);
        }

        // The listener is added after the initial setChecked, so restoring the saved state does
        // not write the preference again.
        chbx_comp_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chbx_comp_img.isChecked()) {
                    editor.putBoolean("checked_comprimir_imagenes", true);
                    editor.apply();
                    VariablesGlobales.setComprimirimagenes(true);
                } else {
                    editor.putBoolean("checked_comprimir_imagenes", false);
                    editor.apply();
                    VariablesGlobales.setComprimirimagenes(false);
                }
            }
        });

        ActualizarColor();
    }

    /**
     * Called on the main thread from onCreate, the click listener and the text watchers, so the
     * counter goes up in the order the checks are asked for.
     */
    public void ActualizarColor(){
        // Example: typing "ab" starts check 1 and then check 2; if check 1 finishes last, 1 != 2
        // and it leaves the button as check 2 painted it.
        final int comprobacion = ++ultimacomprobacion;
        new Thread(new Runnable() {
            public void run() {
                int color;
                try {
                    CADENACONEXION = MontarCadenaConexion();
                    RUTAARCHIVO = CADENACONEXION + "clicktaller/AForge.Math64.dll";
                    // exists() goes over the network, which Android does not allow on the main
                    // thread, so the whole probe runs on this thread.
                    SmbFile file = new SmbFile(RUTAARCHIVO);
                    if(file.exists()){
                        color = Color.GREEN;
                    }else{
                        color = Color.RED;
                    }
                } catch (Exception ex) {
                    color = Color.RED;
                }
                //EL BOTÓN SE PINTA EN EL HILO PRINCIPAL, Y UNA COMPROBACIÓN ANTIGUA QUE ACABA TARDE NO LO PINTA
                final int colorfinal = color;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (comprobacion == ultimacomprobacion) {
                            btn_acceso_servidor.setBackgroundColor(colorfinal);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen and opens a new MenuPrincipal, instead of returning to whatever
        // screen was below it.
        finish();
        startActivity(new Intent(this, MenuPrincipal.class));
    }

    public String MontarCadenaConexion() {
        //PREPARAR LA CADENA DE ACCESO
        if (srvr.getText().toString().equals("")) {return "";}

        // The server is trimmed but not escaped; only the user, password and domain go through
        // CodificarParaUrl.
        CADENACONEXION = srvr.getText().toString().trim();

        if (usuario.getText().toString().equals("") == false && contrase.getText().toString().equals("") == true) {
            CADENACONEXION = CodificarParaUrl(usuario.getText().toString().trim()) + "@" + srvr.getText().toString().trim();
        }

        if (usuario.getText().toString().equals("") == false && contrase.getText().toString().equals("") == false) {
            CADENACONEXION = CodificarParaUrl(usuario.getText().toString().trim()) + ":" + CodificarParaUrl(contrase.getText().toString().trim()) + "@" + srvr.getText().toString().trim();
        }

        //VALIDAR SI HAY USUARIO EN CAMPO DOMINIO
        if(usuario.getText().toString().equals("")==false && contrase.getText().toString().equals("")==true && dominio.getText().toString().equals("")==true){
            // These four cases cover every combination with a non-empty user, so they replace
            // whatever the two blocks above wrote.
            CADENACONEXION = CodificarParaUrl(usuario.getText().toString().trim()) + "@" + srvr.getText().toString().trim();
        }
        if(usuario.getText().toString().equals("")==false && contrase.getText().toString().equals("")==true && dominio.getText().toString().equals("")==false){
            CADENACONEXION = CodificarParaUrl(dominio.getText().toString().trim()) + ";" + CodificarParaUrl(usuario.getText().toString().trim()) + "@" + srvr.getText().toString().trim();
        }
        if(usuario.getText().toString().equals("")==false && contrase.getText().toString().equals("")==false && dominio.getText().toString().equals("")==true){
            CADENACONEXION = CodificarParaUrl(usuario.getText().toString().trim()) + ":" + CodificarParaUrl(contrase.getText().toString().trim()) + "@" + srvr.getText().toString().trim();
        }
        if(usuario.getText().toString().equals("")==false && contrase.getText().toString().equals("")==false && dominio.getText().toString().equals("")==false){
            CADENACONEXION = CodificarParaUrl(dominio.getText().toString().trim()) + ";" + CodificarParaUrl(usuario.getText().toString().trim()) + ":" + CodificarParaUrl(contrase.getText().toString().trim()) + "@" + srvr.getText().toString().trim();
        }

        // The trailing slash makes the address a share root, so the file path can be appended
        // directly.
        CADENACONEXION = "smb://" + CADENACONEXION + "/";

        return CADENACONEXION;
    }

    //LOS CARACTERES QUE CORTAN EL USUARIO, LA CONTRASEÑA O EL DOMINIO DE LA DIRECCIÓN SE ESCAPAN CON %; JCIFS LOS DEVUELVE A SU VALOR
    public String CodificarParaUrl(String texto) {
        // Escapes only the five listed characters. '%' is in the list so a literal percent is not
        // read as an escape: "50%" becomes "50%25", '/' becomes "%2F" and '#' becomes "%23". Every
        // other character, including spaces and non-ASCII letters, passes through as it is.
        String codificado = "";
        for (char c : texto.toCharArray()) {
            codificado += "%@/?#".indexOf(c) == -1 ? String.valueOf(c) : String.format("%%%02X", (int) c);
        }
        return codificado;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(R.menu.main_activity_actions, menu); return super.onCreateOptionsMenu(menu); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The exit item goes through onBackPressed, so it also returns to MenuPrincipal.
            case R.id.action_salir:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
