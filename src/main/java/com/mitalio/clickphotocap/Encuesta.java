/*
 * Collects a one-tap satisfaction survey (three radio options, each mirrored by a face button) and
 * adds it as a timestamped record to a text file on an SMB share whose base comes from the
 * launching intent. onCreate builds the share paths, starts a background creation of the survey
 * file and wires the buttons, and choosing an answer reveals the send and finish buttons. Sending
 * needs a connected wifi network. A worker thread then checks wifi again, runs the licence check
 * against a second file on the same share, and rewrites the survey file with its old lines plus
 * the new record. Dialogs and button changes are always posted back to the UI thread, and leaving
 * always opens MenuPrincipal.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class Encuesta extends AppCompatActivity
{
    /**
     * CADENACONEXION is the share base read from the intent. The two paths are built by plain
     * concatenation in onCreate, so the base must already end with a path separator.
     */
    public String CADENACONEXION, RUTAENCUESTA, RUTAMANTENIMIENTO;
    /**
     * Holds the record built by montarCadena on the main thread; the worker thread started in
     * registrarEncuesta reads it from there.
     */
    public String cadena = "";

    private Button registrar_encuesta, finalizar;
    private RadioButton bien, regular, mal;
    private ImageButton carita1, carita2, carita3;

    /**
     * Request code passed to requestPermissions when READ_PHONE_STATE has not been granted.
     */
    private static final int PHONE_STATE_PERMISSION = 1112;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_encuesta);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        // Lifts all StrictMode thread checks for the main thread, so blocking disk or network
        // calls made on it are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        CADENACONEXION = getIntent().getStringExtra("CADENACONEXION");
        RUTAENCUESTA = CADENACONEXION + "clicktaller/txt/encuesta.txt";
        RUTAMANTENIMIENTO = CADENACONEXION + "clicktaller/AForge.Math64.dll";

        // Called before the listeners are wired; it returns at once because the share access runs
        // on its own thread.
        crearArchivoEncuesta();

        registrar_encuesta = findViewById(R.id.registrar_encuesta);
        registrar_encuesta.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                registrarEncuesta();
            }
        });

        finalizar = findViewById(R.id.finalizar);
        finalizar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        bien = findViewById(R.id.bien);
        regular = findViewById(R.id.regular);
        mal = findViewById(R.id.mal);

        // Selecting any of the three answers makes the send and finish buttons visible; until then
        // they keep the visibility set by the layout.
        bien.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                registrar_encuesta.setVisibility(View.VISIBLE);
                finalizar.setVisibility(View.VISIBLE);
            }
        });

        regular.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                registrar_encuesta.setVisibility(View.VISIBLE);
                finalizar.setVisibility(View.VISIBLE);
            }
        });

        mal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                registrar_encuesta.setVisibility(View.VISIBLE);
                finalizar.setVisibility(View.VISIBLE);
            }
        });

        // Each face button checks its matching option (carita1 to bien, carita2 to regular,
        // carita3 to mal) besides revealing the buttons, so comprobarCheck sees the same answer
        // whichever control was tapped.
        carita1 = findViewById(R.id.carita1);
        carita1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                registrar_encuesta.setVisibility(View.VISIBLE);
                finalizar.setVisibility(View.VISIBLE);
                bien.setChecked(true);
            }
        });

        carita2 = findViewById(R.id.carita2);
        carita2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                registrar_encuesta.setVisibility(View.VISIBLE);
                finalizar.setVisibility(View.VISIBLE);
                regular.setChecked(true);
            }
        });

        carita3 = findViewById(R.id.carita3);
        carita3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                registrar_encuesta.setVisibility(View.VISIBLE);
                finalizar.setVisibility(View.VISIBLE);
                mal.setChecked(true);
            }
        });
    }

    /**
     * Makes sure the survey file exists by creating it empty on a background thread; any
     * exception, including an unreachable share, ends that thread without showing a message.
     */
    public void crearArchivoEncuesta()
    {
        if(!RUTAENCUESTA.equals(""))
        {
            //el fichero se crea fuera del hilo principal
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        SmbFile archivoEncuesta = new SmbFile(RUTAENCUESTA);
                        //verifica que el fichero exista
                        if(!archivoEncuesta.exists())
                        {
                            archivoEncuesta.createNewFile();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }).start();
        }
    }

    /**
     * Checks wifi on the calling thread and reports a missing connection at once. Otherwise it
     * builds the record now, so the answer is captured before the worker starts, and hands the
     * licence check and the file write to a new thread.
     */
    public void registrarEncuesta()
    {
        //verifica que el dispositivo esté conectado en una red wifi
        if(verificarWifi())
        {
            cadena = montarCadena();
            if(cadena != null)
            {
                if(!RUTAENCUESTA.equals(""))
                {
                    Thread t = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int segundos = 1;
                            try
                            {
                                // Waits one second and then checks wifi again, so a connection
                                // lost in the meantime is reported as not connected.
                                Thread.sleep(segundos * 1000);
                                if(verificarWifi())
                                {
                                    // The survey is written only when the licence check passes;
                                    // otherwise the check's description is shown as the error.
                                    Errores verificarpago = verificarPagoMantenimiento();
                                    if(verificarpago.getSinerrores())
                                    {
                                      try
                                      {
                                          SmbFile archivoEncuesta = new SmbFile(RUTAENCUESTA);
                                          String datosviejos = "";
                                          String cadenaReader = "";
                                          // readLine drops line endings, so each line gets "\n"
                                          // back. Example: a file holding "A" reads as "A\n";
                                          // after writing "B" it holds "A\nB", and the next read
                                          // yields "A\nB\n". Each record therefore ends up on its
                                          // own line even though cadena carries no newline.
                                          try (BufferedReader brReader = new BufferedReader(new InputStreamReader(new SmbFileInputStream(archivoEncuesta))))
                                          {
                                              while((cadenaReader = brReader.readLine()) != null)
                                              {
                                                  datosviejos += cadenaReader + "\n";
                                              }
                                          }
                                          catch (Exception e)
                                          {
                                              // If the read failed because the file does not
                                              // exist, execution falls through and the write below
                                              // creates the file with only the new record.
                                              mensajeAlerta("Error","Error al leer fichero de encuestas");
                                              //UN FICHERO QUE EXISTE Y NO SE HA PODIDO LEER NO SE REESCRIBE, PARA NO BORRAR LAS ENCUESTAS ANTERIORES
                                              if(archivoEncuesta.exists())
                                              {
                                                  return;
                                              }
                                          }

                                          try
                                          {
                                              // Opening this output stream replaces the file's
                                              // content, which is why the lines read above are
                                              // written back in front of the new record.
                                              BufferedWriter bwWriter = new BufferedWriter(new OutputStreamWriter(new SmbFileOutputStream(archivoEncuesta)));

                                              try
                                              {
                                                  String cadenayviejos = datosviejos + cadena;
                                                  bwWriter.write(cadenayviejos, 0, cadenayviejos.length());
                                                  bwWriter.flush();
                                                  // Reached only after a successful flush. The answer
                                                  // controls are cleared and disabled so this screen
                                                  // cannot send a second survey.
                                                  bloquearBotones();
                                                  mensajeAlerta("","Encuesta enviada, muchas gracias.");
                                              }
                                              finally
                                              {
                                                  bwWriter.close();
                                              }
                                          }
                                          catch (Exception e)
                                          {
                                              mensajeAlerta("Error","Error al escribir fichero de encuestas");
                                          }
                                      }
                                      catch (Exception e)
                                      {
                                          mensajeAlerta("Error","Error al encontrar fichero de encuestas");
                                      }
                                    }
                                    else
                                    {
                                        mensajeAlerta("Error",verificarpago.getDescripcion());
                                    }
                                }
                                else
                                {
                                    mensajeAlerta("Error", mensajeNoConectado());
                                }
                            }
                            catch (InterruptedException e)
                            {
                                mensajeAlerta("Error","Error en el hilo secundario escribir encuestas");
                            }
                        }
                    });
                    t.start();
                }
            }
        }
        else
        {
            mensajeAlerta("Error", mensajeNoConectado());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the action bar menu; its action_salir item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == R.id.action_salir)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Ends this activity and explicitly opens MenuPrincipal instead of relying on the back
        // stack. The finish button and the action_salir item both go through here.
        finish();
        Intent intent = new Intent(this, MenuPrincipal.class);
        startActivity(intent);
    }

    public String montarCadena()
    {
        // One record is the formatted time, a comma and the answer code; for the regular option it
        // ends in ",2", and with nothing selected it ends with the bare comma.
        return getFecha() + "," + comprobarCheck();
    }

    public String comprobarCheck()
    {
        // The first checked option wins, with codes 1, 2 and 3 for bien, regular and mal; if none
        // is checked the empty string is returned.
        String devolver = "";

        if(bien.isChecked())
            devolver = "1";
        else if(regular.isChecked())
            devolver = "2";
        else if(mal.isChecked())
            devolver = "3";

        return devolver;
    }

    //LOS BOTONES Y LOS MENSAJES SE CAMBIAN EN EL HILO PRINCIPAL, TAMBIÉN CUANDO LOS PIDE EL HILO QUE ESCRIBE LA ENCUESTA
    public void bloquearBotones()
    {
        // Every answer control is unchecked and made unclickable and the send button is disabled,
        // while finalizar stays active so the user can still leave.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                carita1.setClickable(false);
                bien.setChecked(false);
                bien.setClickable(false);

                carita2.setClickable(false);
                regular.setChecked(false);
                regular.setClickable(false);

                carita3.setClickable(false);
                mal.setChecked(false);
                mal.setClickable(false);

                registrar_encuesta.setEnabled(false);
            }
        });
    }

    public String getFecha()
    {
        // Uses the device's default time zone with day/month/year and 24-hour time, so 9:05:03 pm
        // is written as 21:05:03.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }

    public void mensajeAlerta(String titulo, String mensaje)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog cannot be dismissed with back or an outside tap; its only button,
                // "Aceptar", just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //boton de aceptar
                    }
                });
                builder.setMessage(mensaje);
                builder.setCancelable(false).setTitle(titulo);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public boolean verificarWifi()
    {
        boolean estaconectado = false;

        // Returns true when at least one wifi network reports connected. With no networks, or only
        // non-wifi ones, the result stays false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for(Network n : connectivityManager.getAllNetworks())
        {
            NetworkInfo info = connectivityManager.getNetworkInfo(n);
            if(info.getType() == ConnectivityManager.TYPE_WIFI)
            {
                estaconectado |= info.isConnected();
                //recibe un booleano dando como valor de salida el valor operado con o (|)
            }
        }
        return estaconectado;
    }

    /**
     * Licence check on the file at RUTAMANTENIMIENTO, whose first line holds a licence count
     * followed by registered device ids, separated by commas. It starts from a success result and
     * returns early once this device is found; every failure sets sinerrores to false with a
     * message for the user.
     */
    public Errores verificarPagoMantenimiento()
    {
        Errores errores = new Errores(true, "");
        try
        {
            String ruta = RUTAMANTENIMIENTO;
            SmbFile archivoMantenimiento = new SmbFile(ruta);
            //verifica que el fichero exista
            if(archivoMantenimiento.exists())
            {
                // Without the permission it asks for it and fails this attempt, so the user has to
                // send again after granting it.
                if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION);
                    errores.setSinerrores(false);
                    errores.setDescripcion("No se ha concedido permiso de acceso al estado del telefono");
                }
                else
                {
                    // The id compared with the file entries is the ANDROID_ID secure setting.
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    BufferedReader brReader = new BufferedReader(new InputStreamReader(new SmbFileInputStream(archivoMantenimiento)));
                    String datosLicencia = "";
                    try
                    {
                        datosLicencia = brReader.readLine();
                    }
                    finally 
                    {
                        brReader.close();
                    }
                    // formato: numero de licencias seguido de los identificadores registrados
                    String[] licenciasEValores = datosLicencia.split(",");
                    // Example: the line "3,a,b," splits into {"3","a","b"} because split drops
                    // trailing empty strings, giving 2 registered ids and 3 licences.
                    int numimeis = licenciasEValores.length-1;
                    // A missing or non-numeric count becomes zero, which leads to the "Sin
                    // licencias" message below.
                    int numlicencias = esNumero(licenciasEValores[0]) == true?Integer.parseInt(licenciasEValores[0]):0;
                    if(numlicencias > 0)
                    {
                        // Free slots remain. If the device is not listed yet it is registered by
                        // appending its id and a comma, so "3,a,b," becomes "3,a,b,c," for device
                        // c, and the check passes.
                        if(numlicencias > numimeis)
                        {
                            for(int i = 1; i <= numimeis; i++)
                            {
                                if (licenciasEValores[i].equals(deviceId))
                                {
                                    return errores;
                                }
                            }

                            try
                            {
                                // If appending the new id fails, the check fails with a support
                                // message instead of passing.
                                BufferedWriter bwWriter = new BufferedWriter(new OutputStreamWriter(new SmbFileOutputStream(archivoMantenimiento)));
                                try
                                {
                                    String losDatos = datosLicencia + deviceId + ",";
                                    bwWriter.write(losDatos, 0, losDatos.length());
                                }
                                finally
                                {
                                    bwWriter.close();
                                }
                            }
                            catch (Exception e)
                            {
                                errores.setSinerrores(false);
                                errores.setDescripcion("Error al registrar la licencia, contacte con el soporte técnico.");
                            }
                        }
                        else
                        {
                            // No free slot is left, so only the first numlicencias ids are
                            // honoured: with "2,a,b,c," devices a and b pass while device c is
                            // refused.
                            for(int i = 1; i <= numlicencias; i++)
                            {
                                if (licenciasEValores[i].equals(deviceId))
                                {
                                    return errores;
                                }
                            }

                            errores.setSinerrores(false);
                            errores.setDescripcion("Todas las licencias contratadas están en uso, contacte con el soporte técnico.");
                        }
                    }
                    else
                    {
                        errores.setSinerrores(false);
                        errores.setDescripcion("Sin licencias, contacte con el soporte técnico.");
                    }
                }
            }
            else
            {
                errores.setSinerrores(false);
                errores.setDescripcion("Licencias no encontradas, contacte con el soporte técnico.");
            }
        }
        catch (Exception e)
        {
            // Any exception from the SMB access, the read or the parsing ends up here and is
            // reported as a server connection problem.
            errores.setSinerrores(false);
            errores.setDescripcion("Fallo al conectar con el servidor, verifica el nombre del servidor y que la cuenta de invitado del servidor está habilitada o desactiva y vuelve a activar la conexión wifi.");
        }
        return errores;
    }

    /**
     * Reports whether r parses as a decimal int; null, empty text, a lone sign, surrounding spaces
     * or values beyond the int range give false.
     */
    public static boolean esNumero(String r)
    {
        boolean respuesta = true;
        try
        {
            Integer.parseInt(r);
        }
        catch (NumberFormatException e)
        {
            respuesta = false;
        }
        return respuesta;
    }

    /**
     * Shared text for both places that report a missing wifi connection.
     */
    public String mensajeNoConectado()
    {
        return "No conectado a la red wifi.";
    }
}
