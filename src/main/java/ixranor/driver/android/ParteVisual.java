/*
 * Drives the driver screen of Main2Activity for TaxiMovilAndroid: it shows prebuilt alert dialogs
 * with a sound, and it refreshes the trip details, map area, GPS and connection icons and the
 * status buttons from the current fields of taxiMovilAndroid. Each public method posts its work
 * through ui.runOnUiThread. Each alert shows its dialog only if that dialog is not already
 * visible, then starts a thread that replaces the shared MediaPlayer with a new sound. The trip
 * offer also plays a looping tone and starts a Timer that ignores the trip if the driver does not
 * answer in time. The one-argument constructor leaves taxiMovilAndroid and every dialog null, so
 * the alert and state methods need the two-argument form.
 */
package ixranor.driver.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import ixranor.driver.android.utils.TsAlertDialogBuilder2;

/**
 * Screen side of TaxiMovilAndroid. Every method that touches views or dialogs does so inside
 * ui.runOnUiThread, so callers may use it from any thread. One MediaPlayer, mp, is shared by all
 * alerts; it is read and replaced only under this object's lock.
 */
public class ParteVisual {
    /**
     * Activity that owns every view looked up here and the thread that runs each posted Runnable;
     * dialogs and MediaPlayer instances are also created against it.
     */
    Main2Activity ui;
    /**
     * Only the sound of the latest alert is kept. Starting a new alert stops and releases the
     * previous player, and each dialog button stops whatever player is current.
     */
    MediaPlayer mp;
    /**
     * Set by ofrecerViaje for each offer and cancelled by the accept or reject button or by the
     * timeout task, so its background thread ends once the offer is settled.
     */
    Timer timerOfrecerViaje;
    /**
     * Timeout task of the current offer; the dialog buttons cancel it so that ignorarViaje is not
     * called after the driver has answered.
     */
    TimerTask timerTaskOfrecerViaje;

    /**
     * Source of all state shown on screen (taximetro, descanso, viajeLocal, gps, configuration)
     * and the target of the accept, reject and ignore calls.
     */
    TaxiMovilAndroid taxiMovilAndroid;

    AlertDialog alertDialogLoginNoValido;
    AlertDialog alertDialogLoginRechazado;
    AlertDialog alertDialogVersionRechazada;
    AlertDialog alertDialogCancelarIngABase;
    AlertDialog alertDialogAvisarNoEstaEnBase;
    AlertDialog alertDialogQuitarViajeAsignable;
    AlertDialog alertDialogViajeCancelado;
    /**
     * Kept as a field, unlike the other builders, because ofrecerViaje rewrites its message for
     * each offer and builds the dialog again from it.
     */
    TsAlertDialogBuilder2 alertDialogBuilderNuevoViaje;
    /**
     * Replaced by the result of show() on every offer, so the timeout task dismisses the dialog of
     * the current offer.
     */
    AlertDialog alertDialogNuevoViaje;
    AlertDialog alertDialogInformarViajeConfirmado;

    /**
     * Only ui is set here; taxiMovilAndroid and every dialog stay null, so this form suits no
     * method that reads them.
     */
    public ParteVisual(Main2Activity pUi)
    {
        this.ui = pUi;
    }

