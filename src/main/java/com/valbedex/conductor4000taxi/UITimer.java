package com.valbedex.conductor4000taxi;

import android.os.Handler;
import android.util.Log;

/**
 * Runs a task on the handler's thread every intervalo ms; the first run comes one interval after
 * start. stop can be called from inside the task, more than once, or before start.
 */
public class UITimer {
    private Handler handler;
    private Runnable tarea;
    private int intervalo;
    private boolean corriendo = false;

    private final Runnable ciclo = new Runnable() {
        @Override
        public void run() {
            if (!corriendo) {
                return;
            }
            tarea.run();
            // The task may have called stop(); only a running timer posts the next tick.
            if (corriendo) {
                handler.postDelayed(this, intervalo);
            }
        }
    };

    public UITimer(Handler handler, Runnable tarea, int intervalo) {
        this.handler = handler;
        this.tarea = tarea;
        this.intervalo = intervalo;
    }

    public void start() {
        if (corriendo) {
            return;
        }
        corriendo = true;
        handler.postDelayed(ciclo, intervalo);
        Log.d("CBX_debug", "UITimer arranca cada " + intervalo + " ms");
    }

    public void stop() {
        corriendo = false;
        handler.removeCallbacks(ciclo);
    }
}