    /**
     * Builds all dialogs once, so later alerts only show them and never recreate them (the trip
     * offer is the exception). Each builder must be created with pUi, which is the Activity these
     * dialogs attach to.
     */
    public ParteVisual(Main2Activity pUi, TaxiMovilAndroid pTaxiMovilAndroid)
    {
        this.ui = pUi;
        this.taxiMovilAndroid = pTaxiMovilAndroid;

        // A fresh builder is made for each dialog, so the title, message and listener of one
        // dialog do not carry over to the next.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(pUi);
        alertDialogBuilder.setTitle("Atención!");
        alertDialogBuilder.setMessage("Identificación de dispositivo rechazada.");
        alertDialogBuilder.setNeutralButton("Aceptar" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // The tone is stopped under the same lock the sound threads take, so a thread that
                // is swapping players cannot replace mp halfway through this stop.
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                dialog.cancel();
                // Sale de la App
                ui.permanecerEnApp = false;
                ui.finish();
            }
        });
        // The Accept button of this dialog ends the Activity instead of simply closing, because
        // the device identification was refused.
        alertDialogLoginNoValido = alertDialogBuilder.create();

        alertDialogBuilder = new AlertDialog.Builder(pUi);
        alertDialogBuilder.setTitle("Atención!");
        alertDialogBuilder.setMessage("Identificación de conductor rechazada.");
        alertDialogBuilder.setNeutralButton("Aceptar" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                dialog.cancel();
                // Procesa login Rechazado
                ui.procesarLoginRechazado();
            }
        });
        // Unlike the device and version dialogs, Accept here stays in the app and hands control to
        // ui.procesarLoginRechazado.
        alertDialogLoginRechazado = alertDialogBuilder.create();

        alertDialogBuilder = new AlertDialog.Builder(pUi);
        alertDialogBuilder.setTitle("Atención!");
        alertDialogBuilder.setMessage("Versión rechazada. Instale nueva versión.");
        alertDialogBuilder.setNeutralButton("Aceptar" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                dialog.cancel();
                // Sale de la App
                ui.permanecerEnApp = false;
                ui.finish();
            }
        });
        // Accept ends the Activity, like the device-rejection dialog, since a rejected version
        // cannot go on.
        alertDialogVersionRechazada = alertDialogBuilder.create();


        alertDialogBuilder = new AlertDialog.Builder(pUi);
        alertDialogBuilder.setTitle("Atención!");
        alertDialogBuilder.setMessage("Ingreso a Base rechazado.");
        alertDialogBuilder.setNeutralButton("Aceptar" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                dialog.cancel();
            }
        });

        // Accept only stops the tone and closes; the base state itself is refreshed through
        // setBase.
        alertDialogCancelarIngABase = alertDialogBuilder.create();

        alertDialogBuilder = new AlertDialog.Builder(pUi);
        alertDialogBuilder.setTitle("Atención!");
        alertDialogBuilder.setMessage("Posible salida de Base o pérdida de señal GPS.");
        alertDialogBuilder.setNeutralButton("Aceptar" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                dialog.cancel();
            }
        });

        // Informational only: Accept stops the tone and closes with no further action.
        alertDialogAvisarNoEstaEnBase = alertDialogBuilder.create();

        alertDialogBuilder = new AlertDialog.Builder(pUi);
        alertDialogBuilder.setTitle("Atención!");
        alertDialogBuilder.setMessage("Otro conductor aceptó antes o la oferta caducó.");
        alertDialogBuilder.setNeutralButton("Aceptar" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                dialog.cancel();
            }
        });

        // Shown when an offered trip is withdrawn; Accept only silences and closes.
        alertDialogQuitarViajeAsignable = alertDialogBuilder.create();

        alertDialogBuilder = new AlertDialog.Builder(pUi);
        alertDialogBuilder.setTitle("Atención!");
        alertDialogBuilder.setMessage("El Viaje ha sido cancelado.");
        alertDialogBuilder.setNeutralButton("Aceptar" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                dialog.cancel();
            }
        });

        // Shown when the central cancels a trip; Accept only silences and closes.
        alertDialogViajeCancelado = alertDialogBuilder.create();

        // Default message only; ofrecerViaje sets the real message before every show.
        alertDialogBuilderNuevoViaje = new TsAlertDialogBuilder2(pUi);
        alertDialogBuilderNuevoViaje.setTitle("Atención!");
        alertDialogBuilderNuevoViaje.setMessage("Nuevo Viaje. Acepta ?");
        alertDialogBuilderNuevoViaje.setPositiveButton(R.string.text_button_aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The server is told about the acceptance first; then the looping tone stops, and
                // both the task and its Timer are cancelled so the timeout cannot also call
                // ignorarViaje. Both timer fields are set in the same UI-thread runnable that
                // shows this dialog, and clicks are also handled on the UI thread, so they are
                // assigned before any click arrives.
                taxiMovilAndroid.aceptarViaje();
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                timerTaskOfrecerViaje.cancel();
                timerOfrecerViaje.cancel();

                // After accepting, the screen moves to the tab at index 1.
                ui.selectTab(1);
                dialog.cancel();

            }
        });
        alertDialogBuilderNuevoViaje.setNegativeButton(R.string.text_button_rechazar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Rejecting follows the same teardown as accepting, without changing tabs.
                taxiMovilAndroid.rechazarViaje();
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                timerTaskOfrecerViaje.cancel();
                timerOfrecerViaje.cancel();
                dialog.cancel();
            }
        });
        // The dialog can also be closed with Back. That path cancels neither the tone nor the
        // timer, so the timeout still runs later and calls ignorarViaje.
        alertDialogBuilderNuevoViaje.setCancelable(true);


        // This first instance is replaced by the dialog returned from show() in ofrecerViaje.
        alertDialogNuevoViaje = alertDialogBuilderNuevoViaje.create();

        alertDialogBuilder = new AlertDialog.Builder(pUi);
        alertDialogBuilder.setTitle("Atención!");
        alertDialogBuilder.setMessage("El Viaje ha sido confirmado.");
        // Only this dialog has an icon; informarViajeConfirmado replaces its message with one that
        // includes the trip id.
        alertDialogBuilder.setIcon(R.drawable.imgok);
        alertDialogBuilder.setNeutralButton("Aceptar" , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                synchronized (ParteVisual.this) { if (mp != null) mp.stop(); }
                dialog.cancel();
            }
        });

        alertDialogInformarViajeConfirmado = alertDialogBuilder.create();

    }

    /**
     * Shows the device-rejection dialog with tone01; its Accept button ends the Activity.
     */
    public void avisarConexionNoValida(String sAux)
    {
        // When called off the UI thread, runOnUiThread only queues the runnable, so the second log
        // line may print before the dialog appears.
        System.out.println("ParteVisual.java - avisarConexionNoValida() - 1");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                // A repeated call while the dialog is visible does nothing, so the same dialog is
                // not shown twice and the tone does not restart.
                if (!alertDialogLoginNoValido.isShowing()) {
                    alertDialogLoginNoValido.show();
                    // MediaPlayer.create loads and prepares the sound synchronously, so it runs on
                    // a worker thread and keeps the UI thread free. The previous player is stopped
                    // and released first, under the lock that the buttons also take, so only one
                    // alert tone sounds at a time and a button stops the tone it hears.
                    final Thread hilo1 = new Thread() {
                        public void run()
                        {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ui, R.raw.tono01);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                }
            }
        });

        System.out.println("ParteVisual.java - avisarConexionNoValida() - 2");
    }

    /**
     * Shows the version-rejection dialog with tone01; Accept ends the Activity. The isShowing
     * guard works as in avisarConexionNoValida.
     */
    public void procesarVersionRechazada() {
        System.out.println("ParteVisual.java - procesarVersionRechazada() - 1");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                if (!alertDialogVersionRechazada.isShowing()) {
                    alertDialogVersionRechazada.show();
                    // Same swap of the shared player as in avisarConexionNoValida: stop and
                    // release the old one, then create and start the new one, all inside one lock.
                    final Thread hilo1 = new Thread() {
                        public void run() {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ui, R.raw.tono01);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                }
            }
        });

        System.out.println("ParteVisual.java - procesarVersionRechazada() - 2");
    }

    /**
     * Shows the driver-rejection dialog with tone01; its Accept button passes control to
     * ui.procesarLoginRechazado.
     */
    public void procesarLoginRechazado() {
        System.out.println("ParteVisual.java - procesarLoginRechazado() - 1");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                if (!alertDialogLoginRechazado.isShowing()) {
                    alertDialogLoginRechazado.show();
                    final Thread hilo1 = new Thread() {
                        public void run() {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ui, R.raw.tono01);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                }
            }
        });

        System.out.println("ParteVisual.java - procesarLoginRechazado() - 2");
    }

    /**
     * Ending a trip changes nothing directly here; the full refresh redraws the trip fields, map
     * area and status buttons from viajeLocal.
     */
    public void finalizarViaje()
    {
        System.out.println("ParteVisual.java - finalizarViaje()");

        this.actualizarInfoViaje();
    }

    /**
     * Refreshes the base toggle. It is disabled when taximetro is "O", when descanso is "S", or
     * when viajeLocal has a getViaIdVigente() above 0. It is checked only when valor is "S".
     * Example: taximetro "L", descanso "N", viajeLocal null, valor "S" gives an enabled, checked
     * toggle.
     */
    public void setBase(final String valor)
    {
        System.out.println("ParteVisual.java - setBase() - " + valor);

        ui.runOnUiThread(new Runnable() {
            public void run() {
                ToggleButton tb = (ToggleButton) ui.findViewById(R.id.buttonBase2);
                boolean deshabilitar = false;
                // taximetro and descanso are called through compareTo, so they must be non-null
                // when this runs; an exact match with 0 is needed, and "o" in lower case does not
                // count.
                if (taxiMovilAndroid.taximetro.compareTo("O") == 0 || taxiMovilAndroid.descanso.compareTo("S")== 0)
                    deshabilitar = true;
                else if (taxiMovilAndroid.viajeLocal != null && taxiMovilAndroid.viajeLocal.getViaIdVigente() > 0L)
                    deshabilitar = true;

                // The enabled flag is computed before the checked state is set, so a disabled
                // toggle still shows the base state it is given.
                if (deshabilitar)
                    tb.setEnabled(false);
                else
                    tb.setEnabled(true);

                // valor must be non-null; any value other than "S", including an empty string,
                // unchecks the toggle.
                if (valor.compareTo("S") == 0) {
                    tb.setChecked(true);
                } else {
                    tb.setChecked(false);
                }
            }
        });
    }

    /**
     * The buttons come from taxiMovilAndroid's own fields, so the new meter value must already be
     * stored there when the posted runnable runs.
     */
    public void setTaximetro(final String valor)
    {
        ui.runOnUiThread(new Runnable() {
            public void run() {
                habilitarBotonesEstado();

            }});
    }

    /**
     * Starting a trip is shown by the same full refresh used when a trip ends.
     */
    public void iniciarViaje()
    {
        System.out.println("ParteVisual.java - iniciarViaje()");
        this.actualizarInfoViaje();
    }

    public void setPanico(final String valor)
    {
        System.out.println("ParteVisual.java - setPanico()");
    }

    /**
     * A refresh is posted only when valor is "S"; for any other value the status buttons stay as
     * they are until another call, such as setTaximetro or actualizarInfoViaje, redraws them.
     */
    public void setDescanso(final String valor)
    {
        if (valor.compareTo("S") == 0) {
            ui.runOnUiThread(new Runnable() {
                public void run() {
                    habilitarBotonesEstado();
                }
            });
        }

    }

    /**
     * Método actualizarInfoViaje
     * Muestra los datos del viaje vigente
     *
     */
    public void actualizarInfoViaje()
    {
        System.out.println("ParteVisual.java - actualizarInfoViaje()");
        // Runs in three stages on the UI thread: trip text fields, then the map area, then the
        // status buttons. Each stage reads viajeLocal again, so a trip swapped by another thread
        // between stages can mix data from two trips.
        ui.runOnUiThread(new Runnable() {
            public void run() {
                TextView textViewViaIdTit = (TextView) ui.findViewById(R.id.textViewViaIdTit);
                TextView textViewViaId = (TextView) ui.findViewById(R.id.textViewViaId);
                TextView textViewViaEstadoTit = (TextView) ui.findViewById(R.id.textViewViaEstadoTit);
                TextView textViewViaEstado = (TextView) ui.findViewById(R.id.textViewViaEstado);
                TextView textViewViaObsViaTit = (TextView) ui.findViewById(R.id.textViewViaObsViaTit);
                TextView textViewViaObsVia = (TextView) ui.findViewById(R.id.textViewViaObsVia);
                TextView textViewViaDirTit = (TextView) ui.findViewById(R.id.textViewViaDirTit);
                TextView textViewViaDir = (TextView) ui.findViewById(R.id.textViewViaDir);
                TextView textViewViaObsDirTit = (TextView) ui.findViewById(R.id.textViewViaObsDirTit);
                TextView textViewViaObsDir = (TextView) ui.findViewById(R.id.textViewViaObsDir);
                TextView textViewViaClienteTit = (TextView) ui.findViewById(R.id.textViewViaClienteTit);
                TextView textViewViaCliente = (TextView) ui.findViewById(R.id.textViewViaCliente);
                TextView textViewViaSolicitanteTit = (TextView) ui.findViewById(R.id.textViewViaSolicitanteTit);
                TextView textViewViaSolicitante = (TextView) ui.findViewById(R.id.textViewViaSolicitante);

                // Without a trip, every trip field is hidden, including state and id; with a trip,
                // state and id are always shown.
                if (taxiMovilAndroid.viajeLocal != null)
                {

                    textViewViaEstadoTit.setVisibility(TextView.VISIBLE);
                    textViewViaEstado.setVisibility(TextView.VISIBLE);
                    textViewViaEstado.setText(taxiMovilAndroid.viajeLocal.getTextoViaEstLoc());

                    textViewViaIdTit.setVisibility(TextView.VISIBLE);
                    textViewViaId.setVisibility(TextView.VISIBLE);
                    textViewViaId.setText(String.valueOf(taxiMovilAndroid.viajeLocal.getViaId()));

                    // Address, observations, client and requester appear only in states 'I', 'F'
                    // and 'M'; every other state shows only state and id.
                    if (taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'I'
                            || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'F'
                            || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'M') {

                        textViewViaDirTit.setVisibility(TextView.VISIBLE);
                        textViewViaDir.setVisibility(TextView.VISIBLE);
                        textViewViaDir.setText(taxiMovilAndroid.viajeLocal.getViaDirVDsc());

                        // Each optional field is hidden when its getter returns an empty string,
                        // and its text is cleared so the next trip cannot show an old value. The
                        // getters must return non-null strings for compareTo.
                        if (taxiMovilAndroid.viajeLocal.getViaDirVObs().compareTo("") != 0) {
                            textViewViaObsDirTit.setVisibility(TextView.VISIBLE);
                            textViewViaObsDir.setVisibility(TextView.VISIBLE);
                            textViewViaObsDir.setText(taxiMovilAndroid.viajeLocal.getViaDirVObs());
                        } else {
                            textViewViaObsDirTit.setVisibility(TextView.GONE);
                            textViewViaObsDir.setVisibility(TextView.GONE);
                            textViewViaObsDir.setText("");
                        }

                        if (taxiMovilAndroid.viajeLocal.getViaObs().compareTo("") != 0) {
                            textViewViaObsViaTit.setVisibility(TextView.VISIBLE);
                            textViewViaObsVia.setVisibility(TextView.VISIBLE);
                            textViewViaObsVia.setText(taxiMovilAndroid.viajeLocal.getViaObs());
                        } else {
                            textViewViaObsViaTit.setVisibility(TextView.GONE);
                            textViewViaObsVia.setVisibility(TextView.GONE);
                            textViewViaObsVia.setText("");
                        }

                        if (taxiMovilAndroid.viajeLocal.getViaCli().compareTo("") != 0) {
                            textViewViaClienteTit.setVisibility(TextView.VISIBLE);
                            textViewViaCliente.setVisibility(TextView.VISIBLE);
                            textViewViaCliente.setText(taxiMovilAndroid.viajeLocal.getViaCli());
                        } else {
                            textViewViaClienteTit.setVisibility(TextView.GONE);
                            textViewViaCliente.setVisibility(TextView.GONE);
                            textViewViaCliente.setText("");
                        }


                        if (taxiMovilAndroid.viajeLocal.getViaSol().compareTo("") != 0) {
                            textViewViaSolicitanteTit.setVisibility(TextView.VISIBLE);
                            textViewViaSolicitante.setVisibility(TextView.VISIBLE);
                            textViewViaSolicitante.setText(taxiMovilAndroid.viajeLocal.getViaSol());
                        } else {
                            textViewViaSolicitanteTit.setVisibility(TextView.GONE);
                            textViewViaSolicitante.setVisibility(TextView.GONE);
                            textViewViaSolicitante.setText("");
                        }
                    }
                    else
                    {
                        // This branch only hides the detail views and leaves their old text in
                        // place, so it reappears unchanged if the views are made visible again
                        // without passing through the branch above.
                        textViewViaDirTit.setVisibility(TextView.GONE);
                        textViewViaDir.setVisibility(TextView.GONE);
                        textViewViaObsDirTit.setVisibility(TextView.GONE);
                        textViewViaObsDir.setVisibility(TextView.GONE);
                        textViewViaObsViaTit.setVisibility(TextView.GONE);
                        textViewViaObsVia.setVisibility(TextView.GONE);
                        textViewViaClienteTit.setVisibility(TextView.GONE);
                        textViewViaCliente.setVisibility(TextView.GONE);
                        textViewViaSolicitanteTit.setVisibility(TextView.GONE);
                        textViewViaSolicitante.setVisibility(TextView.GONE);
                    }

                }
                else
                {
                    // Like the branch for states without details, this one hides the views but
                    // does not clear their text.
                    textViewViaEstadoTit.setVisibility(TextView.GONE);
                    textViewViaEstado.setVisibility(TextView.GONE);
                    textViewViaIdTit.setVisibility(TextView.GONE);
                    textViewViaId.setVisibility(TextView.GONE);
                    textViewViaDirTit.setVisibility(TextView.GONE);
                    textViewViaDir.setVisibility(TextView.GONE);
                    textViewViaObsDirTit.setVisibility(TextView.GONE);
                    textViewViaObsDir.setVisibility(TextView.GONE);
                    textViewViaObsViaTit.setVisibility(TextView.GONE);
                    textViewViaObsVia.setVisibility(TextView.GONE);
                    textViewViaClienteTit.setVisibility(TextView.GONE);
                    textViewViaCliente.setVisibility(TextView.GONE);
                    textViewViaSolicitanteTit.setVisibility(TextView.GONE);
                    textViewViaSolicitante.setVisibility(TextView.GONE);
                }


                TextView tvMapaCargandose = (TextView) ui.findViewById(R.id.textViewMapaCargandose);
                ImageButton ibCargar = (ImageButton) ui.findViewById(R.id.imageButtonCargar);
                ImageView ivMapa = (ImageView) ui.findViewById(R.id.imageViewMapa);
                // The map area follows the trip state: 'A', 'I', 'M', and 'F' when
                // isConservaMapa() is true, keep the map. 'O', 'R', 'C', 'N', 'G', and 'F' when it
                // is false, clear it. Any other state leaves the map views and their tag
                // untouched.
                if (taxiMovilAndroid.viajeLocal != null) {

                    if (taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'A'
                            || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'I'
                            || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'M'
                            || (taxiMovilAndroid.getConfiguracion().isConservaMapa() && (taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'F')
                    )) {
                        // El tag del mapa indica su estado: "0" sin mapa, "-1" pendiente de carga, "-2" cargándose
                        String tag = (String) ivMapa.getTag();
                        // A trip entering a map state with no map yet moves the tag from "0" to
                        // "-1", so the load button appears. Example: a trip going from 'O', which
                        // set the tag to "0", to 'A' shows the button. The tag must already be a
                        // non-null String here.
                        if (tag.compareTo("0") == 0) {
                            ivMapa.setTag("-1");
                            tag = "-1";
                        }
                        if (tag.compareTo("-1") == 0) {
                            tvMapaCargandose.setVisibility(TextView.GONE);
                            ibCargar.setVisibility(ImageButton.VISIBLE);
                            ivMapa.setVisibility(ImageView.GONE);
                        } else if (tag.compareTo("-2") == 0) {
                            //cargandoImagen
                            tvMapaCargandose.setVisibility(TextView.VISIBLE);
                            ibCargar.setVisibility(ImageButton.GONE);
                            ivMapa.setVisibility(ImageView.GONE);
                        } else {
                            //mostrarImagen
                            tvMapaCargandose.setVisibility(TextView.GONE);
                            ibCargar.setVisibility(ImageButton.GONE);
                            ivMapa.setVisibility(ImageView.VISIBLE);
                        }
                    } else if (taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'O'
                            || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'R'
                            || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'C'
                            || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'N'
                            || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'G'
                            || (!taxiMovilAndroid.getConfiguracion().isConservaMapa() && taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'F')
                    ) {
                        // Resetting the tag to "0" here means the next map state starts again from
                        // the load button rather than from an old image.
                        tvMapaCargandose.setVisibility(TextView.GONE);
                        ibCargar.setVisibility(ImageButton.GONE);
                        ivMapa.setVisibility(ImageView.GONE);
                        ivMapa.setTag("0");
                    }
                } else {
                    // Without a trip the map area is hidden and reset the same way as in the
                    // clearing states.
                    tvMapaCargandose.setVisibility(TextView.GONE);
                    ibCargar.setVisibility(ImageButton.GONE);
                    ivMapa.setVisibility(ImageView.GONE);
                    ivMapa.setTag("0");
                }

                // Runs inside the same UI-thread runnable, which habilitarBotonesEstado needs
                // because it does not post itself.
                habilitarBotonesEstado();

            }
        });

    }

    /**
     * Offers viajeLocal to the driver: it fills the question, shows the dialog, loops tono02 and
     * arms a timeout that calls ignorarViaje. viajeLocal must be non-null when the runnable runs.
     */
    public void ofrecerViaje()
    {
        System.out.println("ParteVisual.java - ofrecerViaje()");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                // When the builder reports a dialog already showing, the message, tone and timer
                // are not touched, but the screen is still woken and the Activity brought forward
                // below.
                if (!alertDialogBuilderNuevoViaje.isShowing()) {
                    // Only offers with getViaViaUOfePermRech() equal to 'S' show the address. A
                    // direction or trip observation is added only when its trimmed text is neither
                    // empty nor ".". Example: an observation of " . " trims to "." and is left
                    // out.
                    if (taxiMovilAndroid.viajeLocal.getViaViaUOfePermRech() == 'S')
                    {
                        String mensaje = "Dir.: " + taxiMovilAndroid.viajeLocal.getViaDirVDsc();
                        if (taxiMovilAndroid.viajeLocal.getViaDirVObs().trim().compareTo("") != 0 && taxiMovilAndroid.viajeLocal.getViaDirVObs().trim().compareTo(".") != 0)
                            mensaje += "\n" + "Dir. Obs.: " + taxiMovilAndroid.viajeLocal.getViaDirVObs();
                        if (taxiMovilAndroid.viajeLocal.getViaObs().trim().compareTo("") != 0 && taxiMovilAndroid.viajeLocal.getViaObs().trim().compareTo(".") != 0)
                            mensaje += "\n" + "Obs: " + taxiMovilAndroid.viajeLocal.getViaObs();
                        mensaje += "\n¿ Acepta nuevo viaje ?";

                        alertDialogBuilderNuevoViaje.setMessage(mensaje);
                    }
                    else
                    {
                        alertDialogBuilderNuevoViaje.setMessage("¿ Acepta nuevo viaje ?");
                    }

                    // The dialog returned by show() is kept so the timeout task can dismiss this
                    // exact instance.
                    alertDialogNuevoViaje = alertDialogBuilderNuevoViaje.show();
                    // Unlike the other alerts, this tone loops and plays until a button or the
                    // timeout stops it.
                    final Thread hilo1 = new Thread() {
                        public void run() {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ui, R.raw.tono02);
                                mp.setLooping(true);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                    // Si el conductor no responde a tiempo, el viaje se ignora
                    timerTaskOfrecerViaje = new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (ParteVisual.this) { mp.stop(); }
                            alertDialogNuevoViaje.dismiss();
                            synchronized (ParteVisual.this) { mp.stop(); }
                            taxiMovilAndroid.ignorarViaje();
                            timerOfrecerViaje.cancel();
                        }
                    };
                    // The configuration times are in seconds and the Timer expects milliseconds.
                    // Example: a setting of 20 gives 20 * 1000 = 20000 ms before ignorarViaje.
                    // Offers with getViaViaUOfePermRech() equal to 'S' use the separate rejectable
                    // time.
                    long tiempo;
                    if (taxiMovilAndroid.viajeLocal.getViaViaUOfePermRech() == 'S') {
                        tiempo = taxiMovilAndroid.getConfiguracion().getTiempoAceptarViajeRechazable() * 1000;
                    }
                    else
                    {
                        tiempo = taxiMovilAndroid.getConfiguracion().getTiempoAceptarViajeNormal() * 1000;
                    }
                    // A new Timer is made for each offer, because a Timer that has been cancelled
                    // cannot schedule again.
                    timerOfrecerViaje = new Timer();
                    timerOfrecerViaje.schedule(timerTaskOfrecerViaje,tiempo);
                }

                // The screen is woken and the Activity is started again from its base Context,
                // which is not an Activity. Android requires FLAG_ACTIVITY_NEW_TASK for that, and
                // SINGLE_TOP reuses the instance on top instead of stacking a second one.
                ui.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                Intent i = new Intent(ui.getBaseContext(), ui.getClass());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ui.getBaseContext().startActivity(i);
            }
        });
    }

    /**
     * Shows the cancellation dialog and plays the viajecancelado sound. The message is fixed, and
     * the trip fields themselves are refreshed through actualizarInfoViaje, not here.
     */
    public void cancelarViajeDesdeCentral(int viaId)
    {
        System.out.println("ParteVisual.java - cancelarViajeDesdeCentral()");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                if (!alertDialogViajeCancelado.isShowing()) {
                    alertDialogViajeCancelado.show();
                    // Same locked player swap as the other alerts, using the cancellation sound in
                    // place of tono01.
                    final Thread hilo1 = new Thread() {
                        public void run() {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ui, R.raw.viajecancelado);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                }

            }
        });
    }

    /**
     * Shows the "taken by another driver or expired" dialog with tono01. The guard, sound thread
     * and Accept button work as in the other simple alerts.
     */
    public void quitarViajeAsignable(int viaId)
    {
        System.out.println("ParteVisual.java - quitarViajeAsignable()");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                if (!alertDialogQuitarViajeAsignable.isShowing()) {
                    alertDialogQuitarViajeAsignable.show();
                    final Thread hilo1 = new Thread() {
                        public void run() {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ui, R.raw.tono01);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                }
            }
        });
    }


    /**
     * Método cancelarIngABase
     *
     */
    public void cancelarIngABase()
    {
        // Shows the base-entry rejection dialog with the noseaceptaingresoabase sound; Accept only
        // stops the sound and closes.
        System.out.println("ParteVisual.java - cancelarIngABase()");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                if (!alertDialogCancelarIngABase.isShowing()) {
                    alertDialogCancelarIngABase.show();
                    final Thread hilo1 = new Thread() {
                        public void run() {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                // Each alert resource is created fresh for each show, because the
                                // previous player was released just above and cannot be reused.
                                mp = MediaPlayer.create(ui, R.raw.noseaceptaingresoabase);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                }
            }
        });
    }

    /**
     * Shows the "may have left the base or lost GPS" dialog with the yanoseencuentraenlabase
     * sound. A second call while it is open is ignored.
     */
    public void avisarNoEstaEnBase()
    {
        System.out.println("ParteVisual.java - avisarNoEstaEnBase()");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                if (!alertDialogAvisarNoEstaEnBase.isShowing()) {
                    alertDialogAvisarNoEstaEnBase.show();
                    final Thread hilo1 = new Thread() {
                        public void run() {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ui, R.raw.yanoseencuentraenlabase);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                }
            }
        });
    }

    /**
     * Turns the network icon green. Unlike desconectadoConCPD, this does not check for a missing
     * view, so imageViewRed must be in the current layout.
     */
    public void conectadoConCPD() {
        System.out.println("ParteVisual.java - conectadoConCPD()");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                ImageView iv = (ImageView) ui.findViewById(R.id.imageViewRed);
                iv.setImageResource(R.drawable.ic_redverde);
            }
        });
    }

    /**
     * Turns the network icon red, and does nothing when imageViewRed is not found in the layout
     * that is showing.
     */
    public void desconectadoConCPD() {

        System.out.println("ParteVisual.java - desconectadoConCPD()");

        ui.runOnUiThread(new Runnable() {
            public void run() {
                ImageView iv = (ImageView) ui.findViewById(R.id.imageViewRed);
                if (iv != null) {
                    iv.setImageResource(R.drawable.ic_redrojo);
                }
            }
        });
    }

    public void fijarBrillo(boolean b) {
        System.out.println("ParteVisual.java - fijarBrillo()");
    }

    public void actualizarContadorApagar(Date dateResto) {
        System.out.println("ParteVisual.java - actualizarContadorApagar()");
    }

    public void apagar() {
        System.out.println("ParteVisual.java - apagar()");
    }

    public void alertarApagar() {
        System.out.println("ParteVisual.java - alertarApagar()");
    }


    /**
     * Picks the GPS icon colour from taxiMovilAndroid.gps. The tag remembers the colour on screen,
     * so the image resource is set only when the colour changes. An untagged view starts as
     * "GRIS", which matches none of the colours, so the first call always draws an icon.
     */
    public void actualizarGPS() {
        ui.runOnUiThread(new Runnable() {
            public void run() {
                ImageView iv = (ImageView) ui.findViewById(R.id.imageViewGps);
                if (iv.getTag()== null)
                {
                    iv.setTag("GRIS");
                }
                if (taxiMovilAndroid.gps == null) {
                    // The tag of this view is assigned only from these string literals, and equal
                    // literals are the same interned instance, so the != test tells whether the
                    // colour differs.
                    if (iv.getTag().toString() != "ROJO") {
                        iv.setImageResource(R.drawable.ic_gpsrojo);
                        iv.setTag("ROJO");
                    }
                } else if (taxiMovilAndroid.gps.getEstado().compareTo("CONECTADO")== 0
                        && taxiMovilAndroid.gps.getLatitud() != 0) {
                    if (iv.getTag().toString() != "VERDE") {
                        iv.setImageResource(R.drawable.ic_gpsverde);
                        iv.setTag("VERDE");
                    }
                } else if (taxiMovilAndroid.gps.getEstado().compareTo("CONECTADO")== 0
                        && taxiMovilAndroid.gps.getLatitud() == 0
                        ||  taxiMovilAndroid.gps.getEstado().compareTo("INICIALIZANDO") == 0) {
                    if (iv.getTag().toString() != "AMARILLO") {
                        iv.setImageResource(R.drawable.ic_gpsamarillo);
                        iv.setTag("AMARILLO");
                    }
                }
                else
                {
                    // Any other state string, such as a disconnected one, falls through to red,
                    // the same as having no gps object.
                    if (iv.getTag().toString() != "ROJO") {
                        iv.setImageResource(R.drawable.ic_gpsrojo);
                        iv.setTag("ROJO");
                    }
                }
            }

        });

    }

    /**
     * Shows the confirmation dialog with tono01. The message is rewritten on each showing to carry
     * the id; for example, viaId 1234 gives "El Viaje ha sido confirmado. Id.: 1234".
     */
    public void informarViajeConfirmado(final int viaId)
    {
        System.out.println("ParteVisual.java - informarViajeConfirmado()");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                if (!alertDialogInformarViajeConfirmado.isShowing()) {
                    // The message is set only when the dialog is not open, so a second
                    // confirmation arriving while it is visible keeps the first id on screen.
                    alertDialogInformarViajeConfirmado.setMessage("El Viaje ha sido confirmado. Id.: " + viaId);
                    alertDialogInformarViajeConfirmado.show();
                    final Thread hilo1 = new Thread() {
                        public void run() {
                            synchronized (ParteVisual.this) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                mp = MediaPlayer.create(ui, R.raw.tono01);
                                mp.start();
                            }
                        }
                    };
                    hilo1.start();
                }
            }
        });
    }

    /**
     * Shows or hides the map tab frame according to the configuration value getVerMapa(); only "S"
     * allows the map.
     */
    public void habilitarTabMapa()
    {
        System.out.println("ParteVisual.java - habilitarTabMapa()");
        ui.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout frameLayoutMapa = (FrameLayout) ui.findViewById(R.id.frameLayoutMapa);
                if (taxiMovilAndroid.getConfiguracion().getVerMapa().compareTo("S") == 0) {
                    System.out.println("ParteVisual.java - habilitarTabMapa() - Permite Ver Mapa");
                    // The visibility is changed only when it differs, so repeated calls do not
                    // redraw the frame.
                    if (frameLayoutMapa.getVisibility() != FrameLayout.VISIBLE)
                        frameLayoutMapa.setVisibility(FrameLayout.VISIBLE);
                }
                else
                {
                    System.out.println("ParteVisual.java - habilitarTabMapa() - No Permite Ver Mapa");
                    if (frameLayoutMapa.getVisibility() == FrameLayout.VISIBLE)
                    {
                        // If the map page is on screen when the map is withdrawn, the trip page is
                        // shown and the first tab selected before the frame is hidden, so the user
                        // is not left on a hidden page.
                        LinearLayout llMapa = (LinearLayout) ui.findViewById(R.id.tab2);
                        if (llMapa.getVisibility() == LinearLayout.VISIBLE)
                        {
                            llMapa.setVisibility(LinearLayout.GONE);
                            LinearLayout llViaje = (LinearLayout) ui.findViewById(R.id.tab1);
                            llViaje.setVisibility(LinearLayout.VISIBLE);
                            ui.selectFirstTab();
                        }

                        frameLayoutMapa.setVisibility(FrameLayout.GONE);
                    }
                }
            }
        });
    }

    /**
     * Sets the Libre, Ocupado and Descanso buttons and the status banner. It does not post to the
     * UI thread, so every caller must already be on it, as the runnables above are. Rest mode
     * comes first: descanso "S" wins over any meter value. Then meter "L" means free, and any
     * other meter value means occupied.
     */
    protected void habilitarBotonesEstado() {

        ImageButton imageButtonLibre = (ImageButton) ui.findViewById(R.id.imageButtonLibre);
        ImageButton imageButtonOcupado = (ImageButton) ui.findViewById(R.id.imageButtonOcupado);
        ImageButton imageButtonDescanso = (ImageButton) ui.findViewById(R.id.imageButtonDescanso);
        ImageView view = (ImageView) ui.findViewById(R.id.imageViewEstado);
        FrameLayout layout = (FrameLayout) ui.findViewById(R.id.fragmeLayoutEstadoActual);
        TextView textViewEstadoActual = (TextView) ui.findViewById(R.id.textViewEstadoActual2);
        ImageView imageViewEstadoActual = (ImageView) ui.findViewById(R.id.imageViewEstadoActual);
        ImageView imageViewEstadoActualIcono = (ImageView) ui.findViewById(R.id.imageViewEstadoActualIcono);
        Button buttonLibre = (Button) ui.findViewById(R.id.buttonLibre);
        Button buttonOcupado = (Button) ui.findViewById(R.id.buttonOcupado);

        // In rest mode, every button except Descanso is enabled, so the driver can leave rest as
        // free or occupied.
        if (taxiMovilAndroid.descanso.compareTo("S")== 0)
        {
            imageButtonLibre.setEnabled(true);
            buttonLibre.setEnabled(true);
            imageButtonOcupado.setEnabled(true);
            buttonOcupado.setEnabled(true);
            imageButtonDescanso.setEnabled(false);

            imageViewEstadoActual.setBackgroundResource(R.drawable.indicador_estado_descanso);
            imageViewEstadoActualIcono.setImageResource(R.drawable.taza_96x80);

            textViewEstadoActual.setText("DESCANSO");
        }
        else if(taxiMovilAndroid.taximetro.compareTo("L")== 0){
            // Free with no trip: only Libre is disabled, since the driver is already free.
            if (taxiMovilAndroid.getViajeLocal() == null) {
                imageButtonLibre.setEnabled(false);
                buttonLibre.setEnabled(false);
                imageButtonOcupado.setEnabled(true);
                buttonOcupado.setEnabled(true);
                imageButtonDescanso.setEnabled(true);

                imageViewEstadoActual.setBackgroundResource(R.drawable.indicador_estado_libre);
                imageViewEstadoActualIcono.setImageDrawable(null);

                textViewEstadoActual.setText("LIBRE");

            } else {
                // A free meter with a trip in state 'O', 'A' or 'M' also disables Descanso, so the
                // driver cannot rest with a trip pending. Any other state leaves Descanso enabled.
                if (taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'O'
                        || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'A'
                        || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'M'
                ) {
                    imageButtonLibre.setEnabled(false);
                    buttonLibre.setEnabled(false);
                    imageButtonOcupado.setEnabled(true);
                    buttonOcupado.setEnabled(true);
                    imageButtonDescanso.setEnabled(false);
                } else {
                    imageButtonLibre.setEnabled(false);
                    buttonLibre.setEnabled(false);
                    imageButtonOcupado.setEnabled(true);
                    buttonOcupado.setEnabled(true);
                    imageButtonDescanso.setEnabled(true);
                }

                // The banner shows "ENVIANDO..." for 'O' and 'A' and "CONFIRMADO" for 'M'. Any
                // other trip state, for example 'F', shows "LIBRE", as when there is no trip.
                if (taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'O'
                        || taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'A'
                ) {

                    imageViewEstadoActual.setBackgroundResource(R.drawable.indicador_estado_asignado);
                    imageViewEstadoActualIcono.setImageDrawable(null);

                    textViewEstadoActual.setText("ENVIANDO...");
                } else if (taxiMovilAndroid.viajeLocal.getViaEstLoc() == 'M'){
                    imageViewEstadoActual.setBackgroundResource(R.drawable.indicador_estado_confirmado);
                    imageViewEstadoActualIcono.setImageResource(R.drawable.ok_96x75);

                    textViewEstadoActual.setText("CONFIRMADO");
                }
                else
                {
                    imageViewEstadoActual.setBackgroundResource(R.drawable.indicador_estado_libre);
                    imageViewEstadoActualIcono.setImageDrawable(null);

                    textViewEstadoActual.setText("LIBRE");
                }
            }
        }
        else
        {
            // Any meter value other than "L", such as "O", counts as occupied: Ocupado is disabled
            // and Libre and Descanso are offered.
            imageButtonLibre.setEnabled(true);
            buttonLibre.setEnabled(true);
            imageButtonOcupado.setEnabled(false);
            buttonOcupado.setEnabled(false);
            imageButtonDescanso.setEnabled(true);

            imageViewEstadoActual.setBackgroundResource(R.drawable.indicador_estado_ocupado);
            imageViewEstadoActualIcono.setImageResource(R.drawable.persona_57x96);

            textViewEstadoActual.setText("OCUPADO");
        }

    }
}
